package com.dradalia.treeagepro.app.presentations;

import org.eclipse.jface.action.IContributionItem;

/**
 * Default impl. of IContributionItemPolicy which supports two wildcards for allowed ids:<br> 
 * starts with "*" and ends with "*". Any other pattern must match the id exactly.
 * 
 * @see IContributionItemPolicy
 */
public class ContributionItemListPolicy implements IContributionItemPolicy {
    
    private final IContributionItemPolicy[] policies;
    
    /**
     * One policy per pattern, in order. A null or empty pattern matches only items without an id.
     * A lone "*" becomes an ends-with "" policy, which matches any non-null id. Only one wildcard
     * is stripped, so "*a*" ends-with-matches "a*".
     */
    public ContributionItemListPolicy(final String[] ids) {
        policies = new IContributionItemPolicy[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // empty pattern
            if (ids[i] == null || ids[i].length() == 0) {
                policies[i] = IContributionItemPolicy.FACTORY.createIdEmptyPolicy();
            // leading wildcard: id ends with the rest of the pattern
            } else if (ids[i].charAt(0) == '*') {
                policies[i] = IContributionItemPolicy.FACTORY.createIdEndsWithPolicy(ids[i].substring(1));
            // trailing wildcard: id starts with the rest of the pattern
            } else if (ids[i].charAt(ids[i].length() - 1) == '*') {
                policies[i] = IContributionItemPolicy.FACTORY.createIdStartsWithPolicy(ids[i].substring(0, ids[i].length() - 1));
            // exact id pattern
            } else {
                policies[i] = IContributionItemPolicy.FACTORY.createIdEqualsPolicy(ids[i]);
            }
        }
    }
    
    @Override
    public boolean allowItem(final IContributionItem item) {
        // A null item is allowed here, although every sub-policy rejects null.
        if (item == null) {
            return true;
        }
        // Any matching pattern allows the item, so an empty ids array allows only null.
        for (final IContributionItemPolicy policy : policies) {
            if (policy.allowItem(item)) {
                return true;
            }
        }
        return false;
    }
}
