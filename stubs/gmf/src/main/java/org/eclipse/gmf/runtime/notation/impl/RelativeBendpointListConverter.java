// Stand-in for the GMF notation model: text form of a RelativeBendpoints point list ("$" separated "[sx, sy, tx, ty]" entries)
package org.eclipse.gmf.runtime.notation.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.notation.datatype.RelativeBendpoint;

final class RelativeBendpointListConverter {

	private RelativeBendpointListConverter() {
	}

	static List<RelativeBendpoint> parse(String value) {
		List<RelativeBendpoint> result = new ArrayList<>();
		if (value == null) {
			return result;
		}
		for (String item : value.split("\\$")) {
			String s = item.trim();
			if (s.isEmpty()) {
				continue;
			}
			String[] n = s.replace("[", "").replace("]", "").split(",");
			result.add(new RelativeBendpoint(Integer.parseInt(n[0].trim()), Integer.parseInt(n[1].trim()), Integer.parseInt(n[2].trim()),
					Integer.parseInt(n[3].trim())));
		}
		return result;
	}

	static String format(List<?> points) {
		if (points == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (Object p : points) {
			if (b.length() > 0) {
				b.append('$');
			}
			b.append(p);
		}
		return b.toString();
	}
}
