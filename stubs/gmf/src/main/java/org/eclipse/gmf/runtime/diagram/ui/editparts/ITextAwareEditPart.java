// Stand-in for GMF's ITextAwareEditPart: an edit part showing text that can be edited in place through a parser
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;

public interface ITextAwareEditPart extends IGraphicalEditPart {

	String getEditText();

	void setLabelText(String text);

	ICellEditorValidator getEditTextValidator();

	IContentAssistProcessor getCompletionProcessor();

	IParser getParser();
}
