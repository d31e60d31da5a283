// Stand-in for the GMF notation model: View implementation (child and style handling, element inherited from the containing view while unset)
package org.eclipse.gmf.runtime.notation.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NamedStyle;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Style;
import org.eclipse.gmf.runtime.notation.View;

public abstract class ViewImpl extends ViewImplBase implements View {

	protected ViewImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public EList<EAnnotation> getEAnnotations() {
		return (EList<EAnnotation>) eGet(EcorePackage.Literals.EMODEL_ELEMENT__EANNOTATIONS);
	}

	public EAnnotation getEAnnotation(String source) {
		for (EAnnotation a : getEAnnotations()) {
			if (source == null ? a.getSource() == null : source.equals(a.getSource())) {
				return a;
			}
		}
		return null;
	}

	/** An unset element means the view shows the element of the view it sits in; a null that was set means none. */
	public EObject getElement() {
		if (isSetElement()) {
			return (EObject) eGet(NotationPackage.Literals.VIEW__ELEMENT);
		}
		EObject container = eContainer();
		return container instanceof View ? ((View) container).getElement() : null;
	}

	public Diagram getDiagram() {
		for (EObject o = this; o != null; o = o.eContainer()) {
			if (o instanceof Diagram) {
				return (Diagram) o;
			}
		}
		return null;
	}

	@Override
	public Object eGet(EStructuralFeature feature, boolean resolve, boolean coreType) {
		if (feature == NotationPackage.Literals.VIEW__DIAGRAM) {
			return getDiagram();
		}
		return super.eGet(feature, resolve, coreType);
	}

	@Override
	public boolean eIsSet(EStructuralFeature feature) {
		if (feature == NotationPackage.Literals.VIEW__DIAGRAM) {
			return getDiagram() != null;
		}
		return super.eIsSet(feature);
	}

	@SuppressWarnings("unchecked")
	public EList getChildren() {
		List<Object> all = new ArrayList<>(getPersistedChildren());
		all.addAll(getTransientChildren());
		return new BasicEList.UnmodifiableEList<>(all.size(), all.toArray());
	}

	public EList getVisibleChildren() {
		List<Object> visible = new ArrayList<>();
		for (Object child : getChildren()) {
			if (((View) child).isVisible()) {
				visible.add(child);
			}
		}
		return new BasicEList.UnmodifiableEList<>(visible.size(), visible.toArray());
	}

	/** The view itself when its own class is a kind of the style class, else the first style of that class. */
	public Style getStyle(EClass eClass) {
		if (eClass.isSuperTypeOf(eClass())) {
			return (Style) this;
		}
		for (Object style : getStyles()) {
			if (eClass.isInstance(style)) {
				return (Style) style;
			}
		}
		return null;
	}

	public Node createChild(EClass eClass) {
		Node child = (Node) NotationFactory.eINSTANCE.create(eClass);
		insertChild(child);
		return child;
	}

	@SuppressWarnings("unchecked")
	public Style createStyle(EClass eClass) {
		Style style = (Style) NotationFactory.eINSTANCE.create(eClass);
		getStyles().add(style);
		return style;
	}

	public NamedStyle getNamedStyle(EClass eClass, String name) {
		for (Object style : getStyles()) {
			if (eClass.isInstance(style) && style instanceof NamedStyle && name != null && name.equals(((NamedStyle) style).getName())) {
				return (NamedStyle) style;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void persistChildren() {
		if (!getTransientChildren().isEmpty()) {
			List<Object> moved = new ArrayList<>(getTransientChildren());
			getPersistedChildren().addAll(moved);
		}
	}

	@SuppressWarnings("unchecked")
	public void persist() {
		EObject container = eContainer();
		if (container instanceof View && eContainmentFeature() == NotationPackage.Literals.VIEW__TRANSIENT_CHILDREN) {
			((View) container).getPersistedChildren().add(this);
		}
	}

	public void insertChild(View view) {
		insertChild(view, true);
	}

	@SuppressWarnings("unchecked")
	public void insertChildAt(View view, int index) {
		EList children = getPersistedChildren();
		// An index below zero or past the end of the persisted children is clamped here to the
		// nearest end, whereas GMF's View adds at the given index as it stands and throws
		// IndexOutOfBoundsException for such an index.
		children.add(Math.max(0, Math.min(index, children.size())), view);
	}

	@SuppressWarnings("unchecked")
	public void insertChild(View view, boolean persisted) {
		(persisted ? getPersistedChildren() : getTransientChildren()).add(view);
	}

	public void removeChild(View view) {
		if (!getPersistedChildren().remove(view)) {
			getTransientChildren().remove(view);
		}
	}
}
