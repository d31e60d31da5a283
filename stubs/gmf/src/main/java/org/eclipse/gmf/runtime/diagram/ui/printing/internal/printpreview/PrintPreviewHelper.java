// Stand-in for GMF's PrintPreviewHelper: a window showing the pages a diagram prints on (page images from makeImage), scaled by a
// percentage or fitted to columns x rows of pages, with print and close buttons
package org.eclipse.gmf.runtime.diagram.ui.printing.internal.printpreview;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.l10n.DiagramUIPrintingMessages;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.DiagramMapModeUtil;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class PrintPreviewHelper {
	protected Shell shell;
	protected Composite composite;
	protected Composite body;
	protected float userScale = 1;
	protected int buttonBarHeight = 40;
	protected boolean fitToPage = true;
	protected int fitWidth = 1;
	protected int fitHeight = 1;
	protected int percentScaling = 100;
	protected int numberOfRowsToDisplay = 1;
	protected int numberOfColumnsToDisplay = 1;
	private DiagramEditPart diagramEditPart;
	private IPrintActionHelper printActionHelper;

	public void doPrintPreview(IPrintActionHelper printHelper) {
		printActionHelper = printHelper;
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (!(editor instanceof IDiagramWorkbenchPart part) || part.getDiagramEditPart() == null) {
			return;
		}
		diagramEditPart = part.getDiagramEditPart();
		shell = new Shell(editor.getSite().getShell(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(DiagramUIPrintingMessages.PrintPreview_Title);
		shell.setLayout(new GridLayout(1, false));
		Composite bar = new Composite(shell, SWT.NONE);
		bar.setLayout(new GridLayout(2, false));
		Button print = new Button(bar, SWT.PUSH);
		print.setText(DiagramUIPrintingMessages.PrintPreview_PrintToolItem);
		print.addListener(SWT.Selection, e -> {
			shell.close();
			printActionHelper.printWithoutPrintPreview(editor);
		});
		Button close = new Button(bar, SWT.PUSH);
		close.setText(DiagramUIPrintingMessages.PrintPreview_CloseToolItem);
		close.addListener(SWT.Selection, e -> shell.close());
		body = new Composite(shell, SWT.NONE);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		body.setLayout(null);
		composite = new Composite(body, SWT.NONE);
		shell.setSize(800, 600);
		buttonBarHeight = bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		refreshComposite();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected DiagramEditPart getDiagramEditPart() {
		return diagramEditPart;
	}

	protected IMapMode getMapMode() {
		return diagramEditPart == null ? MapModeUtil.getMapMode() : diagramEditPart.getMapMode();
	}

	protected IPreferenceStore getPreferenceStore() {
		return diagramEditPart != null && diagramEditPart.getViewer() instanceof DiagramGraphicalViewer v ? v.getWorkspaceViewerPreferenceStore()
				: new PreferenceStore();
	}

	public void setPercentScaling(int percentScaling) {
		this.percentScaling = percentScaling;
		fitToPage = false;
		userScale = percentScaling / 100f;
		refreshComposite();
	}

	public void setFitToPage(int fitWidth, int fitHeight) {
		this.fitWidth = Math.max(1, fitWidth);
		this.fitHeight = Math.max(1, fitHeight);
		fitToPage = true;
		refreshComposite();
	}

	/** Rebuilds the page images. */
	protected void refreshComposite() {
		if (composite == null || composite.isDisposed() || diagramEditPart == null) {
			return;
		}
		for (org.eclipse.swt.widgets.Control c : composite.getChildren()) {
			if (c instanceof Label l && l.getImage() != null) {
				l.getImage().dispose();
			}
			c.dispose();
		}
		Rectangle bounds = diagramEditPart.getChildrenBounds();
		Point page = PageInfoHelper.getPageSize(getPreferenceStore(), getMapMode());
		PageInfoHelper.PageMargins margins = PageInfoHelper.getPageMargins(getPreferenceStore(), getMapMode());
		int usableW = Math.max(1, page.x - margins.left - margins.right);
		int usableH = Math.max(1, page.y - margins.top - margins.bottom);
		int cols;
		int rows;
		if (fitToPage) {
			userScale = Math.min((float) fitWidth * usableW / Math.max(1, bounds.width), (float) fitHeight * usableH / Math.max(1, bounds.height));
			cols = fitWidth;
			rows = fitHeight;
		} else {
			cols = Math.max(1, (int) Math.ceil(bounds.width * userScale / usableW));
			rows = Math.max(1, (int) Math.ceil(bounds.height * userScale / usableH));
		}
		numberOfRowsToDisplay = rows;
		numberOfColumnsToDisplay = cols;
		composite.setLayout(new GridLayout(cols, true));
		int imageW = 200;
		int imageH = Math.max(1, imageW * page.y / Math.max(1, page.x));
		for (int r = 1; r <= rows; r++) {
			for (int c = 1; c <= cols; c++) {
				Label label = new Label(composite, SWT.BORDER);
				label.setImage(makeImage(imageW, imageH, r, c, userScale, margins));
			}
		}
		updateLeftRightUpDownButtonsForToolbar();
	}

	/** The image of one page (row, column): the printable layers scaled into the page inside its margins. */
	protected Image makeImage(int imageWidth, int imageHeight, int row, int col, float userScale, PageInfoHelper.PageMargins margins) {
		Image image = new Image(shell.getDisplay(), imageWidth, imageHeight);
		GC gc = new GC(image);
		SWTGraphics swt = new SWTGraphics(gc);
		MapModeGraphics g = new MapModeGraphics(swt, getMapMode());
		try {
			Point page = PageInfoHelper.getPageSize(getPreferenceStore(), getMapMode());
			float toImage = (float) imageWidth / Math.max(1, page.x);
			swt.setBackgroundColor(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			swt.fillRectangle(0, 0, imageWidth, imageHeight);
			int usableW = page.x - margins.left - margins.right;
			int usableH = page.y - margins.top - margins.bottom;
			Rectangle bounds = diagramEditPart.getChildrenBounds();
			g.scale(toImage / DiagramMapModeUtil.getScale(getMapMode()));
			g.translate(margins.left, margins.top);
			g.clipRect(new Rectangle(0, 0, usableW, usableH));
			g.translate((int) (-bounds.x * userScale) - (col - 1) * usableW, (int) (-bounds.y * userScale) - (row - 1) * usableH);
			g.scale(userScale);
			IFigure layers = LayerManager.Helper.find(diagramEditPart).getLayer(LayerConstants.PRINTABLE_LAYERS);
			layers.paint(g);
		} finally {
			g.dispose();
			swt.dispose();
			gc.dispose();
		}
		return image;
	}

	/** Places the pages in the window after they change. */
	protected void updateLeftRightUpDownButtonsForToolbar() {
		// In this stub this only packs the grid of page images, since the window has no
		// page-navigation buttons (just Print and Close), whereas GMF's helper enables or disables
		// its left, right, up and down tool items here.
		if (composite != null && !composite.isDisposed()) {
			composite.pack();
		}
	}
}
