// Stand-in for GMF's ISemanticParser: a parser whose label depends on more semantic elements than the one shown
package org.eclipse.gmf.runtime.emf.ui.services.parser;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;

public interface ISemanticParser extends IParser {

	default List getSemanticElementsBeingParsed(EObject element) {
		return List.of(element);
	}

	default boolean areSemanticElementsAffected(EObject listener, Object notification) {
		return true;
	}
}
