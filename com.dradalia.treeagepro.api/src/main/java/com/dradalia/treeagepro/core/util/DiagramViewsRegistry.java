/*
 * Keeps a lookup from each semantic TreeNode to the notation Node that draws it among the direct
 * children of one tree view, and keeps that lookup current through EMF adapters. The constructor
 * seeds the map from the existing children and attaches a children adapter to the tree view, which
 * registers or drops child views as persisted children are added or removed. One shared element
 * adapter sits on every child view and rekeys the map when that view's element is set or unset.
 * Call deactivate to detach both adapters.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.TreeNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;

public final class DiagramViewsRegistry {
	private final Map<TreeNode, Node> viewsMap;
	private final View treeView;
	private Adapter childrenAdapter;

	public DiagramViewsRegistry(View treeView){
		List<?> children = treeView.getChildren();
		// Sized at twice the child count so the initial entries fit without a rehash under the
		// default load factor.
		viewsMap = new HashMap<TreeNode, Node>(children.size() * 2);

		for (Object child : children) {
			// Every child must be a Node, or the cast fails. Field initializers run before this
			// body, so the shared element adapter already exists here.
			addNode((Node)child);
		}

		childrenAdapter = new ChildrenAdapter();
		this.treeView = treeView;

		treeView.eAdapters().add(childrenAdapter);
	}

	public Node getNode(TreeNode treeNode){
		return viewsMap.get(treeNode);
	}

	private void addNode(Node view){
		if(view.isSetElement() && view.getElement() instanceof TreeNode){
			addNode((TreeNode)view.getElement(), view);
		}else{
			// A view without a TreeNode element still gets the element adapter, so a later
			// setElement registers it.
			view.eAdapters().add(nodeElementAdapterInstance);
		}
	}

	private void addNode(TreeNode element, Node view){
		viewsMap.put(element, view);
		// The guard stops the adapter from being attached twice when the element adapter
		// re-registers a view that already carries it.
		if(!view.eAdapters().contains(nodeElementAdapterInstance)){
			view.eAdapters().add(nodeElementAdapterInstance);
		}
	}

	private void removeNode(Node view){
		if(view.isSetElement()){
			viewsMap.remove(view.getElement());
		}
	}

	/**
	 * This stops tracking added and removed children and detaches the element adapter from the
	 * current children.
	 */
	public void deactivate(){
		treeView.eAdapters().remove(childrenAdapter);
		for (Object child : treeView.getChildren()) {
			((View)child).eAdapters().remove(nodeElementAdapterInstance);
		}
		childrenAdapter = null;
	}

	private final class ChildrenAdapter extends AdapterImpl {
		@Override
		public void notifyChanged(Notification msg) {
			// Only persisted children are tracked, and changes to any other feature are ignored.
			if(!NotationPackage.Literals.VIEW__PERSISTED_CHILDREN.equals(msg.getFeature()))
				return;

			switch(msg.getEventType()){
				// addChild
				case Notification.ADD:
    				final Node childNode = (Node)msg.getNewValue();
    				addNode(childNode);
    				break;
    			// removeChild
    			case Notification.REMOVE:
    				final Node childNode2 = (Node)msg.getOldValue();
    				removeNode(childNode2);
    				break;
    			// addChildren
    			case Notification.ADD_MANY:
    				for(Object o : (Collection<?>)msg.getNewValue()) {
    					addNode((Node)o);
    				}
    				break;
    			// removeChildren
    			case Notification.REMOVE_MANY:
				for(Object o : (Collection<?>)msg.getOldValue()) {
					removeNode((Node)o);
				}
    				break;
			}
		}
	}

	private final NodeElementAdapter nodeElementAdapterInstance = new NodeElementAdapter();
	
	private final class NodeElementAdapter extends AdapterImpl{
		@Override
		public void notifyChanged(Notification msg) {
			if(!NotationPackage.Literals.VIEW__ELEMENT.equals(msg.getFeature()))
				return;

			final Node node = (Node)msg.getNotifier();
			// An old element that is not a TreeNode is treated as absent
			TreeNode oldViewElement = (msg.getOldValue() instanceof TreeNode) ? (TreeNode)msg.getOldValue() : null;
			final TreeNode newViewElement = (TreeNode)msg.getNewValue();

			switch(msg.getEventType()){
				// setElement(other)
				case Notification.SET:
					// The old key is dropped first; removing a null key from a HashMap does
					// nothing.
					viewsMap.remove(oldViewElement);

    				if(newViewElement != null){
    					addNode(newViewElement, node);
    				}
					break;
				// unsetElement()
				case Notification.UNSET:
					viewsMap.remove(oldViewElement);

					break;
			}
		}
	}
}
