// Stand-in for GMF's DuplicateElementsRequest: copy model elements; the map from originals to copies is filled in by the command
package org.eclipse.gmf.runtime.emf.type.core.requests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class DuplicateElementsRequest extends AbstractEditCommandRequest {
	private final List elementsToBeDuplicated;
	private Map allDuplicatedElementsMap;

	public DuplicateElementsRequest(TransactionalEditingDomain editingDomain, List elementsToBeDuplicated) {
		this(editingDomain, elementsToBeDuplicated, new HashMap());
	}

	public DuplicateElementsRequest(TransactionalEditingDomain editingDomain, List elementsToBeDuplicated, Map allDuplicatedElementsMap) {
		super(editingDomain);
		this.elementsToBeDuplicated = elementsToBeDuplicated == null ? new ArrayList() : elementsToBeDuplicated;
		this.allDuplicatedElementsMap = allDuplicatedElementsMap;
	}

	@Override
	public List getElementsToEdit() {
		return elementsToBeDuplicated;
	}

	public Map getAllDuplicatedElementsMap() {
		return allDuplicatedElementsMap;
	}

	public void setAllDuplicatedElementsMap(Map map) {
		this.allDuplicatedElementsMap = map;
	}

	public Object getEditHelperContext() {
		return elementsToBeDuplicated.isEmpty() ? null : elementsToBeDuplicated.get(0);
	}
}
