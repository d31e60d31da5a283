// Stand-in for GMF's element types: one registered element type (also the hinted kind); the edit helper is created on first use
package org.eclipse.gmf.runtime.emf.type.core;

import java.net.URL;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;

public class ElementType implements IHintedType {
	private final String id;
	private final String displayName;
	private final URL iconURL;
	private final EClass eClass;
	private final String semanticHint;
	private final Supplier<IEditHelper> editHelperFactory;
	private IEditHelper editHelper;

	public ElementType(String id, String displayName, URL iconURL, EClass eClass, String semanticHint, Supplier<IEditHelper> editHelperFactory) {
		this.id = id;
		this.displayName = displayName;
		this.iconURL = iconURL;
		this.eClass = eClass;
		this.semanticHint = semanticHint;
		this.editHelperFactory = editHelperFactory;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public URL getIconURL() {
		return iconURL;
	}

	public EClass getEClass() {
		return eClass;
	}

	public String getSemanticHint() {
		return semanticHint;
	}

	public synchronized IEditHelper getEditHelper() {
		if (editHelper == null && editHelperFactory != null) {
			editHelper = editHelperFactory.get();
		}
		return editHelper;
	}

	public ICommand getEditCommand(IEditCommandRequest request) {
		IEditHelper helper = getEditHelper();
		return helper == null ? null : helper.getEditCommand(request);
	}

	public boolean canEdit(IEditCommandRequest request) {
		IEditHelper helper = getEditHelper();
		return helper != null && helper.canEdit(request);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}

	@Override
	public String toString() {
		return id;
	}
}
