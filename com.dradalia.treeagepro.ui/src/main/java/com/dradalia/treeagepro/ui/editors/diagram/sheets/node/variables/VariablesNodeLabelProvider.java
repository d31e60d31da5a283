/*
 * Supplies the text and icons for each column of the node-variables tree table. Column 0 names the
 * row, whether a group header, ancestor node, definition or variable; columns 1 and 2 give a
 * definition's value and comment, and column 3 shows a debug marker for parseable elements. Group
 * headers embed the selected node's label, which is read from the editor passed to the
 * constructor.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.NodeVariablesConstants.VariablesGroup;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class VariablesNodeLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	/**
	 * The {@link NodeVariablesEditor editor} needed to provide info to label provider
	 * about selected node
	 */
	private final NodeVariablesEditor ed;

	/**
	 * Stays null until setPrefs is called, and while it is null getLocalizedNumValue returns its
	 * input unchanged.
	 */
	private TreePreferencesCache prefs;
	
    public VariablesNodeLabelProvider(NodeVariablesEditor editor) {
		super();
		this.ed = editor;	
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		
		Image label = null;
		
		switch (columnIndex) {
		case 0:
			// Only tree nodes get an icon in column 0. Column 3 shows an image chosen by the
			// element's debug flag.
			if (element instanceof TreeNode) {
				label = DradaLiaIconProvider.getIcon((TreeNode)element);
			}
			return label;
			
		case 3:
			if (element instanceof Parseable) {
				return TreeElementsLabelProvider.getImage(((Parseable)element).isDebug());
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		switch (columnIndex) {
		case 0:
			if (element ==  VariablesGroup.DEFINED) {
			
				// The selected node's label is passed to StringUtil with a limit of 15 before
				// being bound into the localized header text.
				String label = StringUtil.getLinearString(ed.getSelectedNode().getLabel(), 15);
				return NLS.bind(Messages.dlg_VariablesNodeLabelProvider_Defined, label);		
			} else if (element == VariablesGroup.UNDEFINED) {
				
				String label = StringUtil.getLinearString(ed.getSelectedNode().getLabel(), 15);
				return NLS.bind(Messages.dlg_VariablesNodeLabelProvider_Undefined, label);		
			} else if (element == VariablesGroup.INHERITED) {
				
				return Messages.dlg_VariablesNodeLabelProvider_Inherited;
		
			} else	if (element instanceof VariableDefinition) {
				return ((VariableDefinition) element).getVariable();
			} 
			else if (element instanceof TreeNode) {
				return ((TreeNode) element).getLabel();
			} 
			else if (element instanceof String) {
				return (String) element;
			}
			else if (element instanceof Variable) {
				return ((Variable)element).getNameID();
			}	
				
			
			
		// The case above has no break, so an element that column 0 does not match runs on through
		// the column 1 and column 2 checks and ends at the null default. Column 1 falls into
		// column 2 the same way.
		case 1:	
			if (element instanceof VariableDefinition) {
				return ((VariableDefinition) element).getValue();
			} else if (element instanceof String) {
				return (String) element;
			}			
		case 2:
			if (element instanceof VariableDefinition) {
				return ((VariableDefinition) element).getComment();
			}
			else if (element instanceof String) {
				return (String) element;
			}		
		
		default:				
			return null;
		}
	}	
	
	/**
	 * This method re-formats numeric values
	 */
	protected String getLocalizedNumValue(String value) {
		if(prefs == null) {
			return value;
		}
		String res = value;
		try {
			// The value is parsed with US number rules and then decorated using formatting
			// preferences built from the cache.
			Double doubleValue = prefs.getNumericFormattingHelper().parseDoubleUS(value);
			res = prefs.getNumericFormattingHelper().decorateVar(new NumericFormatPrefs(prefs), doubleValue);
		} catch (Exception ex) {
			// Any parse or decoration failure falls back to formatting the raw string as a US
			// parseable expression instead.
			res = prefs.getNumericFormattingHelper().formatParseableStringUS(value);
		}
		return res;
	}

	public void setPrefs(TreePreferencesCache prefs) {
		this.prefs = prefs;
	}
}
