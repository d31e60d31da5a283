/*
 * Runs in-place editing of formula labels on the tree diagram with a FormulaCellEditor. The editor
 * is placed over the label's text by FormulaDirectEditLocator and given a zoom-scaled font. While
 * an edit is open, the manager replaces the editor's global copy/paste/undo handlers with ones
 * wired to the cell editor, and restores the saved handlers on bringDown. commit refuses to close
 * the editor while a single-table popup such as a content-assist list is showing. Every font
 * created through the viewer's resource manager is recorded and destroyed when the edit ends.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ProbabilityEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.CellEditorActionHandler;

public class FormulaDirectEditManager extends DirectEditManager {

    /**
     * Lowest font height getFontHeight allows after zoom scaling.
     */
    private static final int MIN_FONT_HEIGHT = 13;

    /**
     * One background thread shared by every instance, used only to post synthetic mouse events.
     */
    private static final Executor EVENT_EXECUTOR = (Executor) Executors.newSingleThreadExecutor();

    private static class FormulaDirectEditLocator implements CellEditorLocator {

        private final WrappingLabelEx wrapLabel;

        public FormulaDirectEditLocator(final WrappingLabelEx wrapLabel) {
            this.wrapLabel = wrapLabel;
        }

        /**
         * Wraps the text to 98% of the label's absolute text width, then adds the trim. Bounds
         * change only when the result differs from the current text bounds. The new box keeps the
         * trim's center and is at least 100 wide, plus the button. Example: trim x=40, width 60
         * gives center 70, width 100, so x=20, and the width grows by the button.
         */
        @Override
        public void relocate(final CellEditor celleditor) {
            final Control control = celleditor.getControl();
            final StyledText text = ((FormulaCellEditor) celleditor).getTextControl();
            final Button button = ((FormulaCellEditor) celleditor).getButton();
            final Rectangle rect = wrapLabel.getTextBounds().getCopy();
            wrapLabel.translateToAbsolute(rect);
            final Dimension dimension = new Dimension(text.computeSize((int) (rect.width * 0.98), -1));
            rect.setSize(dimension);
            final org.eclipse.swt.graphics.Rectangle trimBounds = text.computeTrim(rect.x, rect.y, rect.width, rect.height);
            if (!trimBounds.equals(text.getBounds())) {
                final Point buttonSize = button.computeSize(-1, -1);
                final int newX = trimBounds.x + trimBounds.width / 2;
                final int newWidth = Math.max(100, trimBounds.width);
                control.setBounds(newX - newWidth / 2, trimBounds.y, newWidth + buttonSize.x, trimBounds.height);
            }
        }
    }

    
    
    /**
     * Set by the first commit, so a repeated commit only brings the editor down.
     */
    private boolean committed = false;

    /**
     * Keeps unhookListeners from calling super twice for the same cell editor; setCellEditor
     * re-arms it.
     */
    private boolean listenersAttached = true;

    /**
     * Keys collected by show(char); reset in bringDown.
     */
    private StringBuffer initialString = new StringBuffer();

    /**
     * Descriptors of every font this manager created; bringDown destroys them through the same
     * resource manager.
     */
    private final List<FontDescriptor> cachedFontDescriptors = new ArrayList<>();

    private IActionBars actionBars;

    private CellEditorActionHandler actionHandler;
    
    /**
     * Global action handlers saved before CellEditorActionHandler takes them over;
     * restoreSavedActions puts them back.
     */
    private IAction copy, cut, paste, undo, redo, find, selectAll, delete;
    
    private Font zoomLevelFont = null;

    /**
     * Kept here as well because show calls relocate directly after changing the font.
     */
    private CellEditorLocator	locator;

    /**
     * The source figure must be a WrappingLabelEx, because the locator is built from it by cast.
     */
    public FormulaDirectEditManager(final ITextAwareEditPart source) {
        super(source, FormulaCellEditor.class, null);
        setLocator(new FormulaDirectEditLocator((WrappingLabelEx) source.getFigure()));
    }

    /**
     * Creates a font from the figure's first FontData through the viewer's resource manager and
     * records its descriptor. If creation fails, the JFace default font is returned.
     */
    protected Font getScaledFont(final IFigure figure) {
        FontData data = figure.getFont().getFontData()[0];
        Dimension fontSize = new Dimension(0, MapModeUtil.getMapMode(figure).DPtoLP(data.getHeight())); //font height is defined in points
        figure.translateToAbsolute(fontSize);
        if (Math.abs(data.getHeight() - fontSize.height) < 2) {
            fontSize.height = data.getHeight();
        }
        
        try {
            FontDescriptor descriptor = FontDescriptor.createFrom(data);
            cachedFontDescriptors.add(descriptor);
            return getResourceManager().createFont(descriptor);
        } catch (DeviceResourceException e) {
            return JFaceResources.getDefaultFont();
        }
    }

    /**
     * committed is reset so each new edit can commit once.
     */
    @Override
    protected void initCellEditor() {
        committed = false;
        final ITextAwareEditPart edit = (ITextAwareEditPart) getEditPart();
        final FormulaCellEditor cellEditor = (FormulaCellEditor) getCellEditor();
        
        cellEditor.setProcessor((ParseableContentAssistProcessor) edit.getCompletionProcessor());
                
        setEditText(edit.getEditText());
        final IFigure figure = edit.getFigure();
        assert figure != null;
        cellEditor.setFont(getScaledFont(figure));
        getCellEditor().setValidator(edit.getEditTextValidator());      

        actionBars  = CommonEditorsUtil.getActiveEditor().getEditorSite().getActionBars();
        // Saving has to come before the CellEditorActionHandler is created, or the editor's own
        // handlers would be saved and later restored as the editor's defaults.
        saveCurrentActions(actionBars);
        
        actionHandler = new CellEditorActionHandler(actionBars);
        actionHandler.addCellEditor(getCellEditor());
        actionBars.updateActionBars();
        
        cellEditor.addRemoveKeyAdapter(false);
        // GEF 3.2 keeps its own value-changed handling private: this listener, added before it, strips the tabs first.
        cellEditor.addListener(new org.eclipse.jface.viewers.ICellEditorListener() {
            public void applyEditorValue() {}
            public void cancelEditor() {}
            public void editorValueChanged(boolean oldValidState, boolean newValidState) { handleValueChanged(); }
        });

        // Probability labels handle Tab themselves, through switchOnTab, instead of letting it
        // traverse.
        if(edit instanceof ProbabilityEditPart) {
            cellEditor.getTextControl().addTraverseListener(e -> {
                if(e.character == '\t' && getEditPart() instanceof ProbabilityEditPart) {
                    ProbabilityEditPart pep = (ProbabilityEditPart) getEditPart();
                    pep.switchOnTab(cellEditor);
                }
            });
        }  
    }

    /**
     * If the active shell is a child of the editor's shell and holds exactly one Table, a popup
     * list is open. The editor then stays visible and locked, and nothing is committed.
     */
    @Override
    protected void commit() {
        final Shell shell = Display.getCurrent().getActiveShell();
        if (shell != null && ((Object) ((FormulaCellEditor) getCellEditor()).getTextControl().getShell()).equals(shell.getParent())) {
            final Control[] children = shell.getChildren();
            if (children.length == 1 && children[0] instanceof Table) {
                getCellEditor().getControl().setVisible(true);
                ((FormulaCellEditor) getCellEditor()).setDeactivationLock(true);
                return;
            }
        }

        if (committed) {
            bringDown();
        } else {
            committed = true;
            super.commit();
            
            // After a successful commit of a probability, its expression, when one is set, is
            // added to the recent-expressions list.
            if(getEditPart() instanceof ProbabilityEditPart) {
                final TreeNodeEditPart node = (TreeNodeEditPart) getEditPart().getParent();                
                TreeNode semanticNode = node.getSemanticNode();
                if(semanticNode.getProb() != null) {
                    RecentExpressionsHelper.push(semanticNode.getProb().getValue());
                }
            }
        }
    }
    
    protected void handleValueChanged() {
        fixTab(getCellEditor());
    }
    
    /**
     * Removes every tab from the editor value, for example "0.5\t" becomes "0.5". setValue is
     * called only when a tab is present.
     */
    private static void fixTab( CellEditor getCellEditor ) {
        String text = (String) getCellEditor.getValue();
        if(text.contains("\t")) {
            getCellEditor.setValue(text.replace("\t", ""));
        }
    }
    
    /**
     * The action handler and the saved global actions are restored at once. Tearing down the
     * editor and destroying the fonts are queued to run later on the UI thread, so the fonts are
     * freed only after the editor using them is disposed.
     */
    @Override
    protected void bringDown() {
        ((FormulaCellEditor) getCellEditor()).setDeactivationLock(false);
        eraseFeedback();
        initialString = new StringBuffer();
        Display.getCurrent().asyncExec(() -> {
            FormulaDirectEditManager.super.bringDown();
   
            // super.bringDown may already have cleared the cell editor, hence the null check.
            if(getCellEditor()!=null) {
                getCellEditor().deactivate();
                getCellEditor().dispose();
                setCellEditor(null);
            }
            
            for (FontDescriptor desc : cachedFontDescriptors) {
                getResourceManager().destroyFont(desc);
            }
            cachedFontDescriptors.clear();
        });
        
        if(actionHandler!=null) {
            actionHandler.dispose();
            actionHandler = null; 
        }
        
        if(actionBars!=null) {
            restoreSavedActions(actionBars);
            actionBars.updateActionBars();
            actionBars = null;
        }
    }

    /**
     * Does nothing before a cell editor exists. Otherwise it sets the label and the editor to the
     * same text and puts the caret at the end, for example offset 3 for "abc".
     */
    public void setEditText(final String text) {
        final CellEditor celledit = getCellEditor();
        if (celledit == null) {
            return;
        }
        final ITextAwareEditPart edit = (ITextAwareEditPart) getEditPart();
        final StyledText styledText = ((FormulaCellEditor) celledit).getTextControl();
        edit.setLabelText(text);
        ((FormulaCellEditor) celledit).setValueAndProcessEditOccured(text);
        styledText.setSelection(text.length());
    }

    public void show(final char initialKey) {
        // The buffer grows across calls until bringDown resets it: keys '1' then '2' give "12".
        this.initialString = initialString.append(initialKey);
        show();
        if (SWT.getPlatform() != "carbon") {
            setEditText(initialString.toString());
        }
    }

    /**
     * Each font height is multiplied by the viewer zoom, truncated and raised to at least
     * MIN_FONT_HEIGHT. At zoom 1.5 a height of 10 becomes 15, and at zoom 0.5 it becomes 5, then
     * 13. With no ZoomManager, or if creation fails, the given font is returned.
     */
    private Font getZoomLevelFont(final Font f, final Display d) {
        final Object zmobj = getEditPart().getViewer().getProperty(ZoomManager.class.toString());
        if (zmobj != null) {
            final double zoom = ((ZoomManager) zmobj).getZoom();
            final FontData[] fnDtFactor = new FontData[f.getFontData().length];
            Font cachedFont = null;
            for (int i = 0; i < fnDtFactor.length; ++i) {
                final FontData base = f.getFontData()[i];
                fnDtFactor[i] = new FontData(base.getName(), getFontHeight((int) (zoom * base.getHeight())), base.getStyle());
            }

            try {
                FontDescriptor descriptor = FontDescriptor.createFrom(fnDtFactor);
                cachedFontDescriptors.add(descriptor);
                cachedFont = getResourceManager().createFont(descriptor);
            } catch (DeviceResourceException e) {
                cachedFont = f;
            }
            return cachedFont;
        }
        return f;

    }

    private static int getFontHeight(final int height) {
        return Math.max(height, MIN_FONT_HEIGHT);
    }

    /**
     * super.show may leave no cell editor, in which case nothing else happens. Otherwise the
     * zoomed font replaces the one set in initCellEditor, and the editor is relocated because the
     * new font changes the text size.
     */
    @Override
    public void show() {
        super.show();
        if (getCellEditor() == null) {
            return;
        }
        zoomLevelFont = getZoomLevelFont(getEditPart().getFigure().getFont(), getCellEditor().getControl().getDisplay());
        ((FormulaCellEditor) getCellEditor()).setFont(zoomLevelFont);
        locator.relocate(getCellEditor());
    }

    public void show(final Point pos) {
        show();
        sendClickToCellEditor(pos);
    }

    /**
     * The editor control captures the mouse first. A click is sent only if pos lies within the
     * control's bounds.
     */
    private void sendClickToCellEditor(final Point pos) {
        if (getCellEditor() != null) {
            getCellEditor().getControl().setCapture(true);
        }
        if (getCellEditor() != null && getCellEditor().getControl().getBounds().contains(pos)) {
            sendMouseClick(pos);
        }
    }

    /**
     * Display.getCurrent() is read on the calling UI thread because it returns null on the
     * executor's thread. The same Event is posted twice, first as button 1 down and then as up.
     */
    private static void sendMouseClick(final Point pos) {
        final Display d = Display.getCurrent();
        EVENT_EXECUTOR.execute(() -> {
            final Event e = new Event();
            e.type = SWT.MouseDown;
            e.button = 1;
            e.x = pos.x;
            e.y = pos.y;
            d.post(e);
            e.type = SWT.MouseUp;
            d.post(e);
            return;
        });
    }

    @Override
    protected void unhookListeners() {
        if (listenersAttached) {
            listenersAttached = false;
            super.unhookListeners();
        }
    }

    @Override
    protected void setCellEditor(final CellEditor value) {
        super.setCellEditor(value);
        if (value != null) {
            listenersAttached = true;
        }
    }

    /**
     * getRoot is called first, so super.showFeedback runs only if that call returns normally.
     * Exceptions from either call are swallowed.
     */
    @Override
    public void showFeedback() {
        try {
            getEditPart().getRoot();
            super.showFeedback();
        } catch (Exception e) {

        }
    }

    /**
     * Fonts are created and destroyed through the viewer's resource manager.
     */
    protected ResourceManager getResourceManager() {
        return getEditPart().getViewer().getResourceManager();
    }
    
    private void saveCurrentActions( IActionBars actionBars  ) {
        copy      = actionBars.getGlobalActionHandler( ActionFactory.COPY.getId() );
        paste     = actionBars.getGlobalActionHandler( ActionFactory.PASTE.getId() );
        delete    = actionBars.getGlobalActionHandler( ActionFactory.DELETE.getId() );
        selectAll = actionBars.getGlobalActionHandler( ActionFactory.SELECT_ALL.getId() );
        cut       = actionBars.getGlobalActionHandler( ActionFactory.CUT.getId() );
        find      = actionBars.getGlobalActionHandler( ActionFactory.FIND.getId() );
        undo      = actionBars.getGlobalActionHandler( ActionFactory.UNDO.getId() );
        redo      = actionBars.getGlobalActionHandler( ActionFactory.REDO.getId() );
    }
    
    private void restoreSavedActions( IActionBars actionBars ) {
        actionBars.setGlobalActionHandler( ActionFactory.COPY.getId(),       copy );
        actionBars.setGlobalActionHandler( ActionFactory.PASTE.getId(),      paste );
        actionBars.setGlobalActionHandler( ActionFactory.DELETE.getId(),     delete );
        actionBars.setGlobalActionHandler( ActionFactory.SELECT_ALL.getId(), selectAll );
        actionBars.setGlobalActionHandler( ActionFactory.CUT.getId(),        cut );
        actionBars.setGlobalActionHandler( ActionFactory.FIND.getId(),       find );
        actionBars.setGlobalActionHandler( ActionFactory.UNDO.getId(),       undo );
        actionBars.setGlobalActionHandler( ActionFactory.REDO.getId(),       redo );
    }
  
    /**
     * Keeps a local reference so show can relocate the editor itself.
     */
    @Override
    public void setLocator(CellEditorLocator locator) {
        super.setLocator(locator);
        this.locator = locator;
    }
}
