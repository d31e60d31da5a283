/*
 * Supplies the text and icons for each column of a viewer that lists a node's trackers. Column 0
 * shows group headings, tracker names or node labels. Columns 1 and 2 show a modification's value
 * and comment. Column 3 shows only an icon chosen by the element's debug flag. The headings for
 * the defined and undefined groups embed the label of the editor's currently selected node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class NodeTrackersLabelProvider extends LabelProvider implements ITableLabelProvider
{

	/**
	 * Queried on every heading render, so headings follow the editor's current selection.
	 */
	private final NodeTrackersEditor ed;
	private TreePreferencesCache prefs;

	public NodeTrackersLabelProvider(NodeTrackersEditor ed)
	{
		this.ed = ed;
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		Image image = null;
		// Column 0 gets a node icon and column 3 a debug-state icon. Every other column, or an
		// element of the wrong type, gets null, meaning no image.
		switch (columnIndex)
		{
		case 0:
			if (element instanceof TreeNode)
				image = DradaLiaIconProvider.getIcon((TreeNode) element);
			break;
		case 3:
			if (element instanceof Parseable)
				image = TreeElementsLabelProvider.getImage(((Parseable) element).isDebug());
			break;

		}
		return image;
	}

	// TODO remove Duplicates
	public String getColumnText(Object element, int columnIndex)
	{

		if (columnIndex == 0)
		{
			// Group headings are matched by identity against the shared constants.
			if (element == NodeTrackersConstants.TrackersGroup.DEFINED)
			{
				// The node label goes through getLinearString with a limit of 15 before it is
				// bound into the localized heading.
				String linearString = StringUtil.getLinearString(ed.getSelectedNode().getLabel(), 15);
				return NLS.bind(Messages.dlg_VariablesNodeLabelProvider_Defined, linearString);
			}
			else if (element == NodeTrackersConstants.TrackersGroup.UNDEFINED)
			{
				String linearString = StringUtil.getLinearString(ed.getSelectedNode().getLabel(), 15);
				return NLS.bind(Messages.dlg_VariablesNodeLabelProvider_Undefined, linearString);
			}
			else if (element == NodeTrackersConstants.TrackersGroup.INHERITED)
				return Messages.dlg_VariablesNodeLabelProvider_Inherited;
			else if (element instanceof TrackerModification)
			{
				// A modification row is named by the tracker string it carries, not by a Tracker
				// object.
				return ((TrackerModification) element).getTracker();
			}
			else if(element instanceof Tracker)
			{
				return ((Tracker) element).getNameID();
			}
			else if (element instanceof TreeNode)
				return ((TreeNode) element).getLabel();
			else if (element instanceof String)
				return (String) element;
			else if(element instanceof Tracker)
				return ((Tracker) element).getNameID();
		}
		else if (columnIndex == 1)
		{
			// For a plain Tracker this column returns null, which leaves the cell empty.
			if (element instanceof TrackerModification)
			{
				return ((TrackerModification) element).getValue();
			}
			else if (element instanceof String)
				return (String) element;
			else if (element instanceof Tracker)
				return null;
		}
		else if (columnIndex == 2)
		{
			if (element instanceof TrackerModification)
				return ((TrackerModification) element).getComment();
			else if (element instanceof String)
				return (String) element;
			else if (element instanceof Tracker)
				return ((Tracker) element).getComment();
		}
		// Reached for columns above 2 and for any element no branch matches.
		return null;
	}

	public void setPrefs(TreePreferencesCache prefs)
	{
		this.prefs = prefs;
	}
}
