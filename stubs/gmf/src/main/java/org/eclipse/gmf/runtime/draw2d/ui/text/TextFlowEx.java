// Stand-in for GMF's TextFlowEx: a draw2d text flow
package org.eclipse.gmf.runtime.draw2d.ui.text;

import org.eclipse.draw2d.text.TextFlow;

public class TextFlowEx extends TextFlow {

	public TextFlowEx() {
	}

	public TextFlowEx(String s) {
		super(s);
	}
}
