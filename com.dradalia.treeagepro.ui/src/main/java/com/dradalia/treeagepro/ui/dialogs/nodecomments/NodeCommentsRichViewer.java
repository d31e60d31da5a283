/*
 * Customises the rich text viewer for node comments by plugging in the node-comment layer manager
 * and action factory through the base class's creation hooks. It forces word wrap on the text area
 * and builds a flat toolbar that holds a reduced set of formatting actions. initActions reads both
 * this.factory and the toolbar manager, so both must already exist when it runs.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.onpositive.richtexteditor.viewer.RichTextViewer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class NodeCommentsRichViewer extends RichTextViewer {

    boolean usingHTML = false;

    public NodeCommentsRichViewer(final Composite parent, final int widgetStyle) {
        super(parent, widgetStyle);
    }

    @Override
    protected StyledText createTextWidget(final Composite parent, final int widgetStyle) {

        // OR-ing keeps every style bit the caller passed and adds wrapping, so long comment lines
        // break at the widget edge instead of scrolling sideways.
        int style = widgetStyle | SWT.WRAP;

        return super.createTextWidget(parent, style);
    }

    protected IContributionManager createToolbarManager() {
        // The cast requires the viewer's control to be a Composite. SWT.WRAP lets toolbar items
        // move onto further rows when the dialog is narrow.
        ToolBar toolBar = new ToolBar((Composite) this.getControl(), SWT.FLAT | SWT.HORIZONTAL | SWT.WRAP);
        // GridData takes effect only if the parent control uses a GridLayout. It stretches the
        // toolbar across the full width.
        toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return new ToolBarManager(toolBar);
    }

    /**
     * Buttons appear in the order they are added: six character styles, a separator, four
     * alignments, a separator, and then the two list types.
     */
    protected void initActions() {
        getToolbarManager().add(new ActionContributionItem(this.factory.getBoldAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getItalicAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getUnderlineAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getSubAction()));        
        getToolbarManager().add(new ActionContributionItem(this.factory.getSupAction()));        
        getToolbarManager().add(new ActionContributionItem(this.factory.getStrikeThroughAction()));
        
        getToolbarManager().add(new Separator());
        
        getToolbarManager().add(new ActionContributionItem(this.factory.getAlignLeftAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getAlignRightAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getAlignCenterAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getAlignJustifyAction()));
        
        getToolbarManager().add(new Separator());
        
        getToolbarManager().add(new ActionContributionItem(this.factory.getBulletedListAction()));
        getToolbarManager().add(new ActionContributionItem(this.factory.getNumberedListAction()));        

    }
    
    @Override
    protected NodeCommentsActionFactory createActionFactory() {
        // The base class's manager field and this viewer are handed to the factory, so its actions
        // work on this viewer's content.
        return new NodeCommentsActionFactory(this.manager, this);
    }

    @Override
    protected NodeCommentsLayerManager createLayerManager(final StyledText a_text,
            final IDocument a_d) {
        // The narrowed return type lets callers use NodeCommentsLayerManager without a cast. It
        // also makes this viewer's pastes go through that class's HTML wrapping and ampersand
        // escaping.
        return new NodeCommentsLayerManager(a_text, a_d);
    }

}
