package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.Trace;

import org.eclipse.gef.commands.Command;

/**
 * A simple <code>Command</code> wrapper that defers creating the actual
 * <code>Command</code>. For example, given a viewer and some id, a command
 * represents a change in the viewer that requires invoking
 * <code>Viewer.getEditPartRegistry()</code>. The
 * <code>EditPartViewer.getEditPartRegistry() </code> map, however, is not
 * populated until
 * {@link org.eclipse.gef.EditPartViewer#flush() EditPartViewer.flush()} is
 * called (an operation which invokes all deferred operations). To solve this
 * problem, the command is wrapped by a <code>DeferredCommand</code> that
 * creates the delegate at <code>Command.execute()</code> time.
 * 
 */
public abstract class DeferredCommand extends Command {

	/** The delegate command. */
	private Command command;

	private static final Trace TRACE = Trace.getInstance("DeferredCommand"); //$NON-NLS-1$
	
	/**
	 * Constructor setting the label of this <code>DeferredCommand</code>.
	 * 
	 * @param label
	 *            the label
	 */
	public DeferredCommand(String label) {
		super(label);
	}

	/**
	 * Returns the delegate's label, or this <code>Command</code>'s depending on
	 * they were set.
	 * 
	 * @see Command#getLabel()
	 * @see Command#setLabel(String)
	 * @return the label
	 */
	public String getLabel() {
		// The delegate's label is available only after execute has created it.
		if (command != null)
			return command.getLabel();
		return super.getLabel();
	}

	/**
	 * Creates the <code>Command</code>. Subclasses override.
	 * 
	 * @return the actual <code>Command</code> to be executed
	 */
	protected abstract Command createCommand();

	/**
	 * @see Command#execute()
	 */
	public void execute() {
		// A new delegate is created on every execute. Redo and undo reuse the last delegate
		// without calling createCommand again.
		command = createCommand();
		TRACE.log("Deferred command {0}",//$NON-NLS-1$ 
				new Object[] { command });
		// A null or unexecutable delegate throws instead of silently doing nothing, which stops
		// any enclosing composite.
		if (command == null || !command.canExecute()) {
			new Exception().printStackTrace();
			throw new RuntimeException(Messages.cmd_DeferredCommand_errorMessage);
		}
		command.execute();
	}

	/**
	 * If the delegate <code>Command</code> has been created, its
	 * <code>canUndo()</code> method is called.
	 * 
	 * @see Command#canUndo()
	 */
	public boolean canUndo() {
		// Returns false before the first execute, since no delegate exists yet.
		return command != null && command.canUndo();
	}

	/**
	 * Redoes this <code>DeferredCommand</code>.
	 * 
	 * @see Command#redo()
	 */
	public void redo() {
		if (command != null)
			command.redo();
	}

	/**
	 * Undoes this <code>DeferredCommand</code>.
	 * 
	 * @see Command#undo()
	 */
	public void undo() {
		if (command != null)
			command.undo();
	}

	/**
	 * Calls <code>dispose()</code> on the delegate <code>Command</code>, if it
	 * exists.
	 * 
	 * @see Command#dispose()
	 */
	public void dispose() {
		if (command != null) {
			command.dispose();
			// help gc to collect objects
			command = null;
		}

	}

}
