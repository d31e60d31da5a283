/*
 * Supplies the GMF diagram event broker: it accepts every broker-creation request and answers each
 * one with a new DiagramEventBrokerEx bound to the given editing domain.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.treeagepro.ui.editors.util.DiagramEventBrokerEx;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.providers.AbstractDiagramEventBrokerProvider;
import org.eclipse.gmf.runtime.diagram.core.services.eventbroker.CreateDiagramEventBrokerOperation;

public class DiagramEventBrokerProvider extends AbstractDiagramEventBrokerProvider {

	@Override
	public boolean provides(CreateDiagramEventBrokerOperation operation) {
		// The operation is never inspected, so this provider claims every request it is asked
		// about.
		return true;
	}

	@Override
	public DiagramEventBroker createDiagramEventBroker(TransactionalEditingDomain domain) {
		return new DiagramEventBrokerEx(domain);
	}

}
