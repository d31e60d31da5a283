/*
 * Shows a print preview of the active tree diagram, either as the diagram image or as a text
 * rendering, chosen by the "text_mode" preference. execute checks the license, builds an
 * IPrintActionHelper that runs the editor's print action, and runs a CustomPrintPreviewAction with
 * one of the two helpers. That action seeds the helper from stored scale and fit settings. The
 * helpers call back into setScale and setFit, so each zoom or fit change is written to the tree's
 * own preferences or the workbench preference store and restored next time.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintingHelper;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeTextPrinting;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.printing.actions.PrintPreviewAction;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.printpreview.PrintPreviewHelper;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.IdentityMapMode;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * The handler uses GMF internal classes such as PrintPreviewHelper, PageInfoHelper and
 * IdentityMapMode, whose access warnings this annotation silences.
 */
@SuppressWarnings("restriction")
public class OpenPrintPreviewHandler extends AbstractHandler
{
    public static final int BORDER = 20;

    public OpenPrintPreviewHandler()
    {
    }

    /**
     * Shared base of both helpers. After the toolbar buttons are updated, it resizes the preview
     * shell to the main window and centres the page composite. It also reports each percent-scale
     * change to the enclosing handler.
     */
    private class PrintPreviewHelperBase extends PrintPreviewHelper
    {
		@Override
		protected void updateLeftRightUpDownButtonsForToolbar() 
		{
			super.updateLeftRightUpDownButtonsForToolbar();

			// Set the size of the shell relative to the main window
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			org.eclipse.swt.graphics.Rectangle bounds = shell.getBounds();
			
			// The margin is 1% of the main window's smaller side, truncated. A 1200x800 window
			// gives 8, so the preview shell is 1184x784 at an offset of 8,8.
			int border = (int) (Math.min(bounds.height, bounds.width) * 0.01);
			
			this.shell.setBounds(bounds.x + border, bounds.y + border, bounds.width - border * 2, bounds.height - border * 2);

			// Packing first gives the composite its preferred size, which the centring below
			// relies on.
			this.composite.pack();

			bounds = this.composite.getBounds();
			
			// This centres the composite horizontally after 10 pixels per side. A 1184-wide shell
			// and a 600-wide composite give x = (1184 - 20 - 600) / 2 = 282.
			bounds.x = (this.shell.getSize().x - 2 * 10 - bounds.width) / 2;
			// Vertically, the button bar height and two more pairs of 10-pixel gaps are also taken
			// away before centring.
			bounds.y = (this.shell.getSize().y - buttonBarHeight - 2 * 10 - 2 * 10 - bounds.height) / 2;
			this.composite.setBounds(bounds);
		}
		
		@Override
		public void setPercentScaling(int percentScaling)
		{
			super.setPercentScaling(percentScaling);
			
			// setScale saves the percentage and clears "fit_scale", so the next preview opens at
			// this scale rather than fitting.
			OpenPrintPreviewHandler.this.setScale(percentScaling);
		}

		
    }
    
    /**
     * Renders the diagram through the superclass and paints a header and footer over each page
     * image. Fit-to-page requests also recompute userScale and are recorded through setFit.
     */
    class DiagramPrintPreviewHelper extends PrintPreviewHelperBase
    {
    	public final static int BORDER = 20;

		
		DiagramPrintPreviewHelper()
		{
		}
		
		@Override
		public void setFitToPage(int fitWidth, int fitHeight)
		{
			// Without this, updateUserScale would multiply a page size by 0 and produce a scale of
			// 0.
			if (fitWidth == 0)
			{
				fitWidth = 1;
			}

			if (fitHeight == 0)
			{
				fitHeight = 1;
			}

			// a fit of 0 pages is treated as 1 page
			super.setFitToPage(fitWidth, fitHeight);

			// This runs after the superclass call, so its userScale is the value left in place.
			updateUserScale(fitWidth, fitHeight);
			
			// Stores the fit counts and sets "fit_scale", so CustomPrintPreviewAction takes the
			// fit branch next time.
			OpenPrintPreviewHandler.this.setFit(fitWidth, fitHeight);
		}
		
		@Override
	    protected Image makeImage(int imageWidth, int imageHeight, int nRows, int nColumns, float userScale, PageInfoHelper.PageMargins margins) 
		{
            // The PrintingHelper is built from the active editor's TreePreferences.
            TreePreferences prefs = CommonEditorsUtil.getActiveEditor().getAdapter(TreePreferences.class);

        	PrintingHelper newHelper = new PrintingHelper(prefs);

	    	// gc1, on a scratch image of the page size, goes to getMarginsClipPageHeaders with the
	    	// margins. The margins it returns are the ones the superclass draws the diagram
	    	// within.
	    	Image measureImage = new Image(shell.getDisplay(), imageWidth, imageHeight);
	    	GC gc1 = new GC(measureImage);

	    	Image image = super.makeImage(imageWidth, imageHeight, nRows, nColumns, userScale, newHelper.getMarginsClipPageHeaders(gc1, margins, getMapMode(), true));

	    	// draw footer and header over diagram image
	        GC gc = new GC(image);
	        
	        drawFooterAndHeader(newHelper, gc, imageWidth, imageHeight);
	        
	        // Both GCs and the scratch image are released here. The returned image is not disposed
	        // and passes to the caller.
	        gc.dispose();
	        
	        gc1.dispose();
	        
	        measureImage.dispose();
	        
	        return image;
	    }
		
		/**
		 * The page size is read in logical units and converted to device units through the map
		 * mode. Then the full page size and the actual image size both go to drawHeaderAndFooter.
		 */
		private void drawFooterAndHeader(PrintingHelper ph, GC gc, int width, int height)
		{
			DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) getDiagramEditPart().getViewer();
			
	        Point pageSize = PageInfoHelper.getPageSize(viewer.getWorkspaceViewerPreferenceStore(), getMapMode());
	        org.eclipse.swt.graphics.Point fullPageSize =
	        	new org.eclipse.swt.graphics.Point(getMapMode().LPtoDP(pageSize.x), getMapMode().LPtoDP(pageSize.y));

	    	ph.drawHeaderAndFooter(gc, fullPageSize, new org.eclipse.swt.graphics.Point(width, height));
		}

		/**
		 * userScale is the smaller of the width and height ratios, so the whole diagram fits the
		 * requested pages. Two pages 800 wide over a 2000-wide diagram give 0.8, and one page 1000
		 * tall over a 500-tall diagram gives 2.0, so the result is 0.8.
		 */
		private void updateUserScale(int fitWidth, int fitHeight)
		{
	        Rectangle boundingRect = getDiagramEditPart().getChildrenBounds();
	        // An empty diagram leaves userScale unchanged and avoids dividing by zero. If only one
	        // side is 0, that ratio becomes infinite in float arithmetic (given a positive page
	        // size), and the other ratio wins.
	        if (boundingRect.width == 0 && boundingRect.height == 0)
	        {
	        	return;
	        }
	        DiagramGraphicalViewer viewer = (DiagramGraphicalViewer) getDiagramEditPart().getViewer();
	        Point pageSize = PageInfoHelper.getPageSize(viewer.getWorkspaceViewerPreferenceStore(), getMapMode());
			userScale = Math.min((float)(fitWidth * pageSize.x) / boundingRect.width, (float)(fitHeight * pageSize.y) / boundingRect.height);
		}
    
    }

    /**
     * Renders the tree as text with TreeTextPrinting into page snapshots and returns the snapshot
     * for the requested row and column, stretched to the preview image size. Fit requests are
     * ignored in favour of 100% scaling.
     */
    class TextPrintPreviewHelper extends PrintPreviewHelperBase
    {
    	/**
    	 * Page snapshots from the latest makeImage call, indexed in row-by-row order.
    	 */
    	private List<ImageData> images;

        TextPrintPreviewHelper()
    	{
            IPreferenceStore store = PlatformUI.getPreferenceStore();

            // The fit counts are reset to 0 before CustomPrintPreviewAction reads them in its
            // constructor.
            store.setValue("fit_width", 0);
            store.setValue("fit_height", 0);
    	}

        @Override
        public void setFitToPage(int fitWidth, int fitHeight)
        {
        	// text mode always previews at 100%
        	setPercentScaling(100);
        }
    	
		@Override
    	public void doPrintPreview(IPrintActionHelper printHelper)
    	{
    		// Drops the snapshots of an earlier preview before the superclass starts a new one.
    		images = null;
    		
    		super.doPrintPreview(printHelper);
    	}
		
		@Override
	    protected Image makeImage(final int imageWidth, final int imageHeight, int row, int column, float userScale, PageInfoHelper.PageMargins margins) 
		{
	        // Page size and margins are read with an IdentityMapMode, so no logical-to-device
	        // conversion is applied.
	        Point pageSize = PageInfoHelper.getPageSize(((DiagramGraphicalViewer)EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart().getViewer()).getWorkspaceViewerPreferenceStore(),
	        		false, new IdentityMapMode());
	        
	        final PageInfoHelper.PageMargins newMargins = PageInfoHelper.getPageMargins(((DiagramGraphicalViewer)EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart().getViewer()).getWorkspaceViewerPreferenceStore(),
	        		new IdentityMapMode());
	         
            final int pageWidth = pageSize.x;
            
            // Each call re-renders the whole document from the root and keeps only the page at row
            // * numberOfColumnsToDisplay + column.
            images = new ArrayList<ImageData>();
            
            TreeTextPrinting txtPrinter = new TreeTextPrinting(null)
            {
            	private GC gc;
            	private Image img;
            	
                { 
        			// The instance initializer runs after the TreeTextPrinting constructor, on the
        			// new subclass instance.
        			preparePrintSource();
                } 
 
    			@Override
    			public void startPage() 
    			{
    				// Each page gets a fresh image of the preview size and its own GC; endPage
    				// captures the image and disposes both.
    				img = new Image(Display.getCurrent(), imageWidth, imageHeight);

    				gc = new GC(img);
    	
    				graphics = new SWTGraphics(gc);
    	    		graphics.setFont(FONT);

    				// The drawing factor is image width over page width, times scale. For a
    				// 1000-pixel image, a 500-unit page and a scale of 0.5, it is 1000 / 500 * 0.5
    				// = 1.0.
    				graphics.scale((double)imageWidth /pageWidth * scale);
    				
					// clip printing to page
	    			Rectangle bounds = graphics.getClip(new Rectangle());
	    			// The margins are divided by scale. The clip is cropped to them and the origin
	    			// moved to the top-left margin, so the text starts inside them.
	    			bounds.crop(new Insets((int)(newMargins.top / scale), (int)(newMargins.left / scale), (int)(newMargins.bottom / scale), (int)(newMargins.right / scale)));
	    			graphics.clipRect(bounds);
	    			graphics.translate((int)(newMargins.left / scale), (int)(newMargins.top / scale));

	    			FontMetrics fm = graphics.getFontMetrics();
	    			// The indents are four average character widths and the node spacing is half a
	    			// line height, all taken from the page's font.
	    			indent = fm.getAverageCharWidth() * 4;
	    			labelIndent = fm.getAverageCharWidth() * 4;
	    			nodeSpacing = fm.getHeight()/ 2;
    			}

    			@Override
    			public void endPage() 
    			{
    				// No capture happens when graphics is null, as it is once four pages are
    				// stored.
    				if (graphics != null)
    				{
    					gc.dispose();
    					
        				graphics.dispose();
    					
    					// The pixels are copied out as ImageData, so the SWT image can be disposed
    					// at once.
    					images.add(img.getImageData());

    					img.dispose();

    					// stop rendering further pages after four
    					if (images.size() >= 4)
    					{
    						graphics = null;
    					}
    				}
    			}
            };
        	   	
            // The preview's userScale becomes the text printer's scale.
            txtPrinter.setScale(userScale);
            
        	// When the diagram has no root node nothing is rendered, and every requested page
        	// comes back blank.
        	Node startNode = TreeViewUtil.getRoot(TreeViewUtil.getTreeDocumentView(getDiagramEditPart().getDiagramView()));
    		
            // Prints the whole doc.
    		if (startNode != null) 
    		{
    			txtPrinter.startPage();

    			txtPrinter.new NodesStream(startNode).printNodes();

    			txtPrinter.endPage();
    		}
    		
    		Image theImage;
    		
			// A blank image of the requested size is always returned and is filled only when the
			// page exists.
			Image img  = new Image(Display.getCurrent(), imageWidth, imageHeight);
			
    		// Pages run row by row: with 2 columns, row 1 column 0 gives index 2, the third
    		// captured page.
    		int index = row * numberOfColumnsToDisplay + column;
    		
    		// only display image if there are enough pages 
    		if (index < images.size())
    		{
    			Image image  = new Image(Display.getCurrent(), images.get(index));
       		
        		GC gc = new GC(img);

        		Graphics graphics = new SWTGraphics(gc);
        		
        		// The captured page is stretched from its own size onto the whole preview image.
        		graphics.drawImage(image, 0, 0, images.get(index).width, images.get(index).height, 0, 0, imageWidth, imageHeight);

        		gc.dispose();
        		graphics.dispose();
        		image.dispose();
    		}
    		
    		theImage = img;
    		
			return theImage;
	    }
	}    

	/**
	 * Restores the earlier preview settings into the helper before the dialog runs, and copies the
	 * stored orientation into the diagram viewer's store.
	 */
	class CustomPrintPreviewAction extends PrintPreviewAction
	{
		public CustomPrintPreviewAction(IPrintActionHelper printPreviewSupport, PrintPreviewHelper helper)
		{
			super(printPreviewSupport, helper);
			
			// initialize the print preview dialog with the scale and scale factor from before
			// read the scale and scale factor from the preference store
			
			int previousScale = readScale();
			
			IPreferenceStore store = PlatformUI.getPreferenceStore();

			boolean fitToPage = store.getBoolean("fit_scale");
			int scaleFactor = store.getInt("scale_factor");
			
			// With fit_scale true, the stored fit counts are used. Otherwise a nonzero
			// scale_factor gives that percentage. Failing that, a positive readScale value is
			// used, and if none, the fit counts. For example, fit_scale false, scale_factor 0 and
			// readScale 75 give 75%. setPercentScaling runs the base override, so the restored
			// value is saved again and fit_scale is cleared.
			if (fitToPage || scaleFactor == 0)
			{
				if (previousScale > 0 && !fitToPage)
				{
					helper.setPercentScaling(previousScale);
				}
				else
				{
					helper.setFitToPage(store.getInt("fit_width"), 
										store.getInt("fit_height"));
				}
			}
			else
			{
				helper.setPercentScaling(scaleFactor);
			}

			//  orientation
	        boolean useLandscapeOrientation = store.getInt("page_orientation") == 2; 
			// The active editor must be a DiagramEditor, or this cast throws ClassCastException.
			DiagramGraphicalViewer viewer =	(DiagramGraphicalViewer) ((DiagramEditor) CommonEditorsUtil.getActiveEditor()).getDiagramEditPart().getViewer();
			viewer.getWorkspaceViewerPreferenceStore().setValue("print.useLandscape", useLandscapeOrientation);
		}
	}
	
	/**
	 * Last percentage passed to setScale; saveScale's command writes this field.
	 */
	protected int scale;

	public int getScale()
	{
		return scale;
	}

	/**
	 * Stores the percentage, saves it through saveScale, and clears fit_scale, so the next preview
	 * opens at this scale.
	 */
	public void setScale(int scale)
	{
		this.scale = scale;

		saveScale(getScale());
		
		PlatformUI.getPreferenceStore().setValue("fit_scale", false);
	}

	/**
	 * Marks fit mode and the page counts in the workbench preference store for the next preview.
	 */
	public void setFit(int fitWidth, int fitHeight)
	{
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		store.setValue("fit_scale", true);
		store.setValue("fit_width", fitWidth);
		store.setValue("fit_height", fitHeight);
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		// When printing is not allowed, no preview opens.
		if (!LicenseModeUtil.isPrintAllowed(true)) {
			return null;
		}
		
		// Printing from the preview runs the active editor's global PRINT action handler.
		IPrintActionHelper modeInterface = new IPrintActionHelper()
        {
            public void printWithoutPrintPreview(IWorkbenchPart part)
            {
                GlobalActionManager.getInstance().createActionHandler(part.getSite().getPage().getActiveEditor(), GlobalActionId.PRINT).run();
            }
        };
		
        IPreferenceStore store = PlatformUI.getPreferenceStore();
        
        // A text_mode of 0 selects the diagram preview; any other value selects the text preview.
        int textMode = store.getInt("text_mode");
        
        if (textMode == 0)
        {
    		DiagramPrintPreviewHelper helper = new DiagramPrintPreviewHelper();
    		
            (new CustomPrintPreviewAction(modeInterface, helper)).run();
        }
        else
        {
    		TextPrintPreviewHelper helper = new TextPrintPreviewHelper();
    		
            (new CustomPrintPreviewAction(modeInterface, helper)).run();
        }
    	
		return null;
	}

    /**
     * Reads printingZoomFactor from the active tree editor's TreePreferences. With no such editor,
     * or when it has no TreePreferences adapter, it falls back to the workbench's fit_percent.
     */
    protected int readScale()
    {
    	TreePreferences prefs;

		if (EditorsUtil.getActiveTreeDiagramEditor() != null)
		{
			prefs = (TreePreferences)EditorsUtil.getActiveTreeDiagramEditor().getAdapter(TreePreferences.class);

			if (prefs != null)
			{
				return TreePreferencesUtils.getInt(prefs.getPrefsSet(), "printingZoomFactor");
			}
		}

		return PlatformUI.getPreferenceStore().getInt("fit_percent");
    }
    
    /**
     * Writes where readScale reads: the tree's printingZoomFactor when a tree editor is active,
     * otherwise fit_percent. If that editor has no TreePreferences, nothing is saved.
     */
    private void saveScale(final int scale) 
    {
		TreePreferences treePref;

		if (EditorsUtil.getActiveTreeDiagramEditor() != null)
		{
			treePref = EditorsUtil.getActiveTreeDiagramEditor().getTreePreferences();

			if (treePref != null)
			{
				// The write runs as a transactional command on the preference set's editing
				// domain, with no affected files. It stores getScale(), which setScale has just
				// assigned.
				AbstractTransactionalCommand cmd = new AbstractTransactionalCommand(
						LicenseModeUtil.getEditingDomain(treePref.getPrefsSet()), "Change Scale", Collections.EMPTY_LIST) {

					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
							IAdaptable info) {
						
						TreePreferencesUtils.setPref(treePref.getPrefsSet(), "printingZoomFactor", String.valueOf(getScale()));
						
						return CommandResult.newOKCommandResult();
					}
				};
				
				try
				{
					// The command runs with no monitor or info; any exception is logged and the
					// scale is left unsaved.
					cmd.execute(null, null);
				}
				catch (Exception e)
				{
					LoggingUtil.getLog().error("", e);
				}
			}
		}
		else
		{
			PlatformUI.getPreferenceStore().setValue("fit_percent", scale);
		}
    }

}
