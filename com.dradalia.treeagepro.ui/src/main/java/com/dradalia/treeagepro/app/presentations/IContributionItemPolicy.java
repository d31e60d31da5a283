package com.dradalia.treeagepro.app.presentations;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IContributionItem;

/** 
 * This policy is able to disallow contribution items  
 * from being automatically added to action managers.
 */
public interface IContributionItemPolicy {

	/**
	 * Shared and stateless; it accepts every item, including null.
	 */
	public static final IContributionItemPolicy ALLOWED_ALL = new IContributionItemPolicy() {
		
		@Override
		public boolean allowItem(final IContributionItem item) {
			return true;
		}
	};
	
	/**
	 * @param item The checked item.
	 * @return <code>true</code> if the specified item is allowed to be added to action manager, 
	 * <code>false</code> otherwise.
	 */
	public boolean allowItem(final IContributionItem item);
	
	/**
	 * Static factory for the {@link IContributionItemPolicy}.
	 *
	 */
	public static final class FACTORY {
		
		private FACTORY() {/*disabled instantiation*/}
		
		/**
		 * Creates a policy matching the exact item id.
		 * 
		 * @param id The contribution item id to match.
		 * @return a new policy instance, never <code>null</code>.
		 */
		public static IContributionItemPolicy createIdEqualsPolicy(final String id) {
			// Asserted once at creation so allowItem can call id.equals without a check; a null
			// item id is simply unequal.
			Assert.isNotNull(id, "id");
			return new IContributionItemPolicy() {
				
				@Override
				public boolean allowItem(final IContributionItem item) {
					if (item != null && id.equals(item.getId())) {
						return true;
					}
					return false;
				}
			};
		}
		
		/**
		 * Creates default null (empty) policy implementation.
		 * 
		 * @return a new policy instance, never <code>null</code>.
		 */
		public static IContributionItemPolicy createIdEmptyPolicy() {
			return new IContributionItemPolicy() {
				
				@Override
				public boolean allowItem(final IContributionItem item) {
					// Matches items whose id is null or ""; a null item is rejected.
					if (item != null && (item.getId() == null || item.getId().length() == 0)){
						return true;
					}
					return false;
				}
			};
		}
		
		/**
		 * Creates default policy implementation based on startsWith().
		 * 
		 * @param startsWith The contribution item prefix part.
		 * @return a new policy instance, never <code>null</code>.
		 */
		public static IContributionItemPolicy createIdStartsWithPolicy(final String startsWith) {
			Assert.isNotNull(startsWith, "prefix");
			return new IContributionItemPolicy() {
				
				@Override
				public boolean allowItem(final IContributionItem item) {
					// The null id is rejected before startsWith is called on it. An empty prefix
					// matches every non-null id.
					if (item != null && item.getId() != null && item.getId().startsWith(startsWith)) {
						return true;
					}
					return false;
				}
			};
		}
		
		/**
		 * Creates default policy implementation based on endsWith().
		 * 
		 * @param endsWith The contribution item suffix part.
		 * @return a new policy instance, never <code>null</code>.
		 */
		public static IContributionItemPolicy createIdEndsWithPolicy(final String endsWith) {
			Assert.isNotNull(endsWith, "suffix");
			return new IContributionItemPolicy() {
				
				@Override
				public boolean allowItem(final IContributionItem item) {
					// The null id is rejected before endsWith is called on it. An empty suffix
					// matches every non-null id.
					if (item != null && item.getId() != null && item.getId().endsWith(endsWith)) {
						return true;
					}
					return false;
				}
			};
		}
		
	}
}
