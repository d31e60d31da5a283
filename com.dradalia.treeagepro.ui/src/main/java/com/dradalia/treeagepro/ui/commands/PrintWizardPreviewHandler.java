/*
 * Opens a print preview of the tree diagram, split into pages according to the break-down method
 * in the print wizard preferences. execute hands PrintWizardHelper.runLayout a callback that runs
 * CustomPrintPreviewAction, and that action starts the preview through DiagramWizardPreviewHelper.
 * For FITTOPAGE, DEC_AND_STRATEGIES, SEP_MARKOV and METHOD1, the helper lays out one list of edit
 * parts per page and paints each page on demand. For COLLAPSED_BREAKS and METHOD2, it renders
 * every page image up front. The layout and rowsColsFitScale are cached in the helper for later
 * prepareImages calls, and each percent-scaling change is copied into the handler's scale.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintWizardHelper;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintWizardPrinter;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.l10n.DiagramUIPrintingMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

public final class PrintWizardPreviewHandler extends AbstractHandler {

    /**
     * Created lazily by getWizardPreferences. The preview helper rereads the break-down method
     * from it on each call, so replacing it changes how later pages are counted and drawn.
     */
    private PrintWizardPreferences wizardPreferences;

    /**
     * Last percent scaling applied in the preview, written by the helper's setPercentScaling. It
     * stays 0 until the first change.
     */
    private int scale;

    // Extending CustomPrintPreviewHelper in order to get the latest scale level value.
    private abstract class PrintWizardPreviewHelperBase extends CustomPrintPreviewHelper {
        @Override
        public boolean setPercentScaling(int value) {
            boolean result = super.setPercentScaling(value);
            // The value is recorded whatever super returns, so getScale reflects the last
            // requested value.
            PrintWizardPreviewHandler.this.setScale(value);
            return result;
        }
    }

    /**
     * Preview helper bound to the enclosing handler: it reads the handler's wizard preferences
     * and, through the base class, reports scale changes back to it. The collapse helper is passed
     * on to PrintWizardHelper only when image-based pages are built.
     */
    final class DiagramWizardPreviewHelper extends PrintWizardPreviewHelperBase {

        /**
         * Holds one entry per page for the edit-part methods: the parts drawn on that page and the
         * rectangle they cover. It is null until prepareImages lays out the tree, and entries are
         * stored row-major and read back through getListIndex.
         */
        private List<Pair<List<GraphicalEditPart>, Rectangle>> editPartPages;

        /**
         * Fit factor from PrintWizardHelper. It is set during prepareImages, directly or through a
         * callback for the image methods, and multiplied into the zoom of every drawn page.
         */
        private double rowsColsFitScale;

        private final PrintWizardHelper.ICollapseHelper collapseHelper;

        public DiagramWizardPreviewHelper(PrintWizardHelper.ICollapseHelper collapseHelper) {
            this.collapseHelper = collapseHelper;
        }

        @Override
        protected int getDefaultZoomLevel() {
            // The initial zoom comes from the scale level saved in the wizard preferences.
            return wizardPreferences.getScaleLevel();
        }

        @Override
        public void setFitToPage(int horizontalUserScale, int verticalUserScale) {
            // A zero count is raised to 1 so the base class never gets zero pages across or down;
            // for example, (0, 3) becomes (1, 3).
            if (horizontalUserScale == 0) {
                horizontalUserScale = 1;
            }
            if (verticalUserScale == 0) {
                verticalUserScale = 1;
            }
            super.setFitToPage(horizontalUserScale, verticalUserScale);
        }

        @Override
        protected Image makeImage(int width, int height, int row, int col, float scale,
                                  Supplier<?> imageData) {
            // Edit-part methods render the page on demand. Image methods return the image prepared
            // earlier, or null when the slot lies past the last page.
            return switch (getWizardPreferences().getBreakDownMethod()) {
                case FITTOPAGE, DEC_AND_STRATEGIES, SEP_MARKOV, METHOD1 -> makeImage2(width, height, row, col, scale, imageData);
                case COLLAPSED_BREAKS, METHOD2 -> {
                    // The row is shifted by userY before lookup; with 2 display columns, row 1,
                    // userY 0 and col 1 give index 3.
                    int pageNumber = getListIndex(imageList, row + userY, col);
                    yield (pageNumber >= 0) ? imageList.get(pageNumber) : null;
                }
            };
        }

        private Image makeImage2(int width, int height, int row, int col, float scale,
                                 Supplier<?> imageData) {
            // The scratch image and its GC exist only around the super call and are disposed
            // afterwards. The image from super is returned undisposed to the caller.
            Image scratch = new Image(shell.getDisplay(), width, height);
            GC gc = new GC(scratch);
            Image image = super.makeImage(width, height, row, col, scale, imageData);
            // A GC is opened on the result and disposed at once, which leaves the image itself
            // intact.
            new GC(image).dispose();
            gc.dispose();
            scratch.dispose();
            return image;
        }

        @Override
        protected int getTotalNumberOfRows() {
            // Counts pages for the active method. With no pages yet, the base row count is used;
            // otherwise rows are pages divided by columns, rounded up, so 5 pages in 2 columns
            // give 3 rows.
            int size = switch (getWizardPreferences().getBreakDownMethod()) {
                case FITTOPAGE, DEC_AND_STRATEGIES, SEP_MARKOV, METHOD1 -> editPartPages == null ? 0 : editPartPages.size();
                case COLLAPSED_BREAKS, METHOD2 -> imageList == null || imageList.isEmpty() ? 0 : imageList.size();
            };
            return (size == 0) ? getNumberOfRowsToDisplay()
                    : (int)Math.ceil((float)size / (float)getNumberOfColumnsToDisplay());
        }

        @Override
        protected int getTotalNumberOfColumns() {
            return getNumberOfColumnsToDisplay();
        }

        @Override
        protected void prepareImages(float scale, int maxDrawWidth, int maxDrawHeight) {
            // Returns early when a layout for the current method already exists, so the layout
            // runs only once; clearing editPartPages in resetData forces a new one. Arrow cases do
            // not fall through, so an empty cache continues on to the layout below.
            switch (getWizardPreferences().getBreakDownMethod()) {
                case FITTOPAGE, DEC_AND_STRATEGIES, SEP_MARKOV, METHOD1 -> {
                    if (editPartPages != null) {
                        return;
                    }
                }
                case COLLAPSED_BREAKS, METHOD2 -> {
                    if (imageList != null && !imageList.isEmpty()) {
                        return;
                    }
                }
            }

            try {
                // The layout runs under a wait dialog. The finally block ends the monitor and
                // reactivates the preview shell whether or not the layout succeeds.
                WaitDialog.run("Laying out the tree", monitor -> {
                    try {
                        monitor.beginTask("Laying out", 2);

                        // Usable paper area: the page size at userScale minus the margins.
                        Point paperSize = adjustByMargins(getPageSize());

                        // Edit-part methods build the page list and then pick one fit scale that
                        // covers all page rectangles against the paper size.
                        switch (getWizardPreferences().getBreakDownMethod()) {
                            case FITTOPAGE -> {
                                editPartPages = PrintWizardHelper.createOnePageList();
                                rowsColsFitScale = PrintWizardHelper.getBestUserScale(editPartPages.stream()
                                        .map(Pair::right).toList(), paperSize);
                            }
                            case DEC_AND_STRATEGIES -> {
                                editPartPages = PrintWizardHelper.createDecWithStrategiesPages();
                                rowsColsFitScale = PrintWizardHelper.getBestUserScale(editPartPages.stream()
                                        .map(Pair::right).toList(), paperSize);
                            }
                            case SEP_MARKOV -> {
                                editPartPages = PrintWizardHelper.createSeparateMarkovPages();
                                rowsColsFitScale = PrintWizardHelper.getBestUserScale(editPartPages.stream()
                                        .map(Pair::right).toList(), paperSize);
                            }
                            // Image methods let PrintWizardHelper split and render the pages. It
                            // receives a setter for rowsColsFitScale and a renderer that passes
                            // the page's edit parts to makeImage2 as supplier data; for these
                            // methods, drawPage treats such data as a list of TreeNodeEditPart.
                            case COLLAPSED_BREAKS ->
                                imageList = PrintWizardHelper.createImageListCustomBreaks(paperSize, collapseHelper,
                                        d -> rowsColsFitScale = d,
                                        l -> Optional.ofNullable(makeImage2(maxDrawWidth, maxDrawHeight, 0, 0, scale, () -> l))
                                );
                            case METHOD1 -> {
                                editPartPages = PrintWizardHelper.createPagesList(paperSize);
                                rowsColsFitScale = PrintWizardHelper.getBestUserScale(editPartPages.stream()
                                        .map(Pair::right).toList(), paperSize);
                            }
                            case METHOD2 ->
                                imageList = PrintWizardHelper.createImagesList(paperSize, collapseHelper,
                                        d -> rowsColsFitScale = d,
                                        l -> Optional.ofNullable(makeImage2(maxDrawWidth, maxDrawHeight, 0, 0, scale, () -> l))
                                );
                        }
                    } finally {
                        monitor.done();
                        shell.setActive();
                    }
                }, shell);
            } catch (Throwable e) {
                // Any failure, errors included, is logged rather than thrown. If no pages were
                // stored, getTotalNumberOfRows falls back to the display row count.
                LoggingUtil.getLog().error("", e);
            }
        }

        private int getListIndex(List<?> list, int rows, int cols) {
            // Row-major index: with 3 display columns, row 2 and col 1 give 7. An index at or past
            // the list size yields -1, and callers turn any negative index into null.
            int index = getNumberOfColumnsToDisplay() * rows + cols;
            if (list.size() <= index) {
                return -1;
            }
            return index;
        }

        private Pair<List<GraphicalEditPart>, Rectangle> getPage(int row, int col) {
            int pageNumber = getListIndex(editPartPages, row, col);
            return (pageNumber >= 0) ? editPartPages.get(pageNumber) : null;
        }

        protected Point getPageSize() {
            IPreferenceStore store = ((DiagramGraphicalViewer)getDiagramEditPart().getViewer()).getWorkspaceViewerPreferenceStore();
            // The page size comes from the diagram viewer's workspace preference store, in the
            // diagram's map mode, scaled by userScale.
            return PageInfoHelper.getPageSize(store, false, getMapMode()).getScaled(userScale);
        }

        private boolean isFitToPage() {
            // Always true, so drawPage and drawPageCA always multiply the zoom by
            // rowsColsFitScale, and paint always passes fit-to-page.
            return true;
        }

        protected boolean isZoomVisible() {
            // True only for METHOD1 and METHOD2.
            return (getWizardPreferences().getBreakDownMethod() == PrintWizardPreferences.BreakDownMethod.METHOD1) ||
                    (getWizardPreferences().getBreakDownMethod() == PrintWizardPreferences.BreakDownMethod.METHOD2);
        }

        @Override
        protected void drawPage(Graphics graphics, GC gc, float zoom, int i, int j, Supplier<?> data) {
            // Image methods draw the edit parts carried in data. The other methods look up the
            // page at row i plus userY and column j, and draw nothing for an empty slot.
            if (getWizardPreferences().getBreakDownMethod() == PrintWizardPreferences.BreakDownMethod.METHOD2 ||
                    getWizardPreferences().getBreakDownMethod() == PrintWizardPreferences.BreakDownMethod.COLLAPSED_BREAKS) {
                drawPageCA(graphics, gc, zoom, (List<TreeNodeEditPart>)data.get());
            } else {
                Pair<List<GraphicalEditPart>, Rectangle> page = getPage(i + userY, j);
                if (page == null) {
                    return;
                }

                List<GraphicalEditPart> editParts = page.left();
                Rectangle pageBoundsRect = page.right();

                double scale = zoom;
                if (isFitToPage()) {
                    // With zoom 1.0 and a fit factor of 0.5, the page is painted at 0.5.
                    scale *= rowsColsFitScale;
                }
                paint(graphics, gc, editParts, pageBoundsRect, getPageSize(), isFitToPage(), scale);
            }
        }

        private void drawPageCA(Graphics graphics, GC gc, float zoom, List<TreeNodeEditPart> editParts) {
            // The bounds are computed from the given tree nodes themselves, with 0.0 as the extra
            // argument, rather than taken from a stored page rectangle.
            Rectangle pageBoundsRect = PrintWizardHelper.calculateTreeNodeEditPartsRect(editParts, 0.0);
            double scale = zoom;
            if (isFitToPage()) {
                scale *= rowsColsFitScale;
            }
            // The raw cast lets the tree-node list pass where a GraphicalEditPart list is
            // expected.
            paint(graphics, gc, (List) editParts, pageBoundsRect, getPageSize(), isFitToPage(), scale);
        }

        private Point adjustByMargins(Point size) {
            // Margins shrink the size: an 850 by 1100 page with 50 on every side at userScale 1
            // gives 750 by 1000.
            return size.getTranslated(getMarginsOffset(getPageMargins()));
        }

        private Point getMarginsOffset(PageInfoHelper.PageMargins margins) {
            return new Point(-margins.left - margins.right, -margins.top - margins.bottom).scale(userScale);
        }

        private void paint(Graphics graphics, GC gc, List<GraphicalEditPart> treeNodePartsList,
                           Rectangle contentBounds, Point pageSize, boolean isFitPage, double scale) {
            // All drawing goes through PrintWizardPrinter.commonPaint, which receives both the
            // combined scale and rowsColsFitScale, plus userScale and the page margins.
            PrintWizardPrinter.commonPaint(shell, getDiagramEditPart(), graphics, gc, treeNodePartsList,
                    contentBounds, getPageMargins(), pageSize, isFitPage, scale, userScale, rowsColsFitScale, false);
        }

        @Override
        protected void disposeImages() {
            // Images of the image methods are kept here because prepareImages builds them once and
            // reuses them. resetData and dispose still free them through super.disposeImages.
            if (getWizardPreferences().getBreakDownMethod() != PrintWizardPreferences.BreakDownMethod.METHOD2 &&
                    getWizardPreferences().getBreakDownMethod() != PrintWizardPreferences.BreakDownMethod.COLLAPSED_BREAKS) {
                super.disposeImages();
            }
        }

        @Override
        protected void resetData() {
            // Frees the images and drops the edit-part layout, so the next prepareImages builds a
            // new one.
            super.disposeImages();
            editPartPages = null;
        }

        @Override
        protected void dispose() {
            // Images are disposed for every method before base cleanup, and then the layout is
            // dropped.
            super.disposeImages();
            super.dispose();
            editPartPages = null;
        }
    }

    // Custom IAction to run our helper instead of the default one.
    private static final class CustomPrintPreviewAction extends Action {

        /**
         * Action id applied in the constructor. The label comes from the GMF print preview
         * message.
         */
        public static final String ID = "printPreviewAction"; //$NON-NLS-1$

        private final IPrintActionHelper printActionHelper;

        private final CustomPrintPreviewHelper printPreviewHelper;

        public CustomPrintPreviewAction(IPrintActionHelper printActionHelper, CustomPrintPreviewHelper printPreviewHelper) {
            super();
            setId(CustomPrintPreviewAction.ID);
            setText(DiagramUIPrintingMessages.PrintPreview_ActionLabel);
            this.printActionHelper = printActionHelper;
            this.printPreviewHelper = printPreviewHelper;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.action.IAction#run()
         */
        public void run() {
            // Does nothing unless both helpers were supplied; execute always supplies both.
            if ((printPreviewHelper != null) && (printActionHelper != null)) {
                printPreviewHelper.doPrintPreview(printActionHelper);
            }
        }

    }

    public int getScale() {
        return scale;
    }

    /**
     * Returns true only when the value changes. Setting the current value again returns false and
     * leaves it untouched.
     */
    public boolean setScale(int scale) {
        if (this.scale == scale) {
            return false;
        }
        this.scale = scale;
        return true;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Print action helper whose only method has an empty body. The preview action requires
        // one.
        IPrintActionHelper dth = part -> {};
        PrintWizardHelper.CollapseHelper collapseHelper = new PrintWizardHelper.CollapseHelper();
        // Each execution builds a fresh collapse helper and preview helper, and hands runLayout
        // the action's run method as a callback.
        PrintWizardHelper.runLayout(getWizardPreferences(),
                new CustomPrintPreviewAction(dth, new DiagramWizardPreviewHelper(collapseHelper))::run);
        return null;
    }
    public PrintWizardPreferences getWizardPreferences() {
        // Created on first use, and again if null was set, so this never returns null.
        if (wizardPreferences == null) {
            wizardPreferences = new PrintWizardPreferences();
        }
        return wizardPreferences;
    }

    public void setWizardPreferences(PrintWizardPreferences wizardPreferences) {
        this.wizardPreferences = wizardPreferences;
    }
}
