/*
 * Compact imitation of a JFace wizard: a banner-font title, a separator and a page area driven by
 * a StackLayout, where subclasses build page composites and bring one to the front with showPage.
 * Back and Next forward to the abstract prevPage and nextPage, and subclasses keep page and
 * allActionsDone current and call updateButtons to refresh the bar. A static helper also places a
 * tree subtree in the diagram clipboard cache so an ordinary paste can use it.
 */
package com.dradalia.treeagepro.ui.wizards;

import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.dialogs.PersistableTrayDialog;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.List;

import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardManager;
import org.eclipse.gmf.runtime.common.ui.util.CustomData;
import org.eclipse.gmf.runtime.common.ui.util.CustomDataTransfer;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.ClipboardCommand;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** Dialog similar to WizardingDialog but with compact style */
public abstract class ModelWizardDialog extends PersistableTrayDialog {

	private String nextButtonDefaultText;

	protected int page;
	protected boolean allActionsDone;
	protected Label titleLabel;
	protected Composite pageParent;


	/** Constructor */
	protected ModelWizardDialog() {
		// Operator precedence makes this (style & ~APPLICATION_MODAL) | MIN, so the dialog becomes
		// modeless and gains a minimize button.
		setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.MIN);
		// open() returns at once instead of waiting for the dialog to close.
		setBlockOnOpen(false);
	}

	public Point getDefaultInitialSize() {
		return new Point(600, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		final int margin = 7;

		titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setLayoutData(GridDataFactory.swtDefaults().indent(margin, margin).create());

		new Label(parent, SWT.HORIZONTAL|SWT.SEPARATOR).setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, margin).create());

		// The standard dialog area is created after the title and separator, so it sits below them
		// and becomes the stack host that every page composite is parented to.
		pageParent = (Composite)super.createDialogArea(parent);
		StackLayout stackLayout = new StackLayout();
		stackLayout.marginWidth = 10;
		stackLayout.marginHeight = 10;
		pageParent.setLayout(stackLayout);
		return pageParent;
	}


	/**
	 * Requires createDialogArea to have run. The page stays hidden until it is passed to showPage,
	 * because a StackLayout shows only its topControl.
	 */
	protected Composite createPageComposite() {
		Composite page = new Composite(pageParent, SWT.NONE);
		page.setLayout(GridLayoutFactory.fillDefaults().create());
		page.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		return page;
	}

	protected abstract void nextPage();
	protected abstract void prevPage();
	protected abstract int getLastPage();


	/**
	 * The cast holds only for pageParent as set up in createDialogArea.
	 */
	protected void showPage(Composite page) {
		((StackLayout)pageParent.getLayout()).topControl = page;
		IPersistableDialog.computeMinimumSize(getShell());
	}


	protected abstract boolean isNextButtonEnabled();


	/**
	 * Needs the buttons from createButtonsForButtonBar. Example: with getLastPage() 2, page 2 and
	 * allActionsDone true, Next reads "Finish"; on page 2 with allActionsDone false it keeps its
	 * stored default label.
	 */
	protected void updateButtons() {
		getButton(IDialogConstants.BACK_ID).setEnabled(page > 0);
		getButton(IDialogConstants.NEXT_ID).setEnabled(isNextButtonEnabled());
		getButton(IDialogConstants.NEXT_ID).setText(page == getLastPage() && allActionsDone ? "Finish" : nextButtonDefaultText);
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL, false).setEnabled(false);
		// Remembers Next's original label so updateButtons can restore it after showing "Finish".
		nextButtonDefaultText = createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, true).getText();
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Runs before the listeners are attached, so the initial enablement follows page and
		// isNextButtonEnabled rather than the hard-coded disable on Back.
		updateButtons();

		getButton(IDialogConstants.BACK_ID).addSelectionListener((SimpleSelectionListener)this::prevPage);
		getButton(IDialogConstants.NEXT_ID).addSelectionListener((SimpleSelectionListener)this::nextPage);
	}


	public static void copyTreeToClipboard(TreeDiagramBuilder subtree) {
		// Write the subtree as a string and put it in the clipboard cache
		// so it can be pasted with the usual paste operation
		String diagramAsString = ClipboardCommand.copyViewsToString(List.copyOf(subtree.nodes.values()));
	  // getBytes uses the platform default charset.
	  CustomData treeCustomData = new CustomData ("Drawing Surface", diagramAsString.getBytes());
	  ClipboardManager.getInstance().addToCache(new ICustomData[] {treeCustomData}, CustomDataTransfer.getInstance());
	  
	  // Also set the data in the active subtree clipboard
	  EditDiagramGlobalActionHandler.getActiveSubtreeClipboard().setData();
	}


}
