// Stand-in for GMF's CreateDiagramEventBrokerOperation: asks the diagramEventBrokerProviders for the broker of an editing domain
package org.eclipse.gmf.runtime.diagram.core.services.eventbroker;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.gmf.runtime.diagram.core.providers.AbstractDiagramEventBrokerProvider;

public class CreateDiagramEventBrokerOperation implements IOperation {
	private final TransactionalEditingDomain editingDomain;

	public CreateDiagramEventBrokerOperation(TransactionalEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	@Override
	public Object execute(IProvider provider) {
		return ((AbstractDiagramEventBrokerProvider) provider).createDiagramEventBroker(editingDomain);
	}
}
