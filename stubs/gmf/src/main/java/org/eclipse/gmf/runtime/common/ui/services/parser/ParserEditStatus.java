// Stand-in for GMF's ParserEditStatus: the editable and uneditable answers of a parser
package org.eclipse.gmf.runtime.common.ui.services.parser;

import org.eclipse.core.runtime.Status;

public class ParserEditStatus extends Status implements IParserEditStatus {
	public static final IParserEditStatus EDITABLE_STATUS = new ParserEditStatus(OK, "org.eclipse.gmf.runtime.common.ui.services", EDITABLE, "", null);
	public static final IParserEditStatus UNEDITABLE_STATUS = new ParserEditStatus(ERROR, "org.eclipse.gmf.runtime.common.ui.services", UNEDITABLE, "", null);

	public ParserEditStatus(int severity, String pluginId, int code, String message, Throwable exception) {
		super(severity, pluginId, code, message, exception);
	}

	public ParserEditStatus(String pluginId, int code, String message) {
		super(code == EDITABLE ? OK : ERROR, pluginId, code, message, null);
	}
}
