package com.dradalia.model.tree.provider;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.dradalia.model.tree.TreeNode} object.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * @generated
 */
public class TreeNodeItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public TreeNodeItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addPropertyDescriptor("_UI_TreeElement_label_feature", TreePackage.Literals.TREE_ELEMENT__LABEL);
			addPropertyDescriptor("_UI_TreeElement_nameID_feature", TreePackage.Literals.TREE_ELEMENT__NAME_ID);
			addPropertyDescriptor("_UI_TreeElement_comment_feature", TreePackage.Literals.TREE_ELEMENT__COMMENT);
			addPropertyDescriptor("_UI_TreeNode_nodeType_feature", TreePackage.Literals.TREE_NODE__NODE_TYPE);
			addPropertyDescriptor("_UI_TreeNode_cloneMasterName_feature", TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for a simple attribute of the node.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected void addPropertyDescriptor(String key, EStructuralFeature feature) {
		itemPropertyDescriptors.add(createItemPropertyDescriptor(
				((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(), getResourceLocator(),
				getString(key), getString("_UI_PropertyDescriptor_description", new Object[] { getString(key),
						getString("_UI_TreeNode_type") }), feature, true, false, false,
				ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
	}

	/**
	 * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an
	 * {@link org.eclipse.emf.edit.command.AddCommand}, {@link org.eclipse.emf.edit.command.RemoveCommand} or
	 * {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(TreePackage.Literals.TREE_NODE__CHILDREN);
		}
		return childrenFeatures;
	}

	/**
	 * This returns the icon of the node's subtype, or else of its type (icons/full/obj16/&lt;name&gt;.png), falling
	 * back to the TreeNode icon.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public Object getImage(Object object) {
		TreeNode node = (TreeNode)object;
		Enumerator kind = node.getNodeSubtype() != null ? node.getNodeSubtype() : node.getNodeType();
		return overlayImage(object, getResourceLocator().getImage("full/obj16/" + (kind == null ? "TreeNode" : kind.getName()) + ".png"));
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getText(Object object) {
		String label = ((TreeNode)object).getLabel();
		return label == null || label.length() == 0 ? getString("_UI_TreeNode_type") : getString("_UI_TreeNode_type") + " " + label;
	}

	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached children and by
	 * creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(TreeNode.class)) {
			case TreePackage.TREE_NODE__LABEL:
			case TreePackage.TREE_NODE__NAME_ID:
			case TreePackage.TREE_NODE__COMMENT:
			case TreePackage.TREE_NODE__NODE_TYPE:
			case TreePackage.TREE_NODE__NODE_SUBTYPE:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
			case TreePackage.TREE_NODE__CHILDREN:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public ResourceLocator getResourceLocator() {
		return TreeEditPlugin.INSTANCE;
	}

}
