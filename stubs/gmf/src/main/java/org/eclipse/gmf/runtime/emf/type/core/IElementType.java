// Stand-in for GMF's IElementType: a kind of model element (EClass, name, icon) and the edit helper that makes its commands
package org.eclipse.gmf.runtime.emf.type.core;

import java.net.URL;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;

public interface IElementType extends IAdaptable {

	String getId();

	String getDisplayName();

	URL getIconURL();

	EClass getEClass();

	ICommand getEditCommand(IEditCommandRequest request);

	boolean canEdit(IEditCommandRequest request);
}
