// Stand-in for GMF's ElementToEditPartsMap: the edit parts showing each semantic element (by id)
package org.eclipse.gmf.runtime.diagram.ui.internal.parts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;

public class ElementToEditPartsMap {
	private final Map<String, List<EditPart>> map = new HashMap<>();

	public void registerEditPartForElement(String element, EditPart part) {
		List<EditPart> parts = map.computeIfAbsent(element, e -> new ArrayList<>());
		if (!parts.contains(part)) {
			parts.add(part);
		}
	}

	public void unregisterEditPartForElement(String element, EditPart part) {
		List<EditPart> parts = map.get(element);
		if (parts != null) {
			parts.remove(part);
			if (parts.isEmpty()) {
				map.remove(element);
			}
		}
	}

	public List<EditPart> findEditPartsForElement(String element) {
		List<EditPart> parts = map.get(element);
		return parts == null ? new ArrayList<>() : new ArrayList<>(parts);
	}

	public void clear() {
		map.clear();
	}
}
