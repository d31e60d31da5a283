// Stand-in for GMF's AbstractGlobalActionHandlerProvider: gives the global action handler of a context
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;

public abstract class AbstractGlobalActionHandlerProvider extends AbstractProvider {

	public abstract IGlobalActionHandler getGlobalActionHandler(IGlobalActionHandlerContext context);

	@Override
	public boolean provides(IOperation operation) {
		return true;
	}
}
