// Stand-in for GMF's IHintedType: an element type that names the semantic hint (view type) of its views
package org.eclipse.gmf.runtime.emf.type.core;

public interface IHintedType extends IElementType {

	String getSemanticHint();
}
