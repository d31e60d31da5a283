// Stand-in for GMF's IOperation: a request handed to the providers of a service
package org.eclipse.gmf.runtime.common.core.service;

public interface IOperation {

	/** Runs this operation on a provider that said it provides it. */
	Object execute(IProvider provider);
}
