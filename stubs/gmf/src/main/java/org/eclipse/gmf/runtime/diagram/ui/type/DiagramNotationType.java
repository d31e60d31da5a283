// Stand-in for GMF's DiagramNotationType: element types that make views only (notes, texts), hinted by their view type
package org.eclipse.gmf.runtime.diagram.ui.type;

import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.emf.type.core.ElementTypeRegistry;
import org.eclipse.gmf.runtime.emf.type.core.IHintedType;

public final class DiagramNotationType {
	public static final IHintedType NOTE = notationType("org.eclipse.gmf.runtime.diagram.ui.presentation.note", "Note", ViewType.NOTE);
	public static final IHintedType TEXT = notationType("org.eclipse.gmf.runtime.diagram.ui.presentation.text", "Text", ViewType.TEXT);
	public static final IHintedType NOTE_ATTACHMENT = notationType("org.eclipse.gmf.runtime.diagram.ui.presentation.noteattachment",
			"Note attachment", ViewType.NOTEATTACHMENT);

	private DiagramNotationType() {
	}

	private static IHintedType notationType(String id, String name, String hint) {
		IHintedType type = new org.eclipse.gmf.runtime.emf.type.core.ElementType(id, name, null, null, hint, () -> null);
		ElementTypeRegistry.getInstance().register(type);
		return type;
	}
}
