package com.dradalia.treeagepro.ui.util;

/**
 * A named group of content types that a file dialog shows as one filter entry. A null description
 * makes the dialog use the name of the group's first known content type.
 */
public class DialogFilterGroup {

	private String description;

	private String[] contentTypes;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getContentTypes() {
		return contentTypes;
	}

	public void setContentTypes(String[] contentTypes) {
		this.contentTypes = contentTypes;
	}
}
