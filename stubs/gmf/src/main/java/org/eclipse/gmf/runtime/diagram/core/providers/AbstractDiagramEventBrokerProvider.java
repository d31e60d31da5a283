// Stand-in for GMF's AbstractDiagramEventBrokerProvider: a provider that makes the event broker of an editing domain
package org.eclipse.gmf.runtime.diagram.core.providers;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.diagram.core.listener.DiagramEventBroker;
import org.eclipse.gmf.runtime.diagram.core.services.eventbroker.CreateDiagramEventBrokerOperation;

public abstract class AbstractDiagramEventBrokerProvider extends AbstractProvider {

	public abstract DiagramEventBroker createDiagramEventBroker(TransactionalEditingDomain editingDomain);

	public abstract boolean provides(CreateDiagramEventBrokerOperation operation);

	@Override
	public boolean provides(IOperation operation) {
		return operation instanceof CreateDiagramEventBrokerOperation op && provides(op);
	}
}
