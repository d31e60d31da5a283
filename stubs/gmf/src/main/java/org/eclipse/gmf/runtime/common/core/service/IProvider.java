// Stand-in for GMF's IProvider: a contributor to a service
package org.eclipse.gmf.runtime.common.core.service;

public interface IProvider {

	boolean provides(IOperation operation);
}
