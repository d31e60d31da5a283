package com.dradalia.treeagepro.app.presentations;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.internal.provisional.action.ToolBarManager2;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Custom tool bar manager with additional auto-creation filtering policy. 
 * 
 */
public class DradaLiaToolBarManager extends ToolBarManager2 {

    /**
     * Never null: either ALLOWED_ALL or a policy asserted in the constructor.
     */
    private final IContributionItemPolicy policy;
    
    /**
     * Creates a tool bar manager which allows all items.
     * 
     * @param style the widget style for the toolbar control in this manager
     */
    public DradaLiaToolBarManager(final int style) {
        super(style);
        this.policy = IContributionItemPolicy.ALLOWED_ALL;
    }
    
    /**
     * Creates tool bar manager which uses the specified policy for determining if
     * the item should or not be added to manager.  
     *  
     * @param style
     * @param policy Determines if the item should be added to manager. Never <code>null</code>.
     */
    public DradaLiaToolBarManager(final int style, final IContributionItemPolicy policy) {
        super(style);
        Assert.isNotNull(policy, "policy");
        this.policy = policy;
    }
    
    /**
     * Returns the policy's verdict as is; under ALLOWED_ALL a null item is allowed.
     */
    protected boolean allowItem(final IContributionItem item) {
        return policy.allowItem(item);
    }
    
    /**
     * The pack runs before the superclass relayout, and only for two or more items. pack(false)
     * lets the layout reuse cached child sizes.
     */
    @Override
    protected void relayout(final ToolBar toolbar, int oldCount, int newCount) {
        // pack the toolbar once it holds at least two items
        if (newCount >= 2) {
            toolbar.pack(false);
        }
        super.relayout(toolbar, oldCount, newCount);
    }
}
