/*
 * Shows a dashboard of one tree diagram editor's document: calculation settings, structure counts
 * and input counts. The widgets are laid out either as three tabs or as three side-by-side groups,
 * depending on the parent's width. createControl builds a root composite, and updateUI builds (or
 * rebuilds) the widgets for the current mode. updateContent then fills every value label from the
 * document's preferences and a fresh statistics snapshot. That refresh runs on each parent resize
 * and on each resource-set change in the editor's editing domain. Caption links open a preferences
 * page or a workbench view, or toggle a display preference through a transactional command; a
 * shared map keeps one handler per link.
 */
package com.dradalia.treeagepro.ui.views.dashboard;

import com.dradalia.model.tree.TreeDocument;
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

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.DemultiplexingListener;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

/**
 * Eclipse Page bound to one TreeDiagramEditor for its whole life. Each mode switch rebuilds every
 * section, and the create methods reassign the label and link fields, so those fields refer to the
 * widgets of the current mode.
 */
class DashboardPage extends Page {

	/**
	 * Font-registry key under which a bold copy of a label's font is stored on first use and
	 * reused by every later rebuild.
	 */
	private static final String BOLD_FONT_KEY = "Dashboard view bold"; //$NON-NLS-1$

	/**
	 * Only stores the editor; no widget exists until createControl runs.
	 */
	public DashboardPage(TreeDiagramEditor editor) {
		this.editor = editor;
	}

	/**
	 * Does nothing; no child widget is given focus.
	 */
	@Override
	public void setFocus() {
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public void createControl(Composite parent) {
		// Root container returned by getControl. FillLayout makes its one child, a tab folder or a
		// scrolled composite, fill it.
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new FillLayout());

		// Picks the initial mode from the parent's current width. unroll is still null here, so a
		// width below 700 builds the compact layout and a width above it builds the full layout.
		updateUI(parent);

		// Each resize of the parent re-checks the mode. The widgets are rebuilt only when the
		// width crosses the threshold; otherwise only the content is refreshed.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateUI((Control) e.getSource());
			}
		});

		// Any change committed to the editor's resource set refreshes the page, so the labels
		// follow edits made in the diagram.
		EditorsUtil.getTreeEditPart(editor).getEditingDomain().addResourceSetListener(new DemultiplexingListener() {

			@Override
			protected void handleNotification(TransactionalEditingDomain domain, Notification notification) {
				return;
			}

			@Override
			public void resourceSetChanged(ResourceSetChangeEvent event) {
				// Refreshes the whole page once per change event, whatever the event contains.
				updateContent();
			}
		});
	}

	private void updateUI(Control parent) {
		// Resize events can still arrive after the page's control is disposed; nothing is touched
		// then.
		if (control.isDisposed())
			return;
		// Width in pixels of the parent that separates the compact tabbed layout from the full
		// three-column layout.
		final int compactModeThreshold = 700;
		// unroll is tri-state: null means nothing is built yet, false means compact, true means
		// full. For example, width 600 while already compact skips the rebuild; width 900 while
		// compact disposes the tab folder and builds the full layout.
		if (parent.getSize().x < compactModeThreshold && !Boolean.FALSE.equals(unroll)) {
			if (control.getChildren().length > 0) {
				// The root holds a single child, the previous tab folder or scrolled composite.
				// Disposing it disposes all old labels and links before the create methods assign
				// new ones.
				control.getChildren()[0].dispose();
			}
			createCompactControl();
			unroll = false;
		} else if (parent.getSize().x > compactModeThreshold && !Boolean.TRUE.equals(unroll)) {
			if (control.getChildren().length > 0) {
				control.getChildren()[0].dispose();
			}
			createFullControl();
			unroll = true;
		}
		// Labels are refilled after every call, including when no rebuild happened.
		updateContent();
	}

	/**
	 * Creates a control in compact mode when the window has dimensions smaller than
	 * the compact mode threshold
	 */
	private void createCompactControl() {
		// Each section gets its own tab, so only one of the three is visible at a time in narrow
		// windows.
		TabFolder tabFolder = new TabFolder(control, SWT.NONE);
		{ // properties
			// Every tab has its own scrolled composite that scrolls both ways, because a section
			// can be wider than a narrow window.
			ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
			Composite dashboardPropertiesComposite = createPropertiesComposite(scrolledComposite);
			setupScrolledTab(Messages.DashboardPage_ModelProperties, tabFolder, dashboardPropertiesComposite,
					scrolledComposite);
		}
		{ // structure
			ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
			Composite dashboardPropertiesComposite = createStructureComposite(scrolledComposite);
			setupScrolledTab(Messages.DashboardPage_ModelStructure_Display, tabFolder, dashboardPropertiesComposite,
					scrolledComposite);
		}
		{ // inputs
			ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
			Composite dashboardPropertiesComposite = createInputsComposite(scrolledComposite);
			setupScrolledTab(Messages.DashboardPage_ModelInputs, tabFolder, dashboardPropertiesComposite,
					scrolledComposite);
		}
	}

	/**
	 * Creates a control in full mode when the window has dimensions bigger than
	 * the compact mode threshold
	 */
	private void createFullControl() {
		// The full layout scrolls only vertically; the three groups share the width through a
		// three-column grid.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(control, SWT.V_SCROLL);
		final Composite othersComposite = new Composite(scrolledComposite, SWT.NONE);
		// Three columns put the properties, structure and inputs groups side by side, in creation
		// order.
		final GridLayout gl = new GridLayout(3, false);
		othersComposite.setLayout(gl);
		// properties
		Group dashboardPropertiesGroup = new Group(othersComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		dashboardPropertiesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		dashboardPropertiesGroup.setLayout(new GridLayout());
		dashboardPropertiesGroup.setText(Messages.DashboardPage_ModelProperties);
		createPropertiesComposite(dashboardPropertiesGroup);
		// structure
		Group structureGroup = new Group(othersComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		structureGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		structureGroup.setLayout(new GridLayout());
		structureGroup.setText(Messages.DashboardPage_ModelStructure_Display);
		createStructureComposite(structureGroup);
		// Inputs
		Group inputsGroup = new Group(othersComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		inputsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		inputsGroup.setLayout(new GridLayout());
		inputsGroup.setText(Messages.DashboardPage_ModelInputs);
		createInputsComposite(inputsGroup);
		// config
		scrolledComposite.setContent(othersComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// With expand enabled, the content stretches to the viewport. Resetting the minimum size
		// to the content's preferred size on each resize makes a scrollbar appear once the
		// viewport is smaller than that size.
		scrolledComposite.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				Point size = othersComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolledComposite.setMinSize(size);
			}
		});
	}

	/**
	 * Places one section in a new tab through its scrolled composite and applies the same
	 * minimum-size rule as the full layout.
	 */
	private void setupScrolledTab(String text, TabFolder tabFolder, final Composite content,
			final ScrolledComposite scrolledComposite) {
		TabItem structureTab = new TabItem(tabFolder, SWT.NONE);
		structureTab.setText(text);
		scrolledComposite.setContent(content);
		structureTab.setControl(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolledComposite.setMinSize(size);
			}
		});
	}

	/**
	 * Two-column grid used by every section: captions on the left, values on the right.
	 */
	private Composite createColumnsComposite(Composite parent) {
		Composite columns = new Composite(parent, SWT.NONE);
		columns.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 10;
		columns.setLayout(gl);
		// Add dummy elements in order to set minimum widths for columns
		{
			final Label label = new Label(columns, SWT.NONE);
			GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
			gd.heightHint = 10;
			label.setLayoutData(gd);
		}{
			final Label label = new Label(columns, SWT.NONE);
			GridData gd = new GridData(GridData.CENTER, GridData.CENTER, false, false);
			gd.widthHint = 50;
			gd.heightHint = 0;
			label.setLayoutData(gd);
		}

		return columns;
	}

	/**
	 * Horizontal separator spanning both columns. It fills a whole grid row, so the next caption
	 * starts in the left column again.
	 */
	private static void createUnderline(Composite parent) {
		Label ul = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.horizontalSpan = 2;
		ul.setLayoutData(gd);
	}

	/**
	 * Properties section. Each block adds a caption, which is a Link when clickable, and an empty
	 * value label that updateContent fills. It then closes the row group with an underline or a
	 * blank spacer row.
	 */
	private Composite createPropertiesComposite(Composite parent) {

		Composite propertiesColumnsComposite = createColumnsComposite(parent);
		final TreeDocument doc = EditorsUtil.getTreeDiagramDocument(editor);

		{
			final Link lk = new Link(propertiesColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_CalculationMethod);
			// The id names the node the preferences dialog selects when it opens.
			addPreferenceAction(lk, doc, "TreePreferences_CalcMethod"); //$NON-NLS-1$

			lbCalcMethod = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// Active Payoffs
		{
			// No action is attached here because the target preferences page depends on the
			// calculation method. updateContent binds it on every refresh.
			lkActivePayoffs = new Link(propertiesColumnsComposite, SWT.NONE);
			lkActivePayoffs.setText(Messages.DashboardPage_ActivePayoffs);

			lbActivePayoffs = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// Enabled Payoffs
		{
			final Link lk = new Link(propertiesColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_EnabledPayoffs);
			addPreferenceAction(lk, doc, "TreePreferences_Payoffs"); //$NON-NLS-1$

			lbEnabledPayoffs = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// Custom Payoff Names
		{
			final Link lk = new Link(propertiesColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_CustomPayoffNames);
			addPreferenceAction(lk, doc, "TreePreferences_Calc_PayoffNames"); //$NON-NLS-1$

			lbCustomNames = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// WTP [$R]
		{
			final Link lk = new Link(propertiesColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_WTP);
			addPreferenceAction(lk, doc, "TreePreferences_CalcMethod_CEParams"); //$NON-NLS-1$

			lbWTP = new Label(propertiesColumnsComposite, SWT.NONE);

			// A blank two-cell row instead of a line, which visually separates groups of rows.
			createSeparator(propertiesColumnsComposite);
		}
		// Rollback
		{
			new Label(propertiesColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_Rollback);

			lbRollback = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// Run Probabilistic Local Sensitivity
		{
			Label lblRPLS = new Label(propertiesColumnsComposite, SWT.WRAP);
			lblRPLS.setText(Messages.DashboardPage_RPLS);

			lbRPLS = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// Seeding
		{
			final Link lk = new Link(propertiesColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_Seeding);
			addPreferenceAction(lk, doc, "TreePreferences_AdvancedMonteCarloOptionsSeed"); //$NON-NLS-1$

			lbSeeding = new Label(propertiesColumnsComposite, SWT.NONE);

			createSeparator(propertiesColumnsComposite);
		}
		// Model File
		{
			new Label(propertiesColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_ModelFile);

			lbModelFile = new Label(propertiesColumnsComposite, SWT.NONE);

			createUnderline(propertiesColumnsComposite);
		}
		// Linked Workbook
		{
			final Link lk = new Link(propertiesColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_LinkedWorkbook);
			addPreferenceAction(lk, doc, "TreePreferences_DynamicSpreadsheetLinks");

			// The last row of the section has no underline after it.
			lbWorkbook = new Label(propertiesColumnsComposite, SWT.NONE);
		}
		// Must run after all rows exist, since alignColumns only visits children present at that
		// moment.
		alignColumns(propertiesColumnsComposite);
		return propertiesColumnsComposite;
	}

	/**
	 * Structure section: node counts, plus rows whose value is itself a link that toggles a
	 * display preference.
	 */
	private Composite createStructureComposite(Composite parent) {

		Composite structureColumnsComposite = createColumnsComposite(parent);

		// Decision Nodes
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_DecisionNodes);

			lbDecisionNodes = new Label(structureColumnsComposite, SWT.NONE);

			createUnderline(structureColumnsComposite);
		}
		// Strategies
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_NumOfStrategies);

			lbStrategiesNum = new Label(structureColumnsComposite, SWT.NONE);

			createUnderline(structureColumnsComposite);
		}
		// Markov Nodes
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_MarkovNodes);

			lbMarkovNodes = new Label(structureColumnsComposite, SWT.NONE);

			createUnderline(structureColumnsComposite);
		}
		// DES Nodes
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_DESNodes);

			lbDESNodes = new Label(structureColumnsComposite, SWT.NONE);

			createUnderline(structureColumnsComposite);
		}
		// Clone Nodes
		{
			final Link lk = new Link(structureColumnsComposite, SWT.NONE);
			lk.setText(Messages.DashboardPage_Clones);
			// The view id that the link shows when clicked.
			addViewAction(lk, "com.dradalia.treeagepro.ui.views.CloneProperties"); //$NON-NLS-1$

			lbClones = new Label(structureColumnsComposite, SWT.NONE);

			createSeparator(structureColumnsComposite);
		}
		// Include Variables
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_Variables);

			// For toggle rows the value cell is the link. updateContent sets its text to Displayed
			// or Hidden, and a click flips the named preference.
			lkShowVariables = new Link(structureColumnsComposite, SWT.NONE);
			addSwitchPrefAction(lkShowVariables, "displayDefinitionsAtNodes"); //$NON-NLS-1$

			createUnderline(structureColumnsComposite);
		}
		// Include Notes
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_Notes);

			lkShowNotes = new Link(structureColumnsComposite, SWT.NONE);
			// This key is inverted: the row reads Displayed when hideAllNotes is false.
			addSwitchPrefAction(lkShowNotes, "hideAllNotes"); //$NON-NLS-1$

			createUnderline(structureColumnsComposite);
		}
		// Markov/DES Info
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_MarkovDESInfo);

			lkShowMarkovInfo = new Link(structureColumnsComposite, SWT.NONE);
			addSwitchPrefAction(lkShowMarkovInfo, "showMarkovInformation"); //$NON-NLS-1$

			createUnderline(structureColumnsComposite);
		}
		// Clone Copies
		{
			new Label(structureColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_CloneCopies);

			lkShowClones = new Link(structureColumnsComposite, SWT.NONE);
			addSwitchPrefAction(lkShowClones, "hideSuppressCloneCopies"); //$NON-NLS-1$
		}
		alignColumns(structureColumnsComposite);
		return structureColumnsComposite;
	}

	/**
	 * Inputs section: variable, distribution, table and tracker counts under bold headings.
	 */
	private Composite createInputsComposite(Composite parent) {

		Composite inputsColumnsComposite = createColumnsComposite(parent);

		Font boldFont;
		// Variables
		{
			Label lkTotalVariables = new Label(inputsColumnsComposite, SWT.NONE);
			lkTotalVariables.setText(Messages.DashboardPage_Variables);
			// The bold font is created once and registered under BOLD_FONT_KEY. Later rebuilds
			// reuse it, and the JFace font registry owns it, so the page does not dispose it.
			if (!JFaceResources.getFontRegistry().hasValueFor(BOLD_FONT_KEY)) {
				// Only the first FontData of the label's font is copied and made bold.
				FontData fontData = lkTotalVariables.getFont().getFontData()[0];
				fontData.setStyle(SWT.BOLD);
				JFaceResources.getFontRegistry().put(BOLD_FONT_KEY, new FontData[] { fontData });
			}
			boldFont = JFaceResources.getFontRegistry().get(BOLD_FONT_KEY);
			lkTotalVariables.setFont(boldFont);

			// Empty value cell, so the heading occupies the left column and the row keeps two
			// cells.
			new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}
		{ // total
			Link lkTotal = new Link(inputsColumnsComposite, SWT.NONE);
			lkTotal.setText(Messages.DashboardPage_Total);
			addViewAction(lkTotal, "com.dradalia.treeagepro.ui.views.VariableProperties"); //$NON-NLS-1$

			lbTotalVariables = new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}{ // Defined at root
			Link lkRoot = new Link(inputsColumnsComposite, SWT.NONE);
			lkRoot.setText(Messages.DashboardPage_DefinedAtRoot);
			addViewAction(lkRoot, "com.dradalia.treeagepro.ui.views.VariableProperties"); //$NON-NLS-1$

			lbDefinedAtRoot = new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}{ // not at root
			Link lkNot = new Link(inputsColumnsComposite, SWT.NONE);
			lkNot.setText(Messages.DashboardPage_DefsNotAtRoot);
			addViewAction(lkNot, "com.dradalia.treeagepro.ui.views.VariableDefinitions"); //$NON-NLS-1$

			lbNotAtRoot = new Label(inputsColumnsComposite, SWT.NONE);

			createSeparator(inputsColumnsComposite);
		}
		// Distributions
		Link lkTitle2 = new Link(inputsColumnsComposite, SWT.NONE);
		lkTitle2.setText(Messages.DashboardPage_Distributions);
		addViewAction(lkTitle2, "com.dradalia.treeagepro.ui.views.DistributionProperties"); //$NON-NLS-1$
		// The Distributions heading is a clickable link, but it gets the same bold font as the
		// other headings.
		lkTitle2.setFont(boldFont);
		{
			new Label(inputsColumnsComposite, SWT.NONE);
			createUnderline(inputsColumnsComposite);
		}
		{
			new Label(inputsColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_SampledByEV);

			lbDistrs1 = new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}
		{
			new Label(inputsColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_SampledByMarkovStage);

			lbDistrs2 = new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}
		{
			new Label(inputsColumnsComposite, SWT.NONE).setText(Messages.DashboardPage_SampledByTrial);

			lbDistrs3 = new Label(inputsColumnsComposite, SWT.NONE);

			createSeparator(inputsColumnsComposite);
		}

		{ // Tables
			Link lkTables = new Link(inputsColumnsComposite, SWT.NONE);
			lkTables.setText(Messages.DashboardPage_Tables);
			addViewAction(lkTables, "com.dradalia.treeagepro.ui.views.TableProperties"); //$NON-NLS-1$
			lkTables.setFont(boldFont);

			lbTotalTables = new Label(inputsColumnsComposite, SWT.NONE);

			createSeparator(inputsColumnsComposite);
		}{ // Trackers
			// Trackers heading is a plain label; only the rows below it are links.
			Label lkTrackers = new Label(inputsColumnsComposite, SWT.NONE);
			lkTrackers.setText(Messages.DashboardPage_Trackers);
			lkTrackers.setFont(boldFont);

			new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}{ // Total
			Link lkTotal = new Link(inputsColumnsComposite, SWT.NONE);
			lkTotal.setText(Messages.DashboardPage_Total);
			addViewAction(lkTotal, "com.dradalia.treeagepro.ui.views.TrackerProperties"); //$NON-NLS-1$

			lbTotalTrackers = new Label(inputsColumnsComposite, SWT.NONE);

			createUnderline(inputsColumnsComposite);
		}
		{ // tracker modifications
			Link lkTrackerModifications = new Link(inputsColumnsComposite, SWT.NONE);
			lkTrackerModifications.setText(Messages.DashboardPage_TrackerModifications);
			addViewAction(lkTrackerModifications, "com.dradalia.treeagepro.ui.views.TrackerModifications"); //$NON-NLS-1$

			lbTrackerMods = new Label(inputsColumnsComposite, SWT.NONE);
		}
		alignColumns(inputsColumnsComposite);
		return inputsColumnsComposite;
	}

	/**
	 * Sets {@link GridData} for unset children of Composite column composite.
	 * 
	 * @param composite the two-column composite whose children are aligned
	 */
	private static void alignColumns(Composite composite) {
		int i = 0;
		for(Control c : composite.getChildren()) {
			if(c.getLayoutData() == null) {
				if(i % 2 == 0) {
					c.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
				} else {
					c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
				}
				i++;
			}
		}
	}

	/**
	 * Root composite of the page; its single child is replaced when the mode switches.
	 */
	private Composite control;
	private Label lbCalcMethod;
	private Label lbActivePayoffs;
	private Label lbEnabledPayoffs;
	private Label lbCustomNames;
	private Label lbWTP;
	private Label lbRollback;
	private Label lbRPLS;
	private Label lbSeeding;
	private Label lbDocumentation;
	private Label lbModelFile;
	private Label lbWorkbook;
	private Label lbDecisionNodes;
	private Label lbStrategiesNum;
	private Label lbMarkovNodes;
	private Label lbDESNodes;
	private Label lbClones;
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
	 * Links whose text or action is set in updateContent rather than at creation.
	 */
	private Link lkActivePayoffs;
	private Link lkShowVariables;
	private Link lkShowNotes;
	private Link lkShowMarkovInfo;
	private Link lkShowClones;

	private final TreeDiagramEditor editor;
	/**
	 * Link to the selection listener currently installed by one of the add*Action methods. A later
	 * call for the same link removes the old listener before adding the new one, so clicks never
	 * fire twice.
	 */
	private final Map<Link, SelectionListener> listeners = new HashMap<>();
	/**
	 * Latest statistics snapshot, replaced by each updateContent. View-action listeners read it
	 * when clicked, so they use the most recent snapshot.
	 */
	private TreeStatisticsHelper.TreeStatisticInfo treeInfo;
	/**
	 * Determines whether the window has horizontal space which is bigger (<code>true</code>) or smaller (<code>false</code>) than the threshold
	 */
	private Boolean unroll = null;

	/**
	 * Reads the document's preferences and fresh statistics, then writes every value label and
	 * rebinds the Active Payoffs link.
	 */
	private void updateContent() {

		// Also reached from the resource-set listener, which can fire after the page is disposed.
		if (control.isDisposed())
			return;

		final TreeDocument document = EditorsUtil.getTreeDiagramDocument(editor);
		TreePreferences prefs = TreePreferencesRegistry.getTreePreferences(document);

		// Recomputed on every call, which includes each resize of the parent.
		treeInfo = TreeStatisticsHelper.getStatistic(document);

		String method;
		// Maps the calculation method to its display name; any other value shows the unknown text.
		switch (prefs.getCalculationMethod()) {
		case ct_simple:
			method = Messages.DashboardPage_Simple;
			break;
		case ct_costEff:
			method = Messages.DashboardPage_CostEff;
			break;
		case ct_benCost:
			method = Messages.DashboardPage_BenCost;
			break;
		case ct_multiAttr:
			method = Messages.DashboardPage_MultiAttr;
			break;
		default:
			method = Messages.DashboardPage_Unknows;
			break;
		}

		lbCalcMethod.setText(method);

		String activePayoffs;
		String preferencePageNamePayoff = null;
		// Chooses both the preferences page for the Active Payoffs link and the text describing
		// the active payoffs. In the default case the page name stays null.
		switch (prefs.getCalculationMethod()) {
		case ct_simple:
			preferencePageNamePayoff = "TreePreferences_CalcMethod_Simple"; //$NON-NLS-1$
			// For example, active payoff 3 is shown as "#3".
			activePayoffs = String.format("#%d", prefs.activePayoff()); //$NON-NLS-1$
			break;
		case ct_costEff:
			preferencePageNamePayoff = "TreePreferences_CalcMethod_CE"; //$NON-NLS-1$
			// The cost and effectiveness payoff numbers are inserted into a localized pattern, in
			// that order.
			activePayoffs = MessageFormat.format(Messages.DashboardPage_CostEff_format, prefs.costPayoffCE(), //
					prefs.effectivenessPayoffCE());
			break;
		case ct_benCost:
			preferencePageNamePayoff = "TreePreferences_CalcMethod_BenefitCost"; //$NON-NLS-1$
			activePayoffs = MessageFormat.format(Messages.DashboardPage_BenCost_format, //
					prefs.benefitPayoffBenCost(), prefs.costPayoffBenCost());
			break;
		case ct_multiAttr:
			preferencePageNamePayoff = "TreePreferences_CalcMethod_MultiAttr"; //$NON-NLS-1$
			activePayoffs = "-"; //$NON-NLS-1$
			break;
		default:
			activePayoffs = Messages.DashboardPage_Unknown;
			break;
		}
		// With a null page name this call does nothing, so any listener bound on an earlier
		// refresh stays in place.
		addPreferenceAction(lkActivePayoffs, document, preferencePageNamePayoff);

		lbActivePayoffs.setText(activePayoffs);

		// Counts the enabled payoffs in the preference set that the preferences object returns.
		int enabledPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs.getPrefsSet(), null);
		lbEnabledPayoffs.setText(String.valueOf(enabledPayoffs));

		lbCustomNames.setText(prefs.getBoolean("useCustomPayoffNames") ? //$NON-NLS-1$
				Messages.DashboardPage_Enabled : Messages.DashboardPage_Disabled);

		String wtp = TreePreferencesUtils.parseWillingnessToPay(document, prefs.getPrefsCache());
		lbWTP.setText(wtp);

		lbRollback.setText(editor.isRollback() ? Messages.DashboardPage_On : Messages.DashboardPage_Off);

		// When seeding is on, the configured seed is inserted into the On pattern; otherwise the
		// row shows Off.
		lbSeeding.setText(prefs.getBoolean("seedRandomNumberGenerator") ? //$NON-NLS-1$
				String.format(Messages.DashboardPage_On_format, prefs.getInt("generatorSeed")) : Messages.DashboardPage_Off); //$NON-NLS-1$

		// Shows Yes when trackers, stage-sampled distributions, trial-sampled distributions or DES
		// nodes exist. For example, 0 + 0 + 2 + 0 = 2 gives Yes, and all zero gives No; EV-sampled
		// distributions are not counted.
		lbRPLS.setText((treeInfo.totalTrackers + treeInfo.distrsByStage + treeInfo.distrsByTrial + treeInfo.DESNodes > 0) ? Messages.DashboardPage_Yes : Messages.DashboardPage_No);

		String fileName = ResourcesManager.getInstance().getTreeFilePath(document);

		// Shows only the file name and puts the full path in the tooltip.
		lbModelFile.setText(new File(fileName).getName());
		lbModelFile.setToolTipText(fileName);

		DynamicLinkPrefs df = new DynamicLinkPrefs(prefs.getPrefsSet());
		// When no workbook file is set, the label keeps whatever text it already has, which is
		// empty after a rebuild.
		if (df.getFile() != null) {
			// Warn if the file doesn't exist
			String path = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(df.getFile(), document);
			// The stored file reference is converted to an absolute path relative to the document
			// before the existence check.
			File f = new File(path);
			lbWorkbook.setText(f.getName());
			String toolTip = f.getAbsolutePath();
			// A missing workbook is shown in red, and a not-exists note is appended to its tooltip
			// path.
			if (!f.exists()) {
				final Display disp = control.getDisplay();
				lbWorkbook.setForeground(disp.getSystemColor(SWT.COLOR_RED));
				toolTip += Messages.DashboardPage_NotExists;
			}
			lbWorkbook.setToolTipText(toolTip);
		}
		// Structure
		lbDecisionNodes.setText(String.valueOf(treeInfo.decisionNodes));
		lbStrategiesNum.setText(String.valueOf(treeInfo.strategiesNum));
		lbMarkovNodes.setText(String.valueOf(treeInfo.markovNodes));
		lbDESNodes.setText(String.valueOf(treeInfo.DESNodes));
		lbClones.setText(String.valueOf(treeInfo.clones));

		// Only the exact V_SHOW value reads as Displayed; any other stored value reads as Hidden.
		lkShowVariables.setText(PrefConst.V_SHOW.equals(prefs.get("displayDefinitionsAtNodes")) ? //$NON-NLS-1$
				Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden);

		// hideAllNotes and hideSuppressCloneCopies are inverted: false means the item is
		// displayed.
		lkShowNotes.setText(!prefs.getBoolean("hideAllNotes") ? //$NON-NLS-1$
				Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden);

		lkShowMarkovInfo.setText(prefs.getBoolean("showMarkovInformation") ? //$NON-NLS-1$
				Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden);

		lkShowClones.setText(!prefs.getBoolean("hideSuppressCloneCopies") ? //$NON-NLS-1$
				Messages.DashboardPage_Displayed : Messages.DashboardPage_Hidden);

		// Inputs
		lbTotalVariables.setText(String.valueOf(treeInfo.totalVariables));
		lbDefinedAtRoot.setText(String.valueOf(treeInfo.varsDefinedAtRoot));
		lbNotAtRoot.setText(String.valueOf(treeInfo.varsDefinitionsNotAtRoot));
		lbDistrs1.setText(String.valueOf(treeInfo.distrsByEV));
		lbDistrs2.setText(String.valueOf(treeInfo.distrsByStage));
		lbDistrs3.setText(String.valueOf(treeInfo.distrsByTrial));
		lbTotalTables.setText(String.valueOf(treeInfo.totalTables));
		lbTotalTrackers.setText(String.valueOf(treeInfo.totalTrackers));
		lbTrackerMods.setText(String.valueOf(treeInfo.trackerModifications));

		// Text widths have changed, so the whole widget tree is laid out again to resize the
		// cells.
		control.layout(true, true);
	}

	/**
	 * Makes a link open the tree preferences dialog with the node id preselected. A null id is
	 * ignored and leaves any existing listener in place.
	 */
	private void addPreferenceAction(Link label, final TreeDocument doc, final String id) {

		if (id != null) {
			SelectionAdapter listener = new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Opening the dialog is deferred until the selection event has finished being
					// handled on the UI thread.
					Display.getCurrent().asyncExec(new Runnable() {

						public void run() {

							TreePreferencesDialog dialog = new TreePreferencesDialog(PlatformUI
									.getWorkbench().getActiveWorkbenchWindow().getShell(), doc);
							// The node is chosen before create() and expanded after it, once the
							// dialog's widgets exist; expanding four levels reveals nested pages.
							dialog.setSelectedNode(id);
							dialog.create();
							dialog.getTreeViewer().expandToLevel(4);
							dialog.open();
						}
					});
				}
			};
			// Replaces the listener from an earlier call for this link instead of stacking a
			// second one.
			if (listeners.containsKey(label)) {
				label.removeSelectionListener(listeners.get(label));
			}
			label.addSelectionListener(listener);
			listeners.put(label, listener);
		}
	}

	/**
	 * Makes a link show and activate the workbench view with the given id, creating it if needed.
	 */
	private void addViewAction(Link label, final String id) {

		if (id != null) {
			SelectionAdapter listener = new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					IWorkbench workbench = PlatformUI.getWorkbench();
					IViewRegistry vr = workbench.getViewRegistry();
					IViewDescriptor vd = vr.find(id);
					IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();

					try {
						// Comparing with == works here because the ids are string literals of this
						// class, which Java interns into the same instances. For the two views
						// handled here, the matching tree nodes are selected in the diagram before
						// the view is shown.
						if (id == "com.dradalia.treeagepro.ui.views.TrackerModifications" && treeInfo.firstTrackers != null) { //$NON-NLS-1$
							// select trackers in the model
							DiagramUtil.selectTreeNodes(EditorsUtil.getTreeEditPart(editor), treeInfo.firstTrackers);
						} else if (id == "com.dradalia.treeagepro.ui.views.VariableDefinitions" && treeInfo.firstVariables != null) { //$NON-NLS-1$
							// jump to VariableDefinition
							DiagramUtil.selectTreeNodes(EditorsUtil.getTreeEditPart(editor), treeInfo.firstVariables);
						}
						// VIEW_CREATE creates the view without activating it, so activate brings
						// it to the front.
						page.activate(page.showView(vd.getId(), null,
								IWorkbenchPage.VIEW_CREATE));
					} catch (PartInitException e1) {
						// A view that fails to initialise is only logged; the click has no further
						// effect.
						LoggingUtil.getLog().error("", e1); //$NON-NLS-1$
					}
				}
			};
			// Same replace-then-add rule as addPreferenceAction.
			if (listeners.containsKey(label)) {
				label.removeSelectionListener(listeners.get(label));
			}
			label.addSelectionListener(listener);
			listeners.put(label, listener);
		}
	}

	/**
	 * Makes a link toggle one tree preference. The command is built once per binding and reused on
	 * every click. It reads the current value when it executes, so each click flips whatever value
	 * is stored then.
	 */
	private void addSwitchPrefAction(Link label, final String key) {

		if (key != null) {
			final TransactionalEditingDomain domain = editor.getEditingDomain();
			final AbstractTransactionalCommand command = new AbstractTransactionalCommand(domain, "", Collections.EMPTY_LIST) { //$NON-NLS-1$

				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
						IAdaptable info) throws ExecutionException {
					TreePreferences prefs = TreePreferences.getTreePreferences(editor);
					String newValue;
					// This key holds a show/hide constant rather than a boolean, so it flips
					// between V_SHOW and V_HIDE.
					if(key.equals("displayDefinitionsAtNodes")){ //$NON-NLS-1$
						newValue =  prefs.get(key).equals(PrefConst.V_SHOW) ? PrefConst.V_HIDE : PrefConst.V_SHOW;
					} else if(key.equals("hideSuppressCloneCopies") && prefs.getBoolean(key)){ //$NON-NLS-1$
						TreeDocument td = EditorsUtil.getTreeDiagramDocument(editor);
						if (!TreeEditingLayoutPage.confirmClonesEnabling(td, getControl().getShell())) {
							return null;
						}
						newValue = Boolean.toString(  ! prefs.getBoolean(key));
					} else {
						newValue = Boolean.toString(  ! prefs.getBoolean(key));
					}
					// The new value is written into the active preference set of the active tree
					// document, and that set is then reassigned from the editor's preferences.
					TreePreferencesUtils.setPref(EditorsUtil.getActiveTreeDiagramDocument().getActivePreferencesSet(), key,
							newValue);
					EditorsUtil.getActiveTreeDiagramDocument().setActivePreferencesSet(prefs.getPrefsSet());
					return null;
				}

			};
			SelectionAdapter listener = new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// Runs the command through the workbench operation history and refreshes
						// the labels right away rather than waiting for the change listener.
						OperationHistoryFactory.getOperationHistory().execute(command, null, null);
						updateContent();
					} catch (ExecutionException e1) {
						// A failed command is only logged; the labels are not refreshed.
						LoggingUtil.getLog().error("", e1); //$NON-NLS-1$
					}
				}
			};
			if (listeners.containsKey(label)) {
				label.removeSelectionListener(listeners.get(label));
			}
			label.addSelectionListener(listener);
			listeners.put(label, listener);
		}
	}

	/**
	 * Adds two empty labels that take up one full grid row as blank space. They have no layout
	 * data, so alignColumns treats them as one left/right pair.
	 */
	static void createSeparator(Composite parent) {
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);
	}
}
