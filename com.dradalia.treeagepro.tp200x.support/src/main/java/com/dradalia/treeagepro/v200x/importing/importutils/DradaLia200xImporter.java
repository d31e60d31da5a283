package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.IOException;

/**
 * Manages the opening/closing of the archive object
 */
public class DradaLia200xImporter
{

	private final zArchive arc;

	/**
	 * Opens the archive object
	 * 
	 * @param filePath
	 *            the path of the file to be imported
	 * 
	 * @throws IOException
	 */
	public DradaLia200xImporter(String filePath) throws IOException
	{
		String path = (filePath);
		arc = new zArchive(path, false);

		// set up archive default options
		arc.setLittleEndian();
		arc.setSigned(true);
	}

	/**
	 * Closes the archive
	 */
	public void closeFile()
	{
		try
		{
			arc.close();
		}
		catch (IOException e)
		{
			LoggingUtil.getLog().error("", e);
		}
	}

	/**
	 * @return the archive object used to import the file
	 */
	public zArchive getArc()
	{
		return arc;
	}
}
