/*
 * Lets the user edit one transition reward of a Markov transition node in a tree viewer cell, with
 * the reward chosen by a column index fixed at construction. The viewer asks canEdit, then
 * getCellEditor and getValue to open the editor, and setValue to write the edited text back.
 * Writes go through an undoable transactional command on the node's editing domain, and the whole
 * viewer is refreshed afterwards.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection.Element;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public class TransitionRewardTabEditingSupport extends EditingSupport
{
	/**
	 * Selects which transition reward this column edits; index 0 is never editable here.
	 */
	private final int index;

	private FormulaCellEditor cellEditor;

	public TransitionRewardTabEditingSupport(TreeViewer viewer, int index)
	{
		super(viewer);
		this.index = index;
	}

	/**
	 * Provides a payoff formula editor with content assist for the element's node.
	 */
	@Override
	protected CellEditor getCellEditor(Object element)
	{
		// One formula editor is created lazily and reused for every row; only its content assist
		// processor is swapped below, so suggestions match the row's node.
		if (cellEditor == null)
			cellEditor = new FormulaCellEditor((Composite) getViewer().getControl(), FormulaEditor.FormulaEditorContext.PAYOFF);
		CellEditor editor = cellEditor;
		((FormulaCellEditor)editor).setProcessor(new ParseableContentAssistProcessor(((Element)element).node));
		return editor;
	}

	@Override
	protected boolean canEdit(Object element)
	{
		// Rejects anything that is not an Element whose node has transition Markov data, which
		// keeps the unchecked casts in getValue and setValue from failing.
		if (index != 0 && element instanceof Element && ((Element)element).node != null &&
			((Element)element).node.getMarkovData() instanceof MarkovTransitionData)
			return true;

		return false;
	}

	@Override
	protected Object getValue(Object element)
	{
		Element el = (Element) element;
		// Leading and trailing whitespace is dropped before the text reaches the editor.
		if (el.node.getMarkovData() instanceof MarkovTransitionData)
			return SemanticUtil.getTransitionReward(index, (MarkovTransitionData) el.node.getMarkovData()).getValue().trim();

		return null;
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		final TreeNode el = ((Element) element).node;

		AbstractTransactionalCommand command = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(el),
				"Set Transition payoff", Collections.emptyList()) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException
			{
				// Runs inside the command's transaction, so the change enters the operation
				// history and can be undone under the label above.
				SemanticUtil.getTransitionReward(el, index, false).setValue((String)value);
				return CommandResult.newOKCommandResult();
			}
		};

		try
		{
			OperationHistoryFactory.getOperationHistory().execute(command, null, null);
		}
		catch (ExecutionException exec)
		{
			// A failed execution is only logged; the refresh below still runs.
			LoggingUtil.getLog().error("", exec);
		}

		getViewer().refresh();
	}
}
