// Stand-in for GMF's DiagramEditingDomainFactory: the editing domains of diagram editors
package org.eclipse.gmf.runtime.diagram.core;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;

public class DiagramEditingDomainFactory extends GMFEditingDomainFactory {
	private static final DiagramEditingDomainFactory INSTANCE = new DiagramEditingDomainFactory();

	public static DiagramEditingDomainFactory getInstance() {
		return INSTANCE;
	}

	/** Resources of the domain track their modification (an editor is dirty while one is modified). */
	protected void configureResourceModificationManagement(TransactionalEditingDomain domain) {
		domain.getResourceSet().eAdapters().add(new org.eclipse.emf.common.notify.impl.AdapterImpl() {
			@Override
			public void notifyChanged(org.eclipse.emf.common.notify.Notification msg) {
				if (msg.getEventType() == org.eclipse.emf.common.notify.Notification.ADD
						&& msg.getNewValue() instanceof org.eclipse.emf.ecore.resource.Resource r) {
					r.setTrackingModification(true);
				}
			}
		});
	}

	@Override
	public TransactionalEditingDomain createEditingDomain() {
		TransactionalEditingDomain domain = super.createEditingDomain();
		configureResourceModificationManagement(domain);
		return domain;
	}
}
