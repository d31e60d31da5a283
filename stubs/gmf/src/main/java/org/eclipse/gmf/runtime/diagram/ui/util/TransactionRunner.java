// Stand-in helper of the GMF runtime: runs a change in a write transaction of an editing domain, outside the undo history
package org.eclipse.gmf.runtime.diagram.ui.util;

import java.util.Map;

import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;

public final class TransactionRunner {
	private TransactionRunner() {
	}

	public static void run(TransactionalEditingDomain domain, String label, Runnable change) {
		if (domain == null) {
			change.run();
			return;
		}
		InternalTransactionalEditingDomain internal = (InternalTransactionalEditingDomain) domain;
		Transaction active = internal.getActiveTransaction();
		if (active != null && !active.isReadOnly() && active.getOwner() == Thread.currentThread()) {
			change.run();
			return;
		}
		try {
			Transaction tx = internal.startTransaction(false, Map.of(Transaction.OPTION_UNPROTECTED, Boolean.TRUE));
			try {
				change.run();
			} finally {
				tx.commit();
			}
		} catch (Exception e) {
			throw new IllegalStateException(label, e);
		}
	}

}
