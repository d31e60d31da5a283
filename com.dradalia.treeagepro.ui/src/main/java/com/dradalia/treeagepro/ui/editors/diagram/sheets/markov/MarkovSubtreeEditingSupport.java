/*
 * Edits the value column of the Markov subtree properties tree, mapping each editable row to a
 * cell editor and moving values between that editor and the tree model. canEdit admits four fixed
 * String keys and list rows whose child is a String or a Parseable. getCellEditor builds a
 * formula, combo or text editor for the row. getValue converts model data into the form that
 * editor expects: a String, or an Integer combo index. setValue writes the edit back inside one
 * transactional command run through the operation history, then refreshes the viewer or reports
 * the error. Every path reads selectedNode, so setSelectedNode must be called before the viewer
 * asks for editors or values.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.base.Objects;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.DESJumpTransitionDataImpl;
import com.dradalia.model.tree.impl.MarkovJumpTransitionDataImpl;
import com.dradalia.model.tree.impl.MarkovNonAbsorbingStateDataImpl;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor.FormulaEditorContext;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing support for one column of the Markov subtree properties tree. Rows are either String
 * keys or ParentIndexChild entries of reward or condition lists.
 */
public class MarkovSubtreeEditingSupport extends EditingSupport {

  /**
   * Items of the calculate-initial-probability combo, so their order must match trueIndex and
   * falseIndex below.
   */
  private final String[] trueFalseValues = new String[] { "true", "false" };

  /**
   * Combo positions in trueFalseValues. getValue returns, and setValue expects, the Integer index,
   * not the text.
   */
  private final int trueIndex = 0;
  private final int falseIndex = 1;

  /**
   * Its control is the parent of every cell editor created here, and it is refreshed after each
   * executed edit.
   */
  private final TreeViewer treeViewer;

  /**
   * canEdit and getCellEditor compare colName with columnNames[1] by text, so the array needs at
   * least two entries.
   */
  private final String[] columnNames;
  private final String colName;
  /**
   * Null until setSelectedNode is called. getValue and setValue dereference it for String rows,
   * and it is handed to each new content assist processor.
   */
  private TreeNode selectedNode;

  /** The editor handed out last. It is disposed when the next one is created. */
  private CellEditor lastCellEditor;

  /**
   * colName1 names this support's column and colNames1 lists all column names of the viewer.
   */
  public MarkovSubtreeEditingSupport(final String colName1, final String[] colNames1, final TreeViewer tv) {
    super(tv);
    colName = colName1;
    columnNames = colNames1;
    treeViewer = tv;
  }

  /**
   * Affects editors created after the call. An editor created earlier keeps the processor built
   * for the previous node.
   */
  public void setSelectedNode(final TreeNode selectedNode1) {
    selectedNode = selectedNode1;
  }

  @Override
  protected boolean canEdit(final Object element) {
    // Only the second column (index 1) is editable. Every other column is read-only.
    if (colName.equals(columnNames[1])) {
      // These four keys are the only String rows that can be edited. Other String rows, such as
      // section headers, stay read-only.
      if (element instanceof String
          && (element.equals("MarkovSubtreeNodePropsSection_InitialProbability")
              || element.equals("MarkovSubtreeNodePropsSection_JumpState")
              || element.equals("MarkovSubtreeNodePropsSection_CalculateInitialProbability")
              || element.equals("MarkovSubtreeNodePropsSection_TunnelMax"))) {
        return true;
      } else if (element instanceof ParentIndexChild) {
        // List rows can be edited only when their child is a String or a Parseable.
        if (((ParentIndexChild)element).getChild() instanceof String
            || ((ParentIndexChild)element).getChild() instanceof Parseable) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  protected CellEditor getCellEditor(final Object element) {
    // List rows are checked before String keys, and the same column test is repeated here. Each
    // call builds a new editor, and remember disposes the previous one.
    if (element instanceof ParentIndexChild && (((ParentIndexChild)element).getChild() instanceof Parseable
        || ((ParentIndexChild)element).getChild() instanceof String) && colName.equals(columnNames[1])) {
      // The context passed to the formula editor depends only on the row's parent key.
      FormulaEditorContext context = FormulaEditorContext.UNKNOWN;
      // Termination condition rows get their own formula context. Other list rows use UNKNOWN.
      if (((ParentIndexChild)element).getParent().equals("MarkovSubtreeNodePropsSection_TerminationCondition")) {
        context = FormulaEditorContext.MARKOV_TERM_CONDITION;
      }
      // The formula editor is placed on the tree's own control, which is assumed to be a
      // Composite.
      FormulaCellEditor fce = new FormulaCellEditor((Composite)treeViewer.getControl(), context);
      fce.setProcessor(new ParseableContentAssistProcessor(selectedNode));
      return remember(fce);
    } else if (element instanceof String && colName.equals(columnNames[1])) {
      // The initial probability uses the PROBABILITY formula context rather than the list-row
      // contexts.
      if (element.equals("MarkovSubtreeNodePropsSection_InitialProbability")) {
        final FormulaCellEditor fce =
            new FormulaCellEditor((Composite)treeViewer.getControl(), FormulaEditorContext.PROBABILITY);
        fce.setProcessor(new ParseableContentAssistProcessor(selectedNode));
        return remember(fce);
      } else if (element.equals("MarkovSubtreeNodePropsSection_JumpState")) {
        // The combo holds the state list of the root Markov node. getValue and setValue rebuild
        // this list and exchange indexes into it, so its order must not change between those
        // calls.
        return remember(new ComboBoxCellEditor((Composite)treeViewer.getControl(), getStatesAndBindings(selectedNode),
            SWT.READ_ONLY));
      } else if (element.equals("MarkovSubtreeNodePropsSection_CalculateInitialProbability")) {
        // The combo value is an index: 0 selects "true" and 1 selects "false".
        return remember(new ComboBoxCellEditor((Composite)treeViewer.getControl(), trueFalseValues, SWT.READ_ONLY));
      } else if (element.equals("MarkovSubtreeNodePropsSection_TunnelMax")) {
        // A plain text editor is used here, and setValue parses its text with Integer.valueOf.
        return remember(new TextCellEditor((Composite)treeViewer.getControl()));
      }
    }
    // Reached for any other row or column, so no editor is returned.
    return null;
  }

  /**
   * Only one editor from this support is alive at a time. An editor returned earlier must not be
   * used after the next getCellEditor call.
   */
  private CellEditor remember(final CellEditor editor) {
    if (lastCellEditor != null) {
      lastCellEditor.dispose();
    }
    lastCellEditor = editor;
    return editor;
  }

  /**
   * The list comes from the root Markov node above the given node. It is rebuilt on each call, for
   * the combo items, for the index lookup in getValue and for the index-to-name mapping in
   * setValue.
   */
  private String[] getStatesAndBindings(TreeNode node) {
    TreeNode root = MarkovStructuralUtil.findRootMarkovNode(node);
    List<String> markovStatesList = MarkovStructuralUtil.getMarkovStatesList(root, node);
    return markovStatesList.toArray(new String[markovStatesList.size()]);
  }

  @Override
  protected Object getValue(final Object element) {
    // Both child kinds come back as text, with null turned into "" by nz.
    if (element instanceof ParentIndexChild) {
      if (((ParentIndexChild)element).getChild() instanceof Parseable) {
        return StringUtil.nz(((Parseable)((ParentIndexChild)element).getChild()).getValue());
      } else if (((ParentIndexChild)element).getChild() instanceof String) {
        return StringUtil.nz((String)((ParentIndexChild)element).getChild());
      }
    }
    // Any non-String, non-list element has no value.
    if (!(element instanceof String)) {
      return null;
    }
    // The initial probability is shown only when the node has one. Otherwise execution falls
    // through and returns "".
    if (selectedNode.getMarkovData() instanceof MarkovStateData
        && element.equals("MarkovSubtreeNodePropsSection_InitialProbability") && selectedNode.getProb() != null) {
      return selectedNode.getProb().getValue();
    }
    // For non-absorbing state data, the flag comes back as an Integer combo index and the tunnel
    // maximum as text. For example, a maximum of 3 comes back as "3".
    if (selectedNode.getMarkovData() instanceof MarkovNonAbsorbingStateData) {
      if (element.equals("MarkovSubtreeNodePropsSection_CalculateInitialProbability")) {
        return ((MarkovNonAbsorbingStateDataImpl)selectedNode.getMarkovData()).isTempStatesCalcInitialProbs()
            ? trueIndex : falseIndex;
      } else if (element.equals("MarkovSubtreeNodePropsSection_TunnelMax")) {
        return String.valueOf(((MarkovNonAbsorbingStateDataImpl)selectedNode.getMarkovData()).getTunnelMaxTempStates());
      }
    }
    if ((selectedNode.getMarkovData() instanceof MarkovJumpTransitionData
        || selectedNode.getMarkovData() instanceof DESJumpTransitionData)
        && element.equals("MarkovSubtreeNodePropsSection_JumpState")) {
      // Jump transitions read the Markov or the DES jump state, according to the data kind.
      String selectedState = selectedNode.getMarkovData() instanceof MarkovJumpTransitionData
          ? StringUtil.nz(((MarkovJumpTransitionDataImpl)selectedNode.getMarkovData()).getMarkovJumpStateTrimmed())
          : StringUtil.nz(((DESJumpTransitionDataImpl)selectedNode.getMarkovData()).getDESJumpStateTrimmed());
      // For example, a state "Well" in the list ["Healthy", "Well", "Dead"] yields index 1.
      String[] al = getStatesAndBindings(selectedNode);
      // Returns the position of the trimmed jump state in the combo list, compared exactly.
      // Returns -1 when it is absent.
      for (int i = 0; i < al.length; i++) {
        if (selectedState.equals(al[i])) {
          return i;
        }
      }
      return -1;
    }
    // Any DESTransitionData that reaches this point throws instead of returning "". The jump-state
    // branch above returns before it for the jump-state key.
    if (selectedNode.getMarkovData() instanceof DESTransitionData) {
      System.out.println("ERROR: " + selectedNode.getMarkovData().toString());
      throw new UnsupportedOperationException(selectedNode.getMarkovData().toString());
    }
    // Default for unmatched keys, for example an initial probability row on a node whose
    // probability is null.
    return "";
  }

  /**
   * Writes an edited list-row value into the row and into the model. The model target depends
   * first on the Markov data kind and then on the row's parent key. element.getIndex() picks the
   * reward set or condition entry.
   */
  private void saveRewardToList(final ParentIndexChild element, final String newReward) {
    // emptyValue is passed on as the last argument of the transition-reward and
    // termination-condition lookups and guards the early return for transition data.
    boolean emptyValue = StringUtil.isEmpty(newReward);

    boolean changed = false;
    Object child = element.getChild();
    if (child instanceof Parseable) {
      Parseable p = (Parseable)child;
      // changed is tracked only for Parseable children. Only the termination branch reads it, to
      // open the dialog when the text really differs.
      if (!Objects.equal(newReward, p.getValue())) {
        changed = true;
      }
      // Each Parseable edit is stored and pushed to recent expressions, even when the text is
      // unchanged.
      p.setValue(newReward);
      RecentExpressionsHelper.push(newReward);
    } else {
      // A String child is replaced in the row itself. The model is updated by the branches below.
      element.setChild(newReward);
    }

    if (selectedNode.getMarkovData() instanceof MarkovStateData) {
      // State data: the row's parent key chooses which reward slot of the StateRewards for this
      // index receives the value.
      StateRewards sr = SemanticUtil.getStateRewards(selectedNode, element.getIndex(), (MarkovStateData)selectedNode.getMarkovData());
      if (element.getParent().equals("MarkovSubtreeNodePropsSection_InitialReward")) {
        sr.getInitOrAdd().setValue(newReward);
      } else if (element.getParent().equals("MarkovSubtreeNodePropsSection_IncrementalReward")) {
        sr.getIncrOrAdd().setValue(newReward);
      } else if (element.getParent().equals("MarkovSubtreeNodePropsSection_FinalReward")) {
        sr.getFinalOrAdd().setValue(newReward);
      } else if (element.getParent().equals("MarkovSubtreeNodePropsSection_EventReward")) {
        sr.getFixedOrAdd().setValue(newReward);
      } else if (element.getParent().equals("MarkovSubtreeNodePropsSection_StartupReward")) {
        // On a DES subtree, an empty or "0" startup reward removes the startup entry instead of
        // storing a value.
        if (MarkovStructuralUtil.isOnDESSubtree(selectedNode) && ("".equals(newReward) || "0".equals(newReward))) {
          sr.setStartup(null);
        } else {
          sr.getStartupOrAdd().setValue(newReward);
        }
      } else if (element.getParent().equals(("MarkovSubtreeNodePropsSection_CycleReward"))
          || element.getParent().equals(("DESSubtreeNodePropsSection_TimeReward"))) {
        sr.getRateOrAdd().setValue(newReward);
      }
    } else if (selectedNode.getMarkovData() instanceof DESTransitionData) {
      // DES transitions handle only the event and time reward keys. Any other parent key leaves
      // the model unchanged.
      StateRewards sr = SemanticUtil.getStateRewards(element.getIndex(), (DESTransitionData)selectedNode.getMarkovData(), true);
      if (element.getParent().equals("MarkovSubtreeNodePropsSection_EventReward")) {
        sr.getFixedOrAdd().setValue(newReward);
      } else if (element.getParent().equals("DESSubtreeNodePropsSection_TimeReward")) {
        sr.getRateOrAdd().setValue(newReward);
      }
    } else if (selectedNode.getMarkovData() instanceof MarkovTransitionData) {
      MarkovTransitionData mtd = (MarkovTransitionData)selectedNode.getMarkovData();
      // An empty edit on a transition that has no rewards yet returns here. Only the row's own
      // child has been updated.
      if (emptyValue && (mtd.getRewardsOrNull() == null)) { // to prevent the model creation
        return;
      }

      // The lookup may return null, and then nothing is stored.
      TransitionReward tr = SemanticUtil.getTransitionReward(selectedNode, element.getIndex(), emptyValue);
      if (tr != null) {
        tr.setValue(newReward);
      }
    } else if (selectedNode.getNodeType().equals(NodeType.MARKOV_NODE)) {
      // The termination-condition branch is chosen by node type, after all three Markov data kinds
      // have been ruled out.
      TerminationCondition tc = SemanticUtil.getTerminationCondition(selectedNode, element.getIndex(), emptyValue);
      if (tc != null) {
        tc.setValue(newReward);
      }

      // The dialog receives the value now stored on the condition, not the raw edit.
      if (changed) {
        TerminationConditionChangedDialog.onTerminationConditionChanged(tc.getValue(), selectedNode);
      }
    }
  }

  /**
   * workValue is text for formula and text rows and an Integer index for combo rows, matching what
   * getValue returned.
   */
  @Override
  protected void setValue(final Object workElement, final Object workValue) {
    // Every edit runs as one undoable transactional command on the node's editing domain.
    AbstractTransactionalCommand atc = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(selectedNode),
        com.dradalia.treeagepro.ui.l10n.Messages.dlg_DefineVariableDialog_command_defineVariable,
        Collections.EMPTY_LIST) {

      // Runs inside the transaction, so all reads and writes below happen under the editing
      // domain's write access.
      @Override
      protected CommandResult doExecuteWithResult(final IProgressMonitor monitor, final IAdaptable info) {
        // Refreshes the Markov data inside the transaction, before the edit is applied.
        SemanticUtil.refreshMarkovData(selectedNode);

        Object element = workElement;
        Object returnValue;

        if (element instanceof ParentIndexChild) {
          ParentIndexChild item = (ParentIndexChild)element;
          // Formula editors deliver text, so the value is cast to String.
          returnValue = workValue;
          // A null value is stored as "".
          saveRewardToList(item, StringUtil.nz((String)returnValue));
          return CommandResult.newOKCommandResult();
        } else if (element instanceof String) {
          if (element.equals("MarkovSubtreeNodePropsSection_CalculateInitialProbability")) {
            ((MarkovNonAbsorbingStateData)selectedNode.getMarkovData())
                .setTempStatesCalcInitialProbs((Integer)workValue == trueIndex);
            return CommandResult.newOKCommandResult();
          } else if (element.equals("MarkovSubtreeNodePropsSection_InitialProbability")) {
            // The probability text is stored as given, without trimming or null conversion.
            SemanticUtil.setProb(selectedNode, (String)workValue);
            return CommandResult.newOKCommandResult();
          } else if (element.equals("MarkovSubtreeNodePropsSection_TunnelMax")) {
            // Non-numeric text yields an error result that the dialog below displays. For example,
            // "abc" is rejected and "5" sets the maximum to 5.
            try {
              ((MarkovNonAbsorbingStateDataImpl)selectedNode.getMarkovData())
                  .setTunnelMaxTempStates(Integer.valueOf((String)workValue));
              return CommandResult.newOKCommandResult();
            } catch (NumberFormatException nfe) {
              return CommandResult.newErrorCommandResult(Messages.dlg_MarkovSubtreeNodePropsSection_ErrDigitalValueAllowed);
            }
          } else if (element.equals("MarkovSubtreeNodePropsSection_JumpState")) {
            // The Integer is unboxed here. With three states, index 2 picks the third name and
            // index 3 falls outside the range.
            int selectedStateIndex = (Integer)workValue;
            String[] allStates = getStatesAndBindings(selectedNode);
            // An index out of range, such as -1 from an empty selection, sets the jump state to
            // null.
            String selectedState =
                selectedStateIndex >= 0 && selectedStateIndex < allStates.length ? allStates[selectedStateIndex] : null;

            // Any jump-state data that is not Markov is treated as DES jump data.
            if (selectedNode.getMarkovData() instanceof MarkovJumpTransitionData) {
              ((MarkovJumpTransitionDataImpl)selectedNode.getMarkovData()).setMarkovJumpState(selectedState);
            } else {
              ((DESJumpTransitionDataImpl)selectedNode.getMarkovData()).setDESJumpState(selectedState);
            }
            return CommandResult.newOKCommandResult();
          }
        }
        // Unknown keys produce an error result, so the edit is reported and not silently dropped.
        return CommandResult.newErrorCommandResult(Messages.dlg_MarkovSubtreeNodePropsSection_ErrUnpredictableElement);
      }
    };

    if (atc == null) {
      return;
    }

    IStatus status;
    try {
      // Running through the global operation history makes the edit undoable. No progress monitor
      // or adaptable is supplied.
      status = OperationHistoryFactory.getOperationHistory().execute(atc, null, null);
      // The viewer is refreshed only when execute returns without throwing.
      treeViewer.refresh();
    } catch (ExecutionException e) {
      // The exception is wrapped in an error status so that it reaches the same dialog as error
      // results.
      status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
    }
    // Both error results and exceptions end up in this dialog.
    if (!status.isOK()) {
      // The dialog is opened with no parent shell and shows the status message.
      MessageDialog.openError(null, Messages.dlg_AddTreeVariableDialog_BadStatus, status.getMessage());
    }
  }
}
