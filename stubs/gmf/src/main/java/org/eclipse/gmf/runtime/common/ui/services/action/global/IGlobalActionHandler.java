// Stand-in for GMF's IGlobalActionHandler: says whether it can run a global action in a context and gives its command
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import org.eclipse.gmf.runtime.common.core.command.ICommand;

public interface IGlobalActionHandler {

	boolean canHandle(IGlobalActionContext context);

	ICommand getCommand(IGlobalActionContext context);
}
