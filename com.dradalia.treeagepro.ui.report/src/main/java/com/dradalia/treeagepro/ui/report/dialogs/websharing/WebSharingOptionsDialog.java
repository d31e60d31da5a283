/*
 * Shows a three-tab dialog for editing the web-sharing settings of one TreeDocument: model inputs,
 * designated analyses and descriptions, each tab backed by a page built on that document in
 * createDialogArea. Each time the descriptions tab is selected it is refilled from the analyses
 * page's current list, so descriptions follow analysis choices that have not been saved yet. Save
 * and Save & Close write all three pages in one EMF transaction before the default button handling
 * runs. The pages exist only after createDialogArea, so buttonPressed depends on the dialog area
 * having been created first.
 */
package com.dradalia.treeagepro.ui.report.dialogs.websharing;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.PersistableTrayDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.net.URI;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.LinkFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public final class WebSharingOptionsDialog extends PersistableTrayDialog {

	private final TreeDocument document;

	private WebInputsPage inputsPage;
	private DesignatedAnalysesPage analysesPage;
	private WebDescriptionsPage descriptionsPage;

	public WebSharingOptionsDialog(final TreeDocument document) {
		super();
		UsageHelper.setUsed(20);
		this.document = document;
		setHelpAvailable(true);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Web Sharing Options");
		shell.setImage(Activator.getDefault().getImage("icons/etool16/web_sharing.png"));
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(shell, ViewsHelpContants.HELP_PREFIX + "WebSharingOptionsDialog");
	}

	@Override
	public Point getDefaultInitialSize() {
		return new Point(900, 800);
	}

	@Override
	public Plugin getPlugin() {
		return Activator.getDefault();
	}

	/**
	 * Replaces the standard button bar with a bordered two-column grid that holds the help
	 * control, the terms link, then the three buttons; JFace's createButton adds a grid column for
	 * each button it creates, so the buttons stay on one row.
	 */
	@Override
	protected Control createButtonBar(final Composite parent) {
		final GridLayout gridLayout = GridLayoutFactory.swtDefaults()
		                                               .numColumns(2)
		                                               .spacing(convertHorizontalDLUsToPixels(4),
		                                                       convertVerticalDLUsToPixels(4))
		                                               .create();
		final Composite buttonBar = WidgetFactory.composite(SWT.BORDER)
		                                         .layout(gridLayout)
		                                         .layoutData(new GridData(GridData.FILL_HORIZONTAL))
		                                         .create(parent);
		if (isHelpAvailable()) {
			createHelpControl(buttonBar);
		}
		LinkFactory.newLink(SWT.NONE)
		           .text("<a>TPWeb Terms and Conditions</a>")
		           .layoutData(GridDataFactory.swtDefaults()
		                                      .grab(true, false)
		                                      .indent(5, 0)
		                                      .create())
		           .onSelect(event -> {
			           // Any failure while opening the external browser is only logged, so the
			           // dialog stays open and the user sees no error.
			           try {
				           final IWorkbenchBrowserSupport support = PlatformUI.getWorkbench()
				                                                              .getBrowserSupport();
				           support.getExternalBrowser().openURL(
						           URI.create("https://www.vendor.example/about-us/tpweb-terms/").toURL());
			           } catch (final Exception e) {
				           LoggingUtil.getLog().error("", e);
			           }
		           })
		           .create(buttonBar);
		// CLIENT_ID has no default handling in the JFace Dialog, so "Save" writes the pages but
		// leaves the dialog open, while OK_ID also closes it.
		createButton(buttonBar, IDialogConstants.CLIENT_ID, "Save", false);
		createButton(buttonBar, IDialogConstants.OK_ID, "Save && Close", false);
		createButton(buttonBar, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		return buttonBar;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The inherited dialog area already has a GridLayout; replacing it keeps the 5-pixel
		// margins around the tab folder.
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		final TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		final TabItem inputsTab = createTabItem(tabFolder, composite, "Model Inputs");
		// The cast holds because createTabItem always sets a Composite as the tab's control.
		inputsPage = new WebInputsPage(document, (Composite) inputsTab.getControl());
		final TabItem analysesTab = createTabItem(tabFolder, composite, "Model Analyses");
		analysesPage = new DesignatedAnalysesPage(document, (Composite) analysesTab.getControl());
		final TabItem descriptionsTab = createTabItem(tabFolder, composite, "Descriptions");
		final Composite descriptionsControl = (Composite) descriptionsTab.getControl();
		descriptionsPage = new WebDescriptionsPage(document, descriptionsControl);
		// Index 2 is the descriptions tab only because of the order the tabs are created above, so
		// reordering the tabs requires changing this index.
		tabFolder.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			if (tabFolder.getSelectionIndex() == 2) {
				descriptionsPage.fillDescriptionsTab(descriptionsControl, analysesPage.analysesList);
			}
		}));
		return composite;
	}

	/**
	 * The content composite must be a child of the tab folder for TabItem.setControl to accept it;
	 * parent is used only to copy its background colour.
	 */
	private static TabItem createTabItem(final TabFolder tabFolder, final Composite parent, final String name) {
		final TabItem inputsTab = new TabItem(tabFolder, SWT.NONE);
		inputsTab.setText(name);
		final Composite inputsTabControl = new Composite(tabFolder, SWT.NONE);
		inputsTabControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		inputsTabControl.setLayout(new GridLayout());
		inputsTab.setControl(inputsTabControl);
		inputsTabControl.setBackground(parent.getBackground());
		return inputsTab;
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == IDialogConstants.CLIENT_ID || buttonId == IDialogConstants.OK_ID) {
			// Inputs, analyses and descriptions are saved in that order inside a single
			// transaction on the document.
			EMFUtil.doInTransaction(document, true, () -> {
				inputsPage.saveChanges();
				analysesPage.saveChanges();
				descriptionsPage.saveChanges();
			});
		}
		// Runs after the save, so Save & Close closes the dialog only once the changes are
		// written, and Cancel closes it without saving.
		super.buttonPressed(buttonId);
	}
}
