/*
 * Offers one overload of a function. Each instance pairs an Operation with a single parameter
 * list, shows a header built from the name and those parameters, and inserts the function's header
 * with placeholders. The icon comes from the function's own plugin when it is an ExternalFunction
 * and is otherwise the shared function icon. After insertion, the selection is aimed at the first
 * argument.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.functions.ExternalFunction;
import com.dradalia.treeagepro.ui.Activator;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

public class FunctionCompletionProposal extends AbstractCompletionProposal {

	/*--------------------------------------*                                 
	 |           Variables                  |                                 
	 *--------------------------------------*/

	private final Operation function;
	private final String displayName;
	private final List<String> parameters;

	public FunctionCompletionProposal(String name,
			Operation function, 
			List<String> parameters, 
			String strToReplace,
			int cursorPosition) {

		super(strToReplace, cursorPosition);

		this.function = function;
		this.parameters = parameters;

		// The display header uses the name passed in, while the replacement and the selection use
		// function.getName().
		displayName = Operation.getFunctionHeader(name, this.parameters);

		if(function instanceof ExternalFunction){
			ExternalFunction extFunction = (ExternalFunction)function;
			setImage(Activator.getDefault().getImage(function.getPluginId(), extFunction.getIconPath()));
		}
		else
			setImage(IMAGE_FUNCTION);		
	}

	@Override
	public String getDisplayString() {
		return displayName;
	}
 
	@Override
    public String getAdditionalProposalInfo() {
		return function.getDocumentation();
    }
 
	@Override
	public Point getSelection(IDocument document) {
		Point funcSelection = ContentAssistantHelper.getFunctionSelection(getCursorPosition(), function.getName(), parameters);
		// getFunctionSelection measures from where the function name starts, and that is the start
		// of the replaced fragment, so the fragment length is subtracted. The negative length from
		// the helper selects backwards over the first argument.
		return new Point(funcSelection.x - getStrToReplace().length(), funcSelection.y);
	}


	@Override
	public String getReplacementString() {	
		getAdditionalProposalInfo();
		return Operation.getFunctionHeaderWithPlaceholders(function.getName(), parameters);
	}

	public List<String> getParameters() {
		return parameters;
	}
}
