package com.dradalia.treeagepro.ui.editors.diagram.requests;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.notation.View;

/**
 * The paste view request augmented with the paste result views.
 * 
 *
 */
@SuppressWarnings("restriction")
public class PasteViewRequestEx extends PasteViewRequest {
	
	/**
	 * getPastedViews returns this same list, not a copy, so whatever a caller adds to it is what
	 * later readers see.
	 */
	private final List<View>	pastedViews;
	
	public PasteViewRequestEx(ICustomData[] datas) {
		super(datas);
		// Starts empty for each request.
		pastedViews = new LinkedList<View>();
	}
	
	/**
	 * Get the pasted views
	 * 
	 * @return List of views
	 */
	public List<View> getPastedViews() {
		return pastedViews;
	}
	
}
