package com.dradalia.treeagepro.ui.commands;

import org.eclipse.core.commands.AbstractParameterValueConverter;

/**
 * The <code>ViewIdParameterConverter</code> is the value converter of the Show View command's <code>viewID</code>
 * parameter: the view id, as the String {@link ShowViewHandler} reads.
 */
public class ViewIdParameterConverter extends AbstractParameterValueConverter {

	@Override
	public Object convertToObject(String parameterValue) {
		return parameterValue;
	}

	@Override
	public String convertToString(Object parameterValue) {
		return (String) parameterValue;
	}
}
