/*
 * Reads and writes the header that starts a DradaLia Pro-2000 archive: a check-number short, a
 * file version and a file-type short. writeFileHeader emits it. readFileHeader checks it, stores
 * the version on the archive and returns the type. isOldVersion uses ArchiveReset to peek at the
 * start twice without consuming bytes, so a caller can choose a reader before reading from the
 * same position.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.IOException;

public class FileIOUtils
{
	public final static  byte WRITE_AS_MAJOR = 5;
	public final static  byte WRITE_AS_MINOR = 0;
	public final static  byte WRITE_AS_REVISION = 14;
	public final static  byte WRITE_AS_FILEVERS = 0;
	public final static  byte WRITE_AS_BETA = 0;

	public static final int checkNumber = 0x22;
	/**
	 * The byte-swapped form of checkNumber; reading it makes readFileHeader switch the archive to
	 * little-endian.
	 */
	public static final int checkNumberMac = 0x2200;

	/**
	 * Records the archive position at construction so reset() can seek back after a look-ahead
	 * read.
	 */
	public static class ArchiveReset
	{
		zArchive arc;
		long oldPos;
		
		public ArchiveReset(zArchive archive)	throws IOException
		{
			arc = archive;
			oldPos = arc.pos();
		}
		
		public void reset() throws IOException
		{
			arc.seek(oldPos);
		}
	}
	
	/**
	 * Writes the check number, the file version and the type, in that order; a negative fileRev
	 * keeps the application's file revision. Returns 1, or throws IOException if the archive
	 * reports a failed write.
	 */
	public static int writeFileHeader(zArchive archive, FileType type, int fileRev)
			throws IOException
	{
		short checkNum, shType;
		FileVersion fileVersion;

		checkNum = (short) checkNumber;									// stamp the file specifically into DradaLia Pro-2000 format
		shType = (short) type.value;									// file type number
		FileVersion fvToUse = FileVersion.appVersion.copy();
		if(fileRev >= 0)
			fvToUse.setFileRev((short)fileRev);
		fileVersion = fvToUse;

		archive.writeShort(checkNum);
		archive.writeFileVersion(fileVersion);
		archive.writeShort(shType);											// write a file type number

		if (!archive.good())			/* we failed to write for some reason */
		{
			System.err.println("writeFileHeader() error - sh_notOurFile");
			throw new IOException();
		}
		return 1;
	}

	/**
	 * Returns the file-type number, or 0 if the archive is not good or anything throws, including
	 * the IOException raised below for a wrong check number, which this method's own catch logs.
	 */
	public static short readFileHeader(zArchive archive)
	{
		FileVersion fileVersion;
		short checkNumin;

		try
		{
			fileVersion = new FileVersion(5, 0, 14, 0, 0);		
			int retVal = 0;
			if (archive.good())
			{
				checkNumin = archive.readShort();			/* read a check number */
				if(checkNumin == checkNumberMac) 
				{
					archive.setLittleEndian();
					checkNumin = 0x22;
				}
				fileVersion = archive.readFileVersion();
				int shType = archive.readShort();

				if (checkNumin != checkNumber)				/* not our file */
				{
					System.err.println("TDoc.readFileHeader() error - sh_notOurFile");
					throw new IOException();
				}
				else
				{
					archive.setVers(fileVersion); 
					retVal = shType;
				}
			}
			else 
				System.err.println("TDoc.readFileHeader() error");
			return (short)retVal;
		}
		catch(Exception e)
		{
			LoggingUtil.getLog().error("", e);
		}
		return 0;
	}
	
	/**
	 * Returns true when ApparentlyHasHeader matches and false when the first short is either check
	 * number; otherwise it throws. The start position is restored before each outcome.
	 */
	public static boolean isOldVersion(zArchive archive) throws IOException
	{
		ArchiveReset ar = new ArchiveReset(archive);
		boolean apparentlyHasHeader = ApparentlyHasHeader(archive);
		ar.reset();

		if (apparentlyHasHeader)
			return true;

		short tp2000file = archive.readShort();
		ar.reset();

		if (tp2000file == checkNumber || tp2000file == checkNumberMac)
			return false;
		else
		{
			System.err.println("TO-DO.... TDoc io isOldHeader == YES !");
			throw new IOException();
		}
	}
	
	/**
	 * Reads seven fields into a DataCommonHeader and accepts only if the archive is still good,
	 * the first three words are zero, and both creator and file type match. The position is left
	 * after the fields, so callers restore it.
	 */
	public static boolean ApparentlyHasHeader(zArchive archive) throws IOException
	{
		archive.setSigned(false);
		archive.setSigned(true);

		DataCommonHeader dch = new DataCommonHeader();
		dch.word1 = archive.readShort();
		dch.words2and3 = archive.readInt();
		dch.size = archive.readShort();
		dch.creator = archive.readInt();
		dch.versionWord1 = archive.readShort();
		dch.versionWord2 = archive.readShort();
		dch.fTypeMac = archive.readInt();

		// A header is recognised by leading zero words, a known creator and a known file type,
		// each accepted in either byte order
		if (	archive.good()
			&&	(dch.word1 == 0)
			&&	(dch.words2and3 == 0)
			&&	((dch.creator == 0x214F4745) ||
				(dch.creator == 0x45474F21)) )
			
			if (	(dch.fTypeMac == 0x45455254) ||
				(dch.fTypeMac == 0x54524545 ))
				return true;
		return false;
	}		// method ApparentlyHasHeader
	
	public static enum FileType
	{
		treeFile(1),
		graphFile(2),
		infFile(3),
		mcFile(7);
		
		public final int value;
		
		private FileType(int value)
		{
			this.value = value;
		}
	}
	
	public static class DataCommonHeader
	{
		public short word1;		// first 2 bytes need to be zero
		public long words2and3;
		public short size;			// data size
		public long creator;
		public short versionWord1;
		public short versionWord2;
		public long fTypeMac;
		public long fTypeDOS;
		public short hasTPrint;
	}

}
