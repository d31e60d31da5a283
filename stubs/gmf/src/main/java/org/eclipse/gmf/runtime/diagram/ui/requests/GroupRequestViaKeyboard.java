// Stand-in for GMF's GroupRequestViaKeyboard: a group (delete) request made from the keyboard
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gef.requests.GroupRequest;

public class GroupRequestViaKeyboard extends GroupRequest {
	private boolean showInformationDialog = true;

	public GroupRequestViaKeyboard(Object type) {
		super(type);
	}

	public boolean isShowInformationDialog() {
		return showInformationDialog;
	}

	public void setShowInformationDialog(boolean showInformationDialog) {
		this.showInformationDialog = showInformationDialog;
	}
}
