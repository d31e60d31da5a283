/*
 * Stand-in for the BIRT report designer interface of the same name (served only from p2 sites): a
 * builder that edits a report item of a design.
 */
package org.eclipse.birt.report.designer.ui.extensions;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;

public interface IReportItemBuilderUI {

	/**
	 * Edits the item; gives Window.OK when the changes were kept, Window.CANCEL otherwise.
	 */
	int open(ExtendedItemHandle handle);
}
