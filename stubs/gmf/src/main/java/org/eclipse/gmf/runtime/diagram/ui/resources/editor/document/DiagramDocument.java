// Stand-in for GMF's DiagramDocument: holds the diagram and the editing domain it lives in
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.document;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;

public class DiagramDocument implements IDiagramDocument {
	private Object content;
	private TransactionalEditingDomain editingDomain;

	public DiagramDocument() {
	}

	public DiagramDocument(Object content) {
		this.content = content;
	}

	@Override
	public Object getContent() {
		return content;
	}

	@Override
	public void setContent(Object content) {
		this.content = content;
	}

	@Override
	public Diagram getDiagram() {
		return content instanceof Diagram d ? d : null;
	}

	@Override
	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	public void setEditingDomain(TransactionalEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}
}
