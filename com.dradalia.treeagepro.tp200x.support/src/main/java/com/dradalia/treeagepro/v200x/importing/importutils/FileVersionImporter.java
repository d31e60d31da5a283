/*
 * Holds one mutable FileVersion per archive and moves it through a three-byte form: ioExport
 * writes major, minor and a revision byte, and ioImport reads them back. getFileVersion hands out
 * read-only snapshots cached by the version's getLVers() value.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.HashMap;

import org.eclipse.emf.common.util.WrappedException;

public class FileVersionImporter
{
	private final HashMap<Integer, FileVersionUnmodifiable> map = new HashMap<Integer, FileVersionUnmodifiable>();

	private FileVersion fileVersion = new FileVersion();

	private FileVersionImporter()
	{
	}

	/**
	 * The constructor is private, so instances come only from here and live on the archive's
	 * fvImporter field.
	 */
	public static void createFileVersionImporter(zArchive arc)
	{
		arc.fvImporter = new FileVersionImporter();
	}

	public void ioExport(zArchive arc)
	{
		try
		{
			int r = fileVersion.getFileRev();
			// A positive beta replaces the revision byte with beta + 176; for example, beta 3
			// writes 179.
			if (fileVersion.getBeta() > 0)
				r = fileVersion.getBeta() + 176;

			arc.writeByte(fileVersion.getMajor());
			arc.writeByte(fileVersion.getMinor());
			arc.writeByte((byte) r);
		}
		catch (Exception e)
		{
			LoggingUtil.getLog().error("", e);
			throw new WrappedException("Unable to export file info.", e);
		}
	}

	public void ioImport(zArchive arc)
	{
		try
		{

			// appRev is not among the three bytes, so it is zeroed before the other fields are
			// refilled.
			fileVersion.setAppRev((short) 0);

			byte nMajor = arc.readByte();
			fileVersion.setMajor(nMajor);

			byte nMinor = arc.readByte();
			fileVersion.setMinor(nMinor);

			byte n = arc.readByte();
			fileVersion.setFileRev(n);

			fileVersion.fixBeta();
			fileVersion.recalcInt();
		}
		catch (Exception e)
		{
			LoggingUtil.getLog().error("", e);
			throw new WrappedException("Unable to import file info.", e);
		}
	}

	public FileVersion getFileVersion()
	{
		// Repeated calls return the same snapshot while getLVers() gives the same value, even if
		// other fields of fileVersion have changed meanwhile.
		FileVersionUnmodifiable fvu = map.get(fileVersion.getLVers());
		if (fvu == null)
		{
			fvu = new FileVersionUnmodifiable(fileVersion);
			map.put(fileVersion.getLVers(), fvu);
		}
		return fvu;
	}

	/**
	 * Keeps the given object itself, so later changes to it show in exports and snapshots.
	 */
	public void setFileVersion(FileVersion fileVersion)
	{
		this.fileVersion = fileVersion;
	}

	public static class FileVersionUnmodifiable extends FileVersion
	{
		/**
		 * Fills the fields through super setters because the overrides below throw
		 * UnsupportedOperationException.
		 */
		public FileVersionUnmodifiable(FileVersion fileVersion)
		{
			super.setMajor(fileVersion.getMajor());
			super.setMinor(fileVersion.getMinor());
			super.setAppRev(fileVersion.getAppRev());
			super.setFileRev(fileVersion.getFileRev());
			super.setBeta(fileVersion.getBeta());
			super.recalcInt();
		}

		@Override
		public void setAppRev(short value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setBeta(short value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setFileRev(short value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setMajor(short value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setMinor(short value)
		{
			throw new UnsupportedOperationException();
		}
	}
}
