/*
 * Runs a PartSA analysis in a background job and opens the resulting report if the job succeeds.
 * doRun checks the license, node exclusion and report parameters on the calling thread, then
 * schedules a Job. The job's runJob calls preAnalysis, the subclass's doAnalysis and postAnalysis
 * in that order, and stops with a cancel status at the first error. Only an OK job result leads to
 * openReport, which is posted to the display thread. addRewardColumns and setRewards share one
 * column order, so a subclass builds its table with the first and fills each insert with the
 * second.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class PartSAReportAction extends AbstractReportAction {

    /**
     * The report name becomes the action's text, which doRun also uses as the job name.
     */
    public PartSAReportAction(final IWorkbenchPage page, final String reportName) {
        super(page);
        setText(reportName);
    }

    @Override
    protected boolean canGetReportDataContext() {
        // Enabled only when exactly one item is selected and its tree node is a PART_SA_NODE; a
        // null node or any other node type leaves the report data context unavailable.
        if (getStructuredSelection().size() == 1) {
            final TreeNode node = getTreeNode();
            return (node != null && node.getNodeType() == NodeType.PART_SA_NODE);
        }
        return false;
    }

    @Override
    protected void doRun(final IProgressMonitor monitor) {
        // License feature check for PartSA analysis
        if (!(Boolean) LicenseManager.get(788428287, new Object[0])) {
            throw new RuntimeException("The current license doesn't allow running analysis with PartSA nodes.");
        }
        // Checked on the calling thread, before the report context is built or any job is
        // scheduled.
        AnalysisPreconditions.checkNodeExclusion(getTreeNode());
        final IReportContextEditorInput reportDataContext = getReportDataContext();
        // A false result from setReportParameters ends the action quietly, with no job and no
        // report.
        if (!setReportParameters(reportDataContext)) {
            return;
        }
        // The analysis runs off the UI thread, and the job passes on its own monitor rather than
        // the one given to doRun.
        final Job job = new Job(getText()) {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                return runJob(reportDataContext, monitor);
            }
        };
        job.schedule();
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Any non-OK result leaves the report closed, including the cancel status that
                // runJob returns after showing errors.
                if (event.getResult().isOK()) {
                    // openReport is posted with asyncExec because done is not called on the
                    // display thread.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> openReport(reportDataContext));
                }
            }
        });
    }

    @Override
    protected Optional<String> getDisabledTooltip() {
        // The PartSA hint is used only when the superclass supplies no tooltip of its own.
        return super.getDisabledTooltip()
                .or(() -> Optional.of("Enabled when PartSA node is root or selected"));
    }

    private IStatus runJob(final IReportContextEditorInput<?> reportDataContext, final IProgressMonitor monitor) {
        final PartSAAnalysisNode analysisNode = (PartSAAnalysisNode) getAnalysisNode();
        // setCalcReq(null) yields the requirements object that carries error data through every
        // stage below and into the catch block.
        final AnalysisBase.CalcRequirements calcRequirements = analysisNode.setCalcReq(null);
        try {
            PostAnalysis.preAnalysis(calcRequirements);
            // preAnalysis reports problems through the requirements' error flag rather than by
            // throwing, so the flag is checked before doAnalysis runs.
            if (calcRequirements.isError()) {
                checkCalculationErrors(calcRequirements.getErrorData());
                return Status.CANCEL_STATUS;
            }
            // A false result means the subclass stopped early, for example after showing its own
            // calculation errors, so nothing more is reported here.
            if (!doAnalysis(analysisNode, reportDataContext, calcRequirements)) {
                return Status.CANCEL_STATUS;
            }
            PostAnalysis.postAnalysis(calcRequirements);
            // postAnalysis can flag errors too; they are shown and the report is not opened.
            if (calcRequirements.isError()) {
                checkCalculationErrors(calcRequirements.getErrorData());
                return Status.CANCEL_STATUS;
            }
            return Status.OK_STATUS;
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            final CalculationErrorData errorData = calcRequirements.getErrorData();
            // An error already recorded by the analysis keeps its message; the exception's message
            // is used only when no error was flagged.
            if (!errorData.isError()) {
                errorData.setError(true);
                errorData.setErrorMessage(e.getMessage());
            }
            checkCalculationErrors(errorData);
            return Status.CANCEL_STATUS;
        }
    }

    /**
     * Implemented per report to run the calculation and write its results; returning false cancels
     * without opening the report. Exceptions are caught by runJob and shown as calculation errors.
     */
    protected abstract boolean doAnalysis(PartSAAnalysisNode analysisNode,
            IReportContextEditorInput<?> reportDataContext, AnalysisBase.CalcRequirements calcRequirements)
            throws Exception;

    /**
     * Appends SQL column definitions for the reward values, in the order setRewards binds them.
     * When isCE is true, Cost and then Effectiveness each get an optional undiscounted column, the
     * discounted column and an optional cumulative column; otherwise EV alone gets that triple.
     * Each extra payoff then adds the same triple, named from its number. Example: isCE with
     * discounting on, cumulative off and extraPayoffs [3] gives CostUndisc, Cost,
     * EffectivenessUndisc, Effectiveness, Attr3Undisc, Attr3.
     */
    protected void addRewardColumns(final Stream.Builder<String> columnListBuilder,
            final AnalysisBase.CalcRequirements calcRequirements, final List<Integer> extraPayoffs,
            final boolean useGlobalDiscounting, final boolean useCumulative) {
        if (calcRequirements.isCE()) {
            if (useGlobalDiscounting) {
                columnListBuilder.add("CostUndisc DOUBLE");
            }
            columnListBuilder.add("Cost DOUBLE");
            if (useCumulative) {
                columnListBuilder.add("CumCost DOUBLE");
            }
            if (useGlobalDiscounting) {
                columnListBuilder.add("EffectivenessUndisc DOUBLE");
            }
            columnListBuilder.add("Effectiveness DOUBLE");
            if (useCumulative) {
                columnListBuilder.add("CumEffectiveness DOUBLE");
            }
        } else {
            if (useGlobalDiscounting) {
                columnListBuilder.add("EVUndisc DOUBLE");
            }
            columnListBuilder.add("EV DOUBLE");
            if (useCumulative) {
                columnListBuilder.add("CumEV DOUBLE");
            }
        }

        for (final int payoff : extraPayoffs) {
            if (useGlobalDiscounting) {
                columnListBuilder.add("Attr" + payoff + "Undisc DOUBLE");
            }
            columnListBuilder.add("Attr" + payoff + " DOUBLE");
            if (useCumulative) {
                columnListBuilder.add("CumAttr" + payoff + " DOUBLE");
            }
        }
    }

    /**
     * Binds reward values from parameterIndex onward in exactly the order addRewardColumns
     * declares, so both must get the same flags and payoff list. A null store binds SQL NULL in
     * each of its slots. The caller's index is not advanced, so reward columns must come last in
     * the row. Example: isCE, discounting on, cumulative off, no extra payoffs and parameterIndex
     * 4 bind undiscounted cost at 4, cost at 5, undiscounted effectiveness at 6 and effectiveness
     * at 7.
     */
    protected static void setRewards(final AnalysisBase.CalcRequirements req, final PreparedStatement ps,
            final EVStore disc, final EVStore undisc, final EVStore cum, final List<Integer> extraPayoffs,
            final boolean useGlobalDiscounting, final boolean useCumulative, int parameterIndex) throws SQLException {
        if (req.isCE()) {
            if (useGlobalDiscounting) {
                if (undisc == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, undisc.getCost());
                }
            }
            if (disc == null) {
                ps.setObject(parameterIndex++, null);
            } else {
                ps.setDouble(parameterIndex++, disc.getCost());
            }
            if (useCumulative) {
                if (cum == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, cum.getCost());
                }
            }
            if (useGlobalDiscounting) {
                if (undisc == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, undisc.getEff());
                }
            }
            if (disc == null) {
                ps.setObject(parameterIndex++, null);
            } else {
                ps.setDouble(parameterIndex++, disc.getEff());
            }
            if (useCumulative) {
                if (cum == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, cum.getEff());
                }
            }
        } else {
            if (useGlobalDiscounting) {
                if (undisc == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, undisc.getEV());
                }
            }
            if (disc == null) {
                ps.setObject(parameterIndex++, null);
            } else {
                ps.setDouble(parameterIndex++, disc.getEV());
            }
            if (useCumulative) {
                if (cum == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, cum.getEV());
                }
            }
        }
        // Extra payoffs are read from each store by their payoff number, not by their position in
        // the list.
        for (int i = 0; i < extraPayoffs.size(); i++) {
            if (useGlobalDiscounting) {
                if (undisc == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, undisc.getExtra(extraPayoffs.get(i)));
                }
            }
            if (disc == null) {
                ps.setObject(parameterIndex++, null);
            } else {
                ps.setDouble(parameterIndex++, disc.getExtra(extraPayoffs.get(i)));
            }
            if (useCumulative) {
                if (cum == null) {
                    ps.setObject(parameterIndex++, null);
                } else {
                    ps.setDouble(parameterIndex++, cum.getExtra(extraPayoffs.get(i)));
                }
            }
        }
    }
}
