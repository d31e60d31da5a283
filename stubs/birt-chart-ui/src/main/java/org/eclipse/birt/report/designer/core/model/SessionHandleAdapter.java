/*
 * Stand-in for the BIRT report designer class of the same name (served only from p2 sites): holds
 * the design that the designer's builders work on.
 */
package org.eclipse.birt.report.designer.core.model;

import org.eclipse.birt.report.model.api.ModuleHandle;

public final class SessionHandleAdapter {

	private static final SessionHandleAdapter INSTANCE = new SessionHandleAdapter();

	private ModuleHandle module;

	private SessionHandleAdapter() {
	}

	public static SessionHandleAdapter getInstance() {
		return INSTANCE;
	}

	public ModuleHandle getModule() {
		return module;
	}

	public void setModule(ModuleHandle module) {
		this.module = module;
	}
}
