// Stand-in for GMF's CopyObjects: the objects picked for copying and all objects written with them
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class CopyObjects {
	public final Collection originalObjects;
	public final Collection totalCopyObjects;
	public final List<ObjectInfo> objectInfos = new ArrayList<>();

	public CopyObjects(Collection originalObjects) {
		this.originalObjects = originalObjects;
		this.totalCopyObjects = new LinkedHashSet(originalObjects);
	}
}
