/*
 * Shows one report in an editor built from a workbench form. init accepts either a report-context
 * input or a workspace file input; a file input is wrapped into a packaged report input. init then
 * builds the shared ReportHelper and a viewer whose class comes from the helper's UI config.
 * createPartControl lays out a horizontal sash with the viewer's data area on the left and a
 * scrolling actions panel on the right; async viewers first fetch their data in a background job
 * and build both areas on the UI thread afterwards. The form toolbar is filled from fixed actions,
 * extension-point providers and the viewer itself. Saving always goes through doSaveAsInternal,
 * which either writes a report file through a joined job and reopens it in a new editor, or has a
 * chart viewer write an image.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.ReportFilterPrefs;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.PackagedReportDataParamsFilter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.util.ExportType;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.AutoSaveEditor;
import com.dradalia.treeagepro.ui.reports.impl.ActionsContributionManager;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.HyperlinkMenuHelper;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.BaseTextReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.IReportToolBarItemProvider;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.IOUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public final class ReportEditor extends EditorPart implements AutoSaveEditor {

	/**
	 * Returned as the id of the save action, so runToolbarActionItem can find that action by any
	 * substring of this id.
	 */
	public static final String SAVE_ACTION_ID = "com.dradalia.treeagepro.ui.reports.save";

	/**
	 * Key in the report design parameters whose text, if present, is the last message setSubtitle
	 * puts in the form header.
	 */
	private static final String SUBTITLE_PARAMETERS_KEY = "reportSubtitle";

	private FormToolkit formToolkit;
	private Form form;
	private Composite dataArea;
	private ScrolledComposite scrollArea;
	private IReportViewer reportViewer;
	private ReportHelper reportHelper;

	/**
	 * False only while doSaveAsInWorkspace runs; reported by isSaveAsAllowed.
	 */
	private boolean isSaveAsAllowed = true;
	/**
	 * Resolved in makeContributions and used as the starting location for the save and export
	 * dialogs; may stay null.
	 */
	private IFile originalFile;

	/**
	 * Absolute file system path of a file input, used as the tab tooltip; null for context inputs
	 * or files without a local location.
	 */
	private String toolTip;

	/**
	 * Sash weights of 70 for the data area and 30 for the actions column, applied when the sash
	 * has exactly two children.
	 */
	private static final int[] WEIGHTS2 = new int[] { 70, 30 };
	/**
	 * Created in createActionsArea; getPanel falls back to it for viewers that do not own their
	 * panel.
	 */
	private ActionsContributionManager contributionManager;

	/**
	 * Wires input, helper and viewer before any widget exists; form is still null here.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {

		// Only these two input kinds are accepted; anything else fails the assertion.
		Assert.isTrue(input instanceof IReportContextEditorInput || input instanceof IFileEditorInput, "Wrong editor input");

		setSite(site);
		setInput(input);

		String inputName = input.getName();
		if (input instanceof IFileEditorInput fii) {
			// The packaged input replaces the file input, and its name, not the file's, goes into
			// the part name.
			PackagedReportEditorInput pinp = new PackagedReportEditorInput(fii);
			setInput(pinp);
			inputName = pinp.getName();
			FileDialogs.setDocumentPath(fii.getFile(), pinp.getReportParameters());
			// A repeated init reuses the existing helper and only rebinds it to the new input.
			if (this.reportHelper != null) {
				this.reportHelper.setDataContextInput(pinp);
			} else {
				this.reportHelper = new ReportHelper(pinp);
			}

			IPath location = fii.getFile().getLocation();
			if (location != null) {
				toolTip = location.toFile().getAbsolutePath();
			}
		} else if (input instanceof IReportContextEditorInput ipi) {
			this.reportHelper = new ReportHelper(ipi);
		}

		try {
			// On first init the viewer is created through its no-argument constructor; later inits
			// make the existing viewer requery through the helper. Any failure is passed to
			// ErrorHandler.wrap.
			if (reportViewer == null) {
				reportViewer = this.reportHelper.getUIConfig().getViewer().getDeclaredConstructor().newInstance();
			} else {
				this.reportViewer.requery(this.reportHelper);
			}
		} catch (Exception e) {
			ErrorHandler.wrap(e);
		}
		// firePropertyChange is posted with asyncExec, so the dirty state is announced on the
		// display thread whichever thread raised the change.
		this.reportHelper.addPropertyChangeListener(Messages.ReportHelper_dirty, evt -> {
			getSite().getShell().getDisplay().asyncExec(() -> ReportEditor.this.firePropertyChange(IEditorPart.PROP_DIRTY));
		});

		// Set up name and subtitle
		setPartName(NLS.bind("{0} - {1}", this.reportViewer.getShortTitle(this.reportHelper), inputName));
		// With form still null every header update in setSubtitle is skipped; it runs again once
		// the data and actions areas exist.
		setSubtitle();
	}

	@Override
	public void dispose() {
		// The helper is disposed before the toolkit and before the superclass, which releases the
		// part itself.
		if (this.reportHelper != null) {
			this.reportHelper.dispose(true);
		}
		if (this.formToolkit != null) {
			this.formToolkit.dispose();
		}
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		// The toolkit is owned by this editor and disposed in dispose.
		this.formToolkit = new FormToolkit(parent.getDisplay());
		this.form = this.formToolkit.createForm(parent);
		this.formToolkit.decorateFormHeading(this.form);

		this.form.getBody().setLayout(DialogUtilities.createLayout(1));

		// The chart subtitle is shown at once, so it is visible while an async viewer is still
		// loading.
		String chartSubTitle = (String) reportHelper.getParameters().get("ChartSubTitle");
		if (chartSubTitle != null) {
			form.setMessage(chartSubTitle);
		}

		// async viewers load their data in a background job while the form shows a loading title
		if (reportViewer instanceof AsyncReportViewer) {
			AsyncReportViewer reportViewerAsync = (AsyncReportViewer) reportViewer;
			form.setText("Loading...");

			Display display = form.getDisplay();
			// requireNonNull matters because createDataAndActionAreas treats null as the
			// synchronous path; a null result throws inside the job and the areas are not built.
			Job.create("Opening Report", (ICoreRunnable) monitor -> {
				Object asyncData = Objects.requireNonNull(reportViewerAsync.getDataAsync(reportHelper));
				// Widget creation is posted back to the display thread, since SWT widgets may only
				// be touched there.
				display.asyncExec(() -> createDataAndActionAreas(asyncData));
			}).schedule();
		} else {
			createDataAndActionAreas(null);
		}
	}

	/**
	 * The data area is created before the actions area, so it becomes the first sash child, the
	 * one the weights arrays give 70 or 100.
	 */
	private void createDataAndActionAreas(Object asyncData) {
		this.form.setText(this.reportViewer.getTitle(this.reportHelper));

		SashForm sashForm = DialogUtilities.createSashForm(this.form.getBody(), SWT.HORIZONTAL);
		sashForm.setSashWidth(3);
		this.createDataArea(sashForm, asyncData);
		this.createActionsArea(sashForm);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(form, ViewsHelpContants.HELP_PREFIX + "ReportEditor");
		//set default expands here
		expandHyperlinkByReportId("montecarlo-time-globaltrackers", false);
		// Both expand calls do nothing when getPanel returns null.
		expandSection("PSA Outputs");
		// Runs the header update again now that form exists, so the filter and design subtitle can
		// replace the chart subtitle set earlier.
		setSubtitle();
		// Minimum content size is computed for a width of 180, so the actions column scrolls
		// instead of squeezing its content below that width.
		scrollArea.setMinSize(scrollArea.computeSize(180, SWT.DEFAULT));
	}

	/**
	 * Null clears the header message and the tooltip; otherwise it shows a "Filtered" message. The
	 * third child of the form head is treated as the message control.
	 */
	private void setFilterSubtitle(String filterName) {
		if (form != null) {

			if (filterName == null) {
				form.setMessage(null);
				if (form.getHead().getChildren().length > 2) {
					Control c = form.getHead().getChildren()[2];
					c.setToolTipText(null); // cleanup
				}
			} else {
				// Each & is doubled so SWT does not take it as a mnemonic, only text before the
				// first semicolon is kept, and whitespace runs become one space; "A & B;\n rest"
				// becomes "A && B".
				String firstLine = filterName.replace("&", "&&").split(";")[0];
				String title = firstLine.replaceAll("\\s+", " ");
				boolean truncated = false;
				// Only titles over 60 characters are cut: a 61-character title becomes its first
				// 50 characters plus " ...", 54 in all. The tooltip then keeps the untruncated
				// first line.
				if (title.length() > 60) {
					truncated = true;
					title = title.substring(0, 50) + " ...";
				}

				// Either count may be null, and then the count suffix is left out; with 12 of 100
				// the message reads "Filtered (Age > 40), 12 of 100".
				Integer totalNum = ReportFilterPrefs.getTotalNum(reportHelper.getTreePreferences()),
					filteredNum = ReportFilterPrefs.getFilteredNum(reportHelper.getTreePreferences());
				title = String.format("Filtered (%s)", title);
				if (totalNum != null && filteredNum != null) {
					title = String.format("%s, %d of %d", title, filteredNum, totalNum);
				}

				form.setMessage(title, IMessageProvider.NONE);
				form.setImage(Activator.getDefault().getImage("/icons/etool16/filter.png"));
				if (form.getHead().getChildren().length > 2) {
					Control c = form.getHead().getChildren()[2];
					// Dark yellow when at least one row passed the filter, red when the filtered
					// count is zero or unknown.
					c.setForeground(form.getDisplay().getSystemColor(filteredNum != null && filteredNum > 0 ? SWT.COLOR_DARK_YELLOW : SWT.COLOR_RED));
					if (truncated) {
						c.setToolTipText(firstLine);
					} else {
						c.setToolTipText(null);
					}
				}
			}
		}
	}

	/**
	 * Each later setMessage overwrites the earlier one: chart subtitle first, then the filter
	 * message, then the design subtitle, which wins when present.
	 */
	private void setSubtitle() {
		setFilterSubtitle(null);
		String chartSubTitle = (String) reportHelper.getParameters().get("ChartSubTitle");
		if (chartSubTitle != null && form != null) {
			form.setMessage(chartSubTitle);
		}
		Object filtered = reportHelper.getDataContextInput().getReportParameters().getReportDesignParameters().get("filtered");
		// The flag must be the string "true" in any letter case; the value is cast to String.
		if (filtered != null && ((String) filtered).equalsIgnoreCase("true")) {
			ReportFilterPrefs reportFilterPrefs = new ReportFilterPrefs();
			reportFilterPrefs.read(reportHelper.getTreePreferences());
			setFilterSubtitle(reportFilterPrefs.getActiveFilter());
		}

		String subtitle = (String) reportHelper.getDataContextInput().getReportParameters().getReportDesignParameters().get(SUBTITLE_PARAMETERS_KEY);
		if (subtitle != null && form != null) {
			// Same head child that setFilterSubtitle colours.
			int headIndex = 2;
			form.setMessage(subtitle, IMessageProvider.NONE);
			if (form.getHead().getChildren().length > headIndex) {
				Control c = form.getHead().getChildren()[headIndex];
				c.setForeground(form.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
			}
		}
	}

	/**
	 * Builds the collapsible right-hand column and returns the composite the viewer fills with its
	 * actions.
	 */
	private Composite createActionsArea(SashForm parent) {
		Composite actions = new Composite(parent, SWT.NONE);
		actions.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		actions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		actions.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		DialogUtilities.addCollapseButton(parent, actions);

		// Set up scrolled composite
		this.scrollArea = new ScrolledComposite(actions, SWT.H_SCROLL | SWT.V_SCROLL);
		scrollArea.setExpandHorizontal(true);
		scrollArea.setExpandVertical(true);
		scrollArea.setLayout(DialogUtilities.createLayout(1));
		scrollArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Adapting gives the scrolled composite the toolkit's form colours.
		this.formToolkit.adapt(scrollArea);

		// Set up actions composite
		Composite actionsComposite = formToolkit.createComposite(scrollArea);
		GridData actionsLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		actionsComposite.setLayout(DialogUtilities.createLayout(1));
		actionsComposite.setLayoutData(actionsLayoutData);

		scrollArea.setContent(actionsComposite);

		contributionManager = new ActionsContributionManager(actionsComposite);
		this.makeContributions(form.getToolBarManager(), contributionManager, actionsComposite);
		// With no contributed items and no widgets the actions column gets weight 0 and the data
		// area takes the full width.
		if (contributionManager.getItems().length == 0 && actionsComposite.getChildren().length == 0) {
			parent.setWeights(new int[] { 100, 0 });
		} else if (parent.getChildren().length == 2) {
			parent.setWeights(WEIGHTS2);
		}

		// Both managers are updated only after every contribution is added, so their widgets are
		// built once with the final item set.
		form.getToolBarManager().update(true);
		contributionManager.update(true);

		return actionsComposite;
	}

	/**
	 * Runs every toolbar action whose id contains the given text, so several matches all run;
	 * items without an id or that are not action items are skipped.
	 */
	public void runToolbarActionItem(String actionIdPart) {
		for (IContributionItem anItem : form.getToolBarManager().getItems()) {
			if (anItem instanceof ActionContributionItem) {
				ActionContributionItem actionContribution = (ActionContributionItem) anItem;
				if (actionContribution.getAction().getId() != null && actionContribution.getAction().getId().contains(actionIdPart)) {
					actionContribution.getAction().run();
				}
			}
		}
	}

	/**
	 * A null asyncData selects synchronous filling; a non-null value only arrives from the async
	 * job, so the cast holds on that path.
	 */
	private void createDataArea(Composite parent, Object asyncData) {
		this.dataArea = this.formToolkit.createComposite(parent);
		this.dataArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (asyncData == null) {
			this.reportViewer.fillDataArea(this.dataArea, this.reportHelper);
		} else {
			((AsyncReportViewer) this.reportViewer).fillDataAreaAsync(this.dataArea, this.reportHelper, asyncData);
		}
	}

	private void makeContributions(
		IToolBarManager toolbarManager,
		IContributionManager actionsManager,
		Composite actionsComposite) {

		IEditorInput editorInput = getEditorInput();
		// True for any input that is not a file input; for file inputs it may be set again from
		// the report parameters further down.
		boolean isCurrentOpenFile = !(editorInput instanceof IFileEditorInput);

		// The active tree diagram editor, if any, is a fallback source for originalFile.
		IWorkbenchPage wPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		TreeDiagramEditor editor = null;
		if (wPage != null) {
			IEditorPart iEditorPart = wPage.getActiveEditor();
			if (iEditorPart instanceof TreeDiagramEditor) {
				editor = (TreeDiagramEditor) iEditorPart;
			}
		}
		// originalFile is taken from the file input, else from the active diagram editor for
		// analysis inputs, else from the analysis input's report parameters. Any exception stops
		// the lookup with originalFile as resolved so far, possibly null.
		try {
			if (!isCurrentOpenFile) {
				originalFile = ((IFileEditorInput) editorInput).getFile();
			} else {
				if (editorInput instanceof AnalysisReportInput && editor != null) {
					originalFile = ((IFileEditorInput) editor.getEditorInput()).getFile();
				}
			}
			if (originalFile == null) {
				if (editorInput instanceof AnalysisReportInput) {
					ReportParameters reportParameters = ((AnalysisReportInput) editorInput).getReportParameters();
					this.originalFile = IOUtils.retrieveDocumentFile(reportParameters);
				}
			}
		} catch (Exception e) {
		}

		ReportParameters reportParameters = null;
		// For file inputs the flag becomes true when DATA_CONTEXT_INPUT is set or noDatabase is
		// not; the viewer receives it in makeContributions.
		if (!isCurrentOpenFile) {
			reportParameters = this.reportHelper.getDataContextInput().getReportParameters();
			if (reportParameters != null) {
				isCurrentOpenFile = reportParameters.getBooleanParam("DATA_CONTEXT_INPUT") || !reportParameters.getBooleanParam("noDatabase");
			}
		}

		// Toolbar order: raw table action and separator, save, optional copy, separator, optional
		// export, extension items, then the viewer's own items.
		this.addRawTableAction(toolbarManager);
		toolbarManager.add(this.createSaveAsAction());
		if (this.reportViewer.copyToClipboardSupported()) {
			toolbarManager.add(this.createCopyToClipboardAction());
		}
		toolbarManager.add(new Separator());

		if (this.reportViewer instanceof BaseTextReportViewer) {
			if (((BaseTextReportViewer) reportViewer).exportAsTabDelimitedSupported()) {
				toolbarManager.add(this.createExportReportAction(
					Messages.ReportEditor_exportXLS,
					"platform:/plugin/com.dradalia.treeagepro.ui.report/icons/etool16/export_excel.png",
					ExportType.TAB));
			}
		}
		addToolBarExtensions(toolbarManager);

		// A failure here is written to the report console and logged rather than thrown, so the
		// editor still opens with the base toolbar.
		try {
			this.reportViewer.makeContributions(
				toolbarManager,
				actionsManager,
				actionsComposite,
				this.reportHelper,
				isCurrentOpenFile);
		} catch (Exception e) {
			ConsoleManager.getInstance().getReportConsole().write(
				"Critical error when rendering report",
				true,
				new Object[0]);
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * Adds the raw table action only in development mode and only when the data provider
	 * parameters hold a databasePath.
	 */
	private void addRawTableAction(IToolBarManager toolbarManager) {
		if (!Platform.inDevelopmentMode()) {
			return;
		}
		Object databasePath = this.reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters().get("databasePath");
		if (databasePath != null) {
			RawJDBCTextReportAction rawTableAction = new RawJDBCTextReportAction(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				reportHelper);
			rawTableAction.setImageDescriptor(Activator.getImageDescriptor("platform:/plugin/com.dradalia.treeagepro.ui/icons/etool16/database.png"));
			toolbarManager.add(rawTableAction);
			toolbarManager.add(new Separator());
		}
	}

	private void addToolBarExtensions(IToolBarManager toolbarManager) {
		// Each element of this extension point has its "class" attribute instantiated as a
		// provider.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.ui.report.toolbar");
		for (IConfigurationElement element : elements) {
			try {
				IReportToolBarItemProvider provider = (IReportToolBarItemProvider) element.createExecutableExtension("class");
				IContributionItem contributionItem = provider.createToolItem(this.reportViewer, this.reportHelper);
				if (contributionItem != null) {
					toolbarManager.add(contributionItem);
				}
			} catch (Exception e) {
				ErrorHandler.wrap(e);
			}
		}
	}

	private IAction createCopyToClipboardAction() {
		return new Action(Messages.ReportView_copyToClipboard, Activator.getImageDescriptor("platform:/plugin/com.dradalia.treeagepro.ui/icons/etool16/copy.gif")) {
			@Override
			public void run() {
				// When printing is not allowed by the license mode, nothing is copied.
				if (!LicenseModeUtil.isPrintAllowed(true)) {
					return;
				}
				// The clipboard holds native resources, so it is disposed in finally even when the
				// viewer's copy throws.
				Clipboard clipboard = new Clipboard(ReportEditor.this.getSite().getShell().getDisplay());
				try {
					ReportEditor.this.reportViewer.copyToClipboard(clipboard, ReportEditor.this.reportHelper);
				} finally {
					clipboard.dispose();
				}
			}

			@Override
			public boolean isHandled() {
				Control c = Display.getCurrent().getFocusControl();
				if (c instanceof Text) {
					return ((Text) c).getSelectionText().isEmpty();
				}
				return true;
			}
		};
	}

	private IAction createSaveAsAction() {
		// Saving from the toolbar runs doSave, which always opens the Save As dialog.
		return new Action(Messages.ReportView_saveReportAs, Activator.getImageDescriptor("platform:/plugin/com.dradalia.treeagepro.ui/icons/etool16/save.png")) {
			@Override
			public void run() {
				doSave(new NullProgressMonitor());
			}

			@Override
			public String getId() {
				return SAVE_ACTION_ID;
			}
		};
	}

	private IAction createExportReportAction(String actionName, String iconPath, ExportType type) {
		return new Action(actionName, Activator.getImageDescriptor(iconPath)) {
			@Override
			public void run() {
				// The default file name comes from the short title and the starting folder from
				// originalFile; a null result means the dialog was cancelled.
				String fileName = getSafeFileName();
				String defaultFileName = FileDialogs.saveAs(actionName, type.getDescription(), fileName, FileDialogs.getFileLocation(originalFile), type.getFileExt(), true);
				if (defaultFileName != null) {
					ReportEditor.this.reportHelper.exportAs(defaultFileName, type);
				}
			}
		};
	}

	@Override
	public void setFocus() {
		form.forceFocus();
		// A new copy action is registered as the global COPY handler each time the editor takes
		// focus.
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), createCopyToClipboardAction());
	}

	@Override
	public boolean isDirty() {
		// Dirty only when the promptSaveAnalysisOutput preference is on and the helper is dirty;
		// with the preference off the editor never asks to save.
		if (PlatformUI.getPreferenceStore().getBoolean("promptSaveAnalysisOutput") && reportHelper.isDirty()) {
			return true;
		}
		return false;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Plain save has no fixed target; it opens the same dialog as Save As.
		doSaveAs();
	}

	@Override
	public void doAutoSave(IProgressMonitor monitor) {
		// Only file inputs are autosaved; a null file and autoSave true go through to the helper's
		// save.
		if (getEditorInput() instanceof IFileEditorInput) {
			save(null, true);
		}
	}

	@Override
	public boolean isSaveAsAllowed() {
		return this.isSaveAsAllowed;
	}

	/**
	 * isSaveAsAllowed reads false during the call, and the dialog is opened with its last flag
	 * false.
	 */
	public void doSaveAsInWorkspace() {
		isSaveAsAllowed = false;
		doSaveAsInternal(false, true);
		isSaveAsAllowed = true;
	}

	private void doSaveAsInternal(boolean isImage, boolean isWorkspace) {
		if (!(LicenseModeUtil.isSaveAllowed(true))) {
			return;
		}

		IPath defaultDocPath = FileDialogs.getSavePath(this.originalFile, true);
		// Chart viewers choose formats depending on whether an image is wanted; every other viewer
		// offers only RPTX.
		List<SaveFormat> availFormats = (this.reportViewer instanceof ChartReportViewer) ? ((ChartReportViewer) this.reportViewer).allowedSaveFormats(isImage) : List.of(SaveFormat.RPTX);

		String[] filterNames = SaveFormat.getFilterNames(availFormats);
		String[] filterExtensions = SaveFormat.getFileExtensions(availFormats);

		String fileName = getSafeFileName();
		Shell shell = getEditorSite().getShell();

		String title = switch (this.reportHelper.getConfig().getType()) {
			case TEXT:
				yield "Report";
			case CHART:
				yield "Chart";
		};
		// The last argument is true unless the save is a workspace save.
		String chosenFileOS = FileDialogs.saveAs("Save " + title + " As", filterNames, fileName, defaultDocPath.toOSString(), filterExtensions, !isWorkspace);
		if (chosenFileOS == null) {
			return;
		}

		IPath chosenFile = Path.fromOSString(chosenFileOS);

		// The format is chosen by the file extension; an extension outside the offered formats
		// shows an error and saves nothing.
		SaveFormat chosenFormat = SaveFormat.getFormatByExtension(availFormats, chosenFile.getFileExtension());
		if (chosenFormat == null) {
			MessageDialog.openError(shell, "Error", "Incorrect file format");
			return;
		}

		if (chosenFormat == SaveFormat.RPTX) {
			// A location outside the workspace has no IFile, so it is linked into the workspace
			// first; if linking fails the error is logged and nothing is saved.
			IFile saveFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(chosenFile);
			if (saveFile == null) {
				try {
					saveFile = ResourcesManager.getInstance().linkExternalFile(
							chosenFile,
							new NullProgressMonitor());
				} catch (CoreException ex) {
					LoggingUtil.getLog().error("", ex);
					return;
				}
			}
			// After a successful save the file opens in a report editor; when that part is not
			// this one, this editor is closed without saving, so the file-backed editor replaces
			// it.
			if (save(saveFile, false)) {
				IWorkbenchPage wPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editorPart = null;
				try {
					editorPart = wPage.openEditor(new FileEditorInput(saveFile), "com.dradalia.treeagepro.ui.report.editor");
				} catch (PartInitException e) {
					LoggingUtil.getLog().error("", e);
				}
				if (editorPart != this) {
					wPage.closeEditor(this, false);
				}
			}
		} else {
			((ChartReportViewer) this.reportViewer).saveImage(this.reportHelper, chosenFile, chosenFormat, this.dataArea.getBounds());
		}
	}

	/**
	 * Slashes become dashes so the title is not read as a folder path; "Cost/Effect" becomes
	 * "Cost-Effect".
	 */
	private String getSafeFileName() {
		return this.reportViewer.getShortTitle(this.reportHelper).replace('/', '-');
	}

	public void doSaveAs() {
		doSaveAsInternal(false, false);
	}

	public void doSaveAsImage() {
		doSaveAsInternal(true, false);
	}

	/**
	 * Returns whether the joined save job ended with an OK status; any exception, including an
	 * interrupted join, is wrapped and gives false.
	 */
	private boolean save(IFile file, boolean autoSave) {
		boolean result = false;
		try {
			// A JS chart viewer saves its own state into the helper before the helper writes the
			// file.
			if (reportViewer instanceof JSChartReportViewer) {
				((JSChartReportViewer) reportViewer).save(reportHelper);
			}
			PackagedReportDataParamsFilter filter = new PackagedReportDataParamsFilter();
			this.reportHelper.setPackagedReportFilter(filter);
			// run always returns OK_STATUS, so the result is false only when an exception is
			// thrown outside run.
			Job j = new Job("Report Saving") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					ReportEditor.this.reportHelper.save(file, monitor, autoSave);
					return Status.OK_STATUS;
				}
			};
			j.setUser(true);
			j.schedule();
			// join blocks the caller until saving ends, so doSaveAsInternal only opens the saved
			// file afterwards; setUser(true) lets the job show progress to the user.
			j.join();
			result = j.getResult().isOK();
		} catch (Exception e) {
			ErrorHandler.wrap(e);
		}
		return result;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Returns the viewer when the requested type is its class or any supertype of it.
		if (reportViewer != null && adapter.isAssignableFrom(reportViewer.getClass())) {
			return reportViewer;
		}
		return super.getAdapter(adapter);
	}

	public boolean isCE() {
		return reportHelper.isCE();
	}

	public boolean isPSA() {
		// Only a "sampling" value equal to Boolean.TRUE counts; a string "true" does not.
		return reportHelper.getParameters() != null && reportHelper.getParameters().get("sampling") != null
				&& (reportHelper.getParameters().get("sampling")).equals(Boolean.TRUE);
	}

	public boolean isChart() {
		return reportViewer instanceof ChartReportViewer;
	}

	public String getCurrentReportId() {
		return reportHelper.getConfig().getId();
	}

	public void expandSection(String heading) {
		ChartControlsPanel panel = getPanel();
		if (panel != null) {
			HyperlinkMenuHelper helper = new HyperlinkMenuHelper(panel);
			helper.expandSection(heading);
		}
	}

	public void expandHyperlinkByReportId(String reportId, boolean expandEditorArea) {
		if (getPanel() != null)
			new HyperlinkMenuHelper(getPanel()).expandHyperlinkByReportId(reportId, null, expandEditorArea);
	}

	public void expandHyperlinkByReportId(String reportId, String expectedHyperlinkName, boolean expandEditorArea) {
		if (getPanel() != null)
			new HyperlinkMenuHelper(getPanel()).expandHyperlinkByReportId(reportId, expectedHyperlinkName, expandEditorArea);
	}

	public Set<String> getLinkedReportIds() {
		// An empty immutable set when there is no panel.
		return (getPanel() == null) ? Set.of() : new HyperlinkMenuHelper(getPanel()).getLinkedReportIds();
	}

	public Set<String> getLinkedReportIds(String reportId) {
		return (getPanel() == null) ? Set.of() : new HyperlinkMenuHelper(getPanel()).getLinkedReportIds(reportId);
	}

	public Set<String> getLinkNames() {
		return (getPanel() == null) ? Set.of() : new HyperlinkMenuHelper(getPanel()).getHyperlinkNames();
	}

	public void runHyperlinkByReportId(String reportId) {
		if (getPanel() != null) {
			final HyperlinkMenuHelper helper = new HyperlinkMenuHelper(getPanel());
			helper.runHyperlinkByReportId(reportId);
		}
	}

	public void runHyperlinkByName(String linkName) {
		if (getPanel() != null) {
			final HyperlinkMenuHelper helper = new HyperlinkMenuHelper(getPanel());
			helper.runHyperlinkByName(linkName);
		}
	}

	/**
	 * A JS chart viewer owns its panel; otherwise the contribution manager's panel is used, which
	 * is null before createActionsArea runs.
	 */
	private ChartControlsPanel getPanel() {
		if (reportViewer instanceof JSChartReportViewer) {
			return ((JSChartReportViewer) reportViewer).getPanel();
		}

		return (contributionManager == null) ? null : contributionManager.getPanel();
	}

	@Override
	public String getTitleToolTip() {
		// Shows the file path kept by init when there is one, else the default tooltip.
		return (toolTip == null) ? super.getTitleToolTip() : toolTip;
	}
}
