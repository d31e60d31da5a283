// Stand-in for GMF's IEditCommandRequest: a request to edit the model, answered by an element type's edit helper
package org.eclipse.gmf.runtime.emf.type.core.requests;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface IEditCommandRequest {

	TransactionalEditingDomain getEditingDomain();

	/** The object whose element type's edit helper answers this request. */
	Object getEditHelperContext();

	List getElementsToEdit();

	Object getParameter(String name);

	void setParameter(String name, Object value);

	Map getParameters();

	void addParameters(Map parameters);

	String getLabel();
}
