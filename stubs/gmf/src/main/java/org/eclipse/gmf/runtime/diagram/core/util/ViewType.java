// Stand-in for GMF's ViewType: type names of the views the diagram framework itself knows
package org.eclipse.gmf.runtime.diagram.core.util;

public interface ViewType {
	String NOTE = "Note";
	String NOTEATTACHMENT = "NoteAttachment";
	String TEXT = "Text";
	String DIAGRAM_NAME = "DiagramName";
	String DIAGRAM_DESCRIPTION = "Description";
}
