/*
 * Builds and runs a print settings dialog for the active tree diagram, with groups for printer,
 * tree view (diagram or text tree), print range, orientation, copies and scaling. The initial
 * control states come from the platform preference store and from the tree's own zoom setting.
 * applyChanges copies the control states into fields, which the getters and getPrinterData expose,
 * and writes them back to the store. The Preview button first applies changes, then measures the
 * chosen printer's page in inches, stores size and orientation in the active viewer's workspace
 * preferences, and runs the print preview handler. setDiagramOnly must be called before the
 * content is built, because it decides whether the tree view list exists.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.commands.OpenPrintPreviewHandler;
import com.dradalia.treeagepro.ui.dialogs.print.BasePrintDialog;
import com.dradalia.treeagepro.ui.dialogs.print.PrintDialogListener;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.Radios;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

public class DiagramPrintDialog extends BasePrintDialog {

	/**
	 * Values of scaling; they equal the index of the selected scaling radio, 0 for a percentage
	 * and 1 for fit to pages.
	 */
	public static final int SCALE_PERCENT = 0;
	public static final int SCALE_FIT = 1;

	/**
	 * Also used as the index selected in the tree view list and stored as "text_mode"; SWT.NONE is
	 * 0, so it selects the first entry.
	 */
	private int treeViewType; // SWT.NONE - fully formatted, includes diagram,
								// 1 -
								// text
	private boolean diagramOnly; // page contains only diagram
	/**
	 * Snapshot fields filled only by applyChanges; until it runs they hold 0.
	 */
	private int scaling;
	private int orientation;
	private int percent;
	private int pagesWide;
	private int pagesTall;

	/**
	 * Stays null in diagram-only mode, because the tree view group is not built then.
	 */
	private List treeViewList;
	private Radios scalingRadios;
	private Radios orientationRadios;
	private Combo percentList;
	private Spinner pagesWideSpinner;
	private Spinner pagesTallSpinner;

	public DiagramPrintDialog(final Shell shell) {
		super(shell);
		treeViewType = SWT.NONE;
	}

	@Override
	protected void createDialogContent(final Composite parent) {
		// The spans assume a two-column parent: a span of 2 takes a whole row, so in diagram-only
		// mode the print range fills the row that it otherwise shares with the tree view list.
		GridDataFactory.generate(createPrinterGroup(parent), 2, 1);

		if (diagramOnly) {
			GridDataFactory.generate(createPrintRangeGroup(parent), 2, 1);
		} else {
			GridDataFactory.generate(createTreeViewGroup(parent), 1, 1);
			GridDataFactory.generate(createPrintRangeGroup(parent), 1, 1);
		}

		GridDataFactory.generate(createOrientationGroup(parent), 1, 1);
		GridDataFactory.generate(createCopiesGroup(parent), 1, 1);

		GridDataFactory.generate(createScalingGroup(parent), 2, 1);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite buttonBar) {
		// 11 is the id that buttonPressed checks to start the preview.
		createButton(buttonBar, 11, "Preview...", false);
		createButton(buttonBar, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(buttonBar, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/*
	 * The preview button is handled here; all other buttons are passed on to
	 * "super.buttonPressed".
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == 11) {
			try {
				// Applied first so that the preferences are saved and the fields match the current
				// controls before the preview reads them.
				applyChanges();

				final Printer printer = new Printer(getPrinterData());
				final Rectangle bounds = printer.getBounds();
				// Converts pixels to inches; for example a bounds width of 5100 at 600 dpi gives
				// 8.5.
				final double pageWidth = (double) bounds.width / printer.getDPI().x;
				final double pageHeight = (double) bounds.height / printer.getDPI().y;

				final DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) EditorsUtil
						.getActiveTreeDocumentEditPart().getViewer();
				final IPreferenceStore pageStore = viewer.getWorkspaceViewerPreferenceStore();

				// Index 0 is the Vertical radio, so any other index means landscape.
				final boolean isLandscape = orientationRadios.getSelectedIndex() != 0;
				pageStore.setValue("print.useLandscape", isLandscape);
				// Width and height swap for landscape: an 8.5 by 11 page is stored as width 11 and
				// height 8.5.
				pageStore.setValue("print.page.width", isLandscape ? pageHeight : pageWidth); //$NON-NLS-1$
				pageStore.setValue("print.page.height", isLandscape ? pageWidth : pageHeight); //$NON-NLS-1$

				// The printer is only needed for measuring, so it is disposed before the preview
				// opens.
				printer.dispose();
				final OpenPrintPreviewHandler openPrintPreviewHandler = new OpenPrintPreviewHandler();
				// The handler runs with a null event.
				openPrintPreviewHandler.execute(null);

			} catch (final ExecutionException e) {
				// A failing preview is only logged, and the dialog stays open.
				LoggingUtil.getLog().error("", e);
			}
		}else{
			super.buttonPressed(buttonId);
		}
	}

	/*
	 * Create "Tree View" controls
	 */
	private Control createTreeViewGroup(final Composite parent) {
		final Group treeViewGroup = new Group(parent, SWT.NONE);
		treeViewGroup.setLayout(new GridLayout());
		treeViewGroup.setText(Messages.dlg_DiagramPrintDialog_group_treeView);

		// Single selection, so the selection index equals the tree view type: 0 for the diagram, 1
		// for the text tree.
		treeViewList = new List(treeViewGroup, SWT.BORDER | SWT.SINGLE);
		treeViewList.add(Messages.dlg_DiagramPrintDialog_Diagram, SWT.NONE);
		treeViewList.add(Messages.dlg_DiagramPrintDialog_TextTree, 1);
		treeViewList.select(treeViewType);
		treeViewList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return treeViewGroup;
	}

	/*
	 * Create "Orientation" controls
	 */
	private Control createOrientationGroup(final Composite parent) {
		final Group orientationGroup = new Group(parent, SWT.NONE);
		orientationGroup.setLayout(new GridLayout());
		orientationGroup.setText(Messages.dlg_DiagramPrintDialog_Orientation);

		GridDataFactory.fillDefaults().hint(20, SWT.DEFAULT);

		orientationRadios = new Radios(2);

		Composite row = new Composite(orientationGroup, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		// Each radio sits in its own borderless two-column row, stacking the options vertically.
		Button button = DialogUtilities.createRadioButton(row,
				Messages.dlg_DiagramPrintDialog_Vertical, true);
		orientationRadios.set(0, button);

		row = new Composite(orientationGroup, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		button = DialogUtilities.createRadioButton(row,
				Messages.dlg_DiagramPrintDialog_Horizontal, false);
		orientationRadios.set(1, button);
		// The preference holds a PrinterData orientation constant; only LANDSCAPE selects
		// Horizontal, and any other value, including an unset 0, selects Vertical.
		orientationRadios.select(PlatformUI.getPreferenceStore().getInt("page_orientation") == PrinterData.LANDSCAPE ? 1 : 0);

		return orientationGroup;
	}

	/*
	 * Create "Scaling" controls
	 */
	private Control createScalingGroup(final Composite parent) {
		final Group scalingGroup = new Group(parent, SWT.NONE);
		scalingGroup.setLayout(new GridLayout());
		scalingGroup.setText(Messages.dlg_DiagramPrintDialog_group_scaling);

		// One factory with a width hint of 20 is shared by the drop box and both spinners.
		final GridDataFactory fillDefaults = GridDataFactory.fillDefaults().hint(20, SWT.DEFAULT);

		scalingRadios = new Radios(2);

		Composite row = new Composite(scalingGroup, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		Button button = DialogUtilities.createRadioButton(row,
				Messages.dlg_DiagramPrintDialog_label_percent, true);
		scalingRadios.set(0, button);
		// The drop box starts at the value from getScalingPercent.
		percentList = DialogUtilities.createPrintZoomDropBox(row, getScalingPercent());
		fillDefaults.applyTo(percentList);
		Label label = new Label(row, SWT.NONE);
		label.setText(Messages.dlg_DiagramPrintDialog_label_percent2);

		row = new Composite(scalingGroup, SWT.NONE);
		layout = new GridLayout(6, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		Button fitButton = DialogUtilities.createRadioButton(row,
				Messages.dlg_DiagramPrintDialog_label_fit, false);
		scalingRadios.set(1, fitButton);
		label = new Label(row, SWT.NONE);
		label.setText(Messages.dlg_DiagramPrintDialog_label_fitPagesWide);
		pagesWideSpinner = new Spinner(row, SWT.BORDER);
		// Both spinners start at 1 page and disabled; the fit listener is what turns them on.
		pagesWideSpinner.setSelection(1);
		pagesWideSpinner.setEnabled(false);
		fillDefaults.applyTo(pagesWideSpinner);
		label = new Label(row, SWT.NONE);
		label.setText(Messages.dlg_DiagramPrintDialog_label_fitPagesTall);
		pagesTallSpinner = new Spinner(row, SWT.BORDER);
		pagesTallSpinner.setSelection(1);
		pagesTallSpinner.setEnabled(false);
		fillDefaults.applyTo(pagesTallSpinner);

		// The percent listener takes the drop box as its first list and the spinners as its
		// second; the fit listener below takes the same controls in the opposite order.
		final PrintDialogListener percentListener = new PrintDialogListener(
				Collections.singletonList(percentList),
				Arrays.asList(pagesWideSpinner, pagesTallSpinner));
		button.addSelectionListener(percentListener);

		final PrintDialogListener fitPageListener = new PrintDialogListener(
				Arrays.asList(pagesWideSpinner, pagesTallSpinner),
				Collections.singletonList(percentList));
		fitButton.addSelectionListener(fitPageListener);

		// setup default settings
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		scalingRadios.select(store.getBoolean("fit_scale") ? 1 : 0);
		if (scalingRadios.getSelectedIndex() == 1) {
			// The listener is called directly with a null event so that the controls match the
			// preselected mode without a user click.
			fitPageListener.widgetSelected(null);
		} else {
			percentListener.widgetSelected(null);
		}
		int fitWidth = store.getInt("fit_width");
		int fitHeight = store.getInt("fit_height");
		// A stored 0, as when the key was never saved, becomes 1 page.
		pagesWideSpinner.setSelection(fitWidth == 0 ? 1 : fitWidth);
		pagesTallSpinner.setSelection(fitHeight == 0 ? 1 : fitHeight);

		return scalingGroup;
	}

	@Override
	protected void applyChanges() {
		super.applyChanges();

		// In diagram-only mode there is no list, so treeViewType keeps its earlier value.
		if (treeViewList != null) {
			treeViewType = treeViewList.getSelectionIndex();
		}

		scaling = scalingRadios.getSelectedIndex();
		// Parses the text of the selected item, so it needs a selection whose text is a plain
		// integer.
		percent = Integer.parseInt(percentList.getItem(percentList.getSelectionIndex()));

		orientation = orientationRadios.getSelectedIndex() == 0 ? PrinterData.PORTRAIT : PrinterData.LANDSCAPE;

		pagesWide = pagesWideSpinner.getSelection();
		pagesTall = pagesTallSpinner.getSelection();

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		// True only for the fit-to-pages mode.
		store.setValue("fit_scale", scaling == 1);
		if (scaling == SCALE_PERCENT) { // don't touch percent value, if we are
										// not in manual mode
			store.setValue("scale_factor", percent);
		}
		// Saved so that the next dialog preselects the same orientation.
		store.setValue("page_orientation", orientation);
		store.setValue("fit_width", pagesWide);
		store.setValue("fit_height", pagesTall);
		store.setValue("text_mode", treeViewType);
	}

	/**
	 * The tree's own "printingZoomFactor" takes precedence. The global "scale_factor" is used when
	 * the tree has none or the value is empty. A non-numeric tree value throws
	 * NumberFormatException.
	 */
	protected int getScalingPercent() {
		// The tree is looked up through the active editor's adapter.
		final TreeDocument tree = CommonEditorsUtil.getActiveEditor()
				.getAdapter(TreeDocument.class);
		// The preferences are looked up again below rather than stored.
		if (tree != null && TreePreferencesRegistry.getTreePreferences(tree) != null) {
			final String zoomStr = TreePreferencesUtils
					.getPref(TreePreferencesRegistry.getTreePreferences(tree).getPrefsSet(),
							"printingZoomFactor");
			if (zoomStr != null && !zoomStr.isEmpty()) {
				return Integer.valueOf(zoomStr);
			}
		}
		// IPreferenceStore returns 0 for an unset int key, so with no stored value the result is
		// 0.
		return PlatformUI.getPreferenceStore().getInt("scale_factor");
	}

	@Override
	public PrinterData getPrinterData() {
		// Only the orientation is overridden; it comes from applyChanges, so before that call it
		// is 0.
		final PrinterData data = super.getPrinterData();
		data.orientation = orientation;
		return data;
	}

	/**
	 * This getter and the scaling and page getters below return what the last applyChanges call
	 * captured.
	 */
	public int getTreeViewType() {
		return treeViewType;
	}

	public void setTreeViewType(final int treeViewType) {
		this.treeViewType = treeViewType;
	}

	/**
	 * Takes effect only if set before createDialogContent runs.
	 */
	public void setDiagramOnly(final boolean diagramOnly) {
		this.diagramOnly = diagramOnly;
	}

	public int getScaling() {
		return scaling;
	}

	public int getPercent() {
		return percent;
	}

	public int getPagesWide() {
		return pagesWide;
	}

	public int getPagesTall() {
		return pagesTall;
	}

}
