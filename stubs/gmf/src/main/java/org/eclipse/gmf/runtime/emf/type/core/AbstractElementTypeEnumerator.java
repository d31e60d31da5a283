// Stand-in for GMF's AbstractElementTypeEnumerator: base of classes that name the registered element types
package org.eclipse.gmf.runtime.emf.type.core;

public abstract class AbstractElementTypeEnumerator {

	protected static IElementType getElementType(String id) {
		return ElementTypeRegistry.getInstance().getType(id);
	}
}
