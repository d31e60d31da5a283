/*
 * Serves three commands with one class, chosen by substring match on the command id: editing one
 * branch's expression in place, editing all children's expressions in a dialog, and setting a
 * branch probability to the complement. On each selection change, createTargetRequest relabels the
 * action for the node kinds involved and wraps the node's probability edit part in a direct-edit
 * request. calculateEnabled delegates to the nested policy that matches the type; those policies
 * also implement popup-menu contribution. doRun branches on the type: an EMF operation writes "#"
 * as the probability, a transactional command opens ProbabilitiesDialog, or the stored request
 * goes to the probability part.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.ProbabilitiesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ProbabilityEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.IPopupMenuContributionPolicy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EditProbabilityAction extends TreeDiagramAction {

  
  /**
   * Used as the id of every instance, whatever its type.
   */
  public static final String PREFIX = "editProbability";

  private final String key = "targetEP";
  
  /**
   * Null when built with the page-only constructor, which leaves the type at EditProbability, sets
   * the default tooltip and sets no image.
   */
  private String commandId;
  protected ActionType type;
  
  protected enum ActionType {
    EditProbability,
    EditChildrenProbability,
    SetToComplement;
  }
  
  /**
   * @param page
   */
  public EditProbabilityAction(IWorkbenchPage page) {
    super(page);

    initData();
  }
  
  /**
   * @param page
   * @param cmdId
   */
  public EditProbabilityAction(IWorkbenchPage page, String cmdId) {
    super(page);

    this.commandId = cmdId;
    initData();
    
    // Must come after initData, because initData is what derives the type from the command id.
    switch (type) {
      case EditProbability:
        this.setImageDescriptor(Activator.getImageDescriptor("/icons/etool16/new/enter_probability.png"));
        break;
      case EditChildrenProbability:
        this.setImageDescriptor(Activator.getImageDescriptor("/icons/etool16/new/enter_all_probs.png"));
        break;
      case SetToComplement:
        this.setImageDescriptor(Activator.getImageDescriptor("/icons/etool16/new/set_probability_to_complement.png"));
        break;
    }    
  }

  protected void initData() {

    this.setId(PREFIX);
    type = ActionType.EditProbability;
    
    // "Complement" is tested first, so an id containing both words becomes SetToComplement; an id
    // containing neither stays EditProbability.
    if (commandId != null) {      
      if (commandId.contains("Complement")) {
        type = ActionType.SetToComplement;
      } else if (commandId.contains("Children")) {
        type = ActionType.EditChildrenProbability;
      }  
    } else {
      // Instances built with a command id get their tooltip only from refresh, once they are
      // enabled.
      this.setToolTipText(Messages.EditProbabilityAction_EditProb_Tooltip);
    }
  }
  
  /**
   * 
   * @return Tooltip text.
   */
  private String getTooltipTxt(boolean enabled) {
    
      // refresh asks only for the enabled text, so after the action is disabled the tooltip keeps
      // its last enabled value.
      switch (type) {
        case EditProbability:
          return (enabled) ?
              "Enter Branch Expression (Chance, Time, DES, Markov or Logic)" :
                "Select a child of Chance, Time, DES, Markov, Logic or PartSA node";          
        case EditChildrenProbability:
          return (enabled) ? 
              "Edit Expressions for All Branches (Probability, Logic or Time)" :
                "Probabilities only apply to branches of Chance, Markov, DES and Time nodes";
        case SetToComplement:
          return (enabled) ?
              "Set Branch Probability to Complement " :
                  "Select a child of Chance, Markov, DES or Logic node";
      }
    
    // Needed because the switch has no default.
    return "";
  }

  @Override
  public void refresh() {
    
    super.refresh();

    final boolean enabled = isEnabled();
    
    if (enabled) {
      this.setToolTipText(getTooltipTxt(enabled));
    }
  }
  
  /**
   * Picks the menu text from the type and the node kinds. For example, SetToComplement under a
   * logic parent gives the else-condition text, and EditProbability under a Markov parent gives
   * the initial-probability text. EditChildrenProbability looks at the selected node's own type,
   * not its parent's. Without a selected tree node the generic probability text is returned.
   */
  protected String getLabelByType() {

    final TreeNodeEditPart treeNodePart = getSelectedTreeNode();
    if (treeNodePart != null) {
      final TreeNode node = treeNodePart.getSemanticNode(); 
      if (type == ActionType.SetToComplement) {
        if (node.getParent() != null && node.getParent().getNodeType() == NodeType.LOGIC_NODE) {
          return Messages.EditProbabilityAction_SetElseCondition;
        } else {
          return Messages.EditProbabilityAction_SetComplementProb;
        }
      } else if (type == ActionType.EditProbability) {

        if (node.getParent() != null) {
          switch (node.getParent().getNodeType()) {
            case MARKOV_NODE:
              return Messages.EditProbabilityAction_EditInitialProb;
            case LOGIC_NODE:
              return Messages.EditProbabilityAction_EditCondition;
            case TIME_NODE:
              return Messages.EditProbabilityAction_EditTime;
            // A state function type other than SURVIVAL or HAZARD falls out of both switches to
            // the generic probability label.
            case PART_SA_NODE:
              
              switch(PartSAPrefs.getStateFunctionType(node)) {
                case SURVIVAL:
                  return Messages.EditProbabilityAction_EditSurvivalFunction;
                case HAZARD:
                  return Messages.EditProbabilityAction_EditHazardFunction;
              }              
          }
        }
        return Messages.EditProbabilityAction_EditProbability;
      } else if (type == ActionType.EditChildrenProbability) {
        switch (node.getNodeType()) {
        case MARKOV_NODE:
          return Messages.EditProbabilityAction_EditInitProbsAllBranches;
        case LOGIC_NODE:
          return Messages.EditProbabilityAction_EditConditionsAllBranches;
        case TIME_NODE:
          return Messages.EditProbabilityAction_EditTimeAllBranches;
        default:
          return Messages.EditProbabilityAction_EditProbsAllBranches;
        }
      }
    }        
    return Messages.EditProbabilityAction_EditProbability;
  }
  
  protected Request createTargetRequest() {
    
    // The text is updated here because this method reruns on every updateTargetRequest, keeping
    // the label in step with the selection.
    setText(getLabelByType());
    
    final ProbabilityEditPart probablitySelection = this.getProbablitySelection();
    if (probablitySelection == null) {
      return new Request(null);
    }

    final DirectEditRequest request = new DirectEditRequest();
    // The Object cast types the map as Map<String,Object>; being immutable, the extended data
    // cannot be added to later.
    request.setExtendedData(ImmutableMap.of(this.key, (Object) probablitySelection));
    request.setLocation(Point.SINGLETON);

    return request;
  }

  /**
   * Returns the "TreeNode_Probability" child only when StructuralUtil reports that the selected
   * node has a probability; otherwise null.
   */
  protected ProbabilityEditPart getProbablitySelection() {
    if (this.getStructuredSelection().isEmpty()) {
      return null;
    } 

    final Object firstElement = this.getStructuredSelection().getFirstElement();
    if (firstElement instanceof TreeNodeEditPart) {
      final TreeNodeEditPart treeNode = (TreeNodeEditPart)firstElement;
      if (StructuralUtil.hasProbability(treeNode.getSemanticNode())) {
        return (ProbabilityEditPart) treeNode.getChildBySemanticHint("TreeNode_Probability");
      } 
    }
    
    return null;
  }

  protected boolean isSelectionListener() {
    return true;
  }
  
  @Override
  protected void updateTargetRequest() {
    // Stores the request through the superclass setter instead of a field of this class.
    setTargetRequest(createTargetRequest());
  }
  
  @Override
  protected boolean calculateEnabled() {
    final TreeNodeEditPart treeNodePart = getSelectedTreeNode();
    // Empty selections, clone parts and the rolled-back state disable all three types before any
    // policy runs.
    if (treeNodePart==null || isRolledBack() || treeNodePart.isClone())
      return false;
    
    switch (type) {
      case EditProbability:
        return (new AllowEditProbabilityPolicy()).test(treeNodePart );
      case EditChildrenProbability:
        return (new AllowEditChildrenProbabilityPolicy()).test(treeNodePart );
      case SetToComplement:
        return (new AllowSetComplementProbabilityPolicy()).test(treeNodePart );
    }
    
    return false;
  }
  
  protected boolean isOperationHistoryListener() {
    return true;
  }
  
  /**
   * Looks only at the first selected element.
   */
  protected TreeNodeEditPart getSelectedTreeNode() {
    if (this.getStructuredSelection().isEmpty()) {
      return null;
    }
    
    final Object firstElement = this.getStructuredSelection().getFirstElement();
    if (!(firstElement instanceof TreeNodeEditPart)) {
      return null;
    }
    
    return (TreeNodeEditPart) firstElement;
  }

  @Override
  protected void doRun(final IProgressMonitor progressMonitor) {
    // Writes the complement marker inside an EMF operation on the probability part's editing
    // domain and runs it through the workbench operation history. probEP is used without a null
    // check, so this branch depends on enablement having passed.
    if (type==ActionType.SetToComplement) {
            
      final ProbabilityEditPart probEP = getProbablitySelection();
      TransactionalEditingDomain editingDomain = probEP.getEditingDomain();
      
      try {
        final AbstractEMFOperation operation = 
          new AbstractEMFOperation(editingDomain, "Set Probability") {
              protected IStatus doExecute(IProgressMonitor monitor,IAdaptable info) throws ExecutionException {
                  Node node = (Node) probEP.getModel();
                  TreeNode treeModel = (TreeNode) node.getElement();
                  String value = "#";
                  SemanticUtil.setProb(treeModel, value);
                  return Status.OK_STATUS;
              }
          };
        OperationHistoryFactory.getOperationHistory().execute(operation, null, null);        
      } catch (final ExecutionException e) {
          // Execution failures are only logged, with an empty message.
          LoggingUtil.getLog().error("", e);
      }
    }
    else if (type == ActionType.EditChildrenProbability) {
      
      final TreeNodeEditPart treeNodePart = getSelectedTreeNode();
      final TreeNode treeModel = treeNodePart.getSemanticNode();
     
      // The dialog opens inside the transactional command, so the changes it makes run in that
      // command's transaction. A cancelled dialog yields a cancelled result. The command's label
      // comes from cmd_OpenPayoffDialogComand_name.
      final AbstractTransactionalCommand command = 
        new AbstractTransactionalCommand(treeNodePart.getEditingDomain(), Messages.cmd_OpenPayoffDialogComand_name, Collections.emptyList()) {

        protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
          
          final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
          final Shell shell = activeWorkbenchWindow.getShell();
         
          // The editor's lock state is passed on, letting the dialog take it into account.
          final boolean isLocked = EditorsUtil.getActiveTreeDiagramEditor().isLocked();
          
          if (new ProbabilitiesDialog(shell, treeModel, isLocked).open() == Window.CANCEL) {
              return CommandResult.newCancelledCommandResult();
          }
          
          return CommandResult.newOKCommandResult();
        }
        
      };
      try {
        OperationHistoryFactory.getOperationHistory().execute(command, null, null);
      } catch (ExecutionException e) {
        LoggingUtil.getLog().error("", e);
      }
    }
    else  if (this.getTargetRequest() instanceof DirectEditRequest) {
      @SuppressWarnings({ "unchecked", "rawtypes" })
      final Map extendedData = this.getTargetRequest().getExtendedData();
      if (extendedData != null) {
        ((EditPart) extendedData.get(this.key)).performRequest(this.getTargetRequest());
        super.doRun(progressMonitor);
      }
    }
  }

  /**
   * appliesTo casts the first selected element to TreeNodeEditPart, so a menu must apply these
   * policies only to tree-node selections; calculateEnabled bypasses it and calls test directly.
   */
  protected static abstract class AbstractPolicy implements IPopupMenuContributionPolicy {
    
    public boolean appliesTo(ISelection selection, IConfigurationElement configurationElement) {
      
      return test( (TreeNodeEditPart)((IStructuredSelection)selection).getFirstElement() );
    }

    /**
     * Test the editPart for certain property.
     * @param treeNode the element to test.
     * @return <code>true</code> if the object has the desired property,
     * <code>false</code> if not.
     */
    public abstract boolean test( final TreeNodeEditPart treeNode );
  }
  
  /**
   * Check whether the probability editing for the treeNode of a given editpart is allowed.  
   */
  public static class AllowEditProbabilityPolicy extends AbstractPolicy  {
      
    @Override
    public boolean test(final TreeNodeEditPart treeNode) {
      return StructuralUtil.hasProbability(treeNode.getSemanticNode());      
    }
  }
  
  /**
   * Check whether the probabilities of all children of the treeNode of a given editpart can be edited.
   */
  public static class AllowEditChildrenProbabilityPolicy extends AbstractPolicy  {
    /**
     * @param treeNode
     */
    @Override
    public boolean test(final TreeNodeEditPart treeNode) {
      // True only for Chance, Markov, Logic and Time nodes that have at least one child; the child
      // check goes through getSemantic() rather than getSemanticNode().
      final TreeNode tnode = treeNode.getSemanticNode();

      if (tnode != null && !treeNode.getSemantic().getChildren().isEmpty()) {        
        switch (tnode.getNodeType()) {
          case CHANCE_NODE:
          case MARKOV_NODE:
          case LOGIC_NODE:
          case TIME_NODE:
            return true;
          default:            
            return false;
        }
      }
      
      return false;
    }
  }

  /**
   * Check whether the probability of the treeNode can be set to the complement for a given editpart.    
   */
  public static class AllowSetComplementProbabilityPolicy extends AbstractPolicy  {
    /**
     * @param treeNode the element to test.
     * @return <code>true</code> if the object has the desired property,
     * <code>false</code> if not.
     */
    @Override
    public boolean test(final TreeNodeEditPart treeNode) {
      // Needs a parent and a probability on the node itself. Time and PartSA parents are rejected,
      // and every other parent kind is allowed.
      final TreeNode parentNode = treeNode.getSemanticNode().getParent();
      
      if (parentNode==null || !StructuralUtil.hasProbability(treeNode.getSemanticNode())) {
        return false;
      }
      
      switch (parentNode.getNodeType()){
        case TIME_NODE:
        case PART_SA_NODE:
          return false; 
      }

      return true;
    }
  }

}
