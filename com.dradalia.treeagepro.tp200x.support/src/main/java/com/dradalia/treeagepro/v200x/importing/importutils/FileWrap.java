/*
 * Stores a file as a directory string pth plus a short name, splits full names at the last
 * backslash, and reads or writes the full name in an archive.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;

import java.io.IOException;

/**
 * A file path + name.
 */
public class FileWrap extends PathWrap
{
	String shortFileName;

	final static String directoryChar = "\\";

	public FileWrap()
	{
		super();
	}

	public FileWrap(PathWrap forPWrap, String forShortName)
	{
		super();
		if (forPWrap != null)
			makeFrom(forPWrap, forShortName);
	}

	public FileWrap(String fullName)
	{
		super();
		makeFrom(fullName);
	}

	public String FileOnly()
	{
		return shortFileName;
	}

	/**
	 * Drops everything from the last dot onward, then appends newType after a dot unless newType
	 * is empty; "b.tre" with "pkg" gives "b.pkg", and with "" gives "b".
	 */
	public void SetTypeTo(String newType)
	{
		char extensionChar = '.';
		int dotFound = 0;
		dotFound = shortFileName.lastIndexOf(extensionChar);
		if (dotFound > -1)
		{
			shortFileName = shortFileName.substring(0, dotFound);
		}
		if (!newType.isEmpty())
		{
			shortFileName += extensionChar;
			shortFileName += newType;
		}
	}

	public String PathOnly()
	{
		return pth;
	}

	public String FileOnlyNoExt()
	{
		// Works on a temporary copy so this object's own name keeps its extension.
		FileWrap fp = new FileWrap(this, this.shortFileName);
		fp.SetTypeTo("");
		return fp.shortFileName;
	}

	public void Reset(PathWrap pw, String sfn)
	{
	}

	void copyFrom(FileWrap o)
	{
		this.pth = o.pth;
		this.shortFileName = o.shortFileName;
	}

	void makeFrom(PathWrap pw, String sfn)
	{
		// makeFullFileName joins the parts by plain concatenation, so pw.pth needs a trailing
		// backslash, which PathWrap.checkForm adds.
		this.pth = pw.pth;
		this.shortFileName = sfn;
	}

	/**
	 * Splits at the last backslash, and the separator stays at the end of pth. For example
	 * "C:\x\b.tre" gives pth "C:\x\" and name "b.tre".
	 */
	void makeFrom(String fullName)
	{

		int loc = fullName.lastIndexOf(directoryChar);
		if (loc > -1)
		{
			shortFileName = fullName.substring(loc + 1);
			pth = fullName.substring(0, loc + 1);
		}
		else
		{
			pth = "";
			shortFileName = fullName;
		}
	}

	String makeFullPathName()
	{
		return pth;
	}

	String makeFullFileName()
	{
		return makeFullPathName() + shortFileName;
	}

	public void io(zArchive arc) throws IOException
	{
		// Writes the app version, the full name, a zero int and a zero short; the read branch
		// expects the same order.
		if (arc.isOutput())
		{
			arc.writeAppVersion();

			arc.writeIndString(this.FullName());

			int zero32 = 0;
			arc.writeInt(zero32);

			short zero16 = 0;
			arc.writeShort(zero16);
		}
		else
		{
			FileVersion fv = arc.readFileVersion();

			String temp = arc.readIndString();

			// Files older than v254 lack the two zero fields, so they are skipped only from that
			// revision on.
			if (fv.gte(FileRevision.v254))
			{
				// skip the two zero fields written after the name
				arc.readInt();
				arc.readShort();
			}
			this.makeFrom(temp);
		}
	}

	String FullName()
	{
		return this.makeFullFileName();
	}
}
