/*
 * Builds a dashboard page that summarizes the tree document shown in the diagram editor:
 * calculation settings, node counts, display switches and input counts. Its layout has three
 * modes, compact tabs, one scrolling column or three columns, and is chosen from the parent's
 * size. Each build creates the label and link widgets and stores them in fields, then
 * updateContent fills them from the document's preferences and from TreeStatisticsHelper
 * statistics. updateContent runs after every rebuild and, after a 100 ms delay, after any resource
 * change. Clicking a link either opens a preference page, shows another view, or toggles a display
 * preference inside a transaction.
 */
package com.dradalia.treeagepro.ui.views.dashboard;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.pages.TreeEditingLayoutPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.IconUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.TimeoutRunnable;
import com.dradalia.treeagepro.ui.views.TreeDiagramViewPage;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

final class DashboardPage extends TreeDiagramViewPage {

  /**
   * Key of the derived bold font in the shared JFace font registry. The font is registered once
   * and then reused by every page.
   */
  private static final String BOLD_FONT_KEY = "Dashboard view bold";

  /*
   * Model depending labels
   */

  private Label lbCalcMethod; // calculation method
  private Label lbActivePayoffs; // active payoffs
  private Label lbEnabledPayoffs;
  private Label lbCustomNames; // use custom payoff names
  private Label lbWTP; // Willingness-to-pay parameter
  private Label lbDiscounting; // Global discounting
  private Label lbRollback; // Rollback on/off
  /**
   * Shows Yes or No. The value is derived from tree statistics in updateContent, not read from a
   * preference.
   */
  private Label lbRPLS;
  private Label lbSeeding; // seeding
  private Label lbDocumentation;
  private Label lbModelFile; // tree file name
  private Label lbWorkbook; // linked workbook

  /**
   * Structure counters; each one is filled from the statistics in updateContent.
   */
  private Label lbDecisionNodes;
  private Label lbStrategiesNum;
  private Label lbMarkovNodes; // Markov nodes
  private Label lbDESNodes; // DES nodes
  private Label lbPartSANodes;
  private Label lbClones; // clones
  
  /**
   * Input counters. The three lbDistrs labels hold the distributions sampled by EV, by Markov
   * stage and by trial, in that order.
   */
  private Label lbTotalVariables;
  private Label lbDefinedAtRoot;
  private Label lbNotAtRoot;
  private Label lbDistrs1;
  private Label lbDistrs2;
  private Label lbDistrs3;
  
  private Label lbTotalTables;
  private Label lbTotalTrackers;
  private Label lbTrackerMods;
  
  /**
   * These links display the current state as Displayed or Hidden, and a click toggles the matching
   * preference.
   */
  private Link lkShowVariables;
  private Link lkShowNotes;
  private Link lkShowMarkovInfo;
  private Link lkShowClones;
  
  /**
   * Statistics from the latest updateContent. View-link listeners read it at click time to find
   * the first tracker or variable node.
   */
  private TreeStatisticsHelper.TreeStatisticInfo treeInfo;
  
  /**
   * Layout mode of the widgets currently built: 0, SWT.HORIZONTAL or SWT.VERTICAL. The starting
   * value -1 matches none of these, so the first updateUI always builds.
   */
  private int unroll = -1;

  public DashboardPage(TreeDiagramEditor editor, IViewPart view) {
    super(editor, view);
  }

  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    // FillLayout lets the single child, a tab folder or scrolled composite, fill the whole page.
    control.setLayout(new FillLayout());

    // Builds the first layout and fills it at once. Later resizes rebuild only when the mode
    // changes.
    updateUI(parent);
    
    // Resizing the parent may cross a size threshold and switch between compact, one-column and
    // three-column layouts.
    parent.addControlListener(ControlListener.controlResizedAdapter(e -> updateUI(parent)));

    // Any document change schedules a refresh through a 100 ms timeout runnable bound to the
    // parent, so quick bursts of notifications can be handled in a single update on the UI thread.
    addResourceListener(NotificationFilter.ANY, TimeoutRunnable.createUIRunnable(
        100, Optional.of(parent), this::updateContent));
  }
  
  /**
   * Picks a layout mode from the parent size and rebuilds only when the mode differs from the
   * current one. Width wins over height: 1200x600 gives HORIZONTAL, 900x900 gives VERTICAL, and
   * 900x700 gives 0 (tabs).
   */
  private void updateUI(Control parent) {
    // Resize events can still arrive after the page control is disposed.
    if (control.isDisposed()) return;

    // 0 - compact tabs, 256 - 3 columns (very wide screen), 512 - 1 column (full page 
    // scroll)
    int unroll = 0; 
    if (parent.getSize().x > 1000) { // very wide screen
      unroll = SWT.HORIZONTAL;
    } else if (parent.getSize().y > 800) { // tall screen
      unroll = SWT.VERTICAL;
    }
    
    if (this.unroll != unroll) { // UI reload required
      // Disposes the old widgets so the rebuild can create new ones. The label fields are then
      // reassigned to the new widgets, so no field points at a disposed label.
      Arrays.stream(control.getChildren()).forEach(Widget::dispose);
      
      if (unroll == 0) { // compact
        createCompactControl();
      } else {
        createFullControl(unroll);
      }
      this.unroll = unroll;      
      // The new labels are empty until updateContent fills them.
      updateContent();
    }
  }
  
  /**
   * Compact mode gives each of the three sections its own tab, and each tab scrolls in both
   * directions.
   */
  private void createCompactControl() {
    TabFolder tabFolder = new TabFolder(control, SWT.NONE);
    
    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
    Composite columns = createPropertiesComposite(scrolledComposite);
    setupScrolledTab(Messages.DashboardPage_ModelProperties, tabFolder, columns, scrolledComposite);

    scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
    columns = createStructureComposite(scrolledComposite);
    setupScrolledTab(Messages.DashboardPage_ModelStructure_Display, tabFolder, columns, 
        scrolledComposite);
    
    scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
    columns = createInputsComposite(scrolledComposite);
    setupScrolledTab(Messages.DashboardPage_ModelInputs, tabFolder, columns, scrolledComposite);
  }
  
  /**
   * Full mode puts all three sections as groups in one vertically scrolling composite. HORIZONTAL
   * lays them side by side in three grid columns; VERTICAL stacks them in one.
   */
  private void createFullControl(int unroll) {
    ScrolledComposite scrolledComposite = new ScrolledComposite(control, SWT.V_SCROLL);
    Composite content = new Composite(scrolledComposite, SWT.NONE);
    int columns = 1;
    if (unroll == SWT.HORIZONTAL) {
      columns = 3;
    }
    content.setLayout(new GridLayout(columns, false));

    Group group = new Group(content, SWT.H_SCROLL | SWT.V_SCROLL);
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    group.setLayout(new GridLayout());
    group.setText(Messages.DashboardPage_ModelProperties);
    createPropertiesComposite(group);
 
    group = new Group(content, SWT.H_SCROLL | SWT.V_SCROLL);
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    group.setLayout(new GridLayout());
    group.setText(Messages.DashboardPage_ModelStructure_Display);
    createStructureComposite(group);
 
    group = new Group(content, SWT.H_SCROLL | SWT.V_SCROLL);
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    group.setLayout(new GridLayout());
    group.setText(Messages.DashboardPage_ModelInputs);
    createInputsComposite(group);
    
    scrolledComposite.setContent(content);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // The minimum size is recomputed on every resize, so the scroll bar appears only when the
    // content is taller than the visible area.
    scrolledComposite.addControlListener(ControlListener.controlResizedAdapter(e -> 
        scrolledComposite.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT))));
  }
  
  /**
   * Attaches a scrolled section to a new tab. Expanding both ways and setting the minimum size on
   * resize makes the content fill the tab until it no longer fits, and then the scroll bars take
   * over.
   */
  private void setupScrolledTab(String name, TabFolder tabFolder, Control composite, 
      ScrolledComposite scrolledComposite) {
    TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText(name);
    
    composite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    scrolledComposite.setContent(composite);
    tabItem.setControl(scrolledComposite);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    scrolledComposite.addControlListener(ControlListener.controlResizedAdapter(e -> 
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT))));
  }

  /**
   * Creates the two-column grid shared by all sections. Its first row holds two empty labels that
   * already carry layout data, so alignColumns skips them.
   */
  private Composite createColumnsComposite(Composite parent) {
    Composite columns = new Composite(parent, SWT.NONE);
    columns.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout layout1 = new GridLayout(2, false);
    layout1.marginWidth = 10;
    columns.setLayout(layout1);
    GridData data = null;
    // left column
    Label label = new Label(columns, SWT.NONE);
    data = new GridData(GridData.FILL, GridData.CENTER, true, false);
    // The left spacer sets the first row's height to 10, which leaves a small gap above the first
    // entry.
    data.heightHint = 10;
    label.setLayoutData(data);
    // right column
    label = new Label(columns, SWT.NONE);
    data = new GridData(GridData.CENTER, GridData.CENTER, false, false);
    // Width hint 100 with height 0 gives the value column a minimum width of 100 pixels without
    // adding height.
    data.widthHint = 100;
    data.heightHint = 0;
    label.setLayoutData(data);
    return columns;
  }
  
  /**
   * The separator spans both columns. Because it has layout data, alignColumns leaves it out of
   * the left/right pairing.
   */
  private static void createUnderline(Composite parent) {
    Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
    data.horizontalSpan = 2;
    line.setLayoutData(data);
  }  

  /**
   * Model-properties section: each row pairs a caption with a value label. Most captions are links
   * that open the preferences dialog at the related page, and the document fetched here is
   * captured by those listeners.
   */
  private Composite createPropertiesComposite(Composite parent) {
    Composite columns = createColumnsComposite(parent);
    
    TreeDocument doc = EditorsUtil.getTreeDiagramDocument(editor);

    // model depending data
    Link aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_CalculationMethod);
    addPreferenceAction(aLink, doc, "TreePreferences_CalcMethod");
    lbCalcMethod = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    
    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_ActivePayoffs);
    lbActivePayoffs = new Label(columns, SWT.NONE);
    // Uses the same preference page as the calculation-method link. Adding the listener after the
    // value label is created has no effect on layout.
    addPreferenceAction(aLink, doc, "TreePreferences_CalcMethod");
    // underline
    createUnderline(columns);
    
    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_EnabledPayoffs);
    addPreferenceAction(aLink, doc, "TreePreferences_Payoffs");
    lbEnabledPayoffs = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    
    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_CustomPayoffNames);
    addPreferenceAction(aLink, doc, "TreePreferences_Calc_PayoffNames");
    lbCustomNames = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);

    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_WTP);
    addPreferenceAction(aLink, doc, "TreePreferences_CalcMethod_CEParams");
    lbWTP = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    
    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_GlobalDiscounting);
    addPreferenceAction(aLink, doc, "TreePreferences_Calc_Discounting");
    lbDiscounting = new Label(columns, SWT.NONE);
    
    // An empty row marks the break between preference settings and run options.
    createSeparator(columns);
    
    Label label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_Rollback);
    lbRollback = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    // SWT.WRAP lets this longer caption break across lines in the left column.
    label = new Label(columns, SWT.WRAP);
    label.setText(Messages.DashboardPage_RPLS);
    lbRPLS = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_Seeding);
    addPreferenceAction(aLink, doc, "TreePreferences_AdvancedMonteCarloOptionsSeed");
    lbSeeding = new Label(columns, SWT.NONE);

    // An empty row marks the break between run options and file information.
    createSeparator(columns);
    
    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_ModelFile);
    lbModelFile = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_LinkedWorkbook);
    addPreferenceAction(aLink, doc, "TreePreferences_DynamicLinks");
    lbWorkbook = new Label(columns, SWT.NONE);
    // align columns
    alignColumns(columns);

    return columns;
  }

  /**
   * Tree structure
   */
  private Composite createStructureComposite(Composite parent) {
    // Captions for the node counts are CLabels so they can show the node-type icon next to the
    // text.
    Composite columns = createColumnsComposite(parent);

    CLabel cLabel = new CLabel(columns, SWT.NONE);
    cLabel.setText(Messages.DashboardPage_DecisionNodes);
    cLabel.setImage(IconUtil.getNodeIcon(NodeType.DECISION_NODE));
    lbDecisionNodes = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    Label label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_NumOfStrategies);
    lbStrategiesNum = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    cLabel = new CLabel(columns, SWT.NONE);
    cLabel.setText(Messages.DashboardPage_MarkovNodes);
    cLabel.setImage(IconUtil.getNodeIcon(NodeType.MARKOV_NODE));
    lbMarkovNodes = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    cLabel = new CLabel(columns, SWT.NONE);
    cLabel.setText(Messages.DashboardPage_DESNodes);
    cLabel.setImage(IconUtil.getNodeIcon(NodeSubtype.DES_NODE));
    lbDESNodes = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    cLabel = new CLabel(columns, SWT.NONE);
    cLabel.setText(Messages.DashboardPage_PartSANodes);
    cLabel.setImage(IconUtil.getNodeIcon(NodeType.PART_SA_NODE));
    lbPartSANodes = new Label(columns, SWT.NONE);
    // underline
    createUnderline(columns);
    Link aLink = new Link(columns, SWT.NONE);
    aLink.setText(Messages.DashboardPage_Clones);
    // Opens the clone properties view instead of a preference page.
    addViewAction(aLink, "com.dradalia.treeagepro.ui.views.CloneProperties");
    lbClones = new Label(columns, SWT.NONE);
    
    createSeparator(columns);
    
    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_Variables);
    lkShowVariables = new Link(columns, SWT.NONE);
    // The value side is a link here: its text shows the current state, and a click toggles the
    // named preference.
    addSwitchPrefAction(lkShowVariables, "displayDefinitionsAtNodes");
    // underline
    createUnderline(columns);
    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_Notes);
    lkShowNotes = new Link(columns, SWT.NONE);
    addSwitchPrefAction(lkShowNotes, "hideAllNotes");
    // underline
    createUnderline(columns);
    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_MarkovDESInfo);
    lkShowMarkovInfo = new Link(columns, SWT.NONE);
    addSwitchPrefAction(lkShowMarkovInfo, "showMarkovInformation");
    // underline
    createUnderline(columns);
    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_CloneCopies);
    lkShowClones = new Link(columns, SWT.NONE);
    addSwitchPrefAction(lkShowClones, "hideSuppressCloneCopies");

    // align columns
    alignColumns(columns);

    return columns;
  }

  /**
   * Model parameters
   */
  private Composite createInputsComposite(Composite parent) {
    // Inputs section: bold headers and counts of variables, distributions, tables and trackers.
    // Each count's caption link opens the related view.
    Composite columns = createColumnsComposite(parent);

    Label label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_Variables);
    // The bold variant is derived from this label's default font the first time and stored in the
    // registry, which owns it. Later builds reuse it, so no font is created or disposed per build.
    if (!JFaceResources.getFontRegistry().hasValueFor(BOLD_FONT_KEY)) {
      FontData fontData = label.getFont().getFontData()[0];
      fontData.setStyle(SWT.BOLD);
      JFaceResources.getFontRegistry().put(BOLD_FONT_KEY, new FontData[] { fontData });
    }
    Font boldFont = JFaceResources.getFontRegistry().get(BOLD_FONT_KEY);
    label.setFont(boldFont);
    // This empty label fills the right column of the header row and keeps the caption/value
    // pairing even.
    label = new Label(columns, SWT.NONE);

    createUnderline(columns);

    Link link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_Total);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.VariableProperties");
    lbTotalVariables = new Label(columns, SWT.NONE);
    
    createUnderline(columns);

    link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_DefinedAtRoot);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.VariableProperties");
    lbDefinedAtRoot = new Label(columns, SWT.NONE);

    createUnderline(columns);

    link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_DefsNotAtRoot);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.VariableDefinitions");
    lbNotAtRoot = new Label(columns, SWT.NONE);

    createSeparator(columns);

    link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_Distributions);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.DistributionProperties");
    link.setFont(boldFont);
    // Right-column placeholder for the Distributions header row.
    label = new Label(columns, SWT.NONE);

    createUnderline(columns);

    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_SampledByEV);
    lbDistrs1 = new Label(columns, SWT.NONE);
    
    createUnderline(columns);

    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_SampledByMarkovStage);
    lbDistrs2 = new Label(columns, SWT.NONE);

    createUnderline(columns);

    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_SampledByTrial);
    lbDistrs3 = new Label(columns, SWT.NONE);

    createSeparator(columns);

    link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_Tables);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.TableProperties");
    link.setFont(boldFont);
    lbTotalTables = new Label(columns, SWT.NONE);
    
    createSeparator(columns);
    
    label = new Label(columns, SWT.NONE);
    label.setText(Messages.DashboardPage_Trackers);
    label.setFont(boldFont);
    // Right-column placeholder for the Trackers header row.
    label = new Label(columns, SWT.NONE);

    createUnderline(columns);

    link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_Total);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.TrackerProperties");
    lbTotalTrackers = new Label(columns, SWT.NONE);
    
    createUnderline(columns);

    link = new Link(columns, SWT.NONE);
    link.setText(Messages.DashboardPage_TrackerModifications);
    addViewAction(link, "com.dradalia.treeagepro.ui.views.TrackerModifications");
    lbTrackerMods = new Label(columns, SWT.NONE);
    
    alignColumns(columns);

    return columns;
  }
  
  /**
   * Gives layout data to children that have none, alternating left-column data (fill and grab
   * width) and right-column data (centered). The counter advances only on such children, so rows
   * with preset data do not shift the pairing. This requires unassigned controls to come in
   * caption/value pairs.
   */
  private static void alignColumns(Composite parent) {
    int i = 0;
    for (Control control : parent.getChildren()) {
      if (control.getLayoutData() == null) {
        if (i % 2 == 0) {
          control.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        } else {
          control.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
        }
        i++;
      } 
    }  
  }

  /**
   * Fills every current label from the document's preferences and fresh statistics. It can run
   * from a delayed resource notification after disposal, hence the check.
   */
  private void updateContent() {
    if (control.isDisposed()) {
      return;
    }
    
    TreeDocument doc = EditorsUtil.getTreeDiagramDocument(editor);
    TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(doc);

    // all necessary info gets calculated inside getStatistic()
    treeInfo = TreeStatisticsHelper.getStatistic(doc);

    // update model properties
    String tmp = switch (prefs.getCalculationMethod()) {
      case ct_simple -> Messages.DashboardPage_Simple;
      case ct_costEff -> Messages.DashboardPage_CostEff;
      case ct_benCost -> Messages.DashboardPage_BenCost;
      case ct_multiAttr -> Messages.DashboardPage_MultiAttr;
    };
    lbCalcMethod.setText(tmp);
    tmp = switch (prefs.getCalculationMethod()) {
      // Simple mode shows one payoff index, e.g. active payoff 2 gives "#2". Cost-effectiveness
      // and benefit-cost put two payoff numbers into their message patterns; multi-attribute shows
      // "-".
      case ct_simple -> String.format("#%d", prefs.activePayoff());
      case ct_costEff -> MessageFormat.format(Messages.DashboardPage_CostEff_format,
          prefs.costPayoffCE(), prefs.effectivenessPayoffCE());
      case ct_benCost -> MessageFormat.format(Messages.DashboardPage_BenCost_format,
          prefs.benefitPayoffBenCost(), prefs.costPayoffBenCost());
      case ct_multiAttr -> "-";
    };
    lbActivePayoffs.setText(tmp);
    lbEnabledPayoffs.setText(String.valueOf(TreePreferencesUtils.
        getNumberOfEnabledPayoffs(prefs.getPrefsSet())));
    lbCustomNames.setText(prefs.getBoolean("useCustomPayoffNames") ? 
        Messages.DashboardPage_Enabled : 
          Messages.DashboardPage_Disabled);
    double wtp = TreePreferencesUtils.getWTP(doc.getActiveRootNode(), prefs.getPrefsCache());
    lbWTP.setText(prefs.getPrefsCache().formatRegional(wtp));
    lbDiscounting.setText(prefs.getBoolean("useGlobalDiscounting") ? 
        "On" :  //$NON-NLS-1$
          "Off"); //$NON-NLS-1$
    lbRollback.setText(editor.isRollback() ? 
        Messages.DashboardPage_On : 
          Messages.DashboardPage_Off);
    lbSeeding.setText(prefs.getBoolean("seedRandomNumberGenerator") ? 
        String.format(Messages.DashboardPage_On_format, prefs.getInt("generatorSeed")) : 
          Messages.DashboardPage_Off);
    // Yes when the sum of trackers, stage- and trial-sampled distributions and DES nodes is above
    // zero. For example, 0 trackers and 2 trial-sampled distributions give Yes; all zeros give No.
    lbRPLS.setText(treeInfo.totalTrackers + treeInfo.distrsByStage + 
        treeInfo.distrsByTrial + treeInfo.DESNodes > 0 ? Messages.DashboardPage_Yes : Messages.DashboardPage_No);

    String fullFileName = ResourcesManager.getInstance().getTreeFilePath(doc);
    // Only the file name is shown; the full path goes into the tooltip.
    lbModelFile.setText(new File(fullFileName).getName());
    lbModelFile.setToolTipText(fullFileName);
    
    DynamicLinkPrefs dlPrefs = new DynamicLinkPrefs(prefs.getPrefsSet());
    if (dlPrefs.getFile() != null) {
      // A stored workbook path may be relative, so it is resolved against the document before the
      // existence check.
      String absPath = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(dlPrefs.getFile(), 
          doc);
      File file = new File(absPath);
      
      lbWorkbook.setText(file.getName());
      String toolTip = file.getAbsolutePath();
      // The colour is reset to black first, because the same label may have been turned red by an
      // earlier update.
      lbWorkbook.setForeground(ColorConstants.black);
      if (!file.exists()) {
        lbWorkbook.setForeground(ColorConstants.red);
        // A missing workbook is shown in red, and the tooltip gets the not-exists message appended
        // to its path.
        toolTip += Messages.DashboardPage_NotExists;
      }
      lbWorkbook.setToolTipText(toolTip);
    } else {
      lbWorkbook.setText(""); //$NON-NLS-1$
      lbWorkbook.setForeground(ColorConstants.black);
      // With no workbook configured, the text, colour and tooltip are all cleared, so nothing
      // stale from an earlier update remains.
      lbWorkbook.setToolTipText(null);
    }

    lbDecisionNodes.setText(String.valueOf(treeInfo.decisionNodes));
    lbStrategiesNum.setText(String.valueOf(treeInfo.strategiesNum));
    lbMarkovNodes.setText(String.valueOf(treeInfo.markovNodes));
    lbDESNodes.setText(String.valueOf(treeInfo.DESNodes));
    lbPartSANodes.setText(String.valueOf(treeInfo.partSANodes));
    lbClones.setText(String.valueOf(treeInfo.clones));

    String tmpStr = prefs.get("displayDefinitionsAtNodes");
    lkShowVariables.setText(
        PrefConst.V_SHOW.equals(tmpStr) ? 
            Messages.DashboardPage_Displayed : 
              Messages.DashboardPage_Hidden);
    // This preference and the clone one below are "hide" flags, so false means Displayed.
    tmp = !prefs.getBoolean("hideAllNotes") ? Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden;
    lkShowNotes.setText(tmp);
    tmp = prefs.getBoolean("showMarkovInformation") ? Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden;
    lkShowMarkovInfo.setText(tmp);
    tmp = !prefs.getBoolean("hideSuppressCloneCopies") ? Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden;
    lkShowClones.setText(tmp);
    
    lbTotalVariables.setText(String.valueOf(treeInfo.totalVariables));
    lbDefinedAtRoot.setText(String.valueOf(treeInfo.varsDefinedAtRoot));
    lbNotAtRoot.setText(String.valueOf(treeInfo.varsDefinitionsNotAtRoot));
     
    lbDistrs1.setText(String.valueOf(treeInfo.distrsByEV));
    lbDistrs2.setText(String.valueOf(treeInfo.distrsByStage));
    lbDistrs3.setText(String.valueOf(treeInfo.distrsByTrial));
    
    lbTotalTables.setText(String.valueOf(treeInfo.totalTables));
    lbTotalTrackers.setText(String.valueOf(treeInfo.totalTrackers));
    lbTrackerMods.setText(String.valueOf(treeInfo.trackerModifications));
    
    // force resize
    control.layout(true, true);
  }
  
  /**
   * Opens the document's preferences dialog at the page whose id is given in node. A null node
   * adds no listener.
   */
  private void addPreferenceAction(Link link, TreeDocument doc, String node) {
    if (node != null) {
      link.addSelectionListener((SimpleSelectionListener) () -> {
        // Deferred with asyncExec so the modal dialog opens after the link's selection event has
        // been handled, not inside it.
        Display.getCurrent().asyncExec(() -> {
          TreePreferencesDialog dlg = new TreePreferencesDialog(
              PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), doc);
          // go directly to the right page
          dlg.setSelectedNode(node);
          dlg.create();
          // expand the preference tree
          dlg.getTreeViewer().expandToLevel(4);
          dlg.open();
        });
      });
    }
  }

  /**
   * Shows and activates the view with the given id. A null id adds no listener.
   */
  private void addViewAction(Link link, String view) {
    if (view != null) {
      link.addSelectionListener((SimpleSelectionListener) () -> {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IViewRegistry reg = workbench.getViewRegistry();
        IViewDescriptor desc = reg.find(view);
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        try {
          // For these two views, the first tracker or variable node found by the statistics is
          // selected in the diagram before the view is shown. If no such node exists, only the
          // view is shown.
          if (view.equals("com.dradalia.treeagepro.ui.views.TrackerModifications") &&
              treeInfo.firstTrackers != null) {
            DiagramUtil.selectTreeNodes(EditorsUtil.getTreeEditPart(editor), 
                new TreeNode[] { treeInfo.firstTrackers });          
          } else if (view.equals("com.dradalia.treeagepro.ui.views.VariableDefinitions") &&
              treeInfo.firstVariables != null) {
            DiagramUtil.selectTreeNodes(EditorsUtil.getTreeEditPart(editor), 
                new TreeNode[] { treeInfo.firstVariables });          
          }
          // VIEW_CREATE creates the view without bringing it forward, and page.activate then
          // brings it forward.
          page.activate(page.showView(desc.getId(), null, IWorkbenchPage.VIEW_CREATE));
        } catch (PartInitException e) {
          LoggingUtil.getLog().error("", e);
        }
      });
    }

  }

  /**
   * Toggles a display preference inside a transaction on the document and commits it. The link
   * text is not changed here; updateContent sets it from the stored preference.
   */
  private void addSwitchPrefAction(Link link, String pref) {
    if (pref != null) {
      link.addSelectionListener((SimpleSelectionListener) () -> {
        EMFUtil.doInTransaction(treeDocument, true, () -> {
          TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(editor);
          String str;
          if (pref.equals("displayDefinitionsAtNodes")) {
            // The display-definitions preference is a string. V_SHOW becomes V_HIDE, and any other
            // value becomes V_SHOW.
            str = prefs.get(pref).equals(PrefConst.V_SHOW) ? 
                    PrefConst.V_HIDE : 
                      PrefConst.V_SHOW;
          } else {
            // special case
            if (pref.equals("hideSuppressCloneCopies")) {
              // Hiding clone copies being true means the click would show them again, which first
              // needs the user's confirmation. Returning leaves the transaction without changing
              // or committing the preference.
              if (prefs.getBoolean(pref)) {
                if (!TreeEditingLayoutPage.confirmClonesEnabling(treeDocument, getControl().getShell())) {
                  return;
                }                
              }
            }
            // The other preferences are plain booleans and are simply inverted.
            str = Boolean.toString(!prefs.getBoolean(pref));
          }      
          // The new value is written into the preference set and only takes effect once commit()
          // runs.
          TreePreferencesUtils.setPref(prefs.getPrefsSet(), pref, str);

          prefs.commit();
        });
      });
    }
  }

  /**
   * Adds one blank row as a vertical gap. The labels have no layout data, so alignColumns pairs
   * them like any other row, keeping the left/right alternation intact.
   */
  static void createSeparator(Composite parent) {
    new Label(parent, SWT.NONE); // column value #1
    new Label(parent, SWT.NONE); // column value #2
  }
}
