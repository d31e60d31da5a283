/*
 * Exposes cost-effectiveness strategy rows as data-set columns taken from CEStrategy bean
 * properties, optionally extended with one "payoffN" column per extra enabled payoff. getProvider
 * returns the shared default instance unless the calculateExtraPayoffs preference is on, in which
 * case it builds a new provider with the extra columns. getPropertyType and getPropertyValue serve
 * those synthetic columns as Double values read by payoff index and defer every other name to the
 * bean logic. evaluate runs the CE analysis and returns its table rows.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.beans.BeanInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class CostEffectivenessDataProvider extends BeanAnalysisDataProvider {

    public static final String ID = "cost-effect";

    /**
     * Declaration order matters: PROPERTIES reads BEAN_INFO and DEFAULT reads PROPERTIES, so
     * reordering would pass null into them during class initialisation.
     */
    private static final BeanInfo BEAN_INFO = getBeanInfo(CEStrategy.class);
    private static final String[] PROPERTIES = getPropertyNames(BEAN_INFO);
    private static final CostEffectivenessDataProvider DEFAULT =
            new CostEffectivenessDataProvider(PROPERTIES);

    private CostEffectivenessDataProvider(String[] props) {
        super(ID, BEAN_INFO, props);
    }

    public static CostEffectivenessDataProvider getProvider(TreePreferencesCache prefs) {
        if (TreePreferencesUtils.getBoolean(prefs, "calculateExtraPayoffs")) {
            return new CostEffectivenessDataProvider(properties(PROPERTIES, prefs));
        }
        return DEFAULT;
    }

    /**
     * Appends "payoff" plus the index after the bean properties, for each enabled payoff other
     * than the CE cost and effectiveness payoffs. For example, if payoffs 1 to 4 are enabled, with
     * cost 1 and effectiveness 2, then "payoff3" and "payoff4" are added.
     */
    private static String[] properties(String[] props, TreePreferencesCache prefs) {
        List<String> res = new ArrayList<String>();
        res.addAll(Arrays.asList(props));

        List<Integer> epys = TreePreferencesUtils.getEnabledPayoffsExcept(prefs,
                new int[]{prefs.costPayoffCE(),
                prefs.effectivenessPayoffCE()});

        for (int idx : epys)
            res.add("payoff" + idx);

        return res.toArray(new String[res.size()]);
    }

    @Override protected Class<?> getPropertyType(String property) throws OdaException {
        if (property.startsWith("payoff"))
            return Double.class;

        return super.getPropertyType(property);
    }

    /**
     * The digits after the prefix are the payoff index, so "payoff3" calls payoff(3); obj must be
     * a Strategy or the cast fails.
     */
    @Override protected Object getPropertyValue(Object obj, String property) throws OdaException {
        if (property.startsWith("payoff")) {
            int payoff = Integer.parseInt(property.substring("payoff".length()));
            return ((Strategy) obj).payoff(payoff);
        }

        return super.getPropertyValue(obj, property);
    }

    @Override protected List<?> evaluate(AnalysisParams aparams) throws OdaException {
        SimpleParams params;

        // Anything but SimpleParams yields null, not an empty list.
        if (!(aparams instanceof SimpleParams)) {
            return null;
        }

        ConsoleManager.getInstance().getCalcConsole().write("Cost Effectiveness", true);

        // CE params are reused as they are; plain simple params are wrapped. The result is run,
        // executed and converted to table rows.
        params = aparams instanceof CEAnalysisParams ? (CEAnalysisParams) aparams
                                                     : new CEAnalysisParams((SimpleParams) aparams);

        return ((CEAnalysisParams.CEAnalysis) params.run()).execute().createTableData();
    }
}
