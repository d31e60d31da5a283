/*
 * Static helpers for iterating, combining and collecting sequences: lazy cartesian products, lazy
 * grouping of adjacent equivalent elements, index-aware mapping, list concatenation and copying,
 * and collectors that build insertion-ordered maps. The Iterables returned by product, group,
 * groupAndKeepLastOccurrence and fromUntil do no work until iterated. Each iterator() call on them
 * starts a fresh pass, so they can be traversed again as long as their sources can.
 */
package com.dradalia.treeagepro.util;

import static java.util.stream.Collector.Characteristics.IDENTITY_FINISH;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.SequencedMap;
import java.util.function.ObjIntConsumer;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.Stream.Builder;

public final class IterableUtil {
	private IterableUtil() {}

	public static <A> void forEachWithIndex(final Iterable<A> iterable, ObjIntConsumer<A> fun) {
		int i = 0;
		for (final A a : iterable)
			fun.accept(a, i++);
	}

	/**
	 * Pairs every element of the first iterable with every element of the second, with the first
	 * varying slowest: [1,2] with [x,y] yields (1,x),(1,y),(2,x),(2,y). A null element fails when
	 * its Pair is built.
	 */
	public static final <A extends Object, B extends Object> Iterable<Pair<A, B>> product(final Iterable<A> iterable1, final Iterable<B> iterable2) {
		return io.atlassian.fugue.Iterables.flatMap(iterable1, a -> Iterables.transform(iterable2, b -> new Pair<>(a, b)));
	}

	public static final <A extends Object, B extends Object, C extends Object> Iterable<Triple<A, B, C>> product3(final Iterable<A> iterable1, final Iterable<B> iterable2,
			final Iterable<C> iterable3) {
		return io.atlassian.fugue.Iterables.flatMap(iterable1, a -> io.atlassian.fugue.Iterables.flatMap(iterable2, b -> Iterables.transform(iterable3, c -> Triple.triple(a, b, c))));
	}

	/**
	 * Splits the sequence into runs of adjacent equivalent elements, not a global group-by:
	 * [1,1,2,1] gives [1,1],[2],[1]. Each element is compared with the one just before it, not
	 * with the run's first element, and null elements throw.
	 */
	public static final <A extends Object> Iterable<List<A>> group(Iterable<A> i, Equivalence<A> eq) {
		Objects.requireNonNull(i);
		Objects.requireNonNull(eq);
		return () -> new AbstractIterator<List<A>>() {
			private Iterator<A> iterator;
			private A last;
			private Builder<A> builder;

			@Override
			protected List<A> computeNext() {
				// The source iterator is opened on the first request, so building the Iterable
				// costs nothing.
				if (iterator == null) {
					iterator = i.iterator();
					if (!iterator.hasNext())
						return endOfData();
					last = Objects.requireNonNull(iterator.next());
					builder = Stream.builder();
				}
				if (iterator.hasNext()) {
					A next = last;
					// next starts equal to last, so the identity test admits the run's first
					// element without calling eq; the loop leaves next holding the first element
					// of the following run, or null once the source is exhausted.
					while (next == last || eq.equivalent(next, last)) {
						last = next;
						builder.add(last);
						if (!iterator.hasNext()) {
							next = null;
							break;
						}
						next = Objects.requireNonNull(iterator.next());
					}
					List<A> group = builder.build().toList();
					builder = Stream.builder();
					// The look-ahead element becomes the start of the next run.
					last = next;
					return group;
				}
				// Reached when the source is exhausted but one element is still pending, such as 2
				// in [1,1,2]; clearing last makes the next call end the data.
				if (last != null) {
					builder.add(last);
					List<A> group = builder.build().toList();
					last = null;
					builder = null;
					return group;
				}
				return endOfData();
			}
		};
	}

	/**
	 * Like group, but yields only the last element of each adjacent run: [a1,a2,b], with a1 and a2
	 * equivalent, gives a2 then b.
	 */
	public static final <A extends Object> Iterable<A> groupAndKeepLastOccurrence(final Iterable<A> i, Equivalence<A> eq) {
		Objects.requireNonNull(i);
		Objects.requireNonNull(eq);
		return () -> new AbstractIterator<A>() {
			private Iterator<A> iterator;
			private A last;

			@Override
			protected A computeNext() {
				if (iterator == null) {
					iterator = i.iterator();
					if (!iterator.hasNext())
						return endOfData();
					last = Objects.requireNonNull(iterator.next());
				}
				if (iterator.hasNext()) {
					A next = last;
					while (next == last || eq.equivalent(next, last)) {
						last = next;
						if (!iterator.hasNext()) {
							next = null;
							break;
						}
						next = Objects.requireNonNull(iterator.next());
					}
					A lastOld = last;
					last = next;
					return lastOld;
				}
				if (last != null) {
					A x = last;
					last = null;
					return x;
				}
				return endOfData();
			}
		};
	}

	public static final <K extends Object, V extends Object> boolean containsKey(Iterable<Pair<K, V>> iterable, K key) {
		for (Iterator<Pair<K, V>> iterator = iterable.iterator(); iterator.hasNext();) {
			var entry = iterator.next();
			if (entry.left().equals(key))
				return true;
		}
		return false;
	}

	/**
	 * Half-open range: fromUntil(2,5) yields 2,3,4, and an empty or inverted range gives an empty
	 * list.
	 */
	public static final Iterable<Integer> fromUntil(int from, int until) {
		return until <= from ? List.of() : () -> IntStream.range(from, until).iterator();
	}

	@Deprecated
	public static final <A, B> List<B> mapList(List<A> l, Function<A, B> f) {
		// Lists.transform is a lazy view; List.copyOf materialises it once and rejects null
		// results.
		return List.copyOf(Lists.transform(l, f));
	}

	public static final <A, B> List<B> mapListWithIndex(List<A> l, ObjIntBiFunction<A, B> f) {
		return IntStream.range(0, l.size()).mapToObj(i -> f.apply(l.get(i), i)).toList();
	}

	public static final <T> List<T> flattenList(List<? extends List<T>> l) {
		return l.stream().flatMap(List::stream).toList();
	}

	@SafeVarargs
	public static final <T> List<T> concatLists(List<? extends T>... l) {
		Builder<T> builder = Stream.builder();
		for (var list : l)
			for (var a : list)
				builder.add(a);
		return builder.build().toList();
	}

	/**
	 * Overwrites the first min(from.size(), to.size()) positions of to, walking backwards; --i
	 * runs before from.get(i), so both sides use the same index. With sizes 3 and 5, indices 2,1,0
	 * are set and to[3], to[4] keep their values.
	 */
	public static final <T> List<T> copy(List<T> from, List<T> to) {
		for (int i = Math.min(from.size(), to.size()); i > 0;)
			to.set(--i, from.get(i));
		return to;
	}

	/**
	 * The Iterable hands out the stream's single iterator, so only one pass works; a second fails
	 * because the stream is already consumed.
	 */
	public static final <T extends Object> Iterable<T> asIterable(Stream<T> stream) {
		return stream::iterator;
	}

	/**
	 * Reuses the groupingBy accumulator and combiner, which work on whatever map the supplier
	 * returns, but supplies a LinkedHashMap so keys keep first-encounter order.
	 */
	public static <T, K> Collector<T, ?, SequencedMap<K, List<T>>> groupingBySequenced(Function<? super T, ? extends K> classifier) {
		Collector c = Collectors.groupingBy(classifier);
		return Collector.of(LinkedHashMap<K, List<T>>::new, c.accumulator(), c.combiner(), c.finisher(), IDENTITY_FINISH);
	}

	public static <T, K, U> Collector<T, ?, SequencedMap<K, U>> toSequencedMap(Function<? super T, ? extends K> keyMapper,
			Function<? super T, ? extends U> valueMapper) {
		// Built like groupingBySequenced; the toMap accumulator throws IllegalStateException on a
		// duplicate key.
		Collector c = Collectors.toMap(keyMapper, valueMapper);
		return Collector.of(LinkedHashMap<K, U>::new, c.accumulator(), c.combiner(), c.finisher(), IDENTITY_FINISH);
	}
}
