/*
 * Turns the rows of a JDBC ResultSet into a list, a lazy stream or a cache keyed by row number,
 * applying the caller's mapping function to the cursor at each row. The ResultSet comes from a
 * supplier, which lets the cache loader request a new one after a failure. SQLExceptions leave the
 * public methods wrapped in RuntimeException.
 */
package com.dradalia.treeagepro.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Streams;

import io.atlassian.fugue.Checked;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Class for converting a {@link ResultSet} to a {@link List}, a {@link Stream}, or a {@link LoadingCache}.
 */
public final class JDBCUtil {

	/**
	 * Serves 1-based row numbers by scrolling one held ResultSet to the requested row, so the
	 * cursor must be scrollable; rows outside the result load as Optional.empty.
	 */
	private static final class ResultSetCacheLoader<A> extends CacheLoader<Integer, Optional<A>> {
		private final Checked.Supplier<ResultSet, SQLException> resultSetSupplier;
		private final Checked.Function<ResultSet, A, SQLException> function;
		private ResultSet resultSet;

		private ResultSetCacheLoader(Checked.Supplier<ResultSet, SQLException> resultSetSupplier,
				Checked.Function<ResultSet, A, SQLException> function) throws SQLException {
			this.resultSetSupplier = resultSetSupplier;
			this.function = function;
			resultSet = resultSetSupplier.get();
		}

		@Override
		public Optional<A> load(Integer key) throws Exception {
			try {
				return tryLoad(key);
			} catch (SQLException ex) {
				// For error code 90007 a new ResultSet is taken from the supplier and the load is
				// tried once more; other SQLExceptions propagate.
				if (ex.getErrorCode() == 90007) {
					resultSet = resultSetSupplier.get();
					return tryLoad(key);
				}
				throw ex;
			}
		}

		private Optional<A> tryLoad(Integer key) throws SQLException {
			// After the end getRow reports 0, so the cursor is first moved back onto the last row.
			if (resultSet.isAfterLast())
				resultSet.last();
			boolean hasNext = true;
			// Steps one row at a time toward key: from row 5, key 3 calls previous twice; a fresh
			// cursor at row 0 with key 1 calls next once. Running off either end sets hasNext
			// false.
			if (resultSet.getRow() > key)
				while (resultSet.getRow() != key && hasNext)
					hasNext = resultSet.previous();
			else if (resultSet.getRow() < key)
				while (resultSet.getRow() != key && hasNext)
					hasNext = resultSet.next();
			if (resultSet.isAfterLast() || !hasNext)
				return Optional.empty();
			return Optional.of(function.apply(resultSet));
		}
	}

	private JDBCUtil() {
	}

	/**
	 * Reads every row eagerly and closes the ResultSet before returning the unmodifiable list.
	 */
	public static final <A> List<A> resultSetToList(Checked.Supplier<ResultSet, SQLException> resultSetSupplier, Checked.Function<ResultSet, A, SQLException> function) {
		var builder = Stream.<A> builder();
		try {
			try (var resultSet = resultSetSupplier.get()) {
				while (resultSet.next())
					builder.add(function.apply(resultSet));
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
		return builder.build().toList();
	}

	/**
	 * The ResultSet is obtained at once, but rows are read and mapped only as the stream is
	 * consumed, and an SQLException then surfaces as RuntimeException.
	 */
	public static final <A> Stream<A> resultSetToStream(Checked.Supplier<ResultSet, SQLException> resultSetSupplier, Checked.Function<ResultSet, A, SQLException> function) {
		try {
			var resultSet = resultSetSupplier.get();
			var iterator = new AbstractIterator<A>() {
				@Override
				protected A computeNext() {
					try {
						if (resultSet.next())
							return function.apply(resultSet);
						return endOfData();
					} catch (SQLException ex) {
						throw new RuntimeException(ex);
					}
				}
			};
			return Streams.stream(iterator);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static final <A> LoadingCache<Integer, Optional<A>> resultSetToCache(Checked.Supplier<ResultSet, SQLException> resultSetSupplier,
			Checked.Function<ResultSet, A, SQLException> function) {
		try {
			var loader = new ResultSetCacheLoader<>(resultSetSupplier, function);
			// Keeps at most 1024 loaded rows; an evicted row is reloaded by scrolling the cursor
			// again.
			return CacheBuilder.newBuilder().maximumSize(1024).build(loader);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
	}
}
