// Stand-in for GMF's AbstractEditCommandRequest: editing domain, label and named parameters shared by all edit requests
package org.eclipse.gmf.runtime.emf.type.core.requests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public abstract class AbstractEditCommandRequest implements IEditCommandRequest {
	private TransactionalEditingDomain editingDomain;
	private String label;
	private final Map<Object, Object> parameters = new HashMap<>();

	protected AbstractEditCommandRequest(TransactionalEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	/** The domain given, else the one of the first element to edit. */
	public TransactionalEditingDomain getEditingDomain() {
		if (editingDomain == null) {
			for (Object element : getElementsToEdit()) {
				if (element instanceof org.eclipse.emf.ecore.EObject) {
					return org.eclipse.emf.transaction.util.TransactionUtil.getEditingDomain(element);
				}
			}
		}
		return editingDomain;
	}

	public void setEditingDomain(TransactionalEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	public List getElementsToEdit() {
		List result = new ArrayList();
		Object context = getEditHelperContext();
		if (context != null) {
			result.add(context);
		}
		return result;
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Map getParameters() {
		return parameters;
	}

	@SuppressWarnings("unchecked")
	public void addParameters(Map newParameters) {
		if (newParameters != null) {
			parameters.putAll(newParameters);
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
