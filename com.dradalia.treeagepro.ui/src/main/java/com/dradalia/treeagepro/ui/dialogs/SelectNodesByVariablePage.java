/*
 * Lets the user pick one variable of the active tree document and selects the nodes that define
 * it. createContents fills a list with the variables' name IDs and preselects the first entry; the
 * filter returned by getNodeFilter reads the list's selection on each test and looks for a
 * definition of that variable on the node.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

public class SelectNodesByVariablePage extends SelectNodesBasePage
{
  private List variables;

  public SelectNodesByVariablePage()
  {
    super(Messages.dlg_SelectNodesByVariablePage_VariableDefined);
  }

  @Override
  protected Control createContents(final Composite parent)
  {
    super.noDefaultAndApplyButton();

    final Composite body = DialogUtilities.createComposite(parent);

    variables = new List(body, SWT.BORDER | SWT.V_SCROLL);
    variables.setLayoutData(new GridData());
    ((GridData) variables.getLayoutData()).widthHint = 200;
    ((GridData) variables.getLayoutData()).heightHint = 200;

    // list the variables of the active tree document
    final TreeDocument treeDocument = EditorsUtil.getActiveTreeDiagramDocument();
    // Entries follow the iteration order of the document's variables, so list indices line up with
    // that order.
    for (final Iterator<Variable> i = treeDocument.getVariables().iterator(); i.hasNext();)
    {
      final Variable variable = i.next();
      this.variables.add(variable.getNameID());
    }

    variables.setSelection(0);

    return body;
  }

  @Override
  protected TreeNodeFilter getNodeFilter()
  {
    return new TreeNodeFilter()
    {
      @Override
      public boolean test(final TreeNodeEditPart nodeEditPart)
      {
        // Only the first selected name is used in the comparison below.
        final String[] selectedVariables = variables.getSelection();
        final java.util.List<VariableDefinition> varDefinitions = nodeEditPart.getSemanticNode().getVariableDefinitionsOrNull();

        // A node with no definitions list cannot match.
        if (varDefinitions == null)
        {
          return false;
        }

        for (final Iterator<VariableDefinition> i = varDefinitions.iterator(); i.hasNext();)
        {
          final VariableDefinition variableDef = i.next();
          // The first definition whose variable equals the selected name ends the search with
          // true; if none matches, the method returns false.
          if (variableDef.getVariable().equals(selectedVariables[0]))
          {
            return true;
          }
        }

        return false;
      }
    };
  }
}
