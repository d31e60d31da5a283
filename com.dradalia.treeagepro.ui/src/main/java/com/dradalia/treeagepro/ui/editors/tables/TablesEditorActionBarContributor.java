/*
 * Rebinds the undo and redo actions to the editing domain adapted from each activated editor. It
 * listens to that domain's command stack so both actions refresh their enabled state after every
 * stack change. When the stack is transactional, command failures are passed to a handler that
 * wraps them with ErrorHandler. setActiveEditor assumes the part adapts to an EditingDomain.
 */
package com.dradalia.treeagepro.ui.editors.tables;

import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.EventObject;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.ui.action.EditingDomainActionBarContributor;
import org.eclipse.emf.transaction.ExceptionHandler;
import org.eclipse.emf.transaction.impl.AbstractTransactionalCommandStack;
import org.eclipse.ui.IEditorPart;

/**
 * Redirects undo and redo actions to the editing domain of the active editor.
 */
public final class TablesEditorActionBarContributor extends EditingDomainActionBarContributor {

    /**
     * A single listener instance is reused for every stack, so removing it by identity works on
     * any stack it was added to.
     */
    private final CommandStackListener commandStackListener = new CommandStackListenerImpl();
    private final ExceptionHandler exceptionHandler = new ExceptionHandlerImpl();

    public TablesEditorActionBarContributor() {
        super();
    }

    public TablesEditorActionBarContributor(int style) {
        super(style);
    }

    @Override
    public void setActiveEditor(IEditorPart part) {
        super.setActiveEditor(part);

        EditingDomain editingDomain = part.getAdapter(EditingDomain.class);
        CommandStack commandStack = editingDomain.getCommandStack();

        if (commandStack instanceof AbstractTransactionalCommandStack) {
            AbstractTransactionalCommandStack cs = (AbstractTransactionalCommandStack) commandStack;
            cs.setExceptionHandler(exceptionHandler); // intercept command failures
        }

        // Removing before adding keeps reactivation of the same editor from registering this
        // listener twice on one stack.
        commandStack.removeCommandStackListener(commandStackListener);
        commandStack.addCommandStackListener(commandStackListener);

        undoAction.setEditingDomain(editingDomain);
        redoAction.setEditingDomain(editingDomain);

        // Refreshes at once so enablement matches the new stack before any change event arrives.
        updateActions();
    }

    private void updateActions() {
        undoAction.update();
        redoAction.update();
    }

    private final class CommandStackListenerImpl implements CommandStackListener {
        @Override
        public void commandStackChanged(EventObject event) {
            updateActions();
        }
    }

    /**
     * Static because it needs no contributor state.
     */
    private static final class ExceptionHandlerImpl implements ExceptionHandler {
        @Override
        public void handleException(Exception exception) {
            ErrorHandler.wrap(exception);
        }
    }
}
