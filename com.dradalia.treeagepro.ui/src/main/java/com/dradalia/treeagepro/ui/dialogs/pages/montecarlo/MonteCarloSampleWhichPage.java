/*
 * Builds a preferences page that decides which tree distributions a Monte Carlo simulation
 * samples: a sample-all / sample-none / sample-only radio group, Latin Hypercube options, and up
 * to three pairs of tables (per-EV, per-trial-or-stage, EVPPI outer loop) with buttons that move
 * distributions between an unsampled and a sampled list. fillFields loads the stored index lists
 * through AnalysisUtil.SampleWhichDistributions, sorts the document's distributions into EV and
 * trial lists by sampling rate, and marks the stored ones as selected; saveFields writes them back
 * as index preferences. The named lists are shared with the table viewers and button handlers
 * through ordinal-indexed arrays, and refreshTables keeps the EVPPI lists a subset of the EV
 * distributions being sampled. createControls must run before fillFields, which needs the document
 * and the widgets, and the dirty flag keeps in-page moves from being reloaded over.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.montecarlo;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.AnalysisUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.RadioGroupEditor;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

public final class MonteCarloSampleWhichPage extends TreePreferencesPage {
    /**
     * The three table groups; their ordinals index the per-group arrays below, and only PER_EV is
     * built when isAvailable rejects the others.
     */
    enum SamplePer {
        PER_EV, PER_TRIAL_OR_STAGE, EVPPI
    }

    /**
     * Immutable empty input given to a viewer to show an empty table without clearing any working
     * list.
     */
    private final List<DistributionSampler> emptyDists = List.of();

    /**
     * Every distribution of the document, split by sampling rate: SAMPLE2ND_ORDER_PSA ones into
     * the EV list, all others into the trial list; these are shown whole in the sample-all and
     * sample-none modes.
     */
    private final List<DistributionSampler> allDistsEV = new ArrayList<>();
    private final List<DistributionSampler> allDistsTrial = new ArrayList<>();

    /**
     * Working split for sample-only mode: each distribution of a category sits in either the
     * available (not sampled) list or the selected (sampled) one, and the move buttons shift
     * entries between them.
     */
    private final List<DistributionSampler> availableDistsEV = new ArrayList<>();
    private final List<DistributionSampler> selectedDistsEV = new ArrayList<>();

    private final List<DistributionSampler> availableDistsTrial = new ArrayList<>();
    private final List<DistributionSampler> selectedDistsTrial = new ArrayList<>();

    /**
     * EVPPI outer-loop lists; refreshTables rebuilds the available one from EV distributions only,
     * so these never hold trial distributions.
     */
    private final List<DistributionSampler> availableDistsEVPPI = new ArrayList<>();
    private final List<DistributionSampler> selectedDistsEVPPI = new ArrayList<>();

    /**
     * Aliases of the named lists above, indexed by SamplePer ordinal; the constructor fills them,
     * so a change made through either reference is seen by both.
     */
    @SuppressWarnings("unchecked")
    private final List<DistributionSampler>[] selectedDists = new List[SamplePer.values().length];

    @SuppressWarnings("unchecked")
    private final List<DistributionSampler>[] availableDists = new List[SamplePer.values().length];

    /**
     * Set by any move button and cleared by saveFields; while set, fillFields keeps the in-page
     * lists instead of reloading them from the preferences.
     */
    private boolean dirty = false;

    /**
     * Each row holds a stored flag value followed by the label and tooltip texts of its radio
     * button, in the order all, none, only.
     */
    private final String[][] sampleFlagData = new String[][]{
        { AnalysisMemoryPrefs.V_SAMPLE_ALL,
                Messages.dlg_AdvancedMonteCarloSamplingPage_Radio1Label,
                Messages.dlg_AdvancedMonteCarloSamplingPage_Radio1Tooltip },
        { AnalysisMemoryPrefs.V_SAMPLE_NONE,
                Messages.dlg_AdvancedMonteCarloSamplingPage_Radio4Label,
                Messages.dlg_AdvancedMonteCarloSamplingPage_Radio4Tooltip },
        { AnalysisMemoryPrefs.V_SAMPLE_ONLY,
                Messages.dlg_AdvancedMonteCarloSamplingPage_Radio2Label,
                Messages.dlg_AdvancedMonteCarloSamplingPage_Radio2Tooltip }
        };

    private RadioGroupEditor groupSampleFlag;
    private Button enableLatinHypercubeSampling;
    private Button useDistributionShapeButton;
    private Button useUniformShapeButton;

    /**
     * Per-group widgets indexed by SamplePer ordinal; entries stay null for groups isAvailable
     * rejects, which is why the loops skip those groups or null-check.
     */
    private final TableViewer[] selectedViewer = new TableViewer[SamplePer.values().length];
    private final TableViewer[] availableViewer = new TableViewer[SamplePer.values().length];
    private final Button[] buttonRemoveVar = new Button[SamplePer.values().length];
    private final Button[] buttonRemoveAllDists = new Button[SamplePer.values().length];
    private final Button[] buttonAddVar = new Button[SamplePer.values().length];
    private final Button[] buttonAddAllDists = new Button[SamplePer.values().length];

    /**
     * Set in createControls and read by fillFields and okToLeave.
     */
    private TreeDocument document;
    /**
     * Rebuilt on each full fillFields from the active preference set; holds the stored index lists
     * that saveFields writes back.
     */
    private AnalysisUtil.SampleWhichDistributions sampleWhich;

    public MonteCarloSampleWhichPage() {
        super(Messages.dlg_AdvancedMonteCarloDistsPage_PageName);

        // Binds each ordinal slot to its named list; without this the ordinal-indexed handlers
        // would find null slots.
        availableDists[SamplePer.PER_EV.ordinal()] = availableDistsEV;
        selectedDists[SamplePer.PER_EV.ordinal()] = selectedDistsEV;

        availableDists[SamplePer.PER_TRIAL_OR_STAGE.ordinal()] = availableDistsTrial;
        selectedDists[SamplePer.PER_TRIAL_OR_STAGE.ordinal()] = selectedDistsTrial;

        availableDists[SamplePer.EVPPI.ordinal()] = availableDistsEVPPI;
        selectedDists[SamplePer.EVPPI.ordinal()] = selectedDistsEVPPI;
    }

    @Override
    public String getDescription2() {
        return "Determine which distributions to sample during Monte Carlo simulations.";
    }

    @Override
    protected Control createControls(Composite parent) {
        // The document is fetched here because fillFields reads its distributions and active
        // preferences once the controls exist.
        document = ((TreePreferencesDialog)getContainer()).getTreeDocument();

        parent.setLayout(new GridLayout());

        createDistributionsArea(parent);
        // The parent composite itself serves as the page control.
        return parent;
    }

    @Override
    protected void fillFields() {
        // After in-page moves the lists hold unsaved state; reloading from the preferences would
        // discard it, so only the tables are redrawn.
        if (dirty) {
            refreshTables();
            return;
        }

        groupSampleFlag.setSelectedValue(get("monteSampleFlag", AnalysisMemoryPrefs.V_SAMPLE_ALL));
        sampleWhich = new AnalysisUtil.SampleWhichDistributions(document.getActivePreferencesSet(), document.getDistributions());
        fill("enableLatinHypercubeSampling", enableLatinHypercubeSampling);
        // Any stored value other than "uniform", including a missing one, selects the
        // distribution-shape button; calling equals on the literal also copes with null.
        final boolean uniformShape = "uniform".equals(get("latinHypercubeShape"));
        useDistributionShapeButton.setSelection(!uniformShape);
        useUniformShapeButton.setSelection(uniformShape);
        // Syncs the shape buttons' enabled state with the loaded checkbox, since setting a
        // selection in code fires no SWT selection event.
        onEnableLatinHypercubeSamplingChanged();

        // Every working list is cleared before refilling, so a second load does not duplicate
        // entries.
        allDistsEV.clear();
        availableDistsEV.clear();

        allDistsTrial.clear();
        availableDistsTrial.clear();

        selectedDistsEV.clear();
        selectedDistsTrial.clear();

        availableDistsEVPPI.clear();
        selectedDistsEVPPI.clear();

        // Order matters: fillDistsWithDefaults places every distribution, adjustDists then moves
        // the stored ones to selected, and only then are the EVPPI lists built from that EV
        // result.
        fillDistsWithDefaults();
        adjustDists();

        // In sample-all mode every EV distribution is an EVPPI candidate; otherwise only the EV
        // ones selected for sampling.
        availableDistsEVPPI.addAll(isSampleAll() ? allDistsEV : selectedDistsEV);

        adjustDistsEVPPI();

        refreshTables();
    }

    /**
     * Sorts each document distribution into the EV or trial lists by its sampling rate. With no
     * stored index list, every distribution starts as selected; with one, every distribution
     * starts as available and adjustDists then selects the stored ones. Example: a stored list {3}
     * over distributions 1, 2 and 3 leaves 1 and 2 available and, after adjustDists, 3 selected.
     */
    private void fillDistsWithDefaults() {
        for (DistributionSampler d : document.getDistributions()) {
            boolean er = d.getSamplingRate().equals(DistributionSamplingRate.SAMPLE2ND_ORDER_PSA);
            if (sampleWhich.getDists().isEmpty()) {
                if (er) {
                    selectedDistsEV.add(d);
                    allDistsEV.add(d);
                } else {
                    selectedDistsTrial.add(d);
                    allDistsTrial.add(d);
                }
            } else if (er) {
                availableDistsEV.add(d);
                allDistsEV.add(d);
            } else {
                availableDistsTrial.add(d);
                allDistsTrial.add(d);
            }
        }
    }

    /**
     * Moves the distribution of each stored index from available to selected in its category. The
     * loop runs over a copy so that stale indices, those missing from the tree's distribution map,
     * can be removed from the live list mid-loop. With an empty stored list the loop does nothing
     * and the all-selected defaults stand.
     */
    private void adjustDists() {
        for (Integer i : List.copyOf(sampleWhich.getDists())) {
            DistributionSampler d = sampleWhich.getAllTreeDistsMap().get(i);
            if (d == null) {
                sampleWhich.getDists().remove(i);
            } else {
                if (d.getSamplingRate().equals(DistributionSamplingRate.SAMPLE2ND_ORDER_PSA)) {
                    selectedDistsEV.add(d);
                    availableDistsEV.remove(d);
                } else {
                    selectedDistsTrial.add(d);
                    availableDistsTrial.remove(d);
                }
            }
        }
    }

    /**
     * Same pattern for the EVPPI outer-loop index list: stale indices are dropped from the stored
     * list, and known ones move from the available to the selected EVPPI list.
     */
    private void adjustDistsEVPPI() {
        for (Integer i : List.copyOf(sampleWhich.getDistsOuterLoopEVPPI())) {
            DistributionSampler d = sampleWhich.getAllTreeDistsMap().get(i);
            if (d == null) {
                sampleWhich.getDistsOuterLoopEVPPI().remove(i);
            } else {
                availableDistsEVPPI.remove(d);
                selectedDistsEVPPI.add(d);
            }
        }
    }

    @Override
    protected void saveFields() {
        String sampleFlag = groupSampleFlag.getSelectedValue();

        if (isSampleAll()) {
            sampleWhich.getDistsOuterLoopEVPPI().clear();
            for (DistributionSampler d : selectedDistsEVPPI) {
                sampleWhich.getDistsOuterLoopEVPPI().add(d.getIndex());
            }
        
            TreePreferencesUtils.setPref(getPrefSet(), "monteSampleOuterLoopEVPPI", sampleWhich.getOuterLoopEVVPIPref());
        
        } else if (!isSampleNone()) {
            sampleWhich.getDists().clear();
            sampleWhich.getDistsOuterLoopEVPPI().clear();
            for (DistributionSampler d : selectedDistsEV) {
                sampleWhich.getDists().add(d.getIndex());
            }
            for (DistributionSampler d : selectedDistsTrial) {
                sampleWhich.getDists().add(d.getIndex());
            }

            for (DistributionSampler d : selectedDistsEVPPI) {
                sampleWhich.getDistsOuterLoopEVPPI().add(d.getIndex());
            }

            TreePreferencesUtils.setPref(getPrefSet(), "monteSampleDistributions", sampleWhich.getPref());
            // The same index list is stored under a second key as well.
            TreePreferencesUtils.setPref(getPrefSet(), "monteSampleDistributionsV09", sampleWhich.getPref());
            TreePreferencesUtils.setPref(getPrefSet(), "monteSampleOuterLoopEVPPI", sampleWhich.getOuterLoopEVVPIPref());

            // Sample-only with nothing selected is stored as sample-none; for example, empty EV
            // and trial selected lists leave getDists empty, so the flag becomes none.
            if (sampleWhich.getDists().isEmpty()) {
                sampleFlag = AnalysisMemoryPrefs.V_SAMPLE_NONE;
            }
        }

        setValue("monteSampleFlag", sampleFlag);
        setValue("enableLatinHypercubeSampling", Boolean.toString(enableLatinHypercubeSampling.getSelection()));
        // The shape is mapped back to the "uniform" or "distribution" value that fillFields reads.
        setValue("latinHypercubeShape", useUniformShapeButton.getSelection() ? "uniform" : "distribution");

        // Saved state now matches the preferences, so the next fillFields reloads in full.
        dirty = false;
    }

    @Override
    public boolean okToLeave() {
        String sampleFlag = groupSampleFlag.getSelectedValue();

        if (availableDistsEV.isEmpty() && availableDistsTrial.isEmpty()) {
            sampleFlag = AnalysisMemoryPrefs.V_SAMPLE_ALL;
        }

        if (selectedDistsEV.isEmpty() && selectedDistsTrial.isEmpty() && !document.getDistributions().isEmpty()) {
            sampleFlag = AnalysisMemoryPrefs.V_SAMPLE_NONE;
        }

        setValue("monteSampleFlag", sampleFlag);
        groupSampleFlag.setSelectedValue(sampleFlag);

        return isValid();
    }

    /**
     * Both checks read the radio group's current value, not the stored preference, so they follow
     * unsaved clicks.
     */
    private boolean isSampleAll() {
        return AnalysisMemoryPrefs.V_SAMPLE_ALL.equals(groupSampleFlag.getSelectedValue());
    }

    private boolean isSampleNone() {
        return AnalysisMemoryPrefs.V_SAMPLE_NONE.equals(groupSampleFlag.getSelectedValue());
    }

    @Override
    protected void refreshControls() {
        // The mode radio buttons are disabled when the tree has no distributions.
        groupSampleFlag.setEnabled(sampleWhich.hasDistributions());

        // Each built group is enabled per groupEnabled; groups that were never built have no
        // widgets and are skipped.
        for (SamplePer sampleEVTrial : SamplePer.values()) {
            if (!isAvailable(sampleEVTrial.ordinal())) {
                continue;
            }

            final int i = sampleEVTrial.ordinal();
            boolean enabled = groupEnabled(sampleEVTrial);

            selectedViewer[i].getControl().setEnabled(enabled);
            availableViewer[i].getControl().setEnabled(enabled);

            buttonRemoveVar[i].setEnabled(enabled);
            buttonRemoveAllDists[i].setEnabled(enabled);
            buttonAddVar[i].setEnabled(enabled);
            buttonAddAllDists[i].setEnabled(enabled);
        }

        // Viewer inputs depend on the mode: sample-all shows every distribution as sampled,
        // sample-none shows every one as not sampled, and sample-only shows the working lists. The
        // working lists are left untouched, so switching back to sample-only restores the earlier
        // split.
        if (isSampleAll()) {
            selectedViewer[SamplePer.PER_EV.ordinal()].setInput(allDistsEV);
            availableViewer[SamplePer.PER_EV.ordinal()].setInput(emptyDists);

            if (isAvailable(SamplePer.PER_TRIAL_OR_STAGE.ordinal())) {
                selectedViewer[SamplePer.PER_TRIAL_OR_STAGE.ordinal()].setInput(allDistsTrial);
                availableViewer[SamplePer.PER_TRIAL_OR_STAGE.ordinal()].setInput(emptyDists);
            }

            // EVPPI keeps its own lists in sample-all mode, so outer-loop choices can still be
            // made there.
            if (isAvailable(SamplePer.EVPPI.ordinal())) {
                selectedViewer[SamplePer.EVPPI.ordinal()].setInput(selectedDistsEVPPI);
                availableViewer[SamplePer.EVPPI.ordinal()].setInput(availableDistsEVPPI);
            }

        } else if (isSampleNone()) {
            selectedViewer[SamplePer.PER_EV.ordinal()].setInput(emptyDists);
            availableViewer[SamplePer.PER_EV.ordinal()].setInput(allDistsEV);

            if (isAvailable(SamplePer.PER_TRIAL_OR_STAGE.ordinal())) {
                selectedViewer[SamplePer.PER_TRIAL_OR_STAGE.ordinal()].setInput(emptyDists);
                availableViewer[SamplePer.PER_TRIAL_OR_STAGE.ordinal()].setInput(allDistsTrial);
            }

            // In sample-none mode there is no EVPPI choice, so both EVPPI tables are emptied.
            if (isAvailable(SamplePer.EVPPI.ordinal())) {
                selectedViewer[SamplePer.EVPPI.ordinal()].setInput(emptyDists);
                availableViewer[SamplePer.EVPPI.ordinal()].setInput(emptyDists);
            }

        } else {
            selectedViewer[SamplePer.PER_EV.ordinal()].setInput(selectedDistsEV);
            availableViewer[SamplePer.PER_EV.ordinal()].setInput(availableDistsEV);

            if (isAvailable(SamplePer.PER_TRIAL_OR_STAGE.ordinal())) {
                selectedViewer[SamplePer.PER_TRIAL_OR_STAGE.ordinal()].setInput(selectedDistsTrial);
                availableViewer[SamplePer.PER_TRIAL_OR_STAGE.ordinal()].setInput(availableDistsTrial);
            }

            if (isAvailable(SamplePer.EVPPI.ordinal())) {
                selectedViewer[SamplePer.EVPPI.ordinal()].setInput(selectedDistsEVPPI);
                availableViewer[SamplePer.EVPPI.ordinal()].setInput(availableDistsEVPPI);
            }
        }

        // Recomputes the EVPPI lists for the new mode before redrawing.
        refreshTables();
    }

    /**
     * The per-EV and per-trial groups are editable only in sample-only mode, while the EVPPI group
     * is also editable in sample-all mode. Each needs the tree to have distributions and samplers
     * of its own kind: EV samplers for per-EV and EVPPI, stage or trial samplers for the other.
     */
    private boolean groupEnabled(SamplePer sampleEVTrialDists) {
        boolean sampleEV = false;
        boolean anyD = sampleWhich.hasDistributions();
        boolean anyEV = sampleWhich.getCountEVSamplers() > 0;
        boolean anyTrialOrStage = sampleWhich.getCountStageSamplers() > 0 || sampleWhich.getCountTrialSamplers() > 0;

        switch (sampleEVTrialDists) {
            case PER_EV:
                sampleEV = anyD && !isSampleAll() && !isSampleNone() && anyEV;
                break;
            case PER_TRIAL_OR_STAGE:
                sampleEV = anyD && !isSampleAll() && !isSampleNone() && anyTrialOrStage;
                break;
            case EVPPI:
                sampleEV = anyD && !isSampleNone() && anyEV;
                break;
        }

        return sampleEV;
    }

    @Override
    protected void relateControls() {
        // Any change of the mode radio re-runs refreshControls, so viewer inputs and enabled
        // states follow the choice.
        SelectionAdapter simpleListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                refreshControls();
            }
        };

        groupSampleFlag.addSelectionListener(simpleListener);
    }

    /**
     * Sets the enabled state of ">" and "<<" per group and rebuilds the table tooltips as "index:
     * name" lines. ">" needs a row selected in the available table and "<<" a non-empty selected
     * list; both also need the group enabled.
     */
    private void updateButtons() {
        StringBuffer b = new StringBuffer();

        for (SamplePer p : SamplePer.values()) {
            if (!isAvailable(p.ordinal())) {
                continue;
            }

            boolean enabled = groupEnabled(p);
            boolean selected = enabled && availableViewer[p.ordinal()].getTable().getSelection().length > 0;

            buttonAddVar[p.ordinal()].setEnabled(selected);
            buttonRemoveAllDists[p.ordinal()].setEnabled(enabled && !selectedDists[p.ordinal()].isEmpty());

            for (DistributionSampler distribution : selectedDists[p.ordinal()]) {
                b.append(" ").append(distribution.getIndex()).append(": ").append(distribution.getNameID()).append("\n");
            }

            String tooltip = b.toString();
            // The buffer is shared between tooltips, so it is reset after each one.
            b.setLength(0);

            // Long lists are cut at 600 characters with " ..." appended; the header is added after
            // the cut, so it is never cut off.
            if (tooltip.length() > 600) {
                tooltip = tooltip.substring(0, 600) + " ...";
            }

            tooltip = (selectedDists[p.ordinal()].isEmpty() ? "" : "Selected:\n") + tooltip;
            selectedViewer[p.ordinal()].getTable().setToolTipText(tooltip);

            // Entries also present in the selected list are left out of the available tooltip.
            for (DistributionSampler distribution : availableDists[p.ordinal()]) {
                if (!selectedDists[p.ordinal()].contains(distribution)) {
                    b.append(" ").append(distribution.getIndex()).append(": ").append(distribution.getNameID()).append("\n");
                }
            }

            tooltip = b.toString();
            b.setLength(0);

            if (tooltip.length() > 600) {
                tooltip = tooltip.substring(0, 600) + " ...";
            }

            // The header is added only when the list has entries; an empty list gives an empty
            // tooltip.
            tooltip = (availableDists[p.ordinal()].isEmpty() ? "" : "Available:\n") + tooltip;
            availableViewer[p.ordinal()].getTable().setToolTipText(tooltip);
        }
    }

    /**
     * Keeps the EVPPI lists a subset of the EV distributions being sampled, then redraws every
     * built viewer and the buttons. Example: with EV selected {A, B} and EVPPI selected {B, C},
     * retainAll leaves {B}, and the available EVPPI list becomes {A}.
     */
    private void refreshTables() {
        availableDistsEVPPI.clear();
        availableDistsEVPPI.addAll(isSampleAll() ? allDistsEV : selectedDistsEV);

        selectedDistsEVPPI.retainAll(isSampleAll() ? allDistsEV : selectedDistsEV);

        availableDistsEVPPI.removeAll(selectedDistsEVPPI);

        for (SamplePer p : SamplePer.values()) {
            int i = p.ordinal();

            // Null for groups that were never built.
            if (selectedViewer[i] != null) {
                selectedViewer[i].refresh();
            }

            if (availableViewer[i] != null) {
                availableViewer[i].refresh();
            }
        }

        updateButtons();
    }

    /**
     * Title of the expand item for each group.
     */
    private static String getGroupText(SamplePer sampleEVTrialDists) {
        String text = null;

        switch (sampleEVTrialDists) {
            case PER_EV:
                text = Messages.dlg_MonteCarloSimulationSetupDialog_SampleWhichPerEV;
                break;
            case PER_TRIAL_OR_STAGE:
                text = Messages.dlg_MonteCarloSimulationSetupDialog_SampleWhichPerTrialMarkov;
                break;
            case EVPPI:
                text = Messages.dlg_MonteCarloSimulationSetupDialog_SampleWhichEVPPI;
                break;
        }

        return text;
    }

    private static boolean isAvailable(int index) {
        if (ProductType.get() == ProductType.BUSINESS && SamplePer.PER_EV.ordinal() != index) { // only per-EV sampling is available in the business version
            return false;
        }

        return true;
    }

    /**
     * Builds the mode radio group, the Latin Hypercube box, and an expand bar with one item per
     * available group.
     */
    private void createDistributionsArea(Composite parent) {
        //------------------------- Sampling type -------------------------

        groupSampleFlag = new RadioGroupEditor(parent, Messages.dlg_AdvancedMonteCarloOptionsPage_SampleWhich, "monteSampleFlag", sampleFlagData, true);

        final Group latinHypercube = new Group(parent, SWT.NONE);
        latinHypercube.setText("Latin Hypercube:");
        latinHypercube.setLayout(new GridLayout());

        // The two shape buttons are indented under the checkbox, and its listener enables them
        // only while it is checked.
        enableLatinHypercubeSampling = DialogUtilities.createCheckBox(latinHypercube, "Enable Latin Hypercube sampling", false);
        useDistributionShapeButton = new Button(latinHypercube, SWT.RADIO);
        useDistributionShapeButton.setText("Use distribution shape");
        useDistributionShapeButton.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).create());
        useUniformShapeButton = new Button(latinHypercube, SWT.RADIO);
        useUniformShapeButton.setText("Use uniform shape");
        useUniformShapeButton.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).create());
        enableLatinHypercubeSampling.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEnableLatinHypercubeSamplingChanged()));

        ExpandBar expandDistributions = new ExpandBar(parent, SWT.V_SCROLL);
        expandDistributions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        expandDistributions.setBackground(parent.getBackground());
        expandDistributions.setForeground(ColorConstants.darkBlue);
        expandDistributions.setFont(parent.getFont());

        // One expand item per group; the EVPPI item starts collapsed.
        for (SamplePer p : SamplePer.values()) {
            if (!isAvailable(p.ordinal())) {
                continue;
            }

            Group group = new Group(expandDistributions, SWT.NONE);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            gridData.minimumHeight = 225;
            gridData.minimumWidth = 225;
            group.setLayoutData(gridData);
            group.setLayout(new GridLayout(3, false));

            setupDistributionsGroup(p, group);

            ExpandItem item0 = new ExpandItem(expandDistributions, SWT.NONE);
            item0.setControl(group);
            item0.setText(getGroupText(p));
            // The group's preferred height is the item's floor. Example for the resize listener: a
            // client area 800 high shared by four parts gives 200, so an item whose preferred
            // height is 260 stays at 260. The divisor counts every SamplePer value plus one, even
            // when some groups are not built.
            int heightPrefered = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            item0.setHeight(heightPrefered);
            item0.setExpanded(p != SamplePer.EVPPI);

            // let the items share the available height, but never shrink below their preferred size
            parent.addListener(SWT.Resize, event -> item0.setHeight(Math.max(heightPrefered, parent.getClientArea().height / (SamplePer.values().length + 1))));
        }
    }

    /**
     * The shape choice applies only with Latin Hypercube on, so its buttons are disabled
     * otherwise; their selection is kept.
     */
    private void onEnableLatinHypercubeSamplingChanged() {
        final boolean enableLatinHypercube = enableLatinHypercubeSampling.getSelection();
        useDistributionShapeButton.setEnabled(enableLatinHypercube);
        useUniformShapeButton.setEnabled(enableLatinHypercube);
    }

    /**
     * Lays out one group as three columns: the left table (not sampled, or the EVPPI inner loop),
     * the button panel, and the right table (sampled, or the outer loop). The header row has a
     * blank middle label so that each header lines up with its column.
     */
    private void setupDistributionsGroup(SamplePer p, Composite area) {
        final int i = p.ordinal();

        Label labelInner = new Label(area, SWT.NONE);
        labelInner.setText(p == SamplePer.EVPPI ? Messages.dlg_MonteCarloSampleWhichPage_InnerLoop : Messages.dlg_MonteCarloSampleWhichPage_DoNotSample);
        new Label(area, SWT.NONE);

        Label labelOuter = new Label(area, SWT.NONE);
        labelOuter.setText(p == SamplePer.EVPPI ? Messages.dlg_MonteCarloSampleWhichPage_OuterLoop : Messages.dlg_MonteCarloSampleWhichPage_Sample);

        Table unassignedTable = new Table(area, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        Composite buttonsPanel = new Composite(area, SWT.NONE);
        Table assignedTable = new Table(area, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

        GridLayout layout = new GridLayout();
        layout.marginLeft = 0;
        layout.marginRight = 0;

        unassignedTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        buttonsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        buttonsPanel.setLayout(new GridLayout());

        assignedTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Rows show each distribution's name ID.
        LabelProvider labelProvider = new LabelProvider() {
            @Override
            public String getText(Object element) {
                DistributionSampler distribution = (DistributionSampler) element;

                return distribution.getNameID();
            }
        };

        // Viewers start on the working lists; refreshControls may later swap their input according
        // to the mode.
        selectedViewer[i] = new TableViewer(assignedTable);
        selectedViewer[i].setContentProvider(new ArrayContentProvider());
        selectedViewer[i].setLabelProvider(labelProvider);
        selectedViewer[i].setInput(selectedDists[i]);

        availableViewer[i] = new TableViewer(unassignedTable);
        availableViewer[i].setContentProvider(new ArrayContentProvider());
        availableViewer[i].setLabelProvider(labelProvider);
        availableViewer[i].setInput(availableDists[i]);

        // Selecting rows in either table re-evaluates the buttons.
        ISelectionChangedListener selectionChangedListener = event -> updateButtons();
        selectedViewer[i].addSelectionChangedListener(selectionChangedListener);
        availableViewer[i].addSelectionChangedListener(selectionChangedListener);

        // Moves the rows selected in the left table to the right list; refreshTables then also
        // rebuilds the EVPPI lists, and dirty keeps the move through the next fillFields.
        buttonAddVar[i] = createButton(buttonsPanel, ">", (SimpleSelectionListener) () -> {
            for (Object o : ((IStructuredSelection) availableViewer[i].getSelection()).toArray()) {
                availableDists[i].remove(o);
                selectedDists[i].add((DistributionSampler) o);
            }
            
            refreshTables();
            dirty = true;
        });

        // Moves every entry of the left list at once.
        buttonAddAllDists[i] = createButton(buttonsPanel, ">>", (SimpleSelectionListener) () -> {
            selectedDists[i].addAll(availableDists[i]);
            availableDists[i].clear();
            refreshTables();
            dirty = true;
        });

        DialogUtilities.createVerticalSeparator(buttonsPanel);

        // Reverse of ">", for the rows selected in the right table.
        buttonRemoveVar[i] = createButton(buttonsPanel, "<", (SimpleSelectionListener) () -> {
            for (Object o : ((IStructuredSelection) selectedViewer[i].getSelection()).toArray()) {
                availableDists[i].add((DistributionSampler) o);
                selectedDists[i].remove(o);
            }
        
            refreshTables();
            dirty = true;
        });

        // Returns every entry of the right list to the left one.
        buttonRemoveAllDists[i] = createButton(buttonsPanel, "<<", (SimpleSelectionListener) () -> {
            availableDists[i].addAll(selectedDists[i]);
            selectedDists[i].clear();
            refreshTables();
            dirty = true;
        });
    }

    /**
     * Push button stretched to the panel width, with the given listener attached.
     */
    private static Button createButton(Composite parent, String label, SelectionListener s) {
        Button result = new Button(parent, SWT.PUSH);
        result.setText(label);
        result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        result.addSelectionListener(s);
        return result;
    }
}
