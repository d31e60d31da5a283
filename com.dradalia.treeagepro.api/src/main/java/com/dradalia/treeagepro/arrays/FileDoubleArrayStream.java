/*
 * Stores rows made of a fixed number of ints and doubles in a file, writing each appended row as
 * its ints followed by its doubles through a buffered data stream that is opened when the object
 * is built. foreach closes that writer before it reads the file back, so every append must come
 * before the first pass. Instances come only from create, which registers a clean action that
 * closes the writer and deletes the file.
 */
package com.dradalia.treeagepro.arrays;

import com.google.common.io.Closeables;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.function.BiConsumer;

public final class FileDoubleArrayStream implements DoubleArrayStream {

    private final int intColumns;
    private final int doubleColumns;
    private final String filePath;
    private final DataOutputStream output;

    /**
     * Both column counts are checked to be non-negative. The file is created or truncated right
     * away, and a FileNotFoundException is rethrown as a plain RuntimeException.
     */
    private FileDoubleArrayStream(String filePath, int intColumns, int doubleColumns)  {
        this.intColumns = MathUtils.checkNonNegative(intColumns);
        this.doubleColumns = MathUtils.checkNonNegative(doubleColumns);
        this.filePath = filePath;
        try {
            output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The constructor is private, so every instance goes through here and gets its clean action.
     */
    static FileDoubleArrayStream create(String filePath, int intColumns, int doubleColumns) {
        FileDoubleArrayStream stream = new FileDoubleArrayStream(filePath, intColumns, doubleColumns);
        registerCleanAction(stream, filePath, stream.output);
        return stream;
    }

    @Override
    public int intColumns() {
        return intColumns;
    }

    @Override
    public int doubleColumns() {
        return doubleColumns;
    }

    @Override
    public void append(int[] ints, double[] doubles) {
        // Every row must match the column counts exactly, so each row takes the same number of
        // bytes: with 2 int columns and 1 double column that is 2*4 + 8 = 16 bytes.
        if (ints.length != intColumns) {
            throw new IllegalArgumentException(String.format("Expected int array of size %s but got array of size %s", intColumns, ints.length));
        }
        if (doubles.length != doubleColumns) {
            throw new IllegalArgumentException(String.format("Expected double array of size %s but got array of size %s", doubleColumns, doubles.length));
        }

        // Write failures are rethrown unchecked because the interface method declares no
        // IOException.
        try {
            for (int value : ints) {
                output.writeInt(value);
            }

            for (double value : doubles) {
                output.writeDouble(value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void foreach(BiConsumer<int[], double[]> consumer) {
        // Closing flushes the buffer, so the reader sees every appended row.
        try {
            output.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // With no columns at all, no bytes were ever written, so the file holds no rows to count
        // and the consumer is never called.
        if (intColumns <= 0 && doubleColumns <= 0) return;

        DataInputStream input = null;
        try {
            input = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
            // These two arrays are reused for every row, so a consumer that keeps values must copy
            // them before returning.
            var ints = new int[intColumns];
            var doubles = new double[doubleColumns];

            for (;;) {
                // End of file is only accepted at the start of a block; a partial block is an error
                for (int i = 0; i < intColumns; i++) {
                    try {
                        ints[i] = input.readInt();
                    } catch (EOFException e) {
                        // End of file on the first int of a row marks the normal end of the data.
                        if (i == 0) return;
                        throw e;
                    }
                }

                // When intColumns is zero, the first double read of a row is the one that detects
                // the end of the file.
                for (int i = 0; i < doubleColumns; i++) {
                    try {
                        doubles[i] = input.readDouble();
                    } catch (EOFException e) {
                        if (i == 0) return;
                        throw e;
                    }
                }

                consumer.accept(ints, doubles);
            }
        }  catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // input is still null if opening the file failed, and any error from closing it is
            // swallowed.
            Closeables.closeQuietly(input);
        }
    }

    /**
     * The action captures only the path and the output stream, so it holds no reference to the
     * FileDoubleArrayStream itself.
     */
    private static void registerCleanAction(FileDoubleArrayStream stream, String filePath, OutputStream output) {
        DoubleArrays.registerCleanAction(stream, () -> {
            try {
                LoggingUtil.getLog().debug("Cleaning {}", filePath);
                output.close();
                new File(filePath).delete();
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        });
    }
}
