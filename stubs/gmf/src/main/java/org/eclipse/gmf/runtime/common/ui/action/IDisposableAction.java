// Stand-in for GMF's IDisposableAction: an action that hooks listeners on init and drops them on dispose
package org.eclipse.gmf.runtime.common.ui.action;

import org.eclipse.jface.action.IAction;

public interface IDisposableAction extends IAction {

	void init();

	void dispose();

	boolean isDisposed();
}
