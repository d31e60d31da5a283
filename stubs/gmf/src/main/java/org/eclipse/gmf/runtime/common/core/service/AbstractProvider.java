// Stand-in for GMF's AbstractProvider: base of the project's service providers
package org.eclipse.gmf.runtime.common.core.service;

public abstract class AbstractProvider implements IProvider {
}
