package com.dradalia.treeagepro.app.presentations;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.internal.provisional.action.CoolBarManager2;

/**
* Custom cool bar manager with additional auto-creation filtering policy. 
* 
*/
public class DradaLiaCoolBarManager extends CoolBarManager2 {
    
    /**
     * Never null: either ALLOWED_ALL or a policy asserted in the constructor.
     */
    private final IContributionItemPolicy policy;
    
    /**
     * Creates a cool bar manager which allows all items.
     * 
     * @param style the widget style for the cool bar control in this manager
     */
    public DradaLiaCoolBarManager(final int style) {
        super(style);
        this.policy = IContributionItemPolicy.ALLOWED_ALL;
    }
    
    /**
     * Creates cool bar manager which uses the specified policy for determining if
     * the item should or not be added to manager.
     * 
     * @param style
     * @param policy Determines if the item should be added to manager. Never <code>null</code>.
     */
    public DradaLiaCoolBarManager(final int style, final IContributionItemPolicy policy) {
        super(style);
        // Java requires super() first, so a null policy fails only after the base manager is
        // built.
        Assert.isNotNull(policy, "policy");
        this.policy = policy;
    }
    
    /**
     * Returns the policy's verdict as is; under ALLOWED_ALL a null item is allowed.
     */
    protected boolean allowItem(final IContributionItem item) {
        return policy.allowItem(item);
    }
}
