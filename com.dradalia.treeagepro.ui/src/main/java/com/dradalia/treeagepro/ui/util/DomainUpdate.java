/*
 * Runs a subclass's execute() inside a GMF transactional command on the given editing domain and
 * records whether it failed. run() wraps execute() in an anonymous command and sends it through
 * the workbench operation history. A status that is not OK is turned back into a thrown exception.
 * When the runnable is run through SafeRunner, that exception reaches handleException, which
 * stores it so isOK() can report the outcome afterwards.
 */
package com.dradalia.treeagepro.ui.util;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.util.SafeRunnable;

/** Safe runnable performing an update of a domain. */
public abstract class DomainUpdate extends SafeRunnable {
  private final TransactionalEditingDomain editingDomain;
  private final String name;

  private Throwable error;

  public DomainUpdate(TransactionalEditingDomain domain) {
    this(domain, "model update");
  }

  public DomainUpdate(TransactionalEditingDomain editingDomain, String name) {
    this.editingDomain = editingDomain;
    this.name = name;
  }

  @Override
  public void run() throws Exception {
    AbstractTransactionalCommand cmd =
        new AbstractTransactionalCommand(editingDomain, name, Collections.EMPTY_LIST) {

          @Override
          protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
            CommandResult result;
            try {
              // An exception from execute() becomes an error CommandResult instead of escaping, so
              // the failure shows up in the returned status.
              DomainUpdate.this.execute();
              result = CommandResult.newOKCommandResult();
            } catch (Exception e) {
              result = CommandResult.newErrorCommandResult(e);
            }
            return result;
          }
        };
    IStatus status = OperationHistoryFactory.getOperationHistory().execute(cmd, null, null);
    if (!status.isOK()) {
      // rethrow the failure of the command
      Throwable e = status.getException();
      // A failed status with no exception still throws, so run() never returns normally after a
      // failure.
      if (e == null) {
        throw new ExecutionException(status.getMessage());
      }
      // Exceptions are rethrown unchanged. An Error or other non-Exception Throwable is wrapped
      // with the status message.
      if (e instanceof Exception) {
        throw (Exception) e;
      } else {
        throw new ExecutionException(status.getMessage(), e);
      }
    }
  }

  @Override
  public void handleException(Throwable exception) {
    // The failure is stored before the default handling. It is never cleared, so isOK() stays
    // false for this instance once set.
    this.error = exception;
    super.handleException(exception);
  }

  protected abstract void execute() throws Exception;

  public boolean isOK() {
    // crude way to check if everything went fine.
    return error == null;
  }
}
