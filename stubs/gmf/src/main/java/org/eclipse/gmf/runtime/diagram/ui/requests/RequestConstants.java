// Stand-in for GMF's diagram RequestConstants: the GEF request types plus the diagram ones
package org.eclipse.gmf.runtime.diagram.ui.requests;

public interface RequestConstants extends org.eclipse.gef.RequestConstants {
	String REQ_PASTE = "paste";
	String REQ_DROP = "drop";
	String REQ_CREATE_CHILD = "create child";
	String REQ_DUPLICATE = "duplicate";
	String REQ_REFRESH_CONNECTIONS = "refresh_connections";
	String REQ_SEMANTIC_WRAPPER = "wrap semantic request";
	String REQ_ARRANGE_DEFERRED = "arrange_deferred";
	String REQ_ARRANGE_RADIAL = "arrange_radial";
	String REQ_PROPERTY_CHANGE = "property_change";
	String REQ_DROP_OBJECTS = "drop_objects";
	String REQ_CONNECTION_START = org.eclipse.gef.RequestConstants.REQ_CONNECTION_START;
	String REQ_CONNECTION_END = org.eclipse.gef.RequestConstants.REQ_CONNECTION_END;
	String REQ_SHOW_ALL_CONNECTIONS = "show_all_connections";
	String REQ_AUTOSIZE = "autosize";
}
