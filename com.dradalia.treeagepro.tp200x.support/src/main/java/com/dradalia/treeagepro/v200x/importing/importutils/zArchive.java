/*
 * Reads and writes a binary record format through an in-memory copy of a file: in input mode the
 * whole file is loaded into a ByteBuffer at construction, and in output mode writes grow that
 * buffer until save() copies the bytes up to the current position into fileName. Typed reads and
 * writes convert between the buffer and Java values using the _endian setting, and when _signed is
 * set, 16- and 32-bit reads are sign-extended. Many typed methods throw IOException unless
 * setSigned(true) has been called. The string methods that use unsigned lengths switch _signed off
 * for the length and back on afterwards. Version records go through fvImporter, and readIntVers40
 * picks its width from vers.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class zArchive {
	/**
	 * Receives the incorrect-character flag from writeIndString, so it must be set before writing
	 * a string that has characters above 127.
	 */
	protected ImportValidationInfoStorage validationStorage;

	/**
	 * Constants
	 */
	private static final short BIG_ENDIAN = 1;
	private static final short LITTLE_ENDIAN = 2;

	/**
	 * Data Fields
	 */
	protected MemoryBufferedFile _file;
	protected String fileName;
	FileVersionImporter fvImporter;
	/**
	 * Holds BIG_ENDIAN or LITTLE_ENDIAN; the word, dword and long methods choose their byte order
	 * from it.
	 */
	protected short _endian;
	/**
	 * When true, readWord and readDWord sign-extend, and checkSigned requires it to be true for
	 * the typed methods that call it.
	 */
	protected boolean _signed;
	protected int section;
	private final boolean isOutput;
	/**
	 * Shared by readFixedString and readZeroString, which each clear it on entry.
	 */
	private final StringBuilder strBuilder= new StringBuilder();

	/**
	 * Output-only archive with no file name, backed by a fresh temp file.
	 */
	public static class MemoryArchive extends zArchive
	{
		public MemoryArchive()
		{
			super(true);
		}
	}

	/**
	 * Keeps the file content in bb and serves reads, writes and seeks from it; the disk file is
	 * touched directly only by the constructor's bulk read and by save().
	 */
	private class MemoryBufferedFile extends RandomAccessFile
	{
		ByteBuffer bb;
		public MemoryBufferedFile(String name, String mode) throws IOException {
			super(name, mode);
			// Sized to the file length plus 10 spare bytes; after the bulk read the position is
			// reset so reading starts at byte 0.
			bb= ByteBuffer.allocate((int)super.length()+ 10);
			read(bb.array());
			bb.position(0);
		}
		public MemoryBufferedFile(String name, String mode, MemoryBufferedFile other) throws FileNotFoundException {
			super(name, mode);
			// Shares the other instance's buffer instead of loading the file, so save() writes
			// what the other instance has accumulated.
			this.bb= other.bb;
		}
		/**
		 * Grows to twice (capacity + add) when fewer than add bytes remain, copying the old
		 * content from index 0 and restoring the position; e.g. capacity 20 at position 18 with
		 * add 4 becomes capacity 48, still at position 18.
		 */
		private void preventOverflow(int add) {
			if (bb.limit()- bb.position()< add) {
				int pos=  bb.position();
				ByteBuffer bb2= bb;
				bb= ByteBuffer.allocate((bb2.capacity()+ add)*2);
				bb2.position(0);
				bb.position(0);
				bb.put(bb2);
				bb.position(pos);
			}
		}
		public void write(int v) {
			preventOverflow(1);
			bb.put((byte)v);
		}
		public void write(byte[] b, int off, int len) {
			preventOverflow(len-off);
			bb.put(b, off, len);
		}
		public int read() {
			return bb.get() & 0xff;
		}
		public int read(byte[] b, int off, int len) throws IOException {
			int pos=  bb.position();
			bb.get(b, off, len);
			return bb.position()- pos;
		}
		public void seek(long pos) {
			bb.position((int)pos);
		}
		public long getFilePointer() throws IOException {
			return bb.position();
		}
		/**
		 * Reports the current position instead of the disk size; save() uses the same position as
		 * its byte count.
		 */
		@Override public long length() throws IOException {
			return bb.position();
		}
		/**
		 * Writes buffer bytes from index 0 up to the position to the start of the disk file; does
		 * nothing for input archives.
		 */
		public void save() throws IOException {
			if (isOutput()) {
				super.seek(0);
				super.write(bb.array(), 0, bb.position());
			}
		}
		@Override public void close() throws IOException {
			super.close();
		}
	}


	public zArchive(String name, boolean isOutput) {
		this(isOutput);
		this.fileName= name;
		try {
			// Input archives load the file now; an IOException is only logged, leaving _file null.
			if (!isOutput) _file= new MemoryBufferedFile(fileName, "r");
		} catch (IOException e) {LoggingUtil.getLog().error("", e);}
	}
	protected zArchive(boolean isOutput) {
		this.isOutput= isOutput;
		/**
		 * Defaults
		 */
		_endian= LITTLE_ENDIAN;
		_signed= false;

		FileVersionImporter.createFileVersionImporter(this);

		try {
			if (isOutput) {
				IFile temp= ResourcesManager.getInstance().createTempFile(null);
				// Output archives get a temp file opened read-only; writes only go to the buffer,
				// and save() opens the real target separately.
				_file= new MemoryBufferedFile(temp.getLocation().toString(), "r");
			}
		} catch (CoreException e) {LoggingUtil.getLog().error("", e);} catch (IOException e) {LoggingUtil.getLog().error("", e);}
	}

	public void close() throws IOException {
		_file.close();
	}
	public void save() throws IOException {
		// Opens fileName for writing with a view onto the current buffer, flushes it and closes
		// that view; _file stays open.
		MemoryBufferedFile save= new MemoryBufferedFile(fileName, "rw", _file);
		save.save();
		save.close();
	}

	public ImportValidationInfoStorage getValidationStorage() {
		return validationStorage;
	}

	public void setValidationStorage(ImportValidationInfoStorage validationStorage) {
		this.validationStorage = validationStorage;
	}
	public void setVers(FileVersion vers) {
		this.vers= vers;
	}
	public FileVersion getVers() {
		return vers;
	}
	FileVersion vers;
	public long getLength() throws IOException {
		return _file.length();
	}
	public boolean good() {
		return true;
	}
	public long pos() throws IOException {
		return _file.getFilePointer();
	}
	public boolean isOutput() {
		return isOutput;
	}
	public void seek(long pos) throws IOException {
		_file.seek(pos);
	}
	public short getCurrSection() {
		return 0;
	}

	/**
	 * Sentinel returned by readFileVersion for an implausible major number; its ioError() reports
	 * true.
	 */
	static final FileVersion FILE_VERSION_IO_ERROR = new FileVersion()
	{
		public boolean ioError()
		{
			return true;
		}
	};

	public zArchive writeAppVersion() {
		FileVersion appVersion= FileVersion.appVersion;
		writeFileVersion(appVersion);
		return this;
	}

	/**
	 * Lets fvImporter parse the version record at the current position, then returns
	 * FILE_VERSION_IO_ERROR instead when the major number is outside 0 to 5.
	 */
	public FileVersion readFileVersion() {
		this.fvImporter.ioImport(this);

		long major= fvImporter.getFileVersion().getMajor();

		if (major < 0 || major > 5) {
			return FILE_VERSION_IO_ERROR;
		}
		return fvImporter.getFileVersion();
	}

	public zArchive writeFileVersion(FileVersion fileVersion) {
		fvImporter.setFileVersion(fileVersion);
		fvImporter.ioExport(this);
		return this;
	}

	public boolean hasItShort() throws IOException {
		return (readShort().shortValue()>0);
	}

	/**
	 * Files older than v40 store this value as a 16-bit short and later files as a 32-bit int;
	 * vers must be set through setVers first.
	 */
	public int readIntVers40() throws IOException {
		if (getVers().lt(FileRevision.v40)) return readShort().shortValue();
		else return readInt();
	}

	/**
	 * A negative argument advances the current section by one instead of setting it.
	 */
	public void setCurrSection(int section) {
		if (section < 0) this.section++;
		else this.section= section;
	}
	public void setEndian(short type) throws IOException {
		if (type!= BIG_ENDIAN && type!= LITTLE_ENDIAN) throw new IOException("Must be com.dradalia.model.tree.readtre.LITTLE_ENDIAN or com.dradalia.model.tree.readtre.BIG_ENDIAN");
		_endian= type;
	}

	public void setLittleEndian() {
		_endian= LITTLE_ENDIAN;
	}

	public int getEndian() {
		return _endian;
	}

	public void setSigned(boolean flag) {
		_signed= flag;
	}

	/**
	 * Maps each byte to the char with the same value, 0 to 255, with no charset decoding.
	 */
	private String readFixedString(long len)throws IOException {
		strBuilder.setLength(0);
		for (int i=0; i < len; i++) {
			strBuilder.append((char)_file.read());
		}
		return strBuilder.toString();
	}

	/**
	 * Writes the low 8 bits of each char, truncating to maxlen and padding with zero bytes; e.g.
	 * "abc" with maxlen 5 writes 61 62 63 00 00.
	 */
	public zArchive writeFixedString(String val, int maxlen) throws IOException {
		int minlen= Math.min(val.length(), maxlen);

		for (int i=0; i < minlen; i++) {
			_file.write((byte)val.charAt(i));
		}

		while (minlen++ < maxlen) {
			_file.write(0);
		}

		return this;
	}

	/**
	 * The length is a single unsigned byte, so at most 255 characters follow.
	 */
	public String readLengthPrefixString() throws IOException {
		int len= readUnsignedByte();
		return readFixedString(len);
	}
	public void writeLengthPrefixString(String val) throws IOException {
		writeByte((byte)val.length());

		for (int i=0; i < val.length(); i++) {
			_file.write((byte)val.charAt(i));
		}
	}

	/**
	 * A length above 50000 returns an empty string without consuming the characters, and any
	 * IOException also yields an empty string.
	 */
	public String readOldString() {
		try {
			setSigned(false);
			long len = readDWord();
			setSigned(true);

			if (len > 50000) {
				return "";
			}

			return readFixedString(len);
		}catch(IOException e ) { return ""; }
	}

	/**
	 * Expects the layout writeIndString produces: a version record, an unsigned 32-bit length, the
	 * characters and one trailing byte. Lengths over 1000000 and any IOException end in a generic
	 * IOException after logging.
	 */
	public String readIndString() throws IOException {
		try {
			readFileVersion();

			setSigned(false);
			long len= readDWord();

			if (len > 1000000) {
				throw new IOException ("Unable to read file");
			}

			setSigned(true);

			String buf= readFixedString(len);

			_file.read();	// read the null that was added

			boolean traceUnuverialUnicode= buf.startsWith("\\f");
			if (traceUnuverialUnicode) System.out.println("read string starts with form feed: " + buf);

			return buf;
		}catch(IOException e ) { LoggingUtil.getLog().error("", e);throw new IOException("String read error "); }
	}

	public zArchive writeOldString(String val) {
		try {
			setSigned(false);
			writeDWord(val.length());
			setSigned(true);

			writeFixedString(val, val.length());
		}catch (IOException e) {LoggingUtil.getLog().error("", e);}
		return this;
	}

	public zArchive writeIndString(String val) throws IOException {
		try {
			writeAppVersion();

			// A null string is written as length 0 with no characters.
			int writeSize= (val != null) ? val.length() : 0;
			if (writeSize > 0) {
				StringBuilder strBuilderLocal= new StringBuilder(val.length());
				for (int i=0; i< writeSize; i++) {
					char ch= val.charAt(i);
					// drop characters outside the 7-bit range
					if(ch>127){
						// E.g. a three-char string whose middle char is above 127 is written as
						// its two remaining chars with length 2, and the flag records the loss.
						validationStorage.incorrectCharaacter= true;
						continue;
					}
					strBuilderLocal.append(ch);
				}
				val=strBuilderLocal.toString();
				writeSize= val.length();
			}

			setSigned(false);
			writeDWord(writeSize);
			setSigned(true);

			if (writeSize > 0) {
				writeFixedString(val, val.length());
			}

			// Trailing zero byte that readIndString consumes after the characters.
			writeByte((short)0);
		}catch (IOException e) {LoggingUtil.getLog().error("", e);throw new IOException();}
		return this;
	}

	public zArchive writeLengthPrefixULongString(String val) throws IOException {
		// RandomAccessFile.writeInt writes big-endian, so this length ignores _endian.
		_file.writeInt(val.length());

		for (int i=0; i < val.length(); i++) {
			_file.write((byte)val.charAt(i));
		}
		return this;
	}

	// reads len chars and cuts the result at the first zero character
	public String readFixedZeroString(int len) throws IOException {
		String retVal= readFixedString(len);
		int pos= retVal.indexOf(0);
		if (pos!=-1) {
			return retVal.substring(0,pos);
		}
		else {
			return retVal;
		}
	}

	// from 0x00 terminated string...
	public String readZeroString() throws IOException {
		// Consumes the terminator without adding it; there is no length bound, so the string must
		// end within the buffer.
		char c;
		strBuilder.setLength(0);

		while((c= (char)_file.read()) != 0x00) {
			strBuilder.append(c);
		}
		return strBuilder.toString();
	}

	public zArchive writeZeroString(String val) throws IOException {
		for (int i=0; i < val.length(); i++) {
			_file.write((byte)val.charAt(i));
		}

		writeByte((short)0);
		return this;
	}

	public short readUnsignedByte() throws IOException {
		return (short)(_file.read() & 0xff);
	}

	public zArchive writeUnsignedByte(short val) throws IOException {
		_file.writeByte(val & 0xff);
		return this;
	}

	/**
	 * Masking undoes sign extension, so bytes FF FF FF FF give 4294967295 whether or not _signed
	 * is set.
	 */
	public long readUnsignedInt() throws IOException {
		return readDWord().longValue() & 0xffffffffL;
	}

	public zArchive writeUnsignedInt(long val) throws IOException {
		writeDWord(val & 0xffffffffL);
		return this;
	}

	public int readUnsignedShort() throws IOException {
		return readWord().intValue() & 0xffff;

	}

	public zArchive writeUnsignedShort(int val) throws IOException {
		writeWord(val & 0xffff);
		return this;
	}

	/**
	 * Like the other methods that call checkSigned, throws IOException unless setSigned(true) was
	 * called.
	 */
	public Byte readByte() throws IOException {
		checkSigned(true);
		return _file.readByte();
	}

	/**
	 * Copies raw bytes with no endian conversion.
	 */
	public byte[] getBulk(int dataSize) throws IOException{
		checkSigned(true);
		byte[] bulk= new byte[dataSize];
		_file.read(bulk, 0, dataSize);		// read it all
		return bulk;
	}

	public void getBulk(int dataSize, byte[] stream) throws IOException{
		checkSigned(true);
		_file.read(stream, 0, dataSize);		// read it all
	}
	public void putBulk(int dataSize, byte[] stream) throws IOException{
		checkSigned(true);
		_file.write(stream, 0, dataSize);		// write it all
	}

	public zArchive writeByte(short val) throws IOException {
		checkSigned(true);
		_file.write(val & 0xFF);
		return this;
	}

	public int readInt() throws IOException {
		checkSigned(true);
		return readDWord().intValue();
	}

	public zArchive writeInt(int val) throws IOException {
		checkSigned(true);
		writeDWord(val);
		return this;
	}

	public Short readShort() throws IOException {
		checkSigned(true);
		return readWord().shortValue();
	}

	public zArchive writeShort(short val) throws IOException {
		checkSigned(true);
		return writeWord(val);
	}

	public char readChar() throws IOException {
		throw new UnsupportedOperationException();
	}

	public zArchive writeChar(char val)throws IOException {
		checkSigned(true);
		_file.write(val);
		return this;
	}

	/**
	 * Reinterprets the 32 bits from readInt, so the float follows _endian.
	 */
	public float readFloat() throws IOException {
		checkSigned(true);
		return Float.intBitsToFloat(readInt());
	}

	public zArchive writeFloat(float val)throws IOException {
		checkSigned(true);
		writeInt(Float.floatToIntBits(val));
		return this;
	}

	public double readDouble() throws IOException {
		checkSigned(true);
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Decodes dataSize values of 8 bytes each, least significant byte first regardless of _endian;
	 * bytearray must hold at least dataSize*8 bytes. E.g. bytes 01 00 00 00 00 00 00 00 give 1.
	 */
	public void getBulk(int dataSize, long[] stream, byte[] bytearray) throws IOException{
		checkSigned(true);
		_file.read(bytearray, 0, dataSize*8);		// read it all
		int curByte= 0;
		for (int i = 0; i< dataSize; ++i) {
			long aResult = 0;
			int shift = 0;

			for (int j = 0; j<64; j+=8)
			{
				long tmp= ((long)bytearray[curByte] & 0xff)<<shift;
				aResult = aResult | tmp;
				curByte++;
				shift += 8;
			}

			stream[i]= aResult;

			Double.longBitsToDouble(aResult);

		}
	}

	/**
	 * RandomAccessFile.readLong assembles big-endian, so little-endian archives reverse the bytes
	 * afterwards; unlike readDouble, this does not check _signed.
	 */
	final public long readLong() throws IOException {
		if (_endian == BIG_ENDIAN) return _file.readLong();
		else {
			return Long.reverseBytes(_file.readLong());
		}
	}

	public zArchive writeDouble(double val)throws IOException {
		checkSigned(true);
		writeLong(Double.doubleToLongBits(val));
		return this;
	}

	final public void writeLong(long val)throws IOException {
		if (_endian == BIG_ENDIAN) {
			_file.writeLong(val);
		}
		else {
			_file.writeLong(Long.reverseBytes(val));
		}
	}

	/**
	 * hi and lo are just the first and second bytes read; their roles swap with _endian. E.g.
	 * little-endian FE FF gives 0xFFFE, which becomes -2 when _signed is true.
	 */
	public Integer readWord() throws IOException {
		short hi= readUnsignedByte(),
		lo= readUnsignedByte();
		int val;

		if (_endian == BIG_ENDIAN) {
			val= (((int)hi << 8) | (int)lo);
		}
		else {
			val= ((int)hi | ((int)lo <<8));
		}
		if (_signed && (val &0x8000) == 0x8000) {
			val= -( 0x10000 - val );
		}

		return val;
	}

	/**
	 * writeShort emits the high byte first, so reversing gives little-endian order; only the low
	 * 16 bits of val are written.
	 */
	public zArchive writeWord(int val) throws IOException {
		if (_endian == BIG_ENDIAN) {
			_file.writeShort(val);
		}
		else {
			_file.writeShort(Short.reverseBytes((short)val));
		}

		return this;
	}

	/**
	 * The value is read as unsigned 32 bits and then, if _signed, mapped into the negative range;
	 * e.g. little-endian 00 00 00 80 gives 2147483648 unsigned or -2147483648 signed.
	 */
	public Long readDWord() throws IOException {
		long val;
		if (_endian == BIG_ENDIAN) val=  _file.readInt() & 0xffffffffL;
		else {
			val=  Integer.reverseBytes(_file.readInt()) & 0xffffffffL;
		}

		if (_signed && (val & 0x80000000L) == 0x80000000L) {
			val= -( 0x100000000L - val );
		}

		return val;
	}

	public zArchive writeDWord(long val) throws IOException {
		if (_endian == BIG_ENDIAN) _file.writeInt((int)val);
		else _file.writeInt(Integer.reverseBytes((int)val));
		return this;
	}

	/**
	 * Moves forward to the next multiple of size without writing anything; e.g. position 10 with
	 * size 4 moves to 12, and an aligned position stays put.
	 */
	public void align(int size) throws IOException {
		if (_file.getFilePointer()%size > 0) {
			long mult= _file.getFilePointer()/size;
			_file.seek((mult+1)*size);
		}
	}

	public void clear() {
	}

	private boolean sw;
	public void setSwitch(boolean flag) {
		this.sw= flag;
	}

	/**
	 * Callers pass true, so this rejects any typed access made while _signed is false.
	 */
	private void checkSigned(boolean val) throws IOException {
		if (_signed!= val) {
			throw new IOException();
		}
	}
}
