/*
 * Builds a cut, copy and paste context menu for the definitions shown in a node's tree viewer, and
 * applies pasted definitions to the current node. The menu is rebuilt each time it opens. Cut and
 * copy first record the source node and selection as pasting metadata, then put the selection on
 * the editing domain's clipboard. Paste runs a per-instance PasteParseablesCommand made by
 * setCurrentNode, whose canExecute and execute call back into this manager. The subclass execute
 * walks the clipboard and passes each item to doDefinition, which records the old state in the
 * command and changes the model.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.editors.diagram.commands.PasteParseablesCommand;
import com.dradalia.treeagepro.ui.editors.diagram.providers.SubtreeClipboard.PastingMetadata;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.action.CopyAction;
import org.eclipse.emf.edit.ui.action.CutAction;
import org.eclipse.emf.edit.ui.action.PasteAction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Context menu with cut, copy and paste for variable definitions or tracker modifications of a
 * node. Each subclass keeps its pasting metadata in a static field, so all instances of that
 * subclass share it, while each instance keeps its own paste command. Something cut in one viewer
 * can be pasted in another viewer of the same kind.
 */
public abstract class NodeElementMenuManager<T extends Parseable> extends MenuManager
{
	public static class NodeVariablesMenuManager extends NodeElementMenuManager<VariableDefinition>
	{
		/**
		 * Replaced by setCurrentNode whenever the current node is set and after each paste.
		 */
		private PasteParseablesCommand pasteCommand;
		private static PastingMetadata pastingMetadata;

		public NodeVariablesMenuManager(TreeViewer select)
		{
			super(select);
		}

		@Override
		protected boolean checkObject(Object object)
		{
			return object instanceof VariableDefinition;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void execute(TreeNode node)
		{
			PastingMetadata definitions = getPastingMetadata();

			// Every clipboard item is treated as a VariableDefinition; canExecute has already
			// checked each one with checkObject.
			for (VariableDefinition cd : (Collection<VariableDefinition>) (Collection) definitions.getDomain().getClipboard())
			{
				// Matches the variable by name in the target document; if there is none, both v
				// and currentDef are null, and doDefinition adds a copy of the variable and a new
				// definition.
				Variable v = node.getDocument().findVariable(cd.getVariable());
				VariableDefinition currentDef = v == null ? null : node.findVariableDefinition(v);
				doDefinition(currentDef, cd, v, definitions);
			}

			// Installs a fresh paste command for the next paste, leaving the one just run with its
			// records of what changed.
			setCurrentNode(node);
		}

		@Override
		public PastingMetadata getPastingMetadata()
		{
			return pastingMetadata;
		}

		@Override
		public void setPastingMetadata(TreeNode node, IStructuredSelection selection)
		{
			pastingMetadata = new PastingMetadata(node, selection.toList());
		}

		@Override
		public PasteParseablesCommand getPasteCommand()
		{
			return pasteCommand;
		}

		@Override
		protected void setPasteCommand(PasteParseablesCommand pasteCommand)
		{
			this.pasteCommand = pasteCommand;
		}
	}

	public static class NodeTrackersMenuManager extends NodeElementMenuManager<TrackerModification>
	{
		private PasteParseablesCommand pasteCommand;
		private static PastingMetadata pastingMetadata;

		public NodeTrackersMenuManager(TreeViewer select)
		{
			super(select);
		}

		@Override
		protected boolean checkObject(Object object)
		{
			return object instanceof TrackerModification;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void execute(TreeNode node)
		{
			PastingMetadata definitions = getPastingMetadata();

			// doDefinition adds new tracker modifications to the node's Markov data, so a node
			// without any first gets empty Markov analysis data.
			if (node.getMarkovData() == null)
			{
				node.setMarkovData(TreeFactory.eINSTANCE.createMarkovAnalysisData());
			}

			for (TrackerModification cd : (Collection<TrackerModification>) (Collection) definitions.getDomain().getClipboard())
			{
				Tracker t = node.getDocument().findTracker(cd.getTracker());
				TrackerModification currentDef = t == null ? null : node.findTrackerModification(t);
				doDefinition(currentDef, cd, t, definitions);
			}

			setCurrentNode(node);
		}

		@Override
		public PastingMetadata getPastingMetadata()
		{
			return pastingMetadata;
		}

		@Override
		public void setPastingMetadata(TreeNode node, IStructuredSelection selection)
		{
			pastingMetadata = new PastingMetadata(node, selection.toList());
		}

		@Override
		public PasteParseablesCommand getPasteCommand()
		{
			return pasteCommand;
		}

		@Override
		protected void setPasteCommand(PasteParseablesCommand pasteCommand)
		{
			this.pasteCommand = pasteCommand;
		}
	}

	/**
	 * Node whose definitions the menu acts on; it is set only through setCurrentNode.
	 */
	private TreeNode currentNode;

	public NodeElementMenuManager(final TreeViewer select)
	{
		addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager)
			{
				// Without a current node in a document there is no editing domain, so nothing is
				// added and the menu stays empty, since all items are removed before each show.
				if (currentNode == null || currentNode.getDocument() == null)
					return;

				final IStructuredSelection sel = (IStructuredSelection) select.getSelection();

				// Cut and copy need a non-empty selection of definitions or tracker modifications;
				// paste takes its enablement from the paste command instead.
				boolean enabled = isSelectionValid(sel);

				TransactionalEditingDomain domain = LicenseModeUtil.getEditingDomain(currentNode.getDocument());

				CutAction cutAct = createCutAction(sel, domain);
				cutAct.setEnabled(enabled);
				manager.add(cutAct);

				CopyAction copyAct = createCopyAction(sel, domain);
				copyAct.setEnabled(enabled);
				manager.add(copyAct);

				PasteAction pasteAct = createPasteAction(domain);
				manager.add(pasteAct);
			}
		});
		setRemoveAllWhenShown(true);
	}

	public CutAction createCutAction(final IStructuredSelection sel, TransactionalEditingDomain domain)
	{
		CutAction ret = new CutAction(domain) {
			@Override
			public void run()
			{
				// The metadata is recorded before the clipboard is filled, so a later paste can
				// find the source node and selection, even in another viewer of the same kind.
				setPastingMetadata(currentNode, sel);
				super.run();
			}
		};
		ret.updateSelection(sel);
		return ret;
	}

	public CopyAction createCopyAction(final IStructuredSelection sel, TransactionalEditingDomain domain)
	{
		CopyAction ret = new CopyAction(domain) {
			@Override
			public void run()
			{
				// Same order as for cut: metadata first, then the selection goes to the clipboard.
				setPastingMetadata(currentNode, sel);
				super.run();
			}
		};
		ret.updateSelection(sel);
		return ret;
	}

	public PasteAction createPasteAction(TransactionalEditingDomain domain)
	{
		return new PasteAction(domain) {
			@Override
			public void run()
			{
				// Runs this manager's paste command instead of the action's own command, which is
				// always unexecutable. Enablement also comes from that command.
				domain.getCommandStack().execute(getPasteCommand());
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Command createCommand(@SuppressWarnings("unused") Collection selection)
			{
				return UnexecutableCommand.INSTANCE;
			}

			@Override
			public boolean isEnabled()
			{
				return getPasteCommand().canExecute();
			}
		};
	}

	public abstract void execute(TreeNode node);

	/**
	 * Uses the current node's domain unless pasting metadata exists, in which case that domain's
	 * clipboard is checked. Returns false for a missing domain, for a null or empty clipboard, or
	 * for any item checkObject rejects, e.g. a tracker modification on the clipboard seen by the
	 * variables menu.
	 */
	protected boolean canExecute()
	{
		TransactionalEditingDomain domain = LicenseModeUtil.getEditingDomain(currentNode);
		if (getPastingMetadata() != null)
			domain = getPastingMetadata().getDomain();

		if (domain == null)
			return false;

		Collection clipboard = domain.getClipboard();
		if (clipboard == null || clipboard.isEmpty())
			return false;

		for (Object obj : clipboard)
			if (!checkObject(obj))
				return false;

		return true;
	}

	protected abstract boolean checkObject(Object object);

	/**
	 * @param currentDef - might be null; if it is, a new definition is added
	 * @param cd - the pasted definition
	 * @param v - might be null; if it is, we need to add the var
	 */
	@SuppressWarnings("unchecked")
	protected void doDefinition(T currentDef, T cd, TreeElement v, PastingMetadata cache)
	{
		// Each change is recorded in the current paste command before the model is changed, so the
		// command holds the replaced comment and value.
		PasteParseablesCommand pasteCommand2 = getPasteCommand();

		if (currentDef != null)
		{
			// we're replacing a current definition
			pasteCommand2.getNewDefs().put(currentDef, cd);
			pasteCommand2.getChangedDefs().add(currentDef);
			pasteCommand2.getChangedComments().put(currentDef, currentDef.getComment());
			pasteCommand2.getChangedValues().put(currentDef, currentDef.getValue());

			// The existing definition object is kept; only its comment and value are overwritten
			// with the pasted ones.
			currentDef.setComment(cd.getComment());
			currentDef.setValue(cd.getValue());
		}
		else
		{
			// add some definitions
			pasteCommand2.getAdded().add(cd);

			if (cd instanceof VariableDefinition)
			{
				// now add the var
				String varName = ((VariableDefinition) cd).getVariable();

				if (v == null)
				{
					// Variables in the pasting metadata are looked up by lower-cased name, and a
					// copy is added so the source document's variable is not moved out of its
					// container.
					Variable v2 = EcoreUtil.copy(cache.getVars().get(varName.toLowerCase()));
					currentNode.getDocument().getVariables().add(v2);
				}

				// A new definition is built from the pasted one's name, comment and value, so the
				// clipboard object itself is not inserted.
				VariableDefinition varDef = TreeFactory.eINSTANCE.createVariableDefinition();
				varDef.setVariable(varName);
				varDef.setComment(cd.getComment());
				varDef.setValue(cd.getValue());

				currentNode.getDefinitions().add(varDef);
			}
			else if (cd instanceof TrackerModification)
			{
				// now add the tracker
				String tName = ((TrackerModification) cd).getTracker();

				if (v == null)
				{
					Tracker v2 = EcoreUtil.copy(cache.getTrackers().get(tName.toLowerCase()));
					currentNode.getDocument().getTrackers().add(v2);
				}

				TrackerModification varDef = TreeFactory.eINSTANCE.createTrackerModification();
				varDef.setTracker(tName);
				varDef.setComment(cd.getComment());
				varDef.setValue(cd.getValue());

				// Relies on the node already having Markov data, which
				// NodeTrackersMenuManager.execute ensures.
				currentNode.getMarkovData().getModifications().add(varDef);
			}
			else
			{
				// Only variable definitions and tracker modifications can be pasted; any other
				// Parseable fails here.
				throw new UnsupportedOperationException("Parseable paste not implemented.");
			}
		}
	}

	public void setCurrentNode(TreeNode currentNode)
	{
		this.currentNode = currentNode;
		// The command passes both its check and its execution back to this manager, so its
		// enablement reflects the clipboard at the moment it is asked.
		setPasteCommand(new PasteParseablesCommand(this.currentNode) {
			@Override
			public boolean canExecute()
			{
				return NodeElementMenuManager.this.canExecute();
			}

			@Override
			public void execute()
			{
				NodeElementMenuManager.this.execute(NodeElementMenuManager.this.currentNode);
			}
		});
	}

	public abstract PasteParseablesCommand getPasteCommand();

	protected abstract void setPasteCommand(final PasteParseablesCommand pasteCommand);

	public abstract PastingMetadata getPastingMetadata();

	public abstract void setPastingMetadata(TreeNode node, IStructuredSelection selection);

	public static boolean isSelectionValid(IStructuredSelection sel)
	{
		// Both kinds, and mixes of them, pass because this check is shared by both subclasses; an
		// empty selection fails.
		if (sel.isEmpty())
			return false;

		for (Object obj : sel.toList())
			if (obj instanceof TrackerModification || obj instanceof VariableDefinition)
				continue;
			else
				return false;

		return true;
	}
}
