/*
 * Stores a one-, two- or three-dimensional double array in a file mapped into memory in chunks of
 * 2^30 bytes (1 GiB). An element index becomes a row-major element offset through DoubleArrays, is
 * multiplied by 8 bytes, and is split into a chunk number and a position within that chunk. create
 * is the entry point: it builds the array and registers a clean action that unmaps every chunk,
 * closes the file and deletes it. The Cleaner runs that action once the array is unreachable, and
 * DoubleArrays.cleanAll can also run it.
 */
package com.dradalia.treeagepro.arrays;

import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Optional;

/**
 * Only the methods that match the dimension count given at creation work. For example, get(i, j)
 * on a 3D array throws IllegalArgumentException, and size2 on a 1D array throws
 * ArrayIndexOutOfBoundsException.
 */
public final class FileDoubleArray implements MappedDouble1DArray, MappedDouble2DArray, MappedDouble3DArray {
	private static final int MAPPING_SIZE = 1073741824;
	private final int[] dimensions;
	private final RandomAccessFile file;
	private final String filePath;
	private final MappedByteBuffer[] mappings;

	private FileDoubleArray(String filePath, int... dimensions) throws IOException {
		DoubleArrays.checkDimensions(dimensions);
		// The dimensions are copied so that later changes to the caller's varargs array cannot
		// alter the index arithmetic.
		this.dimensions = Arrays.copyOf(dimensions, dimensions.length);
		this.filePath = filePath;
		// Mode "rw" opens the file, or creates it if it does not exist.
		this.file = new RandomAccessFile(filePath, "rw");
		MappedByteBuffer[] mapped;
		try {
			long length = DoubleArrays.totalLength(this.dimensions);
			// Mapping READ_WRITE past the current end of the file grows the file to cover the
			// whole array.
			mapped = getMappings(this.file, length);
		} catch (IOException | RuntimeException | Error e) {
			try {
				this.file.close();
			} catch (IOException closeException) {
				e.addSuppressed(closeException);
			}
			throw e;
		}
		this.mappings = mapped;
	}

	static FileDoubleArray create(String filePath, int... dimensions) throws IOException {
		FileDoubleArray array = new FileDoubleArray(filePath, dimensions);
		// The action receives the path, buffers and file separately rather than through the array,
		// so the array itself can become unreachable.
		registerCleanAction(array, filePath, array.mappings, array.file);
		return array;
	}

	private static MappedByteBuffer[] getMappings(RandomAccessFile file, long length) throws IOException {
		// Example: 200,000,000 elements give 1,600,000,000 bytes, which is one full chunk plus
		// 526,258,176 bytes.
		long byteLength = Math.multiplyExact(8L, length);
		int fullMappings = Ints.checkedCast(byteLength / 1073741824L);
		MappedByteBuffer[] mappings;
		int i;
		// When the byte count is an exact multiple of the chunk size, only full chunks are mapped.
		// A zero-length array gets no mappings, but checkIndex rejects every access before a chunk
		// is looked up.
		if (byteLength % 1073741824L == 0L) {
			mappings = new MappedByteBuffer[fullMappings];

			for (i = 0; i < fullMappings; ++i) {
				mappings[i] = file.getChannel().map(FileChannel.MapMode.READ_WRITE, (long) i * 1073741824L, 1073741824L);
			}

			return mappings;
		} else {
			mappings = new MappedByteBuffer[fullMappings + 1];

			for (i = 0; i <= fullMappings; ++i) {
				long position = (long) i * 1073741824L;
				if (i < fullMappings) {
					mappings[i] = file.getChannel().map(FileChannel.MapMode.READ_WRITE, position, 1073741824L);
				} else {
					// The last chunk covers only the remainder. In the example above it is
					// 526,258,176 bytes mapped at offset 1,073,741,824.
					mappings[i] = file.getChannel().map(FileChannel.MapMode.READ_WRITE, position, (long) Ints.checkedCast(byteLength - (long) fullMappings * 1073741824L));
				}
			}

			return mappings;
		}
	}

	private long absoluteIndex(int index) {
		// The element offset times 8 gives the byte offset. multiplyExact throws
		// ArithmeticException rather than wrapping.
		return Math.multiplyExact(DoubleArrays.absoluteIndex(this.dimensions, index), 8);
	}

	private long absoluteIndex(int index1, int index2) {
		return Math.multiplyExact(DoubleArrays.absoluteIndex(this.dimensions, index1, index2), 8);
	}

	private long absoluteIndex(int index1, int index2, int index3) {
		return Math.multiplyExact(DoubleArrays.absoluteIndex(this.dimensions, index1, index2, index3), 8);
	}

	/**
	 * The chunk size is a multiple of 8, so a double never straddles two chunks. Example: byte
	 * 1,073,741,832 is chunk 1, position 8.
	 */
	private static int outerIndex(long index) {
		return Ints.checkedCast(index / 1073741824L);
	}

	private static int innerIndex(long index) {
		return Ints.checkedCast(index % 1073741824L);
	}

	private double getValue(long index) {
		return checkNotClosed(this.mappings[outerIndex(index)]).getDouble(innerIndex(index));
	}

	private void setValue(long index, double value) {
		checkNotClosed(this.mappings[outerIndex(index)]).putDouble(innerIndex(index), value);
	}

	/**
	 * A null chunk slot is reported as a closed mapping through IllegalStateException.
	 */
	private static MappedByteBuffer checkNotClosed(MappedByteBuffer buffer) {
		if (buffer == null) {
			throw new IllegalStateException("Mapped file was closed");
		} else {
			return buffer;
		}
	}

	public String getFilePath() {
		return this.filePath;
	}

	public int size() {
		return this.dimensions[0];
	}

	public int size1() {
		return this.dimensions[0];
	}

	public int size2() {
		return this.dimensions[1];
	}

	public int size3() {
		return this.dimensions[2];
	}

	public double get(int index) {
		return this.getValue(this.absoluteIndex(index));
	}

	public double get(int index1, int index2) {
		return this.getValue(this.absoluteIndex(index1, index2));
	}

	public double get(int index1, int index2, int index3) {
		return this.getValue(this.absoluteIndex(index1, index2, index3));
	}

	public void set(int index, double value) {
		this.setValue(this.absoluteIndex(index), value);
	}

	public void set(int index1, int index2, double value) {
		this.setValue(this.absoluteIndex(index1, index2), value);
	}

	public void set(int index1, int index2, int index3, double value) {
		this.setValue(this.absoluteIndex(index1, index2, index3), value);
	}

	public FileDoubleArray resize(int size) {
		throw new UnsupportedOperationException("Not implemented yet");
	}

	public String toString() {
		return Arrays.toString(this.mappings);
	}

	private static void registerCleanAction(FileDoubleArray array, String filePath, MappedByteBuffer[] mappings, RandomAccessFile file) {
		DoubleArrays.registerCleanAction(array, () -> {
			try {
				// Looks up Unsafe.invokeCleaner by reflection so that each mapping can be released
				// explicitly instead of waiting for its buffer to be garbage-collected.
				Class unsafeClass = Class.forName("sun.misc.Unsafe");
				Field theUnsafeField = unsafeClass.getDeclaredField("theUnsafe");
				theUnsafeField.setAccessible(true);
				Object unsafe = theUnsafeField.get((Object) null);
				Optional invokeCleanerMethod = Arrays.stream(unsafeClass.getDeclaredMethods()).filter((method) -> {
					return method.getName().equals("invokeCleaner");
				}).findFirst();
				LoggingUtil.getLog().debug("Cleaning {}", filePath);
				MappedByteBuffer[] buffers = mappings;
				int count = mappings.length;

				for (int i = 0; i < count; ++i) {
					MappedByteBuffer mapping = buffers[i];
					if (invokeCleanerMethod.isPresent()) {
						((Method) invokeCleanerMethod.get()).invoke(unsafe, mapping);
					} else {
						// Older JVMs: call the buffer's cleaner directly
						Method cleanerMethod = mapping.getClass().getMethod("cleaner");
						cleanerMethod.setAccessible(true);
						Object cleaner = cleanerMethod.invoke(mapping);
						if (cleaner != null) {
							Method cleanMethod = cleanerMethod.getReturnType().getDeclaredMethod("clean");
							cleanMethod.setAccessible(true);
							cleanMethod.invoke(cleaner);
						}
					}
				}

				// The file is closed and deleted only after every mapping has been released. Any
				// exception along the way is logged instead of being thrown to the caller.
				file.close();
				(new File(filePath)).delete();
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}

		});
	}
}
