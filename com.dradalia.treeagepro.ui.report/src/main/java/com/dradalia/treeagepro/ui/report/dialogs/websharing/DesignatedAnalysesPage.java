/*
 * Edits, inside a dialog page, the list of analyses that a tree document shares for running on the
 * web. It works on copies of the document's designated analyses and writes them back only when
 * saveChanges is called. The left side holds two checkboxes for the rollback and distributions
 * entries, plus a table of the other analyses with add, remove and reorder buttons. The right side
 * is thrown away and rebuilt by updateSelection whenever the selection, the analysis type or a
 * secondary report changes. AnalysisDescriptor maps each stored id to a display name, its allowed
 * secondary reports and a validity test against the document's calculation method and structure.
 * Each analysis keeps its options as string pairs in its prefs map, which widget listeners write
 * directly; secondary reports are nested DesignatedAnalysis objects whose expanded state is
 * tracked in a parallel list.
 */
package com.dradalia.treeagepro.ui.report.dialogs.websharing;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.DesignatedAnalysis;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.report.dialogs.TornadoAnalysisCESetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.TornadoAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import io.atlassian.fugue.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds UI state across rebuilds of the right-hand panel: the working list, the selected index and
 * the per-secondary expand flags. Every widget listener changes these fields or the prefs maps and
 * then calls updateSelection to redraw.
 */
final class DesignatedAnalysesPage {

    /**
     * Default trial count for a new Microsimulation analysis. It is also the value shown in a
     * trials spinner whose stored value is 0, such as a PSA whose first-order trials are switched
     * off.
     */
    private static final int MONTE_NUM_TRIALS_DEFAULT = 100;
    /**
     * Keys used inside a DesignatedAnalysis prefs map. The Markov and PartSA keys hold the nameID
     * of the chosen node, and the dead-state key holds the nameID of an outcome child.
     */
    private static final String MARKOV_STRATEGY = "MarkovStrategy";
    private static final String PARTSA_NODE = "PartSANode";
    private static final String DEAD_STATE = "DeadState";
    /**
     * Prefs key under which createTornadoControls stores the filtered tornado setup as JSON and
     * from which getTornadoWays reads it back.
     */
    private static final String REPORT_PARAMETERS = "reportParameters"; //$NON-NLS-1$

    /**
     * Each constant pairs a display name, used as the default title and in the type combo, with
     * the id stored on a DesignatedAnalysis. The optional third argument lists the secondary
     * reports a primary analysis may contain.
     */
    private enum AnalysisDescriptor {

        /**
         * Rankings is the first entry getAvailableAnalyses offers, and isValidFor accepts it for
         * every document, so the Add button always creates a Rankings analysis.
         */
        RANKINGS("Rankings", "ranks"),

        /**
         * Tornado secondary reports, in three groups: plain, incremental (two strategies compared)
         * and 1-way, each for EV or net-monetary-benefit results. fillPreferencesControls turns
         * each into three flags for createTornadoSecondaryControls.
         */
        TORNADO_EV("Tornado Values", "tornadoChart"),
        TORNADO_NMB("Tornado NMB", "tornadoNMBChart"),
        TORNADO_ICER("ICER Tornado", "tornadoICERChart"),
        TORNADO_INMB("Incremental NMB", "tornadoINMBChart"),
        TORNADO_INCR_EV("Incremental Values", "tornadoIncrChart"),
        TORNADO_1WAY_EV("1-Way EV", "sens1way"),
        TORNADO_1WAY_INCR_EV("1-Way Incremental EV", "sens1way-Incr"),
        TORNADO_1WAY_ICER("1-Way ICER", "sensitivity-1way-CE-ICE-chart"),
        TORNADO_1WAY_INMB("1-Way Incr. NMB", "sensitivity-1way-INMB-chart"),
        TORNADO_1WAY_NMB("1-Way NMB", "sensitivity-1way-NMB-chart"),

        MARKOV_STATE_PROB("State Probabilities", "markov-graph-state-probability"),
        MARKOV_SURVIVAL("Survival Curve", "markov-graph-survival"),
        MARKOV_SUMMARY("Summary Table", "markov-cohort-summary"),
        MARKOV_DETAILS("State Cohort Details", "markov-cohort-basic"),

        MONTE_CARLO_PDF("Microsim PDF", "montecarlo-pdf"),
        MONTE_CARLO_RANKINGS("Microsim Rankings", "montecarlo-ranks"),
        MONTE_CARLO_PDF_NMB("Microsim NMB PDF", "montecarlo-pdf-nmb"),
        MONTE_CARLO_PDF_COST("Microsim Cost PDF", "montecarlo-pdf-cost"),
        MONTE_CARLO_PDF_EFF("Microsim Eff PDF", "montecarlo-pdf-eff"),
        MONTE_CARLO_COST_EFF_CHART("Microsim C-E Chart", "montecarlo-cost-effect-chart"),
        MONTE_CARLO_COST_EFF_RANKINGS("Microsim C-E Rankings", "montecarlo-cost-effect-rankings"),
        MONTE_CARLO_STATS("Microsim Stats", "montecarlo-all-stats-union-expand"),

        PSA_CE_SCATTERPLOT("CE Scatter Plot", "montecarlo-CE-scatter-chart"),
        PSA_ICE_SCATTERPLOT("ICE Scatter Plot", "montecarlo-ICE-scatter-chart"),
        PSA_CE_ACCEPTABILITY_AT_WTP("Acceptability at WTP", "montecarlo-CEAC-text"),
        PSA_CE_ACCEPTABILITY_CURVE("Acceptability Curve", "montecarlo-CEAC-chart"),

        PARTSA_SURVIVAL("PartSA Survival Curves", "partsa-survival"),
        PARTSA_HAZARD("PartSA Hazard Curves", "partsa-hazard"),
        PARTSA_STATE_REPORT("PartSA State Report", "partsa-state"),
        PARTSA_TIME_REPORT("PartSA Time Report", "partsa-time"),

        /**
         * These two ids never appear in the table. The constructor turns them into checkbox
         * states, and saveChanges adds them back at the end of the list when the boxes are
         * checked.
         */
        ROLLBACK("Rollback", "Rollback"),
        DISTRIBUTIONS("Distributions", "Distributions"),

        /**
         * Primary analyses; only these are offered by getAvailableAnalyses, apart from Rankings.
         * Constants that take a list can only refer to constants declared above them, which is why
         * every secondary report is declared first.
         */
        COST_EFFECTIVENESS("Cost-Effectiveness", "cost-effect", List.of(RANKINGS)),
        MARKOV("Markov Cohort", "markov", List.of(MARKOV_STATE_PROB, MARKOV_SURVIVAL, MARKOV_SUMMARY, MARKOV_DETAILS)),
        /**
         * Uses the same id as TORNADO_1WAY_EV. getById scans in declaration order, so a stored
         * "sens1way" id resolves to TORNADO_1WAY_EV.
         */
        SENSITIVITY_1WAY("1 Way Sensitivity", "sens1way"),
        TORNADO("Tornado", "tornado", List.of(
                TORNADO_EV,
                TORNADO_INCR_EV,
                TORNADO_ICER,
                TORNADO_INMB,
                TORNADO_NMB,
             TORNADO_1WAY_EV,
             TORNADO_1WAY_INCR_EV,
             TORNADO_1WAY_ICER,
             TORNADO_1WAY_INMB,
             TORNADO_1WAY_NMB
        )),
        PROBABILITY_DISTRIBUTION("Probability Distribution", "probdist"), //$NON-NLS-1$
        MICROSIMULATION("Microsimulation", "microsimulation", List.of(
                MONTE_CARLO_PDF,
                MONTE_CARLO_RANKINGS,
                MONTE_CARLO_PDF_NMB,
                MONTE_CARLO_PDF_COST,
                MONTE_CARLO_PDF_EFF,
                MONTE_CARLO_COST_EFF_CHART,
                MONTE_CARLO_COST_EFF_RANKINGS,
                MONTE_CARLO_STATS
        )),
        PSA("PSA", "psa", List.of(
                PSA_CE_SCATTERPLOT,
                PSA_ICE_SCATTERPLOT,
                PSA_CE_ACCEPTABILITY_AT_WTP,
                PSA_CE_ACCEPTABILITY_CURVE
        )),
        PARTSA("Partitioned Survival Analysis", "partsa", List.of(
                PARTSA_SURVIVAL,
                PARTSA_HAZARD,
                PARTSA_STATE_REPORT,
                PARTSA_TIME_REPORT
        ));

        /**
         * The name is user-facing text and the id is the persisted key; secondaryReports is empty
         * for every constant built with the two-argument constructor.
         */
        private final String name;
        private final String id;
        private final List<AnalysisDescriptor> secondaryReports;

        AnalysisDescriptor(final String name, final String id) {
            this(name, id, List.of());
        }

        AnalysisDescriptor(final String name, final String id, final List<AnalysisDescriptor> secondaryReports) {
            this.name = name;
            this.id = id;
            this.secondaryReports = secondaryReports;
        }

        /**
         * Linear scan over all constants. It returns null for an id no constant carries, which the
         * icon provider and fillSecondaryGroup check for.
         */
        private static AnalysisDescriptor getById(final String targetId) {
            return Arrays.stream(values()).filter(v -> v.id.equals(targetId)).findFirst().orElse(null);
        }

        /**
         * Decides whether this analysis makes sense for the document. It reads the calculation
         * method from a fresh preferences cache each call and, for some constants, the number of
         * strategies or the presence of Markov, PartSA or variable nodes. For example, with
         * ct_costEff and one strategy, TORNADO_NMB passes but TORNADO_ICER fails because it needs
         * two strategies to compare.
         */
        private boolean isValidFor(final TreeDocument treeDocument) {
            final TreePreferencesCache preferencesCache = new TreePreferencesCache(
                    treeDocument.getActivePreferencesSet());
            final PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(preferencesCache);
            return switch (this) {
                case TORNADO_EV, TORNADO_1WAY_EV, PROBABILITY_DISTRIBUTION -> calcType != PrefConst.CalcType.ct_costEff;
                case TORNADO_NMB, TORNADO_1WAY_NMB, PSA_CE_SCATTERPLOT, COST_EFFECTIVENESS, PSA -> calcType == PrefConst.CalcType.ct_costEff;
                // Incremental and ICE reports compare a pair of strategies, so they also require
                // more than one strategy, as getStrategies counts them.
                case TORNADO_ICER, TORNADO_INMB, TORNADO_1WAY_ICER, TORNADO_1WAY_INMB, PSA_ICE_SCATTERPLOT -> calcType == PrefConst.CalcType.ct_costEff
                        && getStrategies(treeDocument).size() > 1;
                case TORNADO_INCR_EV, TORNADO_1WAY_INCR_EV -> calcType != PrefConst.CalcType.ct_costEff
                        && getStrategies(treeDocument).size() > 1;
                case MONTE_CARLO_PDF, MONTE_CARLO_RANKINGS -> calcType != PrefConst.CalcType.ct_costEff;
                case MONTE_CARLO_PDF_NMB, MONTE_CARLO_PDF_COST, MONTE_CARLO_PDF_EFF,
                        MONTE_CARLO_COST_EFF_CHART, MONTE_CARLO_COST_EFF_RANKINGS -> calcType == PrefConst.CalcType.ct_costEff;
                // Structural checks: Markov and PartSA need at least one node of their kind.
                // Tornado needs at least one document variable to vary.
                case MARKOV -> !MarkovStructuralUtil.getMarkovNodes(treeDocument).isEmpty();
                case TORNADO -> !treeDocument.getVariables().isEmpty();
                case PARTSA -> !StructuralUtil.getNodesByType(treeDocument, NodeType.PART_SA_NODE).isEmpty();
                // Every constant not named above, including Rankings, the Markov secondaries,
                // PartSA secondaries, Rollback and Distributions, is valid for any document.
                default -> true;
            };
        }
    }

    /**
     * The edited document. It is only read until saveChanges replaces its designated analyses.
     */
    private final TreeDocument document;
    /**
     * Cache of the document's active preference set. It supplies defaults such as willingness to
     * pay, the calculation method and number formatting.
     */
    private final TreePreferencesCache treePreferences;

    /**
     * Working copies of the document's analyses, minus rollback and distributions. The table shows
     * this list directly, and the order here is the order saved.
     */
    final List<DesignatedAnalysis> analysesList;
    /**
     * Index into analysesList of the row selected in the table; empty when nothing is selected.
     * The selection listener keeps it in step with the table.
     */
    private Optional<Integer> currentSelection;
    /**
     * Expand flag per secondary report of the selected analysis, indexed like its secondary list.
     * It is null until fillSecondaryGroup creates it and is reset to null when the selection or
     * type changes, so a fresh analysis opens with all sections collapsed.
     */
    private List<Boolean> secondaryExpand;

    private TableViewer tableViewer;
    private Button rollbackCheckbox;
    private Button showDistsCheckbox;
    private Button addButton;
    private Button removeButton;
    private Button moveUpButton;
    private Button moveDownButton;
    private Composite rightSide;
    /**
     * Initial checkbox states, taken from whether the document already stored a Rollback or
     * Distributions entry.
     */
    private final boolean rollbackEnabled;
    private final boolean showDistsEnabled;

    /**
     * Splits the document's list into the two checkbox flags and a copied list of the remaining
     * analyses. Edits therefore touch only the copies until saveChanges runs. The first analysis
     * is selected when there is one.
     */
    public DesignatedAnalysesPage(final TreeDocument document, final Composite parent) {
        this.document = document;
        this.treePreferences = new TreePreferencesCache(document.getActivePreferencesSet());
        final List<DesignatedAnalysis> originalList = document.getDesignatedAnalyses();

        final Predicate<DesignatedAnalysis> isRollback = p -> p.getId().equals(AnalysisDescriptor.ROLLBACK.id);
        final Predicate<DesignatedAnalysis> hasDists = p -> p.getId().equals(AnalysisDescriptor.DISTRIBUTIONS.id);

        // A duplicate Rollback or Distributions entry still yields just one checked box, and
        // saveChanges writes back at most one of each.
        rollbackEnabled = originalList.stream().anyMatch(isRollback);
        showDistsEnabled = originalList.stream().anyMatch(hasDists);

        final List<DesignatedAnalysis> analyses = originalList.stream()
                .filter(isRollback.negate().and(hasDists.negate()))
                .toList();

        // EcoreUtil.copyAll copies the filtered entries, including their prefs and secondary
        // reports. The result is wrapped in an ArrayList because the table's buttons add, remove
        // and reorder entries.
        analysesList = new ArrayList<>(EcoreUtil.copyAll(analyses));

        currentSelection = analysesList.isEmpty() ? Optional.empty() : Optional.of(0);
        fillControls(parent);
    }

    /**
     * Primary types for the type combo, in a fixed order, filtered by isValidFor. Rankings always
     * passes, so the list always has at least one entry.
     */
    private List<AnalysisDescriptor> getAvailableAnalyses() {
        return Stream.of(AnalysisDescriptor.RANKINGS,
                        AnalysisDescriptor.COST_EFFECTIVENESS,
                        AnalysisDescriptor.PROBABILITY_DISTRIBUTION,
                        AnalysisDescriptor.MARKOV,
                        AnalysisDescriptor.TORNADO,
                        AnalysisDescriptor.MICROSIMULATION,
                        AnalysisDescriptor.PSA,
                        AnalysisDescriptor.PARTSA)
                .filter(a -> a.isValidFor(document))
                .toList();
    }

    /**
     * Returns the DesignatedAnalysis at the selected index, or null when nothing is selected. The
     * secondary-report helpers use it to reach the primary analysis.
     */
    private DesignatedAnalysis getCurrentAnalysis() {
        return currentSelection.map(analysesList::get).orElse(null);
    }

    /**
     * Builds the two-column group once: the left column holds the checkboxes, table and buttons,
     * and the right is a scrolled composite whose content, rightSide, updateSelection rebuilds.
     * Its buttons are used by updateSelection, so it must finish before the first updateSelection
     * call at its end.
     */
    protected void fillControls(final Composite parent) {
        final Group mainGroup = new Group(parent, SWT.NONE);
        mainGroup.setText("Add/edit analyses that reviewers can run on the web:");
        mainGroup.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 10).numColumns(2).create());

        mainGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        final Composite left = new Composite(mainGroup, SWT.NONE);
        // The left column keeps a fixed 250-pixel width hint and does not grab horizontal space,
        // so extra width goes to the options panel.
        left.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).hint(250, -1).create());
        left.setLayout(new GridLayout(2, true));

        createTreeViewer(left);

        addButton = new Button(left, SWT.NONE);
        addButton.setText("Add analysis");
        addButton.setImage(DialogApplicationUtilities.getImage("elcl16", "add")); //$NON-NLS-1$ //$NON-NLS-2$
        addButton.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .span(2, 1)
                .hint(SWT.DEFAULT, 40)
                .create());
        // Adds a new analysis of the first available type, always Rankings, at the end of the list
        // and selects it. The selection change rebuilds the right side through the table's
        // selection listener.
        addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Cap of 20 primary analyses; at 20 a warning is shown and nothing is added.
            if (analysesList.size() >= 20) {
                MessageDialog.openWarning(left.getShell(), "Analyses limit reached",
                        "You have reached the limit for the number of shared analyses.");
                return;
            }

            final DesignatedAnalysis p = createAnalysis(getAvailableAnalyses().get(0));
            analysesList.add(p);
            tableViewer.refresh();
            // Setting the viewer selection fires the selection listener, which updates
            // currentSelection and calls updateSelection; no manual redraw is needed here.
            tableViewer.setSelection(new StructuredSelection(analysesList.get(analysesList.size() - 1)));
        }));

        removeButton = new Button(left, SWT.NONE);
        removeButton.setText("Remove analysis");
        removeButton.setImage(DialogApplicationUtilities.getImage("elcl16", "remove")); //$NON-NLS-1$ //$NON-NLS-2$
        removeButton.setLayoutData(GridDataFactory.copyData((GridData) addButton.getLayoutData()));
        // Enabled only while a row is selected, so currentSelection holds a value when this runs.
        removeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            final int index = currentSelection.get();
            analysesList.remove(index);
            tableViewer.refresh();
            // Selects the row that moved into the removed slot, or the new last row if the last
            // one was removed. Example: removing index 2 of 3 selects index 1. Removing the only
            // row gives -1, so the selection is cleared.
            final int selectIdx = Math.min(index, analysesList.size() - 1);
            tableViewer.setSelection(selectIdx >= 0
                    ? new StructuredSelection(analysesList.get(selectIdx))
                    : null);
        }));

        moveUpButton = new Button(left, SWT.NONE);
        moveUpButton.setText("Move Up");
        moveUpButton.setImage(DialogApplicationUtilities.getImage("etool16", "up", ".png")); //$NON-NLS-1$ //$NON-NLS-2$
        moveUpButton.setLayoutData(GridDataFactory
                .createFrom((GridData) addButton.getLayoutData())
                .span(1, 1)
                .create());
        // Moves the selected entry one place up by removing and reinserting it, then reselects it
        // at its new index. updateSelection enables this button only for indices above 0, and Move
        // Down only below the last index.
        moveUpButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            final int index = currentSelection.get();
            final DesignatedAnalysis p = analysesList.get(index);
            analysesList.remove(index);
            analysesList.add(index - 1, p);
            tableViewer.refresh();
            tableViewer.setSelection(new StructuredSelection(analysesList.get(index - 1)));
        }));

        moveDownButton = new Button(left, SWT.NONE);
        moveDownButton.setText("Move Down");
        moveDownButton.setImage(DialogApplicationUtilities.getImage("etool16", "down", ".png")); //$NON-NLS-1$ //$NON-NLS-2$
        moveDownButton.setLayoutData(GridDataFactory.copyData((GridData) moveUpButton.getLayoutData()));
        moveDownButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            final int index = currentSelection.get();
            final DesignatedAnalysis p = analysesList.get(index);
            analysesList.remove(index);
            analysesList.add(index + 1, p);
            tableViewer.refresh();
            tableViewer.setSelection(new StructuredSelection(analysesList.get(index + 1)));
        }));

        // The right-side options can outgrow the dialog, so they sit in a scrolled composite that
        // expands to fill and scrolls beyond its minimum size.
        final ScrolledComposite scComposite = new ScrolledComposite(mainGroup, SWT.H_SCROLL | SWT.V_SCROLL);
        scComposite.setExpandHorizontal(true);
        scComposite.setExpandVertical(true);

        rightSide = new Composite(scComposite, SWT.NONE);
        rightSide.setLayout(DialogUtilities.createNoMarginLayout(1, false));
        scComposite.setLayoutData(GridDataFactory.fillDefaults().create());
        scComposite.setContent(rightSide);

        // The minimum and preferred size are computed from a 400x500 hint while rightSide is still
        // empty, so the scrolled area starts at that size no matter which analysis is shown first.
        scComposite.setMinSize(rightSide.computeSize(400, 500));
        scComposite.setLayoutData(GridDataFactory.fillDefaults()
                .hint(rightSide.computeSize(400, 500))
                .grab(true, true)
                .create());

        // Selects the initial row on the table widget directly, which fires no viewer selection
        // event. The explicit updateSelection that follows builds the matching right side.
        currentSelection.ifPresent(index -> tableViewer.getTable().select(index));

        updateSelection();
    }

    /**
     * Builds a new DesignatedAnalysis with the descriptor's id and its name as the default title,
     * and empty prefs and secondary reports.
     */
    private static DesignatedAnalysis createAnalysis(final AnalysisDescriptor p) {
        final DesignatedAnalysis a = TreeFactory.eINSTANCE.createDesignatedAnalysis();
        a.setId(p.id);
        a.setTitle(p.name);
        return a;
    }

    /**
     * Creates the checkboxes and a two-column table: column 0 shows a composed icon and column 1
     * the analysis title. The label provider resolves each row's descriptor through getById.
     */
    private void createTreeViewer(final Composite left) {
        final Composite checkboxes = new Composite(left, SWT.NONE);
        checkboxes.setLayout(new GridLayout(1, false));
        checkboxes.setLayoutData(GridDataFactory.fillDefaults()
                .span(2, 1)
                .grab(true, false)
                .create());

        // Checkbox states are read only in saveChanges; toggling them changes nothing else on the
        // page.
        rollbackCheckbox = DialogUtilities.createCheckBox(checkboxes, "Enable Roll Back", rollbackEnabled);
        rollbackCheckbox.setLayoutData(GridDataFactory.swtDefaults().create());
        showDistsCheckbox = DialogUtilities.createCheckBox(checkboxes, "Show Distributions", showDistsEnabled);
        showDistsCheckbox.setLayoutData(GridDataFactory.swtDefaults().create());

        final Composite tableArea = new Composite(left, SWT.NONE);
        tableArea.setLayoutData(GridDataFactory.fillDefaults()
                .span(2, 1)
                .grab(true, true)
                .create());

        final Table table = new Table(tableArea, SWT.FULL_SELECTION | SWT.BORDER);
        table.setLayoutData(GridDataFactory.fillDefaults().create());
        final TableColumn first = new TableColumn(table, SWT.LEFT, 0);
        final TableColumn second = new TableColumn(table, SWT.FILL, 1);
        table.setLinesVisible(false);

        // TableColumnLayout splits the width 20:100 between the icon and title columns and must be
        // the layout of the table's parent composite, which is why the table sits in its own
        // tableArea.
        final TableColumnLayout layout = new TableColumnLayout(false);
        tableArea.setLayout(layout);
        layout.setColumnData(first, new ColumnWeightData(20));
        layout.setColumnData(second, new ColumnWeightData(100));

        tableViewer = new TableViewer(table);
        tableViewer.setColumnProperties(new String[]{"1", "2"});
        tableViewer.setContentProvider(new ArrayContentProvider());
        // One composed 32x32 icon per descriptor, created on first use. These images are built
        // here, so they are disposed together when the table is disposed.
        final Map<AnalysisDescriptor, Image> composedIcons = Maps.newEnumMap(AnalysisDescriptor.class);
        table.addDisposeListener(e -> composedIcons.values().forEach(Image::dispose));
        tableViewer.setLabelProvider(new CustomLabelProvider() {
            @Override
            public Image getColumnImage(final Object element, final int columnIndex) {
                if (columnIndex == 0) {
                    // Rows whose id matches no descriptor get no icon.
                    final AnalysisDescriptor descriptor = AnalysisDescriptor.getById(((DesignatedAnalysis) element).getId());
                    if (descriptor == null) {
                        return null;
                    }
                    // The cache makes repeated refreshes reuse the same Image instead of creating
                    // a new one each time.
                    final Image cached = composedIcons.get(descriptor);
                    if (cached != null) {
                        return cached;
                    }
                    final String iconPath = "platform:/plugin/com.dradalia.treeagepro.ui.report/icons/etool16/"; //$NON-NLS-1$
                    final Activator a = Activator.getDefault();

                    boolean placeholder = false;
                    final Image icon = switch (descriptor) {
                        case RANKINGS -> a.getImage(iconPath + "new/ce_rankings.png"); //$NON-NLS-1$
                        case COST_EFFECTIVENESS -> a.getImage(iconPath + "new/cea_graph.png"); //$NON-NLS-1$
                        case MARKOV -> a.getImage(iconPath + "new/markov_cohort_quick.png"); //$NON-NLS-1$
                        case SENSITIVITY_1WAY -> a.getImage(iconPath + "/1way_sens.png"); //$NON-NLS-1$
                        case TORNADO -> a.getImage(iconPath + "new/tornado_diagram.png"); //$NON-NLS-1$
                        case PROBABILITY_DISTRIBUTION -> a.getImage(iconPath + "/probability_distribution.png"); //$NON-NLS-1$
                        case MICROSIMULATION -> a.getImage(iconPath + "/monte_carlo.png"); //$NON-NLS-1$
                        case PSA -> a.getImage(iconPath + "new/psa_sampling.png"); //$NON-NLS-1$
                        case PARTSA -> a.getImage(iconPath + "new/partsa_survival_curves.png"); //$NON-NLS-1$
                        // Descriptors without their own icon, such as secondary types, get a 1x1
                        // blank image so the title column stays indented like the others. The flag
                        // marks it for disposal once it has been drawn.
                        default -> {
                            placeholder = true;
                            yield new Image(null, 1, 1); // no icon for secondary analyses, leave some margin instead
                        }
                    };

                    final int iconSize = 32;
                    // Centres the source icon in the 32-pixel square. A 16-pixel icon gives
                    // (32-16)/2 = 8 on each side, and the 1x1 placeholder gives 15. The same
                    // margin is used vertically, which centres only square icons.
                    final int margin = (iconSize - icon.getBounds().width) / 2;
                    final Image suppliedIcon = new Image(null, iconSize, iconSize);
                    final GC gc = new GC(suppliedIcon);
                    gc.drawImage(icon, margin, margin);
                    gc.dispose();
                    // Only the placeholder is created in this method; icons returned by the
                    // Activator are left alone and not disposed here.
                    if (placeholder) {
                        icon.dispose();
                    }
                    composedIcons.put(descriptor, suppliedIcon);
                    return suppliedIcon;
                } else {
                    return null;
                }
            }

            @Override
            public String getColumnText(final Object element, final int columnIndex) {
                // Column 0 carries only the image, so it returns empty text; column 1 shows the
                // editable title.
                return columnIndex == 1 ? ((DesignatedAnalysis) element).getTitle() : "";
            }
        });

        // The viewer reads analysesList itself, so changes to that list appear after
        // tableViewer.refresh().
        tableViewer.setInput(analysesList);

        // Keeps currentSelection equal to the table's selected index and clears the expand flags,
        // so a newly selected analysis starts with its secondary sections collapsed. It then
        // rebuilds the right side.
        tableViewer.addSelectionChangedListener(e -> {
            currentSelection = tableViewer.getSelection().isEmpty()
                    ? Optional.empty()
                    : Optional.of(tableViewer.getTable().getSelectionIndex());
            secondaryExpand = null;
            updateSelection();
        });
    }

    /**
     * The single redraw entry point: it disposes everything on the right side and rebuilds it from
     * currentSelection and the analysis objects. Listeners change the model first and then call
     * this method, so no widget keeps state that must survive.
     */
    private void updateSelection() {
        // Painting is suspended while children are disposed and recreated, then turned back on in
        // finally, so a failure while building never leaves the panel frozen.
        rightSide.setRedraw(false);

        try {
            // Every child of rightSide is disposed, including nested listeners and form toolkits,
            // so fillRightSide always starts from an empty panel.
            Arrays.stream(rightSide.getChildren()).forEach(Widget::dispose);

            // The remove and move buttons must reflect the selection before any of their listeners
            // run, because those listeners call currentSelection.get() without checking it.
            removeButton.setEnabled(currentSelection.isPresent());

            if (currentSelection.isEmpty()) {
                final Composite warningComposite = new Composite(rightSide, SWT.NONE);
                warningComposite.setLayoutData(GridDataFactory.swtDefaults().indent(10, 10).create());
                warningComposite.setLayout(new FillLayout());
                final Label warning = new Label(warningComposite, SWT.NONE);
                warning.setText("Create or select an analysis.");
                moveDownButton.setEnabled(false);
                moveUpButton.setEnabled(false);
            } else {
                // Move Up is enabled from index 1 on and Move Down up to size-2. For example, with
                // three rows and index 2 selected, Up is enabled and Down is disabled.
                moveUpButton.setEnabled(currentSelection.get() > 0);
                moveDownButton.setEnabled(currentSelection.get() < analysesList.size() - 1);
                fillRightSide();
            }
        } finally {
            // Re-layout is needed because new children were added to an already laid-out
            // composite.
            rightSide.setRedraw(true);
            rightSide.layout();
        }
    }

    /**
     * Builds the panel for the selected analysis: the type combo, the web name, the type-specific
     * options group and, when the type has secondary reports, the group that adds and lists them.
     */
    private void fillRightSide() {
        final DesignatedAnalysis selected = analysesList.get(currentSelection.get());
        final AnalysisDescriptor selectedDescriptor = AnalysisDescriptor.getById(selected.getId());

        final Composite control = new Composite(rightSide, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Composite topPanel = DialogUtilities.createComposite(control, 2, false, false);
        GridLayoutHelper.onGridLayout(topPanel).verticalSpacing(10);

        // The combo lists only the types valid for this document. A stored type that is no longer
        // valid gives index -1, and Combo.select ignores it, leaving the combo blank.
        final List<AnalysisDescriptor> availableDesc = getAvailableAnalyses();

        final Label typeLabel = new Label(topPanel, SWT.NONE);
        typeLabel.setText("Choose Analysis Type:");
        final Combo typeCombo = new Combo(topPanel, SWT.NONE);

        typeCombo.setItems(availableDesc.stream().map(p -> p.name).toArray(String[]::new));
        typeCombo.select(availableDesc.indexOf(selectedDescriptor));

        // Choosing a type resets the analysis completely: its id and title change, its prefs and
        // secondary reports are cleared, and fillDefaultReports adds the default secondaries for
        // the new type before the panel and table are redrawn.
        typeCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            final int selectedIndex = typeCombo.getSelectionIndex();
            if (selectedIndex >= 0) {
                final AnalysisDescriptor d = availableDesc.get(selectedIndex);
                selected.setId(d.id);
                selected.setTitle(d.name);
                // Prefs keys differ between types, so old options are cleared rather than carried
                // over to the new type.
                selected.getPrefs().clear();
                selected.getSecondaryReports().clear();
                fillDefaultReports();

                updateSelection();
                tableViewer.refresh();
            }
        }));

        final Text labelText = DialogUtilities.createTextBoxAndLabel(topPanel, "Web Analysis Name:"); //$NON-NLS-1$
        labelText.setLayoutData(GridDataFactory.swtDefaults().hint(200, -1).create());
        labelText.setText(selected.getTitle());
        // Writes the typed name into the analysis title and refreshes the table so the row label
        // follows each keystroke.
        final ModifyListener modifyListener = e -> {
            selected.setTitle(labelText.getText());
            tableViewer.refresh();
        };
        labelText.addModifyListener(modifyListener);
        // Runs the listener once by hand, passing null because it ignores the event, so the table
        // shows the title as it stands in the text box.
        modifyListener.modifyText(null);

        final Group options = new Group(control, SWT.NONE);
        // Group caption per primary type; secondary or other types fall to the generic "Options".
        options.setText(switch (selectedDescriptor) {
            case RANKINGS -> "Rankings Options";
            case COST_EFFECTIVENESS -> "Cost-Effectiveness Options"; //$NON-NLS-1$
            case MARKOV -> "Markov Options";
            case TORNADO -> "Tornado Options";
            case MICROSIMULATION -> "Microsimulation Options";
            case PSA -> "PSA Options";
            case PARTSA -> "Partitioned Survival Analysis Options";
            default -> "Options";
        });
        options.setLayout(new GridLayout());
        options.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        fillPreferencesControls(selected, options);
        // When a type adds no option controls, for example Rankings without ct_costEff, the empty
        // group is removed rather than shown as an empty frame.
        if (options.getChildren().length == 0) {
            options.dispose();
        }

        // Added after the options so the secondary reports appear below them in the single-column
        // control layout.
        fillSecondaryGroup(selected, control);

        rightSide.layout();
    }

    /**
     * Shows, for a primary analysis that allows secondary reports, one Add button per report valid
     * for this document, then a collapsible section per existing secondary report with its title,
     * options, reorder and remove buttons. Every button changes the model and then calls
     * updateSelection, which rebuilds this group.
     */
    void fillSecondaryGroup(final DesignatedAnalysis selected, final Composite control) {
        final AnalysisDescriptor selectedDescriptor = AnalysisDescriptor.getById(selected.getId());

        // Only secondary reports passing isValidFor get an Add button. For example, under
        // ct_costEff, Tornado offers NMB but not EV. Existing secondaries are still listed below
        // even if no longer valid.
        final List<AnalysisDescriptor> availableSec = selectedDescriptor.secondaryReports.stream()
                .filter(v -> v.isValidFor(document))
                .toList();

        if (availableSec.isEmpty()) {
            return; // no secondary reports available, don't show this group
        }
        // The local analysesList here is the selected analysis's secondary list, not the page's
        // field of the same name.
        final EList<DesignatedAnalysis> analysesList = selected.getSecondaryReports();

        final Group addGroup = new Group(control, SWT.V_SCROLL);
        addGroup.setLayout(new GridLayout());
        addGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        addGroup.setText(switch (selectedDescriptor) {
            case COST_EFFECTIVENESS -> "Cost-Effectiveness Reports";
            case MARKOV -> "Markov Reports";
            case TORNADO -> "Tornado Reports";
            case MICROSIMULATION -> "Microsimulation Reports";
            case PSA -> "PSA Reports";
            case PARTSA -> "Partitioned Survival Analysis Reports";
            default -> "Secondary Reports";
        });

        final Composite addButtonsComposite = new Composite(addGroup, SWT.NONE);
        addButtonsComposite.setLayout(GridLayoutFactory.swtDefaults().margins(1, 1).numColumns(2).equalWidth(true).create());

        // Splits the Add buttons into two columns once there are more than three. Eight reports
        // give ceil(8/2) = 4 per column, five give 3 and 2, and three stay in a single column.
        int itemsInColumn = availableSec.size();
        if (itemsInColumn > 3) {
            itemsInColumn = (int) Math.ceil(itemsInColumn / 2d);
        }

        Composite col = null;
        for (final AnalysisDescriptor p : availableSec) {
            // A new column composite starts when the current one has filled up, counted by its
            // children.
            if (col == null || col.getChildren().length == itemsInColumn) {
                col = new Composite(addButtonsComposite, SWT.NONE);
                col.setLayout(new GridLayout());
                col.setLayoutData(GridDataFactory.fillDefaults().create());
            }
            final Button addButton = new Button(col, SWT.NONE);
            addButton.setText("Add " + p.name);
            addButton.setLayoutData(GridDataFactory.fillDefaults()
                    .minSize(180, -1)
                    .grab(true, false)
                    .create());

            // Adding goes through addSecondaryAnalysis, which enforces the 15-report limit and
            // marks the new report expanded before the rebuild.
            addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                addSecondaryAnalysis(selected, p);

                updateSelection();
            }));
        }

        // Sections are built only when there are secondaries, so an analysis without them shows
        // just the Add buttons.
        if (!analysesList.isEmpty()) {
            // Created lazily with every section collapsed. addSecondaryAnalysis and the move and
            // remove listeners keep its size equal to the secondary list.
            if (secondaryExpand == null) {
                secondaryExpand = new ArrayList<>(Collections.nCopies(selected.getSecondaryReports().size(), false));
            }

            final Color backgroundColor = rightSide.getBackground();
            // A forms toolkit is created for each rebuild and disposed with the form, so repeated
            // rebuilds don't leave toolkits behind.
            final FormToolkit formToolkit = new FormToolkit(addGroup.getDisplay());
            final ScrolledForm form = formToolkit.createScrolledForm(addGroup);
            form.addDisposeListener(e -> formToolkit.dispose());
            form.getBody().setLayout(new GridLayout());
            form.getBody().setBackground(backgroundColor);
            form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


            // secondaryIndex names both the report's position in the list and its slot in
            // secondaryExpand; each listener captures its own copy in index.
            int secondaryIndex = 0;
            for (final DesignatedAnalysis secondary : analysesList) {
                final AnalysisDescriptor descriptor = AnalysisDescriptor.getById(secondary.getId());
                // A secondary whose id matches no descriptor gets no section.
                if (descriptor == null) {
                    continue;
                }
                final Section section = formToolkit.createSection(form.getBody(), Section.TWISTIE);
                section.setText(descriptor.name);
                section.setLayout(new GridLayout());
                section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

                final Composite clientArea = new Composite(section, SWT.NONE);
                clientArea.setLayout(new GridLayout());
                clientArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

                final Composite pref = new Composite(clientArea, SWT.NONE);
                pref.setLayout(new GridLayout(2, false));
                pref.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
                final Text labelText = DialogUtilities.createTextBoxAndLabel(pref, "Web Report Title:", false);
                labelText.setLayoutData(GridDataFactory.swtDefaults().hint(200, -1).create());
                labelText.setText(secondary.getTitle());

                fillPreferencesControls(secondary, clientArea);

                section.setClient(clientArea);
                // Restores the expanded state saved before the rebuild, so sections the user
                // opened stay open after any change.
                section.setExpanded(secondaryExpand.get(secondaryIndex));

                final Composite titleDescription = new Composite(section, SWT.NONE);
                titleDescription.setLayout(new GridLayout(4, false));
                titleDescription.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

                final Label titleLabel = new Label(titleDescription, SWT.NONE);
                titleLabel.setText(secondary.getTitle());
                final Button remove = new Button(titleDescription, SWT.NONE);
                remove.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
                remove.setText("Remove");
                remove.setImage(DialogApplicationUtilities.getImage("elcl16", "remove")); //$NON-NLS-1$ //$NON-NLS-2$
                section.setTextClient(titleDescription);
                section.setBackground(backgroundColor);

                formToolkit.createSeparator(form.getBody(), SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

                // Effectively final copy of the loop counter for the listeners below.
                final int index = secondaryIndex;
                final Button moveUp = new Button(titleDescription, SWT.NONE);
                moveUp.setEnabled(index > 0);
                moveUp.setImage(DialogApplicationUtilities.getImage("etool16", "up", ".png")); //$NON-NLS-1$ //$NON-NLS-2$
                moveUp.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    // EList.move shifts this report one place up, and the expand flags are swapped
                    // to match. Example: moving index 2 up swaps flags 2 and 1, so the moved
                    // section keeps its open or closed state.
                    analysesList.move(index - 1, secondary);
                    Collections.swap(secondaryExpand, index, index - 1);
                    updateSelection();
                }));

                final Button moveDown = new Button(titleDescription, SWT.NONE);
                moveDown.setEnabled(index < analysesList.size() - 1);
                moveDown.setImage(DialogApplicationUtilities.getImage("etool16", "down", ".png")); //$NON-NLS-1$ //$NON-NLS-2$
                moveDown.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    analysesList.move(index + 1, secondary);
                    Collections.swap(secondaryExpand, index, index + 1);
                    updateSelection();
                }));

                remove.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    // The report and its expand flag are removed at the same index so the two
                    // lists stay aligned.
                    analysesList.remove(index);
                    secondaryExpand.remove(index);
                    updateSelection();
                }));
                // Title edits update both the model and the section header label. The header's
                // container is laid out again because the label width can change.
                labelText.addModifyListener(e -> {
                    secondary.setTitle(labelText.getText());
                    titleLabel.setText(labelText.getText());
                    titleLabel.getParent().getParent().layout();
                });
                // Records the user's expand or collapse so the next rebuild restores it.
                section.addExpansionListener(IExpansionListener.expansionStateChangedAdapter(
                        event -> secondaryExpand.set(index, section.isExpanded())));
                secondaryIndex++;
            }

            // Reflow recomputes the scrolled form's size after all sections and separators are
            // added.
            form.reflow(true);
        }
    }

    /**
     * Appends a new report of the given type to a primary analysis and returns it, or returns null
     * after a warning once it already has 15. The expand flags are rebuilt with only the new
     * report open, so after the redraw the new section is visible and the others are closed.
     */
    private DesignatedAnalysis addSecondaryAnalysis(final DesignatedAnalysis selected, final AnalysisDescriptor p) {
        final EList<DesignatedAnalysis> analysesList = selected.getSecondaryReports();
        if (analysesList.size() >= 15) {
            MessageDialog.openWarning(rightSide.getShell(),
                    "Reports limit reached", "You have reached the limit for the number of reports for the analysis.");
            return null;
        }

        final DesignatedAnalysis secondaryP = createAnalysis(p);
        analysesList.add(secondaryP);
        // Rebuilt rather than appended because secondaryExpand may be null or out of step here.
        // For example, with two existing reports the result is [false, false, true].
        secondaryExpand = new ArrayList<>(Collections.nCopies(analysesList.size(), false));
        secondaryExpand.set(analysesList.size() - 1, true);
        return secondaryP;
    }

    /**
     * Adds the default secondary reports for a newly chosen primary type, based on the calculation
     * method and strategy count. It assumes the type change has already cleared the secondary
     * list.
     */
    private void fillDefaultReports() {
        // Cleared so fillSecondaryGroup recreates the flags for the new secondary list.
        secondaryExpand = null;

        final DesignatedAnalysis selected = getCurrentAnalysis();
        final AnalysisDescriptor selectedDescriptor = AnalysisDescriptor.getById(selected.getId());
        switch (selectedDescriptor) {
            case COST_EFFECTIVENESS -> selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.RANKINGS));
            case MARKOV -> {
                selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MARKOV_STATE_PROB));
                selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MARKOV_SURVIVAL));
                selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MARKOV_SUMMARY));
            }
            case TORNADO -> {
                final PrefConst.CalcType calcType = TreePreferencesUtils.getCalculationMethod(treePreferences);
                // One strategy gives a single-strategy chart: NMB under ct_costEff, otherwise EV.
                // More than one gives an incremental chart: ICER or Incremental Values. Zero
                // strategies, possible only when the root is a decision node without children,
                // adds nothing.
                if (getStrategies(document).size() == 1) {
                    if (calcType == PrefConst.CalcType.ct_costEff) {
                        selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.TORNADO_NMB));
                    } else {
                        selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.TORNADO_EV));
                    }
                } else if (getStrategies(document).size() > 1) {
                    if (calcType == PrefConst.CalcType.ct_costEff) {
                        selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.TORNADO_ICER));
                    } else {
                        selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.TORNADO_INCR_EV));
                    }
                }
            }
            // Under ct_costEff the defaults are the NMB, cost and effectiveness distributions;
            // otherwise only the plain PDF.
            case MICROSIMULATION -> {
                final PrefConst.CalcType calcMethod = TreePreferencesUtils.getCalculationMethod(treePreferences);
                if (calcMethod == PrefConst.CalcType.ct_costEff) {
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MONTE_CARLO_PDF_NMB));
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MONTE_CARLO_PDF_COST));
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MONTE_CARLO_PDF_EFF));
                } else {
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.MONTE_CARLO_PDF));
                }
            }
            // PSA is offered only under ct_costEff, so the defaults assume cost-effectiveness. The
            // ICE scatter plot is added only when there are two or more strategies to compare,
            // matching its isValidFor rule.
            case PSA -> {
                if (TreePreferencesUtils.getCalculationMethod(treePreferences) == PrefConst.CalcType.ct_costEff) {
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.PSA_CE_SCATTERPLOT));
                    if (getStrategies(document).size() > 1) {
                        selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.PSA_ICE_SCATTERPLOT));
                    }
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.PSA_CE_ACCEPTABILITY_AT_WTP));
                    selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.PSA_CE_ACCEPTABILITY_CURVE));
                }
            }
            // PartSA defaults to the survival curves and the state report; hazard and time reports
            // stay available to add by hand.
            case PARTSA -> {
                selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.PARTSA_SURVIVAL));
                selected.getSecondaryReports().add(createAnalysis(AnalysisDescriptor.PARTSA_STATE_REPORT));
            }
        }
    }

    /**
     * Dispatches on the analysis id to the builder of its option widgets, for primary and
     * secondary reports alike. The three tornado flags are incremental, uses WTP and is 1-way.
     */
    private void fillPreferencesControls(final DesignatedAnalysis p, final Composite createOptions) {
        final AnalysisDescriptor descriptor = AnalysisDescriptor.getById(p.getId());
        switch (descriptor) {
            case RANKINGS, COST_EFFECTIVENESS -> createRankingsControls(p, createOptions);
            case TORNADO_EV -> createTornadoSecondaryControls(p, createOptions, false, false, false);
            case TORNADO_NMB -> createTornadoSecondaryControls(p, createOptions, false, true, false);
            case TORNADO_ICER, TORNADO_INMB -> createTornadoSecondaryControls(p, createOptions, true, true, false);
            case TORNADO_INCR_EV -> createTornadoSecondaryControls(p, createOptions, true, false, false);
            case TORNADO_1WAY_EV -> createTornadoSecondaryControls(p, createOptions, false, false, true);
            case TORNADO_1WAY_INCR_EV -> createTornadoSecondaryControls(p, createOptions, true, false, true);
            case TORNADO_1WAY_ICER, TORNADO_1WAY_INMB -> createTornadoSecondaryControls(p, createOptions, true, true, true);
            case TORNADO_1WAY_NMB -> createTornadoSecondaryControls(p, createOptions, false, true, true);
            case MARKOV_SURVIVAL -> createMarkovSurvivalControls(p, createOptions);
            case MONTE_CARLO_PDF, MONTE_CARLO_RANKINGS,
                 MONTE_CARLO_PDF_COST, MONTE_CARLO_PDF_EFF -> createMonteCarloSecondaryControls(p, createOptions, false);
            case MONTE_CARLO_PDF_NMB, MONTE_CARLO_COST_EFF_CHART,
                 MONTE_CARLO_COST_EFF_RANKINGS, MONTE_CARLO_STATS -> createMonteCarloSecondaryControls(p, createOptions, true);
            case PSA_ICE_SCATTERPLOT -> createICEScatterPlotControls(p, createOptions);
            case PSA_CE_ACCEPTABILITY_AT_WTP -> createCEAcceptabilityAtWTPControls(p, createOptions);
            case PSA_CE_ACCEPTABILITY_CURVE -> createCEAcceptabilityCurveControls(p, createOptions);
            case MARKOV -> createMarkovControls(p, createOptions);
            case TORNADO -> createTornadoControls(p, createOptions);
            case PROBABILITY_DISTRIBUTION -> createProbDistControls(p, createOptions);
            case MICROSIMULATION -> createMicrosimControls(p, createOptions);
            case PSA -> createPSAControls(p, createOptions);
            case PARTSA -> createPartSAControls(p, createOptions);
            // Types with nothing to configure, such as the Markov state, summary and details
            // reports, PDF-only secondaries and Rollback, add no widgets, so the caller disposes
            // an empty options group.
            default -> {
            }
        }
    }

    /**
     * Strategy labels come from the root's children when the root is a decision node. Any other
     * root counts as a single strategy named after itself. Indices stored in prefs refer to
     * positions in this list.
     */
    private static List<String> getStrategies(final TreeDocument document) {
        final TreeNode rootNode = document.getActiveRootNode();
        if (SemanticUtil.isDecisionNode(rootNode)) {
            return rootNode.getChildren().stream()
                    .map(TreeElement::getLabelTrimmed)
                    .toList();
        } else {
            return List.of(rootNode.getLabelTrimmed());
        }
    }

    /**
     * Adds a WTP text box bound to the prefs map's "willingnessToPay" entry. Every edit writes the
     * text as typed.
     */
    private void addWTPControl(final EMap<String, String> p, final Composite createOptions) {
        final Composite wtpComposite = new Composite(createOptions, SWT.NONE);
        wtpComposite.setLayout(new GridLayout(2, false));
        final Text text = DialogUtilities.createTextBoxAndLabel(wtpComposite, "WTP: ", false); //$NON-NLS-1$
        String savedWTP = p.get("willingnessToPay");
        // When no value is stored, the tree preference is used and written back at once, so a
        // report that was shown always carries a WTP even if never edited.
        if (savedWTP == null) {
            savedWTP = this.treePreferences.get("willingnessToPay");
            p.put("willingnessToPay", savedWTP);
        }
        text.setLayoutData(GridDataFactory.swtDefaults().hint(200, -1).create());
        text.setText(savedWTP);
        text.addModifyListener(e -> p.put("willingnessToPay", text.getText()));
    }

    /**
     * Builds the variable combo for a 1-way tornado secondary. The choices come from the tornado
     * ways of dataProviderParameters, which are the parent Tornado analysis's prefs, while the
     * choice is stored in the secondary's own prefs under "variable".
     */
    private void addSensitivityVariableControl(final EMap<String, String> dataProviderParameters, final Composite parent,
                                               final DesignatedAnalysis analysis) {
        parent.setLayout(new GridLayout(2, false));

        // Each tornado way contributes the nameID of its variable, in the order getTornadoWays
        // returns them.
        final List<String> tornadoVariables = getTornadoWays(dataProviderParameters).stream()
                .map(way -> way.getVariable().getNameID())
                .toList();

        new Label(parent, SWT.NONE).setText("Variable: ");
        final Combo variableCombo = new Combo(parent, SWT.NONE);
        variableCombo.setLayoutData(GridDataFactory.swtDefaults().minSize(200, -1).grab(true, false).create());

        variableCombo.setItems(tornadoVariables.toArray(new String[0]));

        String singleError = null;

        if (tornadoVariables.isEmpty()) {
            singleError = "Tornado variables list is empty";
        } else {
            // No stored variable means the first one is chosen and saved immediately. A stored
            // name is matched ignoring case; when it is missing from the current tornado list, the
            // combo stays blank and a red message names it.
            final String previouslyDefinedVariable = analysis.getPrefs().get("variable");

            if (previouslyDefinedVariable == null) {
                variableCombo.select(0);
                analysis.getPrefs().put("variable", variableCombo.getText());
            } else {
                final OptionalInt idx = IntStream.range(0, tornadoVariables.size())
                        .filter(i -> tornadoVariables.get(i).equalsIgnoreCase(previouslyDefinedVariable))
                        .findFirst();
                if (idx.isPresent()) {
                    variableCombo.select(idx.getAsInt());
                } else {
                    singleError = "The previously selected variable \"%s\" is not in the list of tornado variables."
                            .formatted(previouslyDefinedVariable);
                }
            }
        }

        // On a new choice the variable is stored and this whole composite is rebuilt, so any
        // earlier error message disappears and the layout up two levels is refreshed.
        variableCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            analysis.getPrefs().put("variable", variableCombo.getText());
            Arrays.stream(parent.getChildren()).forEach(Widget::dispose);
            addSensitivityVariableControl(dataProviderParameters, parent, analysis);
            parent.getParent().layout(true, true);
        }));

        // The error label spans both grid columns below the combo.
        if (singleError != null) {
            WidgetFactory.label(SWT.NONE)
                    .text(singleError)
                    .layoutData(GridDataFactory.swtDefaults().indent(10, 0).span(2, 1).create())
                    .foreground(ColorConstants.red)
                    .create(parent);
        }
    }

    /**
     * Builds options for a tornado secondary report. isOneWay adds the variable chooser, isUseWTP
     * adds the WTP box, only non-1-way reports get the "Add 1-way report" button, and
     * isIncremental chooses between a comparator/baseline pair and an all-or-one strategy choice.
     * The strategy widgets go on parent, not createOptions, so they sit under the option row.
     */
    private void createTornadoSecondaryControls(final DesignatedAnalysis analysis,
                                                final Composite parent,
                                                final boolean isIncremental,
                                                final boolean isUseWTP,
                                                final boolean isOneWay) {

        final Composite createOptions = new Composite(parent, SWT.NONE);
        // The | binds tighter than the conditional, so two columns are used only for a non-1-way
        // report with WTP, putting the WTP box and the 1-way button side by side.
        createOptions.setLayout(DialogUtilities.createNoMarginLayout(isOneWay | !isUseWTP ? 1 : 2, false));
        createOptions.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        final EMap<String, String> p = analysis.getPrefs();
        if (isOneWay) {
            final Composite optionsComposite = new Composite(createOptions, SWT.NONE);
            // The variable list comes from the primary Tornado analysis selected in the table,
            // whose prefs hold the saved tornado setup.
            final EMap<String, String> dataProviderParameters = getCurrentAnalysis().getPrefs();
            addSensitivityVariableControl(dataProviderParameters, optionsComposite, analysis);
        }
        if (isUseWTP) {
            addWTPControl(p, createOptions);
        }
        if (!isOneWay) {
            add1WayButton(analysis, p, createOptions);
        }
        if (isIncremental) {
            addIncrStrategiesControls(p, parent);
        } else {
            final List<String> strategies = getStrategies(document);
            final Button allStrategies = WidgetFactory.button(SWT.RADIO)
                    .text("All strategies")
                    .layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(parent);

            final Button selectedStrategy = WidgetFactory.button(SWT.RADIO)
                    .text("Selected strategy:")
                    .layoutData(new GridData(SWT.LEFT, SWT.TOP, false, false))
                    .create(parent);

            final StrategiesSelectionComposite strategiesSelector = new StrategiesSelectionComposite(parent, strategies,
                    StrategiesSelectionComposite.StrategySelectionMode.SINGLE);

            // An absent "strategyIndex" means all strategies; a stored index means the one
            // strategy at that position in getStrategies.
            final String selectedIndexStr = p.get("strategyIndex");
            if (selectedIndexStr == null) {
                allStrategies.setSelection(true);
            } else {
                // checkStrategyIndex throws when the stored index is not below the current
                // strategy count, which can happen after strategies are removed from the tree.
                final int selectedIndex = Integer.parseInt(selectedIndexStr);
                checkStrategyIndex(selectedIndex, strategies);
                strategiesSelector.setSelectedStrategies(new int[]{selectedIndex});
                selectedStrategy.setSelection(true);
            }

            // The single-strategy selector can be used only while "Selected strategy" is chosen.
            strategiesSelector.setEnabled(selectedIndexStr != null);

            // Selector changes are saved only when it reports a valid selection (the right side of
            // the Either); otherwise the stored index is left unchanged.
            strategiesSelector.addListener(() -> {
                final Either<?, int[]> errEither = strategiesSelector.getSelectedStrategies();
                if (errEither.isRight()) {
                    p.put("strategyIndex", Integer.toString(errEither.right().get()[0]));
                }
            });

            // Choosing "All strategies" removes the stored index. Otherwise the selector's current
            // valid choice, if any, is saved, and the selector is enabled or disabled to match.
            allStrategies.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                if (allStrategies.getSelection()) {
                    p.removeKey("strategyIndex");
                } else {
                    final Either<?, int[]> errEither = strategiesSelector.getSelectedStrategies();
                    if (errEither.isRight()) {
                        p.put("strategyIndex", Integer.toString(errEither.right().get()[0]));
                    }
                }
                strategiesSelector.setEnabled(!allStrategies.getSelection());
            }));

            strategiesSelector.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        }
    }

    /**
     * Ordered-pair selector for incremental reports: the first index is saved as "comparatorIndex"
     * and the second as "baselineIndex", both positions in getStrategies.
     */
    private void addIncrStrategiesControls(final EMap<String, String> p, final Composite createOptions) {
        final List<String> strategies = getStrategies(document);
        final StrategiesSelectionComposite strategiesSelector = new StrategiesSelectionComposite(createOptions, strategies,
                StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR);
        final String comparatorIndexStr = p.get("comparatorIndex");
        final String baselineIndexStr = p.get("baselineIndex");
        // Both indices must be stored to be restored. If either is missing, the defaults
        // comparator 0 and baseline 1 are shown and saved at once.
        if (comparatorIndexStr != null && baselineIndexStr != null) {
            final int comparatorIndex = Integer.parseInt(comparatorIndexStr);
            final int baselineIndex = Integer.parseInt(baselineIndexStr);

            checkStrategyIndex(comparatorIndex, strategies);
            checkStrategyIndex(baselineIndex, strategies);

            strategiesSelector.setSelectedStrategies(new int[]{comparatorIndex, baselineIndex});
        } else {
            strategiesSelector.setSelectedStrategies(new int[]{0, 1});
            p.put("comparatorIndex", "0");
            p.put("baselineIndex", "1");
        }

        // As with the single selector, only a valid pair (right side of the Either) overwrites the
        // stored indices.
        strategiesSelector.addListener(() -> {
            final Either<?, int[]> errEither = strategiesSelector.getSelectedStrategies();
            if (errEither.isRight()) {
                p.put("comparatorIndex", Integer.toString(errEither.right().get()[0]));
                p.put("baselineIndex", Integer.toString(errEither.right().get()[1]));
            }
        });

        strategiesSelector.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    }

    /**
     * Rejects a stored strategy index that is not below the strategy count by throwing, which
     * stops the panel from being built. The message gives the index 1-based: a stored 3 with three
     * strategies reads "(4) ... (3)".
     */
    private static void checkStrategyIndex(final int index, final List<String> strategies) {
        if (index >= strategies.size()) {
            throw new RuntimeException("The specified strategy index (%d) is greater than the total number of strategies (%d). Please delete and recreate the analysis."
                    .formatted(index + 1, strategies.size()));
        }
    }

    /**
     * Adds a button that creates a 1-way version of this tornado secondary under the same primary
     * analysis and copies all of this report's prefs into it.
     */
    private void add1WayButton(final DesignatedAnalysis analysis, final EMap<String, String> p, final Composite parent) {
        WidgetFactory.button(SWT.NONE)
                .text("Add 1-way report")
                .tooltip("Adds a secondary 1-way sensitivity report with the same type and preferences as this report.")
                .layoutData(GridDataFactory.swtDefaults()
                        .grab(true, false)
                        .align(SWT.END, SWT.CENTER).create())
                .onSelect(e -> {
                    // Each non-1-way tornado type maps to its 1-way counterpart. Only the five
                    // non-1-way tornado types reach here, because the button is added only when
                    // isOneWay is false.
                    final AnalysisDescriptor p1 = switch (AnalysisDescriptor.getById(analysis.getId())) {
                        case TORNADO_EV -> AnalysisDescriptor.TORNADO_1WAY_EV;
                        case TORNADO_NMB -> AnalysisDescriptor.TORNADO_1WAY_NMB;
                        case TORNADO_ICER -> AnalysisDescriptor.TORNADO_1WAY_ICER;
                        case TORNADO_INMB -> AnalysisDescriptor.TORNADO_1WAY_INMB;
                        case TORNADO_INCR_EV -> AnalysisDescriptor.TORNADO_1WAY_INCR_EV;
                        default -> null;
                    };
                    // The new report is attached to the primary analysis selected in the table; a
                    // null result means the 15-report limit was hit and nothing is copied.
                    final DesignatedAnalysis secondaryAnalysis = addSecondaryAnalysis(getCurrentAnalysis(), p1);

                    if (secondaryAnalysis != null) {
                        // Copies every pref, such as WTP, strategyIndex or comparator/baseline
                        // indices, so the 1-way report starts with the same settings. The 1-way
                        // variable itself is picked when its section is built.
                        p.forEach(e1 -> secondaryAnalysis.getPrefs().put(e1.getKey(), e1.getValue()));

                        updateSelection();
                    }
                }).create(parent);
    }

    /**
     * Rankings and Cost-Effectiveness have a WTP option only under ct_costEff; otherwise they add
     * no widgets.
     */
    private void createRankingsControls(final DesignatedAnalysis p, final Composite createOptions) {
        final PrefConst.CalcType calcMethod = TreePreferencesUtils.getCalculationMethod(treePreferences);
        if (calcMethod == PrefConst.CalcType.ct_costEff) { // cost-effectiveness
            addWTPControl(p.getPrefs(), createOptions);
        }
    }

    /**
     * Lets the Markov analysis choose which Markov node it runs on; the nameID is stored under
     * MARKOV_STRATEGY and read again by the Survival Curve secondary.
     */
    private void createMarkovControls(final DesignatedAnalysis p, final Composite createOptions) {
        createNodeSelectionControls(p, createOptions, "Markov Node: ", MARKOV_STRATEGY,
                MarkovStructuralUtil.getMarkovNodes(document));
    }

    /**
     * Shared node chooser for Markov and PartSA. Combo items are the node labels, while the stored
     * value is the chosen node's nameID under strategyKey, so the combo index and the list
     * position must match.
     */
    private static void createNodeSelectionControls(final DesignatedAnalysis p, final Composite createOptions, final String label,
                                                    final String strategyKey, final List<TreeNode> markovNodes) {
        final Composite markovComposite = new Composite(createOptions, SWT.NONE);
        markovComposite.setLayout(new GridLayout(2, false));
        final Label l = new Label(markovComposite, SWT.NONE);
        l.setText(label);
        final Combo markovCombo = new Combo(markovComposite, SWT.NONE);

        markovCombo.setItems(markovNodes.stream().map(TreeElement::getLabelTrimmed).toArray(String[]::new));

        final EMap<String, String> localReportParams = p.getPrefs();
        // With no stored node, the first node is stored at once. isValidFor offers these types
        // only while at least one such node exists.
        String currentStrategy = localReportParams.get(strategyKey);
        if (currentStrategy == null) {
            currentStrategy = markovNodes.get(0).getNameID();
            localReportParams.put(strategyKey, currentStrategy);
        }
        // Selects the combo entry whose nameID matches the stored value. A stored node that no
        // longer exists leaves the combo blank without changing the stored value.
        for (int i = 0; i < markovNodes.size(); i++) {
            if (markovNodes.get(i).getNameID().equals(currentStrategy)) {
                markovCombo.select(i);
                break;
            }
        }

        // Later choices store the nameID at the combo's index, relying on the item order matching
        // markovNodes.
        markovCombo.addSelectionListener((SimpleSelectionListener) () -> localReportParams.put(strategyKey,
                markovNodes.get(markovCombo.getSelectionIndex()).getNameID()));
    }

    /**
     * Works out the tornado variables and their ranges. It first uses the JSON setup saved under
     * REPORT_PARAMETERS. If that is missing, cannot be parsed or holds no variables, it builds one
     * way per document variable chosen by the tree's own settings. Ways defined at specific nodes
     * then get their root definition evaluated as a number.
     */
    private List<WayData> getTornadoWays(final EMap<String, String>  parameters) {
        List<WayData> defaultWays = new ArrayList<>();

        String source = parameters.get(REPORT_PARAMETERS);

        // parametersFromJSON returns null on a parse error, which falls through to the
        // document-based default.
        if (source != null) {
            final Map<String, Object> settings = parametersFromJSON(source);
            if (settings != null) {
                final Integer varNum = (Integer) settings.get("variablesNum");
                if (varNum != null && varNum > 0) {
                    defaultWays = WayData.createFromParameters(varNum, settings,
                            document, document.getActiveRootNode());
                }
            }
        }

        // Fallback: the factory builds a sensitivity way per variable name, and the result list
        // collects them in document order.
        if (defaultWays.isEmpty()) {
            final WayData.SensitivityWayDataFactory sensitivityWayDataFactory = new WayData.SensitivityWayDataFactory(1,
                    document.getActiveRootNode(),
                    treePreferences, true);
            defaultWays = new ArrayList<>();
            String sensVar3Str = treePreferences.get("sens3WayVariable3");
            if (sensVar3Str == null) {
                sensVar3Str = "";
            }
            // The "sens3WayVariable3" preference, when set, is a comma-separated list of variable
            // names limiting which variables are used.
            final List<String> sensVar3List = sensVar3Str.isEmpty() ? List.of() : Arrays.asList(sensVar3Str.split(","));

            int waysCount = 0;
            for (final Variable variable : document.getVariables()) {
                boolean needAdd = true;

                // An explicit "tornado" attribute takes priority: "true" includes the variable,
                // any other value excludes it. Without the attribute, the variable is excluded
                // only if the preference list is non-empty and leaves it out. Example: list "a,b",
                // variable c with no attribute is skipped, while d with tornado=true is kept.
                final boolean hasTornadoVariables = variable.getAttributes().containsKey("tornado");
                if (hasTornadoVariables) {
                    final String checkTornado = variable.getAttributes().get("tornado");
                    if (!Boolean.parseBoolean(checkTornado)) {
                        needAdd = false;
                    }
                } else if (!sensVar3List.isEmpty() && !sensVar3List.contains(variable.getNameID())) {
                    needAdd = false;
                }

                if (needAdd) {
                    // Each createWayData call appends to the factory's list, and waysCount tracks
                    // the index of the entry just added so it can be copied into defaultWays.
                    sensitivityWayDataFactory.createWayData(variable.getNameID());
                    defaultWays.add(sensitivityWayDataFactory.getList().get(waysCount));
                    waysCount++;
                }
            }
        }

        // Applies to ways from both sources: any way with a non-empty definedAt has its root
        // definition evaluated against the active root and set as a number.
        for (final WayData way : defaultWays) {
            if (!way.getDefinedAt().isEmpty()) {
                way.setRootDef(TreeNodeProxyUtilities.getVariableDefinitionNumeric(treePreferences,
                        document.getActiveRootNode(),
                        SemanticUtil.getVariableRootDefinition(way.getVariable())));
            }
        }

        return defaultWays;
    }

    /**
     * Shows a short read-only list of the tornado variables and their adjusted ranges, plus an
     * Edit button that opens the tornado setup dialog. The dialog's result is stored as JSON in
     * the analysis prefs.
     */
    private void createTornadoControls(final DesignatedAnalysis analysis, final Composite createOptions) {
        final Composite tornadoCreateOptions = new Composite(createOptions, SWT.NONE);
        tornadoCreateOptions.setLayout(new GridLayout(2, false));
        tornadoCreateOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final List<WayData> defaultWays = getTornadoWays(analysis.getPrefs());

        final int MAX_VARIABLES_SHOWN = 6;
        // At most six lines fit. Exactly six ways are all shown, while more than six show five
        // plus a summary line. Examples: 3 ways show 3, 6 show 6, 9 show 5 and "...and 4 more"
        // (9-6+1), and 0 show the "not set" label.
        final int showVariables = defaultWays.size() == MAX_VARIABLES_SHOWN ? MAX_VARIABLES_SHOWN
                : Math.min(MAX_VARIABLES_SHOWN - 1, defaultWays.size());

        if (showVariables != 0) {
            final Composite variableListComposite = new Composite(tornadoCreateOptions, SWT.NONE);
            variableListComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
            variableListComposite.setLayout(new GridLayout());

            final Label l = new Label(variableListComposite, SWT.NONE);
            l.setText("Input Variables:");

            for (int variableIndex = 0; variableIndex < showVariables; variableIndex++) {
                final WayData way = defaultWays.get(variableIndex);

                WidgetFactory.label(SWT.NONE)
                        .text(String.format("%s: %s to %s",
                                way.getVariable().getNameID(),
                                treePreferences.formatRegional(way.getLowValueAdjusted()),
                                treePreferences.formatRegional(way.getHighValueAdjusted())))
                        .layoutData(GridDataFactory.swtDefaults().indent(20, 0).create())
                        .create(variableListComposite);
            }

            // The +1 accounts for showing only five when there are more than six, so the shown and
            // summarised counts always add up to the total.
            if (defaultWays.size() > MAX_VARIABLES_SHOWN) {
                WidgetFactory.label(SWT.NONE)
                        .text(String.format("...and %d more", defaultWays.size() - MAX_VARIABLES_SHOWN + 1))
                        .layoutData(GridDataFactory.swtDefaults().indent(20, 0).create())
                        .create(variableListComposite);
            }
        } else {
            WidgetFactory.label(SWT.NONE)
                    .text("Input variables are not set")
                    .layoutData(GridDataFactory.fillDefaults().grab(true, false).create())
                    .create(tornadoCreateOptions);
        }

        final Button setupButton = new Button(tornadoCreateOptions, SWT.NONE);
        setupButton.setLayoutData(GridDataFactory.swtDefaults().hint(150, -1).align(SWT.END, SWT.TOP).create());
        setupButton.setText("Edit...");
        // The cost-effectiveness dialog is used under ct_costEff, the plain one otherwise. Both
        // start from the ways currently displayed.
        setupButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            final TornadoAnalysisSetupDialog tornadoDialog;

            if (TreePreferencesUtils.getCalculationMethod(treePreferences) == PrefConst.CalcType.ct_costEff) {
                tornadoDialog = new TornadoAnalysisCESetupDialog(createOptions.getShell(), defaultWays.size(), defaultWays, true);
            } else {
                tornadoDialog = new TornadoAnalysisSetupDialog(createOptions.getShell(), defaultWays.size(),
                        defaultWays, true);
            }
            tornadoDialog.setContext(treePreferences, document.getActiveRootNode());
            final int status = tornadoDialog.open();
            if (status == Window.OK) {
                final Map<String, Object> parameters = tornadoDialog.getReportParameters().getDataProviderParameters();
                // Only the variable count and the per-variable name, intervals and range keys are
                // kept from the dialog's output, which keeps the stored JSON small.
                final Map<String, Object> filteredParameters = filterTornadoParameters(parameters);

                // Rebuilding the panel makes getTornadoWays read the new JSON, so the variable
                // list and any 1-way variable combos follow the edit.
                analysis.getPrefs().put(REPORT_PARAMETERS, StringUtil.toJSON(filteredParameters));

                updateSelection();
            }
        }));
    }

    /**
     * Keeps "variablesNum" and every "variable_*" entry, and inside each "variable_*" map only the
     * five listed keys. Maps.filterKeys and Maps.transformEntries return views, and the caller
     * serialises the result to JSON straight away. The cast assumes each "variable_*" value is
     * itself a map.
     */
    private static Map<String, Object> filterTornadoParameters(final Map<String, Object> parameters) {
        final Map<String, Object> filtered = Maps.filterKeys(parameters, k -> k.startsWith("variable_") || k.equals("variablesNum"));
        final Set<String> keep = Set.of("variable", "intervals", "rangeLo", "rangeHi", "rangeType");
        return Maps.transformEntries(filtered, (k, v) -> k.startsWith("variable_")
                ? Maps.filterKeys((Map<String, Object>) v, keep::contains)
                : v);

    }

    /**
     * Chooses the dead state for a Markov survival curve from the children of the Markov node
     * picked on the primary analysis. It stores the child's nameID under DEAD_STATE.
     */
    private void createMarkovSurvivalControls(final DesignatedAnalysis analysis, final Composite createOptions) {
        new Label(createOptions, SWT.NONE).setText("Dead state: ");

        // The node comes from the primary analysis's MARKOV_STRATEGY value. When that finds
        // nothing, the first Markov node in the document is used.
        TreeNode deadStateNode = SemanticUtil.findNode(document,
                getCurrentAnalysis().getPrefs().get(MARKOV_STRATEGY));
        if (deadStateNode == null) {
            deadStateNode = MarkovStructuralUtil.getMarkovNodes(document).get(0);
        }
        // A cloned node is swapped for its clone master, whose children are the listed outcomes.
        if (deadStateNode.getCloneMaster() != null) {
            deadStateNode = deadStateNode.getCloneMaster();
        }

        final EList<TreeNode> outcomes = deadStateNode.getChildren();

        final Combo deadStateCombo = new Combo(createOptions, SWT.NONE);
        deadStateCombo.setItems(deadStateNode.getChildren().stream().map(TreeElement::getLabelTrimmed).toArray(String[]::new));

        final EMap<String, String> localReportParams = analysis.getPrefs();
        String currentDeadState = localReportParams.get(DEAD_STATE);
        if (currentDeadState == null) {
            // With no stored dead state, the last child is used and stored.
            currentDeadState = outcomes.get(outcomes.size() - 1).getNameID();
            localReportParams.put(DEAD_STATE, currentDeadState);
        }
        for (int i = 0; i < outcomes.size(); i++) {
            if (outcomes.get(i).getNameID().equals(currentDeadState)) {
                deadStateCombo.select(i);
                break;
            }
        }

        deadStateCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> localReportParams.put(DEAD_STATE, outcomes.get(deadStateCombo.getSelectionIndex()).getNameID())));
    }

    /**
     * Writes the page back to the document: the table's analyses in order, then Rollback and
     * Distributions entries for the checked boxes. The document list is cleared and refilled with
     * copies, so the page's own objects stay separate from it.
     */
    void saveChanges() {
        // A new list, so adding the checkbox entries leaves the table's list untouched.
        final List<DesignatedAnalysis> allAnalyses = new ArrayList<>(analysesList);

        if (rollbackCheckbox.getSelection()) {
            allAnalyses.add(createAnalysis(AnalysisDescriptor.ROLLBACK));
        }

        if (showDistsCheckbox.getSelection()) {
            allAnalyses.add(createAnalysis(AnalysisDescriptor.DISTRIBUTIONS));
        }

        document.getDesignatedAnalyses().clear();
        document.getDesignatedAnalyses().addAll(EcoreUtil.copyAll(allAnalyses));
    }

    /**
     * Picks the starting node for a probability distribution analysis from the candidates
     * getChanceStrategies returns and stores its nameID under "NodeID". Below the list a label
     * shows the node's path from the root.
     */
    private void createProbDistControls(final DesignatedAnalysis p, final Composite createOptions) {
        final EMap<String, String> localReportParams = p.getPrefs();

        WidgetFactory.label(SWT.NONE).text("Analysis node:").create(createOptions);
        // When no candidate exists, a red explanation takes the place of the list and nothing is
        // stored.
        final List<TreeNode> chanceNodes = getChanceStrategies(document);

        if (chanceNodes.isEmpty()) {
            WidgetFactory.label(SWT.NONE)
                    .foreground(ColorConstants.red)
                    .layoutData(GridDataFactory.fillDefaults().indent(10, 0).create())
                    .text("There are no candidates for the role of the starting node for the Probability Distribution analysis.\n" +
                            "The starting node must be a Chance node, which is either the root or a child of a Decision node.")
                    .create(createOptions);
        } else {
            final List<String> names = chanceNodes.stream().map(TreeElement::getNameID).toList();

            final org.eclipse.swt.widgets.List nodesList = new org.eclipse.swt.widgets.List(createOptions, SWT.BORDER | SWT.V_SCROLL);
            nodesList.setItems(chanceNodes.stream().map(DesignatedAnalysesPage::getNodeLabel).toArray(String[]::new));

            // The list height follows its natural height plus 30 pixels, capped at 150. For
            // example, a natural 80 gives 110 and a natural 200 gives 150, after which the list
            // scrolls.
            nodesList.setLayoutData(GridDataFactory.swtDefaults()
                    .grab(true, false)
                    .minSize(400, -1)
                    .hint(SWT.DEFAULT, Math.min(150, nodesList.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 30))
                    .indent(10, 0)
                    .create());

            WidgetFactory.label(SWT.NONE).text("Selected node path:").create(createOptions);

            final Label pathLabel = WidgetFactory.label(SWT.NONE)
                    .layoutData(GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).create())
                    .create(createOptions);

            final String startNodeID = localReportParams.get("NodeID");
            // A stored id that is missing or no longer a candidate falls back to the first node,
            // and the choice is saved right away so prefs always hold a valid id here.
            final int selectedIndex = names.contains(startNodeID) ? names.indexOf(startNodeID) : 0;

            nodesList.select(selectedIndex);
            localReportParams.put("NodeID", names.get(selectedIndex));
            pathLabel.setText(getStrategyPath(chanceNodes.get(selectedIndex)));

            nodesList.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                final int nodeIndex = nodesList.getSelectionIndex();
                localReportParams.put("NodeID", names.get(nodeIndex));
                pathLabel.setText(getStrategyPath(chanceNodes.get(nodeIndex)));
                pathLabel.getParent().getParent().layout(true, true);
            }));
        }
    }

    /**
     * Microsimulation has one option, the number of trials, stored under "monteNumTrials" with a
     * default of 100 when absent.
     */
    private static void createMicrosimControls(final DesignatedAnalysis p, final Composite createOptions) {
        final int trials = getNumTrialsOrSamples(p, "monteNumTrials", MONTE_NUM_TRIALS_DEFAULT);

        final Composite micro = new Composite(createOptions, SWT.NONE);
        micro.setLayout(new GridLayout(2, false));

        createTrialsOrSamplesSpinner(micro, p, "monteNumTrials", Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfTrials, false, trials);
    }

    /**
     * PSA stores samples under "monteNumSamples" (default 100) and optional first-order trials
     * under "monteNumTrials". A missing trials key means first-order trials are off, which is why
     * the default passed for trials is 0.
     */
    private static void createPSAControls(final DesignatedAnalysis p, final Composite createOptions) {
        final int labelNumSamplesDef = 100;

        final int samples = getNumTrialsOrSamples(p, "monteNumSamples", labelNumSamplesDef);
        // A trials default of 0 leaves the key absent, and the spinner below then starts disabled.
        final int trials = getNumTrialsOrSamples(p, "monteNumTrials", 0);

        final Composite psa = new Composite(createOptions, SWT.NONE);
        psa.setLayout(new GridLayout(2, false));
        createTrialsOrSamplesSpinner(psa, p, "monteNumSamples", Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfSamples, false, samples);
        createTrialsOrSamplesSpinner(psa, p, "monteNumTrials", Messages.dlg_MonteCarloSimulationSetupDialog_NumberOfTrials, true, trials);
    }

    /**
     * Reads a stored integer pref, or falls back to defaultVal. A non-zero default is written to
     * prefs so it is saved even if untouched; a zero default removes the key, keeping "absent" as
     * the off marker.
     */
    private static int getNumTrialsOrSamples(final DesignatedAnalysis p, final String key, final int defaultVal) {
        final int value;
        if (p.getPrefs().containsKey(key)) {
            value = Integer.parseInt(p.getPrefs().get(key));
        } else {
            value = defaultVal;
            if (defaultVal == 0) {
                p.getPrefs().removeKey(key);
            } else {
                p.getPrefs().put(key, Integer.toString(value));
            }
        }
        return value;
    }

    /**
     * Adds a labelled spinner bound to a prefs key. With addFirstOrder, spinner and label sit
     * inside a first-order group with a checkbox that switches the key on and off.
     */
    private static void createTrialsOrSamplesSpinner(final Composite parent, final DesignatedAnalysis p, final String key,
                                                     final String label, final boolean addFirstOrder, final int value) {
        final Button firstOrderButton;

        Composite spinnerComposite = parent;
        if (addFirstOrder) {
            final Group trialsGroup = new Group(parent, SWT.NONE);
            trialsGroup.setText(Messages.dlg_MonteCarloSimulationSetupDialog_FirstOrder);
            trialsGroup.setLayout(new GridLayout(2, false));
            trialsGroup.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
            spinnerComposite = trialsGroup;

            firstOrderButton = WidgetFactory.button(SWT.CHECK)
                    .text("Run 1st-order trials:")
                    .layoutData(GridDataFactory.swtDefaults().span(2, 1).create())
                    .create(trialsGroup);
            // The checkbox starts checked only when a positive trial count was stored.
            firstOrderButton.setSelection(value > 0);
        } else {
            firstOrderButton = null;
        }

        WidgetFactory.label(SWT.NONE)
                .text(label + ": ")
                .create(spinnerComposite);

        final Spinner numberOfTrials = new Spinner(spinnerComposite, SWT.BORDER);
        numberOfTrials.setLayoutData(GridDataFactory.swtDefaults().hint(100, -1).create());
        // setValues takes selection, minimum, maximum, digits, increment and page increment. A
        // stored 0 shows the default of 100 in the spinner, and the range is 1 to 1,000,000.
        numberOfTrials.setValues(value == 0 ? MONTE_NUM_TRIALS_DEFAULT : value, 1, 1000000, 0, 1, 1);
        numberOfTrials.setEnabled(value > 0);
        // The listener is attached after setValues, so setting the initial value does not write
        // the key; an off first-order setting keeps its key absent.
        numberOfTrials.addModifyListener(e -> p.getPrefs().put(key, numberOfTrials.getText()));

        if (addFirstOrder) {
            // Checking the box stores the spinner's current text, and unchecking it removes the
            // key, marking first-order trials as off.
            firstOrderButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                final boolean enabled = firstOrderButton.getSelection();
                numberOfTrials.setEnabled(enabled);
                if (enabled) {
                    p.getPrefs().put(key, numberOfTrials.getText());
                } else {
                    p.getPrefs().removeKey(key);
                }
            }));
        }
    }

    /**
     * Microsimulation secondaries have only an optional WTP box. fillPreferencesControls sets
     * useWtp for the NMB, C-E and stats reports.
     */
    private void createMonteCarloSecondaryControls(final DesignatedAnalysis analysis, final Composite parent,
                                                   final boolean useWtp) {
        if (useWtp) {
            addWTPControl(analysis.getPrefs(), parent);
        }
    }

    /**
     * The ICE scatter plot needs a WTP and a comparator/baseline strategy pair.
     */
    private void createICEScatterPlotControls(final DesignatedAnalysis analysis, final Composite parent) {
        addWTPControl(analysis.getPrefs(), parent);
        addIncrStrategiesControls(analysis.getPrefs(), parent);
    }

    /**
     * Acceptability at a given WTP stores the WTP and an NMB indifference threshold under
     * "nmbIndifferenceThreshold".
     */
    private void createCEAcceptabilityAtWTPControls(final DesignatedAnalysis analysis, final Composite parent) {
        addWTPControl(analysis.getPrefs(), parent);

        final Composite acceptabilityComposite = new Composite(parent, SWT.NONE);
        acceptabilityComposite.setLayout(new GridLayout(2, false));

        String labelText = Messages.dlg_MonteCarloICEReportParametersDialog_NMBIndifferenceThreshold;
        labelText += ":";
        final Text threshold = DialogUtilities.createTextBoxAndLabel(acceptabilityComposite, labelText, false);
        threshold.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).create());
            // A missing threshold defaults to 0.01 in the tree's number format and is stored right
            // away.
            String defThreshold = analysis.getPrefs().get("nmbIndifferenceThreshold");
        if (defThreshold == null) {
                defThreshold = treePreferences.getNumericFormattingHelper().formatVar(0.01);
                analysis.getPrefs().put("nmbIndifferenceThreshold", defThreshold);
        }
        threshold.setText(defThreshold);
        threshold.addModifyListener(e -> analysis.getPrefs().put("nmbIndifferenceThreshold", threshold.getText()));
        }

    /**
     * The acceptability curve stores a WTP range and an interval count. The six-column group
     * places the low, high and intervals label/text pairs in one row.
     */
    private void createCEAcceptabilityCurveControls(final DesignatedAnalysis analysis, final Composite parent) {
        final Group wtpGroup = new Group(parent, SWT.NONE);
        wtpGroup.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_WTP);
        wtpGroup.setLayout(new GridLayout(6, false));

        final Text wtpLowText = DialogUtilities.createTextBoxAndLabelPair(wtpGroup,
                Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_Low + ":",
                null, false)
                .left();
        wtpLowText.setLayoutData(GridDataFactory.swtDefaults().hint(80, -1).create());
        String wtpLow = analysis.getPrefs().get("willingnessToPayLow");
        // A missing low bound defaults to "0", stored right away like the other defaults.
        if (wtpLow == null) {
            wtpLow = "0";
            analysis.getPrefs().put("willingnessToPayLow", wtpLow);
        }
        wtpLowText.setText(wtpLow);
        wtpLowText.addModifyListener(e -> analysis.getPrefs().put("willingnessToPayLow", wtpLowText.getText()));

        final Pair<Text, Label> wtpHighPair = DialogUtilities.createTextBoxAndLabelPair(wtpGroup,
                Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_High + ":",
                null, false);
        final Text wtpHighText = wtpHighPair.left();
        wtpHighText.setLayoutData(GridDataFactory.swtDefaults().hint(80, -1).create());
        wtpHighPair.right().setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).create());
        String wtpHigh = analysis.getPrefs().get("willingnessToPayHigh");
        if (wtpHigh == null) {
            // A missing high bound defaults to twice the tree's WTP when that parses as positive,
            // e.g. 50000 gives 100000 in the tree's number format. Otherwise it defaults to
            // "100000".
            final Double wtpDouble = treePreferences.parseDouble(treePreferences.get("willingnessToPay"));
            if (wtpDouble != null && wtpDouble > 0) {
                wtpHigh = treePreferences.getNumericFormattingHelper().formatVar(wtpDouble * 2);
            } else {
                wtpHigh = "100000";
            }
            analysis.getPrefs().put("willingnessToPayHigh", wtpHigh);
        }
        wtpHighText.setText(wtpHigh);
        wtpHighText.addModifyListener(e -> analysis.getPrefs().put("willingnessToPayHigh", wtpHighText.getText()));

        final Pair<Text, Label> wtpIntervalsPair = DialogUtilities.createTextBoxAndLabelPair(wtpGroup,
                Messages.dlg_MonteCarloWTPParametersDialog_Intervals + ":",
                null, false);
        final Text wtpIntervals = wtpIntervalsPair.left();
        wtpIntervals.setLayoutData(GridDataFactory.swtDefaults().hint(80, -1).create());
        wtpIntervalsPair.right().setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).create());
        String wtpIntervalsStr = analysis.getPrefs().get("willingnessToPayIntervals");
        if (wtpIntervalsStr == null) {
            // A missing interval count defaults to "20".
            wtpIntervalsStr = "20";
            analysis.getPrefs().put("willingnessToPayIntervals", wtpIntervalsStr);
        }
        wtpIntervals.setText(wtpIntervalsStr);
        wtpIntervals.addModifyListener(e -> analysis.getPrefs().put("willingnessToPayIntervals", wtpIntervals.getText()));
    }

    /**
     * PartSA stores the chosen PartSA node under PARTSA_NODE and the number of graphing steps per
     * survival curve.
     */
    private void createPartSAControls(final DesignatedAnalysis analysis, final Composite parent) {
        createNodeSelectionControls(analysis, parent, "PartSA Node: ", PARTSA_NODE,
                StructuralUtil.getNodesByType(document, NodeType.PART_SA_NODE));

        final String PART_SA_SURVIVAL_CURVES_GRAPHING_STEPS = "partSASurvivalCurvesGraphingSteps";

        String partSAsurvivalCurvesGraphingStepsValue = analysis.getPrefs().get(PART_SA_SURVIVAL_CURVES_GRAPHING_STEPS);
        // Null or empty stored steps fall back to the tree preference of the same key, which is
        // stored and then parsed as an integer.
        if (Strings.isNullOrEmpty(partSAsurvivalCurvesGraphingStepsValue)) {
            partSAsurvivalCurvesGraphingStepsValue = treePreferences.get(PART_SA_SURVIVAL_CURVES_GRAPHING_STEPS);
            analysis.getPrefs().put(PART_SA_SURVIVAL_CURVES_GRAPHING_STEPS, partSAsurvivalCurvesGraphingStepsValue);
        }
        final int savedSteps = Integer.parseInt(partSAsurvivalCurvesGraphingStepsValue);

        final Composite graphingStepsGroup = new Composite(parent, SWT.NONE);
        graphingStepsGroup.setLayout(new GridLayout(2, false));

        final Spinner graphingStepsSpinner = DialogUtilities.createSpinnerAndLabel(graphingStepsGroup,
                "Number of graphing steps for each curve:");
        graphingStepsSpinner.setLayoutData(GridDataFactory.swtDefaults().hint(80, -1).create());
        // The spinner allows 2 to 5000 steps, and each change stores the spinner's text in prefs.
        graphingStepsSpinner.setMinimum(2);
        graphingStepsSpinner.setMaximum(5000);
        graphingStepsSpinner.setSelection(savedSteps);
        graphingStepsSpinner.addModifyListener(
                e -> analysis.getPrefs().put(PART_SA_SURVIVAL_CURVES_GRAPHING_STEPS, graphingStepsSpinner.getText()));
    }

    /**
     * Finds nodes that can start a probability distribution: chance or label nodes that are the
     * root or a direct child of a decision node. Nodes are visited breadth-first, so candidates
     * closer to the root come first.
     */
    static List<TreeNode> getChanceStrategies(final TreeDocument document) {
        final Predicate<TreeNode> isDesignatedNode = n -> n.getNodeType() == NodeType.CHANCE_NODE
                || n.getNodeType() == NodeType.LABEL_NODE;

        // The traversal does not look below a chance or label node, so chance nodes nested under
        // another chance node are never candidates.
        final Traverser<TreeNode> traverser = Traverser.forTree(
                n -> isDesignatedNode.test(n) ? List.of() : n.getChildren());

        final List<TreeNode> result = new ArrayList<>();

        for (final TreeNode node : traverser.breadthFirst(document.getActiveRootNode())) {
            // A chance or label node under any other kind of parent, such as a decision node's
            // descendant reached through a non-decision node, is skipped.
            if (isDesignatedNode.test(node) && (node.getParent() == null || SemanticUtil.isDecisionNode(node.getParent()))) {
                result.add(node);
            }
        }

        return result;
    }

    /**
     * Blank labels are shown as "<no label>" so list entries and path lines are never empty.
     */
    private static String getNodeLabel(final TreeNode node) {
        final String label = node.getLabelTrimmed();
        return label.isBlank() ? "<no label>" : label; //$NON-NLS-1$
    }

    /**
     * Lists the labels from the root down to the node, one per line, each line indented four
     * spaces per level after the first. A root node is shown on one line with "(root)" after its
     * label.
     */
    static String getStrategyPath(final TreeNode node) {
        if (node.getParent() == null) {
            return getNodeLabel(node) + " " + "(root)";
        }

        final List<TreeNode> nodePath = new ArrayList<>();
        TreeNode n = node;
        // Walks parent links up to the root, inserting at the front so the list runs from the root
        // to the node.
        do {
            nodePath.add(0, n);
            n = n.getParent();
        } while (n != null);

        String result = "";
        int level = 0;
        for (final TreeNode n1 : nodePath) {
            // Lines after the first start with a newline, level times four spaces and a marker.
            // Example path A, B, C gives "A", then "    ➔ B" and "        ➔ C" on separate lines.
            if (level > 0) {
                result += '\n' + "    ".repeat(level) + "\u2794 "; //$NON-NLS-1$ //$NON-NLS-2$
            }
            result += getNodeLabel(n1);
            level++;
        }
        return result;
    }

    /**
     * Parses the stored tornado JSON into a map. On a parse error it logs the exception and
     * returns null, which getTornadoWays treats as "no saved setup".
     */
    private static Map<String, Object> parametersFromJSON(final String json) {
        try {
            @SuppressWarnings("unchecked") final Map<String, Object> result = (Map<String, Object>) StringUtil.fromJSON(json, Map.class);
            return result;
        } catch (final JsonProcessingException e) {
            LoggingUtil.getLog().error("", e); //$NON-NLS-1$
            return null;
        }
    }
}
