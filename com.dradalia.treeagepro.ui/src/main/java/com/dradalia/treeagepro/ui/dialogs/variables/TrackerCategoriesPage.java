/*
 * Syncs the tracker's category list with a tree of checkable items. With no items it replaces the
 * list with the page's categories; otherwise it walks every item depth-first, adding checked
 * items' categories and removing unchecked ones.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Category;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.widgets.TreeItem;

public class TrackerCategoriesPage extends VariableCategoriesPage
{
	public TrackerCategoriesPage(EList<Category> categories)
	{
		super(categories);
	}

	@Override
	protected void updateCategories(TreeItem treeItems[])
	{
		if(treeItems == null)
		{
			// Clearing first leaves no earlier entries behind.
			getTracker().getCategories().clear();
			getTracker().getCategories().addAll(categories);
		}
		else
		{
			updateTrackerCategories(treeItems);
		}
	}
	
	private void updateTrackerCategories(TreeItem[] treeItems)
	{
		for(TreeItem curItem : treeItems)
		{				
			if(curItem.getChecked())
			{
				getTracker().getCategories().add((Category)curItem.getData());
			}
			else
			{
				getTracker().getCategories().remove(curItem.getData());
			}
			
			// Recurses into this item's children through the single-item overload.
			updateTrackerCategories(curItem);
		}	
	}
	
	private void updateTrackerCategories(TreeItem curItem)
	{
		updateTrackerCategories(curItem.getItems());
	}
}
