// Stand-in for GMF's PopupDialog: a dialog choosing elements from a list shown with a label provider
package org.eclipse.gmf.runtime.common.ui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PopupDialog extends ElementListSelectionDialog {

	public PopupDialog(Shell parent, List content, ILabelProvider labelProvider) {
		super(parent, labelProvider);
		setElements(content.toArray());
		setMultipleSelection(false);
	}
}
