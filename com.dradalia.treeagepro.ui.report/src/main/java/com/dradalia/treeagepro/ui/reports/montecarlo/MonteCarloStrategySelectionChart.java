/*
 * Produces the data for the acceptability-at-WTP chart. createAction builds a Monte Carlo data
 * action whose three overrides share one designParams map that holds the indifference threshold.
 * getDialog seeds the threshold and lets the user edit it through doDialog, and setParameters
 * copies the map into the report design parameters. transformReportData passes the threshold to
 * the constructor, which calls fillStrategySelectionTable. That method walks expected values
 * ordered by iteration and strategy, picks each iteration's winning strategy or marks the
 * iteration indifferent on a tie within the threshold, and writes each strategy's win fraction
 * into StrategySelectionFreq.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonteCarloStrategySelectionChart
{
    final static public String    MONTECARLO_STRATEGY_CHART = "montecarlo-strategy-chart";

    public static MonteCarloDataAction createAction(IWorkbenchPage page, ReportHelper helper)
    {
        // The shell is looked up once, when the action is created, and is reused every time
        // getDialog opens the threshold dialog.
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        // Shared by all three overrides below; it is the only channel that carries the threshold
        // from the dialog to the data transform.
        final Map<String, Object> designParams = new HashMap<String, Object>();
        MonteCarloDataAction ret = new MonteCarloDataAction(null, designParams,
                "Acceptability at WTP", MONTECARLO_STRATEGY_CHART, page,
                helper.getDataContextInput())
        {
            @Override
            protected MonteCarloParametersDialog getDialog()
            {
                // Reset to 1e-9 on every call, so the dialog opens with this default rather than a
                // value entered earlier; it also makes sure the key exists before doDialog reads
                // it.
                designParams.put(PARAM_INDIFFERENCE_THRESHOLD, 1e-9);
                doDialog(shell, designParams);
                return null;
            }

            @Override
            protected boolean transformReportData() throws Exception
            {
                // Both places that write this key store a Double, so the cast holds; the value
                // unboxes into the constructor's double parameter.
                Double threshold = (Double) designParams
                        .get(PARAM_INDIFFERENCE_THRESHOLD);
                // All the work happens inside the constructor, and the instance is not kept.
                new MonteCarloStrategySelectionChart(this, threshold);
                return true;
            }

            @Override
            protected boolean setParameters()
            {
                // Super runs first, so the designParams applied afterwards override any design
                // parameter with the same key.
                boolean ok = super.setParameters();
                ReportParameters params = getReportDataContext()
                        .getReportParameters();
                params.getReportDesignParameters().putAll(designParams);
                System.out.println(getReportDataContext().getReportParameters());
                return ok;
            }
        };
        return ret;
    }

    /**
     * The validator checks that the text parses as a non-negative double. Only OK stores the new value;
     * Cancel leaves the map unchanged.
     */
    protected static void doDialog(final Shell shell,
            Map<String, Object> designParams)
    {
        // The map's current threshold, through toString, becomes the initial text, so the key must
        // be present before this call.
        InputDialog dlg = new InputDialog(shell,
                Messages.dlg_MonteCarloStrategySelectionChart_ChangeIndifference,
                Messages.dlg_MonteCarloStrategySelectionChart_IndifferenceThreshold,
                designParams.get(PARAM_INDIFFERENCE_THRESHOLD).toString(),
                new IInputValidator()
                {
                    @Override
                    public String isValid(String newText)
                    {
                        try
                        {
                            double d = Double.parseDouble(newText);
                            // Written as a negated >= so that NaN, which parses but fails every
                            // comparison, is rejected; zero and infinity pass.
                            if (!(d >= 0))
                                return Messages.dlg_MonteCarloStrategySelectionChart_EnterPositiveNumericThreshold;
                        }
                        catch (Exception e)
                        {
                            // Catches both the NumberFormatException for non-numeric text and the
                            // exception from parsing a null text.
                            return Messages.dlg_MonteCarloStrategySelectionChart_EnterPositiveNumericThreshold;
                        }
                        // Returning null tells InputDialog that the text is valid.
                        return null;
                    }
                });
        if (dlg.open() == Window.OK)
        {
            // Parsing again cannot fail here, because OK is only enabled for text the validator
            // accepted.
            designParams.put(PARAM_INDIFFERENCE_THRESHOLD,
                    Double.parseDouble(dlg.getValue()));
        }
    }

    public static final String PARAM_INDIFFERENCE_THRESHOLD = "_indifferenceThreshold";

    /**
     * A SQLException propagates to the caller, but a BirtException from reading the parameters or
     * filling the table is only logged.
     */
    MonteCarloStrategySelectionChart(MonteCarloDataAction action, double threshold)
            throws SQLException
    {
        this.action = action;
        try
        {
            Map dataProviderParams = action.getInput().getReportParameters()
                    .getDataProviderParameters();
            fillStrategySelectionTable(action.getNewDB(), action.getCurrentDB(),
                    null, dataProviderParams, threshold);
        }
        catch (BirtException e)
        {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * When iterator is null, rows come from currentDB's SimpleSimulationResultsFixedCol table;
     * otherwise they come from the iterator's STRATEGY and EV columns. Either source must deliver
     * rows grouped by iteration, with strategies ascending from 1 to strategyCt.
     */
    public static void fillStrategySelectionTable(
            MonteCarloBaseDataManager newDB, MonteCarloBaseDataManager baseCurrentDB,
            IResultIterator iterator, Map<String, Object> dataProviderParams,
            double threshold) throws SQLException, BirtException
    {
        MonteCarloBaseDataManager currentDB = baseCurrentDB;

        // The simulation and strategies tables are created and filled in newDB before the Monte
        // Carlo output is read from it.
        MonteCarloDataManager.createSimpleSimulationTables(newDB);
        MonteCarloDataManager.createStrategiesTable(newDB);
        MonteCarloDataManager.fillStrategiesTable(newDB, dataProviderParams);

        MonteCarloOutput output = newDB.getMonteCarloOutput();
        boolean optPathHigh = output.isOptPathHigh();
        int strategyCt = output.getStrategyCt();
        // Slots 0 to strategyCt-1 count wins for strategies 1 to strategyCt, and the extra slot at
        // strategyCt counts indifferent iterations.
        double[] count = new double[strategyCt + 1];

        int pathCt = output.getRowCt();
        ResultSet result = null;

        StringBuffer buf = new StringBuffer();

        double maxOffOpt = 0;
        int opt = 0;
        int iter = 0;

        if (iterator == null)
        {
            // The ordering is required, because the loop treats strategy 1 as the start of an
            // iteration and strategy strategyCt as its end.
            buf.append("SELECT * FROM SimpleSimulationResultsFixedCol order by ITERATION, STRATEGY");
            result = currentDB.execute(buf.toString());
        }

        try
        {
        OUT: while (true)
        {
            int j = 0;
            double value = 0;
            if (iterator == null)
            {
                if (!result.next())
                    break OUT;
                // Column 2 is the 1-based strategy number and column 3 is its expected value.
                j = result.getInt(2);
                value = result.getDouble(3);
            }
            else
            {
                if (!iterator.next())
                    break OUT;
                j = iterator.getInteger("STRATEGY");
                value = iterator.getDouble("EV");
            }
            // Strategy 1 opens a new iteration: its value becomes the running best, with index 0
            // as the provisional winner.
            if (j == 1)
            {
                maxOffOpt = value;
                opt = 0;
                iter++;
            }
            else
            {
                // A positive diff means the value beats the running best, where better means
                // higher when optPathHigh is set and lower otherwise.
                double diff = optPathHigh ? value - maxOffOpt
                        : maxOffOpt - value;

                // Beating the best by more than threshold makes strategy j the sole winner; a
                // value worse by more than threshold leaves the state unchanged.
                if (diff > threshold)
                {
                    maxOffOpt = value;
                    opt = j - 1;
                }
                else if (diff >= -threshold)
                {
                    // A diff within plus or minus threshold is a tie. Example with optPathHigh,
                    // threshold 0.1 and three strategies: values 5.0, 5.05 and 4.0 make strategy 1
                    // best at 5.0; strategy 2 ties (diff 0.05) and moves the best to 5.05;
                    // strategy 3 changes nothing (diff -1.05). The indifferent slot is therefore
                    // incremented.
                    maxOffOpt = value;
                    opt = strategyCt;
                }
            }
            // Counting only on the last strategy's row records exactly one outcome per iteration,
            // after all its strategies have been compared.
            if (j == strategyCt)
                count[opt] += 1;
        }
        }
        finally
        {
            // Only the query path opens a ResultSet; when an iterator is given, result stays null.
            if (result != null)
                result.close();
        }

        if (pathCt == 0) // no row count known: use the number of iterations read
        {
            pathCt = iter;
        }

        // Turns counts into fractions of paths; for example, 250 wins over 1000 paths becomes
        // 0.25.
        double divisor = (double) pathCt;
        for (int i = 0; i <= strategyCt; i++)
            count[i] /= divisor;

        /* make strategy selection table */
        List<String> strategyNames = output.getMonteLists().getOptionNames();
        // The columns are the strategy label, the selection frequency and the threshold used.
        String sqlStatement = "INSERT INTO StrategySelectionFreq VALUES (?,?,?);";
        PreparedStatement pst = null;

        pst = newDB.prepare(sqlStatement);
        try
        {

        // Option names are indexed like the count slots, so name i pairs with count[i].
        for (int i = 0; i < strategyCt; i++)
        {
            pst.setString(1, strategyNames.get(i));
            pst.setDouble(2, count[i]);
            pst.setDouble(3, threshold);
            pst.execute();
        }

        // The indifferent row is written only when at least one iteration ended in a tie, and its
        // label shows the threshold.
        if (count[strategyCt] > 0.0)
        {
            pst.setString(1,
                    "Indifferent (+/-" + threshold + ")"); 
            pst.setDouble(2, count[strategyCt]);
            pst.setDouble(3, threshold);
            pst.execute();
        }
        }
        finally
        {
            pst.close();
        }
    }

    double[][][]                  values;
    private final MonteCarloDataAction action;

}
