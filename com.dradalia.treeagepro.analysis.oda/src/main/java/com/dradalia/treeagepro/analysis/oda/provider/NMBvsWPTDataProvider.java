/*
 * Produces net monetary benefit against willingness-to-pay rows for a cost-effectiveness analysis.
 * evaluate runs the analysis once and reads a WTP range from the parameter options. For each WTP
 * value and each strategy it emits an NMBvsWTPData row, whose bean properties supply the columns.
 * Only SimpleParams parameters are handled; for any other kind evaluate returns null, and the base
 * class's execute then throws.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.NMBvsWTPData;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.beans.BeanInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class NMBvsWPTDataProvider extends BeanAnalysisDataProvider
{
    public static final String ID = "nmb-vs-wtp"; //$NON-NLS-1$
    /**
     * Introspected once when the class loads and shared by every instance.
     */
    private static final BeanInfo BEAN_INFO = getBeanInfo(NMBvsWTPData.class);

    public NMBvsWPTDataProvider()
    {
        super(ID, BEAN_INFO, getPropertyNames(BEAN_INFO));
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected List<?> evaluate(AnalysisParams parameters) throws OdaException
    {
        if (parameters instanceof SimpleParams) {

            ConsoleManager.getInstance().getCalcConsole()
                    .write("NMB vs. WTP", true); //$NON-NLS-1$

            // Parameters that are already cost-effectiveness parameters are reused; otherwise the
            // simple parameters are wrapped.
            CEAnalysisParams ceParams = (parameters instanceof CEAnalysisParams) ?
                    (CEAnalysisParams) parameters :
                        new CEAnalysisParams((SimpleParams) parameters);

            // The cast through Object lets the value from run be treated as a CEAnalysis; any
            // other runtime type fails with ClassCastException.
            CEAnalysisParams.CEAnalysis ceAnalysis = (CEAnalysisParams.CEAnalysis) (Object) ceParams.run();
            CEDecisionInfo ceDecision = ceAnalysis.execute();
            AnalysisUtilities.writeStatisticsDynamicLinks(
                    ceParams.getPrimarySelection());

            List<NMBvsWTPData> outputs = new ArrayList<NMBvsWTPData>();
            // Within each WTP value, rows follow this sorted strategy order.
            List<Strategy> strategies = ceDecision.getStrategiesSorted();

            // These three options must be present with exactly these boxed types; a missing one
            // fails on unboxing with NullPointerException, and a wrong type fails with
            // ClassCastException.
            int numberOfIntervals = (Integer) parameters.getOptions().get(
                    "willingnessToPayIntervals"); //$NON-NLS-1$
            double wtpLow = (Double) parameters.getOptions().get(
                    "willingnessToPayLow"); //$NON-NLS-1$
            double wtpHigh = (Double) parameters.getOptions().get(
                    "willingnessToPayHigh"); //$NON-NLS-1$
            // Unlike the range options, this flag defaults to false when it is absent.
            boolean invertEff = (Boolean) Optional
                    .ofNullable(
                            parameters.getOptions().get("invertIncrementalEff")) //$NON-NLS-1$
                    .orElse(Boolean.FALSE);

            // The raw Iterable cast treats fromTo's elements as Double values.
            for (double wtp : (Iterable<Double>) (Iterable) MathUtils.fromTo(wtpLow, wtpHigh, numberOfIntervals)) {
                for (Strategy strategy : strategies) {
                    // Example: effectiveness 2, cost 1000 and WTP 600 give NMB 2*600-1000 = 200;
                    // with invertEff set, it is -2*600-1000 = -2200.
                    double effectiveness = invertEff ? -strategy.getEff() : strategy.getEff();
                    outputs.add(new NMBvsWTPData(strategy.getName(), wtp,
                            effectiveness * wtp - strategy.getCost()));
                }
            }

            return outputs;
        } else {
            return null;
        }
    }
}
