/*
 * Lets the user pick one node kind through radio buttons and turns that choice into a filter for
 * the base page's selection walk. createContents builds ten buttons, eight for node types and two
 * for subtypes, with only the chance button created selected. getNodeFilter returns a filter that
 * reads the buttons again on every test call, maps the first selected one to a type and subtype
 * pair, and matches nodes whose type and subtype both equal that pair.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectNodesByTypePage extends SelectNodesBasePage
{
  private Button radioChance;

  private Button radioSummation;

  private Button radioDecision;

  private Button radioLabel;

  private Button radioLogic;

  private Button radioMarkov;

  private Button radioTerminal;

  private Button radioTime;

  private Button radioDES;

  private Button radioStop;

  public SelectNodesByTypePage()
  {
    super(Messages.dlg_SelectNodesByTypePage_NodeType);
  }

  @Override
  protected Control createContents(final Composite parent)
  {
    super.noDefaultAndApplyButton();

    final Composite body = DialogUtilities.createComposite(parent);

    radioChance = createRadio(body, NodeType.CHANCE_NODE, true);
    radioSummation = createRadio(body, NodeType.SUMMATION_NODE, false);
    radioDecision = createRadio(body, NodeType.DECISION_NODE, false);
    radioLabel = createRadio(body, NodeType.LABEL_NODE, false);
    radioLogic = createRadio(body, NodeType.LOGIC_NODE, false);
    radioMarkov = createRadio(body, NodeType.MARKOV_NODE, false);
    radioTerminal = createRadio(body, NodeType.TERMINAL_NODE, false);
    radioTime = createRadio(body, NodeType.TIME_NODE, false);
    radioDES = createRadio(body, NodeSubtype.DES_NODE, false);
    radioStop = createRadio(body, NodeSubtype.STOP_NODE, false);

    return body;
  }

  /**
   * Both overloads build the label from the model's own name, so the button text follows the names
   * of the types and subtypes.
   */
  private Button createRadio(final Composite parent, final NodeType nodeType, final boolean selected)
  {
    return DialogUtilities.createRadioButton(parent, getRadionButtonName(nodeType.getName()), selected);
  }

  private Button createRadio(final Composite parent, final NodeSubtype nodeSubtype, final boolean selected)
  {
    return DialogUtilities.createRadioButton(parent, getRadionButtonName(nodeSubtype.getName()), selected);
  }

  /**
   * String.replace swaps every occurrence of "Node", so a name such as "ChanceNode" would read
   * "Chance nodes".
   */
  private String getRadionButtonName(final String name)
  {
    return name.replace("Node", " nodes"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  protected TreeNodeFilter getNodeFilter()
  {
    return new TreeNodeFilter()
    {
      @Override
      public boolean test(final TreeNodeEditPart nodeEditPart)
      {
        // Both stay null when no button is selected, which then matches only nodes whose type and
        // subtype are both null.
        NodeType nodeType = null;
        NodeSubtype nodeSubtype = null;

        // The chain takes the first selected button in this order; for the eight plain types the
        // subtype stays null, so the Markov choice, for example, matches only Markov nodes that
        // have no subtype.
        if (radioChance.getSelection())
        {
          nodeType = NodeType.CHANCE_NODE;
        }
        else if (radioSummation.getSelection())
        {
          nodeType = NodeType.SUMMATION_NODE;
        }
        else if (radioDecision.getSelection())
        {
          nodeType = NodeType.DECISION_NODE;
        }
        else if (radioLabel.getSelection())
        {
          nodeType = NodeType.LABEL_NODE;
        }
        else if (radioLogic.getSelection())
        {
          nodeType = NodeType.LOGIC_NODE;
        }
        else if (radioMarkov.getSelection())
        {
          nodeType = NodeType.MARKOV_NODE;
        }
        else if (radioTerminal.getSelection())
        {
          nodeType = NodeType.TERMINAL_NODE;
        }
        else if (radioTime.getSelection())
        {
          nodeType = NodeType.TIME_NODE;
        }
        else if (radioDES.getSelection())
        {
          // Subtype choices also pin their parent type: DES is looked for among Markov nodes, and
          // Stop, below, among logic nodes.
          nodeType = NodeType.MARKOV_NODE;
          nodeSubtype = NodeSubtype.DES_NODE;
        }
        else if (radioStop.getSelection())
        {
          nodeType = NodeType.LOGIC_NODE;
          nodeSubtype = NodeSubtype.STOP_NODE;
        }

        // Reference comparison on both parts; a node matches only when its type and its subtype
        // are both equal to the chosen pair.
        return ((nodeEditPart.getSemanticNode().getNodeType() == nodeType) && (nodeEditPart.getSemanticNode().getNodeSubtype() == nodeSubtype));
      }
    };
  }
}
