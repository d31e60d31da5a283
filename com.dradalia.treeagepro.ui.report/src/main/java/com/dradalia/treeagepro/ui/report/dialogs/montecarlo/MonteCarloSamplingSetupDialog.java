/*
 * Builds and drives the setup dialog for a Monte Carlo run that can combine value-of-information
 * (EVPPI) samples, second-order PSA samples and first-order trials. The constructor reads the
 * document's tree preferences to fix each group's starting count, where zero means the group is
 * not built at all. createOptionsArea builds only the groups with a positive default and wires
 * listeners that all funnel into updateTrialsControls to keep enablement consistent. On OK the
 * dialog checks keywords and EV preconditions, then stores the choices back into the tree
 * preferences in one transaction. updateParameters copies the widget state into the inherited
 * parameters object.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.LabelAnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.util.AnalysisUtil;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.dialogs.CheckBoxEditor;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.RadioGroupEditor;
import com.dradalia.treeagepro.ui.dialogs.SpinnerEditor;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to input parameters for a Monte Carlo simulation which does random
 * sampling.
 */
@SuppressWarnings("restriction")
public final class MonteCarloSamplingSetupDialog extends MonteCarloBaseSetupDialog {
    /**
     * Upper bound for the trial, PSA-sample and VOI spinners; the trial-set spinner uses its own
     * limit of 100000.
     */
    public static final int MAX_ITERATIONS = 2000000000;
    /**
     * Any trial, sample or VOI count at or above this shows a warning; for example 10,000,000
     * trials triggers the large-trials message, while 9,999,999 does not.
     */
    private static final int WARNING_ITERATIONS = 10000000;
    /**
     * Each row holds the stored value, the label and a null third entry. The strings "sum" and
     * "average" are the values compared later in updateParameters and updateTreePreferences.
     */
    private final String[][] radioData = {
            {
                    "average", Messages.dlg_MonteCarloSimulationSetupDialog_Average, null
            }, {
            "sum", Messages.dlg_MonteCarloSimulationSetupDialog_Sum, null
    }
    };
    /**
     * The node being analysed; it decides whether parallel trials are possible and whether the
     * strategies group appears.
     */
    private final AnalysisNode analysisNode;
    /**
     * Starting counts for trials, PSA samples and VOI samples; a value of 0 means the matching
     * group and spinner are never created, so those spinner fields stay null.
     */
    private final int trialDefault, sampDefault, voiDefault;
    private final boolean canDoParallel;
    private final boolean sensitivity;
    private final String sensitivityAnalysisName;
    private final boolean stabilizePSADefault;
    private final boolean runTrialsDefault;
    private final boolean stabilizeStrategiesDefault;
    private final boolean stabilizeTrialsDefault;
    private final boolean stabilizeSensitivityTrialsDefault;
    private final boolean runTrialSetsDefault;
    /**
     * When true, the trial count is fixed at 1, the trial spinner is disabled and the parallel box
     * is checked and locked.
     */
    private final boolean mustDoDynamic;
    private final boolean parallelDefault;
    private final int setsDefault;
    private final boolean sumSetsDefault;
    /**
     * Refreshed from the preferences after the time-reporting page is accepted, so the info line
     * can be shown or hidden again.
     */
    private boolean timeReportsEnabled;
    private SpinnerEditor spinnerNumberOfTrials;
    private SpinnerEditor spinnerNumberOfSamples;
    private SpinnerEditor spinnerNumberOfVOI;
    private CheckBoxEditor checkStabilizePSA;
    private CheckBoxEditor checkRunTrials;
    private CheckBoxEditor checkStabilizeTrials;
    private CheckBoxEditor checkRunInParallel;
    private CheckBoxEditor checkRunTrialSets;
    private CheckBoxEditor checkStabilizeStrategies;
    private RadioGroupEditor groupSumTrialSet;
    private SpinnerEditor spinnerNumberOfSets;
    private Composite warningComposite;
    private Label warningIcon;
    private Label warning;
    private Composite timeReportsComposite;
    /**
     * Re-entry guard for updateTrialsControls, whose enable changes can fire listeners that call
     * it again; being static, it is shared by every instance of this dialog.
     */
    private static boolean isUpdating = false;

    /**
     * The super call must come first because the preferences below are read through the inherited
     * document.
     */
    public MonteCarloSamplingSetupDialog(Shell parentShell, MonteCarloBaseAction.MonteCarloSetupType type,
                                         boolean isSensitivity, String sensAnalysisName, MCSamplingParameters params, AnalysisNode currentNode) {
        super(parentShell, currentNode.getTreeNodeMaster(), params);

        canDoParallel = canDoParallel(currentNode);
        analysisNode = currentNode;

        final TreePreferencesCache prefs = TreePreferencesRegistry.getTreePreferences(document).getPrefsCache();
        sensitivity = isSensitivity;
        sensitivityAnalysisName = sensAnalysisName;
        parallelDefault = prefs.getBoolean("monteRunParallelTrials");
        stabilizePSADefault = TreePreferencesUtils.getBoolean(prefs, "seedStabilize2ndOrder", false);
        runTrialsDefault = TreePreferencesUtils.getBoolean(prefs, "monteRunTrials", true);
        stabilizeStrategiesDefault = TreePreferencesUtils.getBoolean(prefs, "seedStabilizeStrategies", true);
        stabilizeTrialsDefault = TreePreferencesUtils.getBoolean(prefs, "seedStabilize1stOrder", false);
        stabilizeSensitivityTrialsDefault = TreePreferencesUtils.getBoolean(prefs, "seedStabilizeSensitivity", true);

        runTrialSetsDefault = prefs.getBoolean("monteRunTrialSets");
        setsDefault = TreePreferencesUtils.getInt(prefs, "monteNumSetsParallelTrials", 10);
        mustDoDynamic = TreePreferencesUtils.getDoDynamicTrials(prefs, document);
        sumSetsDefault = TreePreferencesUtils.getBoolean(prefs, "monteSumTrialSets", mustDoDynamic);

        final int numberSpinnerDefault = 100;
        int storedVOI = TreePreferencesUtils.getInt(prefs, "monteNumVOISamples", 50);
        int storedSamp = TreePreferencesUtils.getInt(prefs, "monteNumSamples", numberSpinnerDefault);
        int storedTrials = TreePreferencesUtils.getInt(prefs, "monteNumTrials", numberSpinnerDefault);

        // Initial values for the MC dialog depend both on the MC type and the user's existing settings.
        voiDefault = type.doVOI ? storedVOI > 0 ? storedVOI : 50 : 0;
        // The PSA sample count is 0 unless the run type asks for samples, and a stored value of
        // zero or less falls back to 100; for example doSamples with a stored 0 gives 100.
        sampDefault = type.doSamples ? storedSamp > 0 ? storedSamp : numberSpinnerDefault : 0;
        // Dynamic trials override the run type, so the trial default becomes 1 even when
        // type.doTrials is false; otherwise it follows the same fallback as the samples, e.g. a
        // stored -5 becomes 100.
        trialDefault = mustDoDynamic ? 1 : type.doTrials ? storedTrials > 0 ? storedTrials : numberSpinnerDefault : 0;

        timeReportsEnabled = TreePreferencesUtils.getBoolean(prefs, "timeReportsEnabled", false);
        // Needed so that createButtonBar adds the help control.
        setHelpAvailable(true);
    }

    /**
     * Recurses through the node tree. A label node defers to its first child, a Markov node is
     * accepted, and a decision node is accepted only when every child is accepted. Any other node
     * type is rejected. For example, a decision with one Markov child and one chance child gives
     * false. A decision with no children gives true.
     */
    private static boolean canDoParallel(IAnalysisNodeProxy analysisNode) {
        if (analysisNode instanceof LabelAnalysisNode) {
            // Assumes a label node has at least one child; get(0) fails on an empty list.
            return canDoParallel(analysisNode.getKids().get(0));
        } else if (analysisNode instanceof MarkovAnalysisNode) {
            return true;
        } else if (analysisNode instanceof DecisionAnalysisNode) {
            for (IAnalysisNodeProxy proxy : analysisNode.getKids()) {
                if (!canDoParallel(proxy)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.dlg_MonteCarloSamplingSetupDialog_title);
        // The context id is the shared prefix plus the name picked by getHelpContext.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + getHelpContext());
    }

    /**
     * Picks one help topic by priority: VOI beats PSA, and PSA beats plain microsimulation. For
     * example, a dialog showing both PSA and trials uses "PSA".
     */
    private String getHelpContext() {
        if (voiDefault > 0) {
            return "EVPPI";
        }
        if (sampDefault > 0) {
            return "PSA";
        }
        return "Microsimulation";
    }

    @Override
    protected Control createOptionsArea(Composite parent) {
        final Composite composite = parent;
        final Group voiGroup;
        if (voiDefault > 0) {
            voiGroup = DialogUtilities.createGroup(composite, Messages.dlg_MonteCarloSimulationSetupDialog_VOISamples);
            // The VOI count is limited to 1..MAX_ITERATIONS with step 1 and no decimal places.
            spinnerNumberOfVOI = new SpinnerEditor(voiGroup,
                    Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfVOISamples + ": ", 100);
            if (voiDefault > 0) {
                spinnerNumberOfVOI.setValues(voiDefault, 1, MonteCarloSamplingSetupDialog.MAX_ITERATIONS, 0, 1, 1);
            }
            voiGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            voiGroup.setLayout(new GridLayout());
        } else {
            voiGroup = null;
        }
        // sampling
        final Group psaGroup;
        if (sampDefault > 0) {
            psaGroup = DialogUtilities.createGroup(composite, Messages.dlg_MonteCarloSimulationSetupDialog_SecondOrderPSA);
            psaGroup.setLayoutData(
                    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            psaGroup.setLayout(new GridLayout());

            spinnerNumberOfSamples = new SpinnerEditor(psaGroup,
                    Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfSamples + ": ", 100);
            if (sampDefault > 0) {
                spinnerNumberOfSamples.setValues(sampDefault, 1, MonteCarloSamplingSetupDialog.MAX_ITERATIONS, 0, 1, 1);
            }
            // The PSA stabilize box appears only when an EVPPI loop is also present, since it
            // stabilizes PSA within that loop.
            if (voiDefault > 0) {
                checkStabilizePSA = new CheckBoxEditor(psaGroup, "Stabilize PSA within EVPPI");
                checkStabilizePSA.getCheck().setSelection(stabilizePSADefault);
            }
        } else {
            psaGroup = null;
        }

        // One listener instance is shared by every checkbox that affects the trial controls.
        final SimpleSelectionListener trialsUpdateListener = this::updateTrialsControls;

        // trials
        if (trialDefault > 0) {
            Group trialsGroup = DialogUtilities.createGroup(composite,
                    Messages.dlg_MonteCarloSimulationSetupDialog_FirstOrder);
            trialsGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            trialsGroup.setLayout(new GridLayout());
            // The "run trials" box exists only next to PSA. In a trials-only dialog it stays null,
            // and the code below treats null as "trials are run".
            if (sampDefault > 0) {
                checkRunTrials = new CheckBoxEditor(trialsGroup, Messages.dlg_MonteCarloSimulationSetupDialog_RunTrials);
                checkRunTrials.getCheck().setSelection(runTrialsDefault);
                checkRunTrials.getCheck().setEnabled(true);
            }
            spinnerNumberOfTrials = new SpinnerEditor(trialsGroup,
                    Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfTrials + ": ", 100);
            spinnerNumberOfTrials.setValues(trialDefault, 1, MonteCarloSamplingSetupDialog.MAX_ITERATIONS, 0, 1, 1);
            spinnerNumberOfTrials.makeIndent();

            groupSumTrialSet = new RadioGroupEditor(trialsGroup,
                    Messages.dlg_MonteCarloSimulationSetupDialog_ValueOfTrialSet, null, radioData, false, true);
            groupSumTrialSet.setSelectedValue(sumSetsDefault ? "sum" : "average");
            groupSumTrialSet.makeIndent();

            // When PSA is present its stabilize option wins over the sensitivity one. The
            // sensitivity label falls back to "Sensitivity" when no analysis name was given.
            if (sampDefault > 0) {
                checkStabilizeTrials = new CheckBoxEditor(trialsGroup, "Stabilize trials within PSA");
                checkStabilizeTrials.getCheck().setSelection(stabilizeTrialsDefault);
                checkStabilizeTrials.makeIndent();
            } else if (sensitivity) {
                checkStabilizeTrials = new CheckBoxEditor(trialsGroup,
                        String.format("Stabilize trials within %s analysis",
                                Objects.requireNonNullElse(sensitivityAnalysisName, "Sensitivity")));
                checkStabilizeTrials.getCheck().setSelection(stabilizeSensitivityTrialsDefault);
                checkStabilizeTrials.makeIndent();
            }
            // Clears the guard before the controls are wired, so the first updateTrialsControls
            // call below is not skipped.
            isUpdating = false;

            if (canDoParallel) {
                Group grpRunningInParallel = new Group(trialsGroup, SWT.NONE);
                grpRunningInParallel
                        .setText(Messages.dlg_MonteCarloSimulationSetupDialog_ParallelTrialsOptions);
                grpRunningInParallel.setLayoutData(
                        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
                grpRunningInParallel.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 10).create());
                checkRunInParallel = new CheckBoxEditor(grpRunningInParallel,
                        Messages.dlg_MonteCarloSimulationSetupDialog_RunInParallel);
                // Dynamic trials force parallel execution and keep the fixed single-trial count
                // from being edited.
                if (mustDoDynamic) {
                    checkRunInParallel.getCheck().setSelection(true);
                    spinnerNumberOfTrials.setEnabled(false);
                } else {
                    checkRunInParallel.getCheck().setSelection(parallelDefault);
                }
                checkRunInParallel.getCheck().setEnabled(!mustDoDynamic);

                Group grpTrialSets = new Group(grpRunningInParallel, SWT.NONE);
                grpTrialSets
                        .setText(Messages.dlg_MonteCarloSimulationSetupDialog_TrialSetsOptions);
                grpTrialSets.setLayoutData(
                        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
                grpTrialSets.setLayout(new GridLayout());
                checkRunTrialSets = new CheckBoxEditor(grpTrialSets,
                        Messages.dlg_MonteCarloSimulationSetupDialog_RunTrialSets);
                // Starts enabled only if parallel was stored as on; updateTrialsControls then
                // recomputes this from the live state.
                checkRunTrialSets.setEnabled(parallelDefault);
                checkRunTrialSets.getCheck().setSelection(runTrialSetsDefault);

                spinnerNumberOfSets = new SpinnerEditor(grpTrialSets,
                        Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfSets + ": ", 60);
                // Trial sets range from 2 to 100000; at least two sets are required.
                spinnerNumberOfSets.setValues(setsDefault, 2, 100000, 0, 1, 1);
                spinnerNumberOfSets.makeIndent();

                // Toggling parallel, toggling trial sets or editing the set count all re-evaluate
                // enablement.
                checkRunInParallel.getCheck().addSelectionListener(trialsUpdateListener);
                checkRunTrialSets.getCheck().addSelectionListener(trialsUpdateListener);
                spinnerNumberOfSets.getSpinner().addModifyListener(event -> updateTrialsControls());
            }
            // The strategies group is only built along with the trials group, so without trials
            // checkStabilizeStrategies stays null.
            addStrategiesControls(composite);
            // Syncs the enabled states once with the initial selections before the dialog is
            // shown.
            updateTrialsControls();
        }

        // Created after all groups so the warning sits at the bottom; it stays hidden until a
        // count crosses WARNING_ITERATIONS.
        createWarning(composite);

        // Wired here rather than inside the trials block, but it has the same effect because
        // checkRunTrials only exists when the trials group was built.
        if (checkRunTrials != null) {
            checkRunTrials.getCheck().addSelectionListener(trialsUpdateListener);
        }

        // Focus-loss and modify events re-check enablement, the selection listener checks the
        // large-count warning, and the spinner is registered with the base class for input
        // validation.
        if (spinnerNumberOfSamples != null) {
            spinnerNumberOfSamples.getSpinner()
                    .addFocusListener(FocusListener.focusLostAdapter(event -> updateTrialsControls()));
            spinnerNumberOfSamples.getSpinner().addModifyListener(event -> updateTrialsControls());
            addSpinnerSelectionListener(spinnerNumberOfSamples);
            addValidatingControls(spinnerNumberOfSamples.getSpinner());
        }

        if (spinnerNumberOfTrials != null) {
            spinnerNumberOfTrials.getSpinner()
                    .addFocusListener(FocusListener.focusLostAdapter(event -> updateTrialsControls()));
            spinnerNumberOfTrials.getSpinner().addModifyListener(event -> updateTrialsControls());
            addSpinnerSelectionListener(spinnerNumberOfTrials);
            addValidatingControls(spinnerNumberOfTrials.getSpinner());
        }

        if (spinnerNumberOfVOI != null) {
            addSpinnerSelectionListener(spinnerNumberOfVOI);
            addValidatingControls(spinnerNumberOfVOI.getSpinner());
        }

        // Starts from the composite's current tab order and writes it back once the group
        // positions are adjusted.
        List<Control> ctrls = Lists.newArrayList(composite.getTabList());
        if (voiDefault <= 0) {
            if (sampDefault > 0) {
                ctrls.remove(voiGroup);
                if (voiGroup != null) {
                    ctrls.add(voiGroup);
                }
            } else {
                ctrls.remove(voiGroup);
                if (voiGroup != null) {
                    ctrls.add(voiGroup);
                }
                ctrls.remove(psaGroup);
                if (psaGroup != null) {
                    ctrls.add(psaGroup);
                }
            }
        }
        composite.setTabList(ctrls.toArray(new Control[ctrls.size()]));
        return composite;
    }

    /**
     * Adds the strategies option when the analysed node is a decision or lies under a strategy. In
     * those cases random walks can be stabilized across strategies.
     */
    private void addStrategiesControls(Composite parentComposite) {
        if (analysisNode.isDecis()
                || StructuralUtil.getStrategyIndex(analysisNode.getTreeNodeFacade()).isPresent()) {
            Group grpStrategies = DialogUtilities.createGroup(parentComposite, "Strategies", 1, false);
            checkStabilizeStrategies = new CheckBoxEditor(grpStrategies,
                    "Stabilize random walks across strategies");
            checkStabilizeStrategies.getCheck().setSelection(stabilizeStrategiesDefault);
        }
    }

    /**
     * Whichever spinner fires, all three counts are checked, so one warning reflects the whole
     * dialog. The trials check comes first. For example, 10,000,000 trials together with
     * 20,000,000 samples shows only the trials message. When no count reaches the threshold, the
     * warning is hidden.
     */
    private void addSpinnerSelectionListener(SpinnerEditor spinner) {
        spinner.getSpinner().addSelectionListener((SimpleSelectionListener) () -> {
            if (spinnerNumberOfTrials != null
                    && spinnerNumberOfTrials.getSpinner().getSelection() >= WARNING_ITERATIONS) {
                setWarning(Messages.dlg_MonteCarloSimulationSetupDialog_LargeNumberOfTrials);
            } else if ((spinnerNumberOfSamples != null
                    && spinnerNumberOfSamples.getSpinner().getSelection() >= WARNING_ITERATIONS)
                    || (spinnerNumberOfVOI != null && spinnerNumberOfVOI.getSpinner().getSelection() >= WARNING_ITERATIONS)) {
                setWarning(Messages.dlg_MonteCarloSimulationSetupDialog_LargeNumberOfSamples);
            } else {
                clearWarning();
            }
        });
    }

    /**
     * Builds the warning icon and an empty label; setWarning fills in the text and shows them.
     */
    private void createWarning(Composite parent) {
        warningComposite = new Composite(parent, SWT.NONE);
        warningComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
        warningIcon = new Label(warningComposite, SWT.NONE);
        warningIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
        warning = new Label(warningComposite, SWT.NONE);
        warningComposite.setVisible(false);
    }

    private void setWarning(String message) {
        warning.setText(message);
        warningComposite.setVisible(true);
        // Re-lays out the parent so the label is sized for its new text.
        warningComposite.getParent().layout();
    }

    private void clearWarning() {
        // Only hides the line; the old text stays until the next setWarning replaces it.
        warningComposite.setVisible(false);
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // create a composite with standard margins and spacing
        final GridLayout layout = GridLayoutFactory.swtDefaults().numColumns(1)
                .margins(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN),
                        convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN))
                .spacing(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING),
                        convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING))
                .create();
        final GridData layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);

        Composite buttonBar = WidgetFactory.composite(SWT.NONE).layout(layout).layoutData(layoutData)
                .font(parent.getFont()).create(parent);
        // need to at least create the help control to compute correct size hints
        if (isHelpAvailable()) {
            createHelpControl(buttonBar);
        }
        // now add the rest of the buttons to buttonBar
        createButtonsForButtonBar(buttonBar);
        return buttonBar;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Overridden to add the patient tracking info ahead of the buttons
        createTimeReportsInfo(parent);
        super.createButtonsForButtonBar(parent);
    }

    /**
     * Always created, even when time reporting is off, so updateTimeReportsInfo can later show it
     * just by changing visibility. The link opens the time-reporting preference page, and
     * showTreePreferencePage refreshes this line when that page is accepted.
     */
    private void createTimeReportsInfo(Composite parent) {
        timeReportsComposite = new Composite(parent, SWT.NONE);

        timeReportsComposite.setLayout(
                GridLayoutFactory.swtDefaults().numColumns(2).margins(5, 0).create());
        GridData gd = GridDataFactory.swtDefaults().grab(true, false).create();
        timeReportsComposite.setLayoutData(gd);

        final String tooltip = "Patient tracking requires more memory/disk space and may slow down the analysis";
        Label icon = new Label(timeReportsComposite, SWT.NONE);
        icon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO));
        icon.setToolTipText(tooltip);
        Link text = new Link(timeReportsComposite, SWT.NONE);
        text.setText("Patient tracking is enabled (<a>disable</a>)");
        text.setToolTipText(tooltip);
        text.addSelectionListener(
                (SimpleSelectionListener) () -> showTreePreferencePage("TreePreferences_TimeReportingSelection"));

        if (!timeReportsEnabled) {
            timeReportsComposite.setVisible(false);
        }
    }

    /**
     * Re-reads the flag from the preferences cache rather than trusting the field, since the
     * preferences dialog may just have changed it.
     */
    private void updateTimeReportsInfo() {
        final TreePreferencesCache prefs = TreePreferencesRegistry.getTreePreferences(document).getPrefsCache();
        timeReportsEnabled = TreePreferencesUtils.getBoolean(prefs, "timeReportsEnabled", false);
        timeReportsComposite.setVisible(timeReportsEnabled);
    }

    /**
     * Recomputes the enablement of every trial-related control from the current selections. A
     * missing run-trials box counts as checked. For example, clearing run trials disables the
     * trial spinner, the sum/average group, trial stabilization and strategy stabilization.
     * Parallel is then disabled because it follows the trial spinner, and trial sets and the set
     * count follow it down. With dynamic trials, the spinner and parallel box stay disabled, but
     * trial sets remain available while trials run.
     */
    private void updateTrialsControls() {
        if (isUpdating) {
            return;
        }
        isUpdating = true;

        if (spinnerNumberOfTrials != null) {
            spinnerNumberOfTrials.setEnabled(
                    !mustDoDynamic && (checkRunTrials == null || checkRunTrials.getCheck().getSelection()));
            // groupSumTrialSet is non-null here because it is created in the same block as
            // spinnerNumberOfTrials.
            groupSumTrialSet
                    .setEnabled(checkRunTrials == null || checkRunTrials.getCheck().getSelection());
            if (checkStabilizeTrials != null) {
                checkStabilizeTrials
                        .setEnabled(checkRunTrials == null || checkRunTrials.getCheck().getSelection());
            }
            if (checkRunInParallel != null) {
                // Depends on the spinner's enabled state set just above, so the order of these
                // statements matters.
                checkRunInParallel.setEnabled(!mustDoDynamic && spinnerNumberOfTrials.isEnabled());
                // checkRunTrialSets and spinnerNumberOfSets always exist alongside
                // checkRunInParallel. Trial sets are allowed when trials run and either dynamic
                // mode or an enabled, checked parallel box applies.
                checkRunTrialSets.setEnabled(
                        (checkRunTrials == null || checkRunTrials.getCheck().getSelection())
                                && (mustDoDynamic || (checkRunInParallel.isEnabled()
                                && checkRunInParallel.getCheck().getSelection())));
                spinnerNumberOfSets
                        .setEnabled(checkRunTrialSets.isEnabled() && checkRunTrialSets.getCheck().getSelection());
            }
            if (checkStabilizeStrategies != null) {
                checkStabilizeStrategies
                        .setEnabled(checkRunTrials == null || checkRunTrials.getCheck().getSelection());
            }
        }

        // Cleared at the end so that later user events can trigger updates again.
        isUpdating = false;
    }

    @Override
    protected int showTreePreferencePage(String page) {
        // Pass the current, not yet stored selections on to the preferences dialog
        final ImmutableMap.Builder<String, Boolean> builder = ImmutableMap.builder();
        if (page.equals("TreePreferences_AdvancedMonteCarloOptionsSeed")) {
            if (checkStabilizeTrials != null) {
                builder.put(sensitivity ? "seedStabilizeSensitivity" : "seedStabilize1stOrder",
                        checkStabilizeTrials.getCheck().getSelection());
            }
            if (checkStabilizePSA != null) {
                builder.put("seedStabilize2ndOrder", checkStabilizePSA.getCheck().getSelection());
            }
            if (checkStabilizeStrategies != null) {
                builder.put("seedStabilizeStrategies", checkStabilizeStrategies.getCheck().getSelection());
            }
        }
        // For any page other than the seed page, the map is empty. The preferences dialog is
        // parented to this dialog's parent shell.
        TreePreferencesDialog dlg = new TreePreferencesDialog((Shell) getShell().getParent(), document, builder.build());
        dlg.setSelectedNode(page);
        int result = dlg.open();

        if (result == Window.OK) {
            if (page.equals("TreePreferences_AdvancedMonteCarloOptionsSeed")) {
                final TreePreferencesCache prefs = TreePreferencesRegistry.getTreePreferences(document)
                        .getPrefsCache();
                if (checkStabilizeTrials != null) {
                    checkStabilizeTrials.getCheck().setSelection(sensitivity
                            ? TreePreferencesUtils.getBoolean(prefs, "seedStabilizeSensitivity", true)
                            : TreePreferencesUtils.getBoolean(prefs, "seedStabilize1stOrder", false));
                }
                if (checkStabilizePSA != null) {
                    checkStabilizePSA.getCheck()
                            .setSelection(TreePreferencesUtils.getBoolean(prefs, "seedStabilize2ndOrder", false));
                }
                if (checkStabilizeStrategies != null) {
                    checkStabilizeStrategies.getCheck()
                            .setSelection(TreePreferencesUtils.getBoolean(prefs, "seedStabilizeStrategies", true));
                }
            } else if (page.equals("TreePreferences_TimeReportingSelection")) {
                updateTimeReportsInfo();
            }
        }
        return result;
    }

    /**
     * Check the Monte Carlo type distribution information and advise the user before sampling.
     *
     * @param tree the open document
     * @param sb   buffer receiving the notes for the user
     * @param voi  number of VOI samples from the dialog
     * @param ec   number of PSA samples from the dialog
     * @param mc   number of trials from the dialog
     * @return the SampleWhichDistributions data structure
     */
    public static AnalysisUtil.SampleWhichDistributions checkMonteCarlo(TreeDocument tree, StringBuilder sb, int voi,
                                                                        int ec, int mc) {
        EList<DistributionSampler> dists = tree.getDistributions();
        AnalysisUtil.SampleWhichDistributions swd = new AnalysisUtil.SampleWhichDistributions(tree.getActivePreferencesSet(),
                dists);
        if (swd.hasDistributions()) {
            if (voi > 0) {
                sb.append(Messages.dlg_MonteCarloSamplingSetupDialog_ForPartialEVPI);
            }
            if ((swd.getCountTrialSamplers() > 0 || swd.getCountStageSamplers() > 0) && mc == 0) {
                sb.append(Messages.dlg_MonteCarloSamplingSetupDialog_NoteTatDistributionUsingPerTrial);
            }
            if (swd.getCountEVSamplers() > 0 && mc > 0 && ec == 0) {
                sb.append(Messages.dlg_MonteCarloSamplingSetupDialog_NoteTatDistributionUsingPerEV);
            }
        }
        return swd;
    }

    @Override
    protected void getDistributionsButton() {
        if (document.getDistributions().isEmpty()) {
            super.getDistributionsButton();
        } else {
            getButton(DISTS_OPTIONS_ID).addSelectionListener((SimpleSelectionListener) () -> {
                StringBuilder sb = new StringBuilder();
                int mc = spinnerNumberOfTrials == null ? 0 : Integer.parseInt(spinnerNumberOfTrials.getSelectedValue());
                int voi = spinnerNumberOfVOI == null ? 0 : Integer.parseInt(spinnerNumberOfVOI.getSelectedValue());
                int ec = spinnerNumberOfSamples == null ? 0 : Integer.parseInt(spinnerNumberOfSamples.getSelectedValue());
                checkMonteCarlo(document, sb, voi, ec, mc);
                if (sb.length() > 0) {
                    String string = sb.toString();
                    MessageDialog.openInformation(getShell(), Messages.dlg_MonteCarloSamplingSetupDialog_Distributions,
                            string);
                }
                showTreePreferencePage("TreePreferences_AdvancedMonteCarloOptionsDists");
                if (voi > 0) {
                    // Re-classifies after the preference page may have changed sampling rates;
                    // only the returned classification is used here.
                    AnalysisUtil.SampleWhichDistributions swd = checkMonteCarlo(document, sb, voi, ec, mc);
                    // Checked in order: no EV samplers at all is an error, sample-all checks the
                    // outer loop, sample-none is an error, and any other selection shows the
                    // inner/outer split.
                    if (swd.getCountEVSamplers() == 0) {
                        MessageDialog.openError(getShell(),
                                Messages.dlg_MonteCarloSamplingSetupDialog_ValueOfInformation,
                                Messages.dlg_MonteCarloSamplingSetupDialog_ModelHasNoDistribution);
                    } else if (swd.isSampleAll()) {
                        openSampleAllDialog(swd, getShell());
                    } else if (swd.isSampleNone()) {
                        MessageDialog.openError(getShell(),
                                Messages.dlg_MonteCarloSamplingSetupDialog_ValueOfInformation,
                                Messages.dlg_MonteCarloSamplingSetupDialog_YouDidNotSelectAnyDistributionsEVPI);
                    } else {
                        openSampleSomeDialog(swd, getShell());
                    }
                }
            });
        }
    }

    /**
     * Reports an error when no distribution is assigned to the EVPPI outer loop; otherwise it
     * shows nothing.
     */
    private static void openSampleAllDialog(AnalysisUtil.SampleWhichDistributions swd, Shell shell) {
        if (swd.getDistsOuterLoopEVPPI().isEmpty()) {
            MessageDialog.openError(shell, Messages.dlg_MonteCarloSamplingSetupDialog_ValueOfInformation,
                    Messages.dlg_MonteCarloSamplingSetupDialog_YouDidNotSelectAnyDistributions);
        }
    }

    /**
     * The inner loop lists the distributions sampled at the second-order PSA rate, minus those
     * already in the outer loop. For example, distributions [1, 2, 3] with PSA rate on 2 and 3 and
     * outer [2] give inner [3].
     */
    private static void openSampleSomeDialog(AnalysisUtil.SampleWhichDistributions swd, Shell shell) {
        List<Integer> outer = swd.getDistsOuterLoopEVPPI();
        List<Integer> inner = Lists.newArrayList(Iterables.filter(swd.getDists(),
                i -> swd.getAllTreeDistsMap().get(i).getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA));
        inner.removeAll(outer);
        MessageDialog.openInformation(shell, Messages.dlg_MonteCarloSamplingSetupDialog_ValueOfInformation, MessageFormat
                .format(Messages.dlg_MonteCarloSamplingSetupDialog_DistributionsInnerOuterLoops, distsIndexes(outer), distsIndexes(inner)));
    }

    /**
     * Formats indices for the message. An empty list reads "No distributions"; otherwise the text
     * is the counted noun form from StringUtil followed by " #" and the comma-joined indices, e.g.
     * [2, 5] gives the plural form then " #2, 5".
     */
    private static String distsIndexes(List<Integer> distsOuter) {
        return distsOuter.isEmpty() ? "No distributions"
                : StringUtil.getNounForm(distsOuter.size(), "Distribution") + " #" + Joiner.on(", ").join(distsOuter);
    }

    @Override
    protected void okPressed() {
        if (verifyKeywords()) {
            if (verifyEV()) {
                updateTreePreferences();
                super.okPressed();
            }
        }
    }

    /**
     * Ask the user if needed to proceed with an unused keyword warning.
     */
    private boolean verifyKeywords() {
        // Looks for a variable definition with the given name under the active root node of the
        // tree's document.
        Predicate<String> nameFinder = (varName) -> SemanticUtil
                .findVariableDefinition(getTreeNode().getDocument().getActiveRootNode(), varName) != null;
        boolean changed = true;
        boolean pretrh = nameFinder.test("_monte_pre_trial_eval");
        boolean postial = nameFinder.test("_monte_post_trial_eval");
        boolean precyc = nameFinder.test("_monte_pre_cycle_eval");
        boolean postcyc = nameFinder.test("_monte_post_cycle_eval");
        String message = "You are running Microsimulation %s parallel trials.\n" +
                "You have defined a keyword %s and/or %s that will not be executed in this analysis.\n\n" +
                "Do you want to continue?";
        // A parallel run warns about the per-trial keywords, and a non-parallel run warns about
        // the per-cycle keywords. The user's answer to the question becomes the result, and with
        // no such keywords defined the result is true.
        if (canDoParallel && checkRunInParallel != null && checkRunInParallel.getCheck().getSelection()) {
            if (pretrh || postial) {
                changed = MessageDialog.openQuestion(getShell(), "Unexecuted keywords",
                        String.format(message, "with", "_monte_pre_trial_eval", "_monte_post_trial_eval"));
            }
        } else {
            if (precyc || postcyc) {
                changed = MessageDialog.openQuestion(getShell(), "Unexecuted keywords",
                        String.format(message, "without", "_monte_pre_cycle_eval", "_monte_post_cycle_eval"));
            }
        }
        return changed;
    }

    /**
     * Verify the EV preconditions when no trials are run.
     */
    private boolean verifyEV() {
        // Only an EV-style run, one without trials, must pass the document's EV preconditions.
        if (isEV()) {
            if (!AnalysisPreconditions.verifyEV(document)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A run counts as EV when no trial spinner exists or when run trials is cleared. For example,
     * a dialog with only PSA samples has no trial spinner, so it returns true.
     */
    private boolean isEV() {
        if ((checkRunTrials == null || checkRunTrials.getCheck().getSelection()) && spinnerNumberOfTrials != null) {
            return false;
        }
        return true;
    }

    @Override
    void updateParameters() {
        if (checkRunTrials != null && !checkRunTrials.getCheck().getSelection()) {
            // Run trials was cleared, so disable the trials altogether
            getParameters().setNumTrials(0);
        } else {
            getParameters().setNumTrials(
                    spinnerNumberOfTrials == null ? null : Integer.valueOf(spinnerNumberOfTrials.getSelectedValue()));
        }
        getParameters()
                .setNumSamples(spinnerNumberOfVOI == null ? null : Integer.valueOf(spinnerNumberOfVOI.getSelectedValue()));
        getParameters()
                .setNumInnerSamples(spinnerNumberOfSamples == null ? null : Integer.valueOf(spinnerNumberOfSamples.getSelectedValue()));
        getParameters().setRunInParallel(checkRunInParallel != null && checkRunInParallel.getCheck().getSelection());
        if (getParameters().isRunInParallel()) {
            // Safe to dereference because isRunInParallel can only be true when checkRunInParallel
            // exists, and checkRunTrialSets is built with it.
            if (checkRunTrialSets.getCheck().getSelection()) {
                getParameters().setNumParallelSets(Integer.parseInt(spinnerNumberOfSets.getSelectedValue()));
            } else {
                getParameters().setNumParallelSets(0);
            }
            getParameters().setDynamicTrials(mustDoDynamic);
        }
        if (groupSumTrialSet != null) {
            String bias = groupSumTrialSet.getSelectedValue();
            getParameters().setSumTrialSets(bias.equals("sum"));
        }
    }

    protected void validateInput() {
    }

    /**
     * Spinner values are stored only when their spinner exists and is enabled. This keeps forced
     * or unused values out of the preferences; for example the dynamic-mode trial count of 1 is
     * not stored. Checkbox and radio values are stored whenever the control exists, even when
     * disabled. Null means "leave the preference untouched".
     */
    private void updateTreePreferences() {
        String trials = spinnerNumberOfTrials != null && spinnerNumberOfTrials
                .isEnabled() ? spinnerNumberOfTrials.getSelectedValue() : null;
        String voi = spinnerNumberOfVOI != null && spinnerNumberOfVOI
                .isEnabled() ? spinnerNumberOfVOI.getSelectedValue() : null;
        String samples = spinnerNumberOfSamples != null && spinnerNumberOfSamples
                .isEnabled() ? spinnerNumberOfSamples.getSelectedValue() : null;
        String sets = spinnerNumberOfSets != null && spinnerNumberOfSets
                .isEnabled() ? spinnerNumberOfSets.getSelectedValue() : null;
        Boolean stabilizePSA = checkStabilizePSA != null
                ? checkStabilizePSA.getCheck().getSelection()
                : null;
        Boolean runTrials = checkRunTrials != null
                ? checkRunTrials.getCheck().getSelection()
                : null;
        Boolean stabilizeTrials = checkStabilizeTrials != null
                ? checkStabilizeTrials.getCheck().getSelection()
                : null;
        Boolean stabilizeStrategies = checkStabilizeStrategies != null
                ? checkStabilizeStrategies.getCheck().getSelection()
                : null;
        Boolean inParallel = checkRunInParallel != null
                ? checkRunInParallel.getCheck().getSelection()
                : null;
        Boolean runTrialSets = checkRunTrialSets != null
                ? checkRunTrialSets.getCheck().getSelection()
                : null;
        Boolean sumTrialSets = groupSumTrialSet != null
                ? groupSumTrialSet.getSelectedValue().equals("sum")
                : null;

        // Only store the preferences when the document's resource has a URI
        if (document.eResource().getURI() != null) {
            executeTransaction(trials, voi, samples, stabilizePSA, runTrials, stabilizeTrials, stabilizeStrategies,
                    inParallel, runTrialSets, sets, sumTrialSets);
        }
    }

    /**
     * Applies the non-null values to the current preference set inside one document transaction,
     * using the same keys the constructor reads. The trial-stabilize key depends on the
     * sensitivity flag. Each setter's result is OR-ed into dirty, so a single change is enough.
     * The first write can use plain assignment because dirty starts false.
     */
    private void executeTransaction(String trials, String voi, String samples, Boolean stabilizePSA, Boolean runTrials,
                                    Boolean stabilizeTrials, Boolean stabilizeStrategies,
                                    Boolean runInParallel, Boolean runTrialSets, String sets, Boolean sumTrialSets) {
        EMFUtil.doInTransaction(document, Messages.dlg_MonteCarloSamplingSetupDialog_MonteCarloPreferences, false, () -> {
            final TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);
            final TreePreferencesSet currentPrefsSet = prefs.getPrefsSet();
            boolean dirty = false;
            if (voi != null) {
                dirty = TreePreferencesUtils.setPref(currentPrefsSet,
                        "monteNumVOISamples", voi);
            }
            if (samples != null) {
                dirty |= TreePreferencesUtils.setPref(currentPrefsSet,
                        "monteNumSamples", samples);
            }
            if (trials != null) {
                dirty |= TreePreferencesUtils.setPref(currentPrefsSet,
                        "monteNumTrials", trials);
            }
            if (stabilizePSA != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        "seedStabilize2ndOrder",
                        stabilizePSA);
            }
            if (runTrials != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        "monteRunTrials", runTrials);
            }
            if (stabilizeTrials != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        sensitivity ? "seedStabilizeSensitivity" : "seedStabilize1stOrder", stabilizeTrials);
            }
            if (stabilizeStrategies != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        "seedStabilizeStrategies",
                        stabilizeStrategies);
            }
            if (runInParallel != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        "monteRunParallelTrials",
                        runInParallel);
            }
            if (runTrialSets != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        "monteRunTrialSets", runTrialSets);
            }
            if (sets != null) {
                dirty |= TreePreferencesUtils.setPref(currentPrefsSet,
                        "monteNumSetsParallelTrials", sets);
            }
            if (sumTrialSets != null) {
                dirty |= TreePreferencesUtils.setPrefBoolean(currentPrefsSet,
                        "monteSumTrialSets", sumTrialSets);
            }
            if (dirty) {
                // Commits only when some setter reported a change, so an unchanged dialog writes
                // nothing.
                prefs.commit();
            }
        });
    }
}
