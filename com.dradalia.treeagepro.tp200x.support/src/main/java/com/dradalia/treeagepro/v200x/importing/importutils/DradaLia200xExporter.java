package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Manages the opening/closing of the archive object
 */
public class DradaLia200xExporter
{
	private final zArchive arc;
	private ImportValidationInfoStorage ivs;

	/**
	 * Opens the archive object
	 * 
	 * @param filePath
	 *            the path of the file to be saved
	 * 
	 * @throws IOException
	 */
	public DradaLia200xExporter(String filePath) throws IOException
	{
		String path = (filePath);
		arc = new zArchive(path, true);

		// set up archive default options
		arc.setLittleEndian();
		arc.setSigned(true);
	}

	/**
	 * IO errors are logged and rethrown as UncheckedIOException.
	 */
	public void saveFile()
	{
		try
		{
			arc.save();
		}
		catch (IOException e)
		{
			LoggingUtil.getLog().error("", e);
			throw new UncheckedIOException(e);
		}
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
	 * @return the archive object used to export the file
	 */
	public zArchive getArc()
	{
		return arc;
	}

	/**
	 * Null until setValidationInfoStorage is called.
	 */
	public ImportValidationInfoStorage getImportValidationStorage()
	{
		return ivs;
	}

	public void setValidationInfoStorage(ImportValidationInfoStorage ivs)
	{
		this.ivs = ivs;
	}
}
