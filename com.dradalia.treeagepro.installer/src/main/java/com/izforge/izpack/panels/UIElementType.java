/*
 * Kinds of UI element a panel can hold, such as labels, fields and dividers.
 */
package com.izforge.izpack.panels;

public enum UIElementType
{
	LABEL,
	TEXT,
	CHECKBOX,
	MULTIPLE_FILE,
	FILE,
	DIRECTORY,
	RULE,
	COMBOBOX,
	RADIOBUTTON,
	PASSWORD,
	SEARCH,
	SEARCHBUTTON,
	SPACE,
	DIVIDER, 
	DESCRIPTION
}
