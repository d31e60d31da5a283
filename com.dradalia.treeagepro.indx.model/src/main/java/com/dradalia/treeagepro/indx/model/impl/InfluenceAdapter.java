package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.util.EContentAdapter;

/**
 * Watches a Container's content tree and keeps each arc's Influence list in step with the branches
 * of its end nodes.
 */
public class InfluenceAdapter extends EContentAdapter {
	
	private final Container container;
	
	public InfluenceAdapter(Container container) {
		this.container = container;
	}
	
	/**
	 * validateInfluence changes lists, and those changes notify this adapter again. The flag cuts
	 * that recursion, so every notification raised during handling is ignored.
	 */
	private boolean notifying = false;	// Flag used to detect direct/indirect nest leading to loop
	
	@Override
	public void notifyChanged(Notification notification) {
		if (notifying) return;	// Ignore if it's part of an indirectly nested notification
		notifying = true;
		try {
			// Fix/validate Influence
			if (notification.getNewValue() instanceof Influence) return;
			Object notifier;
			
			// super.notifyChanged is not called, so the adapter attaches itself to added children
			// to keep seeing changes deep in the tree.
			if (notification.getEventType() == Notification.ADD &&
				(notifier = notification.getNewValue()) instanceof Notifier) {
				
				((Notifier)notifier).eAdapters().add(this);
			}
			
			if (notification.getEventType() == Notification.REMOVE &&
				(notifier = notification.getOldValue()) instanceof Notifier) {
				
				((Notifier)notifier).eAdapters().remove(this);
			}
			
			// Remove or add branches of influence
			if (notification.getEventType() == Notification.ADD &&
				notification.getNewValue() instanceof InfluenceArc) {
				
				InfluenceArc arc = (InfluenceArc)notification.getNewValue();
				validateInfluence(arc);
			}
			
			// Feature ID 6 of InfluenceNode is its branches list.
			if ((notifier = notification.getNotifier()) instanceof InfluenceNode) {
				InfluenceNode node = (InfluenceNode)notifier;
				// Feature 6 is the node's branches reference
				if (notification.getFeatureID(InfluenceNode.class) == 6 &&
					(notification.getEventType() == Notification.ADD ||
					 notification.getEventType() == Notification.REMOVE)) {
					
					// Validate all arcs connected to the node
					for (Object conn: container.getConnections()) {
						// Assumes every connection of the container is an InfluenceArc; any other
						// type throws ClassCastException.
						InfluenceArc arc = (InfluenceArc)conn;
						InfluenceNode source = (InfluenceNode)arc.getSource();
						
						// Any target by changed branches
						validateInfluence(arc);	
					
						// Any source by changed branches
						if (source == node) validateInfluence(arc);
					}
				}
			}
			
			// IDs 2 and 3 are features InfluenceArc inherits. Setting either re-validates the arc.
			if ((notifier = notification.getNotifier()) instanceof InfluenceArc) {
				InfluenceArc arc = (InfluenceArc)notifier;
				if (notification.getEventType() == Notification.SET &&
					(notification.getFeatureID(InfluenceArc.class) == 2 ||
					 notification.getFeatureID(InfluenceArc.class) == 3)) {
					
					validateInfluence(arc);
				}
			}
		} finally {
			// Reset in finally so an exception does not leave the adapter permanently silent.
			notifying = false;
		}
	}
	
	private void validateInfluence(InfluenceArc arc) {
		// setSource/setTarget add the arc to its nodes' connection lists before both ends are set
		if (arc.getSource() == null || arc.getTarget() == null) return;

		for (int i = 0; i < container.getConnections().size(); i++) {

			InfluenceNode source = (InfluenceNode)arc.getSource(), target = (InfluenceNode)arc.getTarget();

			// If either end has no branches, the arc keeps no influences.
			if (!source.getBranches().isEmpty() && !target.getBranches().isEmpty()) {

				// One Influence per source branch. For example, 3 source branches and 1 influence
				// adds 2; 1 branch and 3 influences drops the last 2.
				while (source.getBranches().size() > arc.getInfluences().size())
					arc.getInfluences().add(IndxFactory.eINSTANCE.createInfluence());
				while (source.getBranches().size() < arc.getInfluences().size()) 
					arc.getInfluences().remove(arc.getInfluences().size() - 1);

				// Remove conditioned branches that are no longer in the target
				for (Influence inf: arc.getInfluences())
					if (inf.getType() == InfluenceType.CUSTOM)
						inf.getConditionedBranches().removeIf(c -> !target.getBranches().contains(c));
			} else {
				arc.getInfluences().clear();
			}

		}
	}

	@Override
	public boolean isAdapterForType(Object type) {
		// Claims every type, so adapter lookups by any type match this adapter.
		return true;
	}

}
