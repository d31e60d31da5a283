package com.dradalia.treeagepro.v200x.importing.importutils;

import java.util.ArrayList;

/**
 * A simple way to break up the path + filename + its extension.
 */
public class PathWrap
{
	static final char extensionChar = '.';
	static final char directoryChar = '\\';
	static final char driveChar = ':';

	public String pth;

	public void getFilesIn(String mask, ArrayList<String> outList)
	{
	}

	/**
	 * Appends a trailing backslash if missing. An empty pth throws
	 * StringIndexOutOfBoundsException.
	 */
	public void checkForm()
	{
		if (pth.charAt(pth.length() - 1) != '\\')
		{
			pth = pth + "\\";
		}
	}
}
