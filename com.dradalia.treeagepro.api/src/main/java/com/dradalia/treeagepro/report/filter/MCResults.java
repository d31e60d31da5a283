package com.dradalia.treeagepro.report.filter;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Each map holds an element keyed by itself, so a key-only query returns the stored object with
 * its value. filtered, when set, lists the selected trial numbers in order.
 */
public final class MCResults implements Serializable {
  private final Map<MCPayoff, MCPayoff> payoffs;
  private final Map<MCDist, MCDist> dists;
  private final Map<MCTracker, MCTracker> trackers;
  private List<Integer> filtered;

  private final Integer totalTrialsSize;
  private final int strategiesNum;

  public MCResults(final Map<MCPayoff, MCPayoff> payoffs, final Map<MCDist, MCDist> dists, final Map<MCTracker, MCTracker> trackers, final Integer totalTrialsSize, final int strategiesNum) {
    this.payoffs = payoffs;
    this.dists = dists;
    this.trackers = trackers;
    this.totalTrialsSize = totalTrialsSize;
    this.strategiesNum = strategiesNum;
  }

  public void setFiltered(final Set<Integer> filtered) {
    // null clears the filter. List.copyOf keeps the set's iteration order, which is ascending for
    // sets from FilterNode.evaluate, and throws on null elements.
    this.filtered = filtered == null ? null : List.copyOf(filtered);
  }

  public List<Integer> getFilteredIterations() {
    return this.filtered;
  }

  /**
   * @return number of filtered trials, or the total trials size if no filter is set
   */
  public int getFilteredSize() {
    return this.filtered == null ? getTotalTrialsSize() : this.filtered.size();
  }

  /**
   * @return full results size
   */
  public int getTotalTrialsSize() {
    return this.totalTrialsSize;
  }

  int getStrategiesNum() {
    return this.strategiesNum;
  }

  /**
   * @param distNum
   *      distribution num
   * @param trialIndex
   *      trial index (0-based)
   * @return distribution, or null if not found
   */
  public MCDist getFilteredDist(final short distNum, final int trialIndex) {
    // With a filter set, trialIndex is a position in the filtered list: for filtered [3, 7, 9],
    // index 1 reads trial 7. Without a filter it is the trial number itself. An out-of-range
    // position throws IndexOutOfBoundsException.
    final int trial =
        this.filtered == null ?
            trialIndex : this.filtered.get(trialIndex).intValue();
    // The NaN value is only a placeholder, because MCDist equality ignores value.
    final MCDist query = new MCDist(trial, distNum, Double.NaN);
    return this.dists.get(query);
  }

  /**
   * @param payoffNum
   *      payoff number
   * @param strategyNum
   *      strategy number
   * @param trialIndex
   *      trial index (0-based)
   * @return payoff, or null if not found
   */
  public MCPayoff getFilteredPayoff(final int payoffNum, final int strategyNum, final int trialIndex) {
    final int trial =
        this.filtered == null ?
            trialIndex : this.filtered.get(trialIndex).intValue();
    final MCPayoff query = new MCPayoff(trial, strategyNum, payoffNum, Double.NaN);
    return this.payoffs.get(query);
  }

  /**
   * @param strategyNum
   *      strategy number
   * @param trackerNum
   *      tracker number
   * @param trialIndex
   *      trial index (0-based)
   * @return tracker, or null if not found
   */
  public MCTracker getFilteredTracker(final short strategyNum, final short trackerNum, final int trialIndex) {
    final int trial =
        this.filtered == null ?
            trialIndex : this.filtered.get(trialIndex).intValue();
    final MCTracker query = new MCTracker(trial, trackerNum, strategyNum, Double.NaN);
    return this.trackers.get(query);
  }

  /**
   * @param distributionPredicate
   *      predicate used to filter resultset
   * @return set of trial numbers
   */
  public Set<Integer> filterDists(final DistPredicate distributionPredicate) {
    // Collections2.filter returns a live view. toTrials copies it, so the result is a fixed
    // snapshot, and matches from several entries of one trial collapse into one number.
    return toTrials(Collections2.filter(this.dists.values(), distributionPredicate));
  }

  /**
   * @param payoffPredicate
   *      predicate used to filter resultset
   * @return set of trial numbers
   */
  public Set<Integer> filterPayoffs(final PayoffPredicate payoffPredicate) {
    return toTrials(Collections2.filter(this.payoffs.values(), payoffPredicate));
  }

  /**
   * @param trackerPredicate
   *      predicate used to filter resultset
   * @return set of trial numbers
   */
  public Set<Integer> filterTrackers(final TrackerPredicate trackerPredicate) {
    return toTrials(Collections2.filter(this.trackers.values(), trackerPredicate));
  }

  /**
   * @param base [underlying collection of type MCTracker, MCDist, MCPayoff]
   * @return sorted set of trial numbers
   */
  private static Set<Integer> toTrials(final Collection<? extends IMCBase> base) {
    final ImmutableSortedSet.Builder<Integer> builder = ImmutableSortedSet.<Integer> naturalOrder();
    for (final IMCBase b : base) {
      builder.add(Integer.valueOf(b.getTrial()));
    }
    return builder.build();
  }

  /**
   * @param type1
   *      parent type (tracker, dist or payoff)
   * @param indexSubset
   *      child index
   * @return specified subset
   */
  public Collection<? extends IMCBase> indexSubset(final FilterNode.Type type1, final int indexSubset) {
    // Returns a live filtered view of the chosen kind, or null for any other type.
    final Predicate<IMCBase> indexPredicate = base -> indexSubset == base.getIndex();
    switch (type1) {
    case TRACKER:
      return Collections2.filter(this.trackers.values(), indexPredicate);
    case DISTRIBUTION:
      return Collections2.filter(this.dists.values(), indexPredicate);
    case PAYOFF:
      return Collections2.filter(this.payoffs.values(), indexPredicate);
    default:
      break;
    }
    return null;
  }

  /**
   * @param collect1
   *      first collection
   * @param collect2
   *      second collection
   * @param op
   *      comparison operator type
   * @return subset of trial iteration numbers
   */
  @SuppressWarnings({ "unchecked", "boxing" })
  public Set<Integer> compareValuesPerTrial(final Collection<? extends IMCBase> collect1, final Collection<? extends IMCBase> collect2, final FilterNode.Type op) {
    // Elements are paired by position in iteration order, not by trial number, so both collections
    // must iterate in corresponding trial order. Each reported trial comes from the first
    // collection.
    Assert.isTrue(collect1.size() == collect2.size());

    final ImmutableSortedSet.Builder<Integer> builder = ImmutableSortedSet.<Integer> naturalOrder();
    final Iterator<? extends IMCBase> iter2 = collect2.iterator();
    for (final IMCBase base1 : collect1) {
      final IMCBase base2 = iter2.next();
      if (op.operation(base1.getValue(), base2.getValue())) {
        builder.add(base1.getTrial());
      }
    }
    return builder.build();
  }

  @SuppressWarnings("unchecked")
  public Set<Integer> filter(final FilterNode.Type type, final Set<Integer> left, final Set<Integer> right) {
    // Sets.intersection and Sets.union return unmodifiable views backed by the arguments, not
    // copies. Other types return null.
    switch (type) {
    case OP_AND:
      return Sets.intersection(left, right);
    case OP_OR:
      return Sets.union(left, right);
    default:
      break;
    }
    return null;
  }
}
