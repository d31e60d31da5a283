/*
 * Shows a source tree-node view a second time, under a different parent, as a read-only notation
 * Node. Queries about element, type, styles, annotations, containment, features and layout are
 * forwarded to the wrapped source view. Visibility, the child list, the semantic parent and the
 * diagram are kept in the clone itself. Instances come only from createTreeNode, which builds the
 * clone's own three child views from the source's element and sets the starting visibility; the
 * inner delete command later edits that same child list. The setters for type, element and layout
 * constraint, and eSet, discard their argument, so those values always come from the source.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.TreeNode;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.NamedStyle;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.Style;
import org.eclipse.gmf.runtime.notation.View;

public final class CloneNode implements Node {

	/**
	 * The source view being reflected; package-visible so the clone registry can build an
	 * expected-value node from it. Every forwarding method reads through it.
	 */
	Node original;
	/**
	 * The view the clone is placed under, returned by getSemanticParent; eContainer still answers
	 * with the source view's container.
	 */
	private final Node	parent;
	/**
	 * Clone-owned child views, set once by createTreeNode; insertChild and the delete command
	 * change this list and never the source's children.
	 */
	private EList<View> children;
	/**
	 * Taken from the source at construction, so getDiagram keeps returning that diagram without
	 * asking the source again.
	 */
	private final Diagram diagram;

	/**
	 * Delete command whose execution only detaches a view from the enclosing clone's child list.
	 */
	public final class DeleteCollapserCommand extends DeleteCommand {
		public DeleteCollapserCommand(final TransactionalEditingDomain domain, final View source) {
			super(domain, source);
		}

		/**
		 * Replaces the base deletion: the view is removed from this clone's list, and the result
		 * is OK even when the view was not in it.
		 */
		protected CommandResult doExecuteWithResult(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
			CloneNode.this.children.remove(getView());
			return CommandResult.newOKCommandResult();
		}
	}

	/**
	 * Starts true; createTreeNode overwrites it and the registry may set it again, so a clone can
	 * be hidden independently of its source.
	 */
	private boolean		visible	= true;

	private CloneNode(final Node original, final Node parent) {
		this.original = original;
		this.parent = parent;
		this.diagram = original.getDiagram();
	}

	public DeleteCommand createDeleteCollapserCommand(final TransactionalEditingDomain domain, final View source) {
		return new DeleteCollapserCommand(domain, source);
	}

	/**
	 * Builds the children in a fixed order: label, probability, variables. Label and variables
	 * point at the source's element, while the probability node gets no element, only a visibility
	 * flag.
	 */
	public static CloneNode createTreeNode(final Node original, final Node parent) {
		final CloneNode result = new CloneNode(original, parent);
		BasicEList<View> children = new BasicEList<>();
		final Node nodeLabel = TreeDiagramBuilder.createNode("TreeNode_Label");
		nodeLabel.setElement(original.getElement());
		children.add(nodeLabel);
		final Node nodeProbability = TreeDiagramBuilder.createNode("TreeNode_Probability");
		// Visible only when the source element has a probability; the cast throws
		// ClassCastException if the source does not hold a TreeNode.
		nodeProbability.setVisible(StructuralUtil.hasProbability((TreeNode) original.getElement()));
		children.add(nodeProbability);
		final Node variablesLabel = TreeDiagramBuilder.createNode("TreeNode_Variables");
		variablesLabel.setElement(original.getElement());
		children.add(variablesLabel);
		TreeNode el = (TreeNode) original.getElement();
		if (el.getAttachToCloneMaster() > 0) {
			el.getCloneMaster();
		}
		result.children = children;
		// Both must be visible: a visible parent with a hidden source gives false, and so does a
		// hidden parent with a visible source.
		result.visible = parent.isVisible() && original.isVisible();
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + " Clone Node (" + this.original.getElement() + ")";
	}

	public Node getSemanticParent() {
		return parent;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean value) {
		visible = value;
	}

	@Override
	public String getType() {
		return original.getType();
	}

	@Override
	public void setType(String value) {
	}

	public boolean isMutable() {
		return false;
	}

	public void setMutable(boolean value) {
	}

	public EList getSourceEdges() {
		return null;
	}

	public EList getTargetEdges() {
		return null;
	}

	public EList getPersistedChildren() {
		return null;
	}

	/**
	 * Returns the live clone-owned list, so callers that add or remove here change what the clone
	 * shows.
	 */
	@Override
	public EList getChildren() {
		return children;
	}

	public EList getVisibleChildren() {
		return null;
	}

	@Override
	public EList getStyles() {
		return original.getStyles();
	}

	@Override
	public EObject getElement() {
		return original.getElement();
	}

	@Override
	public void setElement(EObject value) {
	}

	public void unsetElement() {
	}

	@Override
	public boolean isSetElement() {
		return original.isSetElement();
	}

	@Override
	public Diagram getDiagram() {
		return diagram;
	}

	public EList getTransientChildren() {
		return null;
	}

	@Override
	public Style getStyle(EClass eClass) {
		return original.getStyle(eClass);
	}

	@Override
	public Node createChild(EClass eClass) {
		return original.createChild(eClass);
	}

	@Override
	public Style createStyle(EClass eClass) {
		return original.createStyle(eClass);
	}

	@Override
	public NamedStyle getNamedStyle(EClass eClass, String name) {
		return original.getNamedStyle(eClass, name);
	}

	public void persistChildren() {
	}

	public void persist() {
	}

	@Override
	public void insertChild(View view) {
		children.add(view);
	}

	public void insertChildAt(View view, int index) {
	}

	public void insertChild(View view, boolean persisted) {
	}

	public void removeChild(View view) {
	}

	@Override
	public EList<EAnnotation> getEAnnotations() {
		return original.getEAnnotations();
	}

	@Override
	public EAnnotation getEAnnotation(String source) {
		return original.getEAnnotation(source);
	}

	@Override
	public EClass eClass() {
		return original.eClass();
	}

	@Override
	public Resource eResource() {
		return original.eResource();
	}

	/**
	 * Answers with the source's container, not with parent; code that needs the clone's position
	 * must use getSemanticParent.
	 */
	@Override
	public EObject eContainer() {
		return original.eContainer();
	}

	@Override
	public EStructuralFeature eContainingFeature() {
		return original.eContainingFeature();
	}

	@Override
	public EReference eContainmentFeature() {
		return original.eContainmentFeature();
	}

	@Override
	public EList<EObject> eContents() {
		return original.eContents();
	}

	@Override
	public TreeIterator<EObject> eAllContents() {
		return original.eAllContents();
	}

	public boolean eIsProxy() {
		return false;
	}

	@Override
	public EList<EObject> eCrossReferences() {
		return original.eCrossReferences();
	}

	@Override
	public Object eGet(EStructuralFeature feature) {
		return original.eGet(feature);
	}

	@Override
	public Object eGet(EStructuralFeature feature, boolean resolve) {
		return original.eGet(feature, resolve);
	}

	@Override
	public void eSet(EStructuralFeature feature, Object newValue) {
	}

	@Override
	public boolean eIsSet(EStructuralFeature feature) {
		return original.eIsSet(feature);
	}

	public void eUnset(EStructuralFeature feature) {
	}

	public Object eInvoke(EOperation operation, EList<?> arguments) {
		return null;
	}

	/**
	 * An unmodifiable empty list, so no adapter can be attached to the clone and trying to add one
	 * throws.
	 */
	@Override
	public EList<Adapter> eAdapters() {
		return ECollections.emptyEList();
	}

	@Override
	public boolean eDeliver() {
		return original.eDeliver();
	}

	public void eSetDeliver(boolean deliver) {
	}

	public void eNotify(Notification notification) {
	}

	@Override
	public LayoutConstraint getLayoutConstraint() {
		return original.getLayoutConstraint();
	}

	@Override
	public void setLayoutConstraint(LayoutConstraint value) {
	}

	@Override
	public LayoutConstraint createLayoutConstraint(EClass eClass) {
		return original.createLayoutConstraint(eClass);
	}


}
