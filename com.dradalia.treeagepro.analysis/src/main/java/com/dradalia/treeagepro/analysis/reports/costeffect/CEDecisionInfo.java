/*
 * Ranks strategies for cost-effectiveness and sorts them into dominance subsets. doStrategyRanks
 * reads the inversion, minimum-effectiveness and maximum-cost preferences, then computeRankings
 * walks the sorted strategies to set incremental cost, effect and ICER against the last usable
 * strategy. setupDominance calls getConvex, which marks each strategy's dominance type, then fills
 * strategiesAllTables with copies tagged by subset. createTableData turns that list into table
 * rows, and static factories build standalone strategies or a ranked info object.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEStrategyImpl;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CEDecisionInfo extends DecisionInfo {
	/**
	 * Filled by computeRankings with the original sorted strategies, then extended by
	 * setupDominance with one subset-tagged copy per strategy it tags.
	 */
	private List<CEStrategy> strategiesAllTables;
	private boolean useMinEff, useMaxCost;
	private CEDecisionPrefs.InvertEffectiveness invertEff;
	/**
	 * The limits stay 0 unless their use flags are set, and are read only when those flags are
	 * true.
	 */
	private double minEff = 0, maxCost = 0;

	public static final String UNDOMINATED = "undominated";
	public static final String DOMINATED = "dominated";
	protected static final String shce_wtp = "threshold " + "ICER" + " (WTP)";

	public enum DominanceType {
		dom_none,
		dom_dominated,
		dom_extDom,
		dom_minEff,
		dom_maxCost
	}// DominanceType

	public CEDecisionInfo(AnalysisNode node, EVStore rootEV,
			AnalysisBase.CalcRequirements calcReq) {

		super(node, rootEV, calcReq);
	}

	public CEDecisionInfo(AnalysisNode node, EVStore rootEV,
			AnalysisBase.CalcRequirements calcReq, Predicate<TreeNode> terminals) {

		super(node, rootEV, calcReq, terminals);
	}

	public CEDecisionInfo(List<Strategy> strategies, boolean optHigh) {

		super(strategies, optHigh);
	}

	public CEDecisionInfo(List<Strategy> strategies, boolean optHigh,
			StrategyComparator comparator) {

		super(strategies, optHigh, comparator);
	}

	/**
	 * @return the strategiesAllTables
	 */
	public List<CEStrategy> getStrategiesAllTables() {

		return strategiesAllTables;
	} // getStrategiesAllTables

	/**
	 * sort the strategies into getStrategiesSorted().
	 */
	@Override
	protected void sortStrategies() {

		getStrategiesSorted().sort(getComparator());
	}// sortStrategies

	@Override
	public CEStrategy getStrategyByOrigOrder(int id) {

		return (CEStrategy) super.getStrategyByOrigOrder(id);
	}

	@Override
	protected void doStrategyRanks(TreePreferencesCache cache) {


		// First, get any preferences pertaining to C-E analysis...
		invertEff =
				TreePreferencesUtils.getPrefEnum(cache, "invertIncrementalEff",
					CEDecisionPrefs.InvertEffectiveness.values(), invertEff);
		// The minimum effect and maximum cost are parsed only when their flags are on, with "0.01"
		// and "20000." used when the preference has no value.
		useMinEff = TreePreferencesUtils.getBoolean(cache, "useMinimumEffectiveness");
		if (useMinEff) {

			minEff = cache.parseDouble(TreePreferencesUtils.getPrefOrDefault(cache,
					"minimumEffectiveness", "0.01"));
		}
		useMaxCost = TreePreferencesUtils.getBoolean(cache, "useMaximumCost");
		if (useMaxCost) {

			maxCost = cache.parseDouble(TreePreferencesUtils.getPrefOrDefault(cache,
					"maximumCost", "20000."));
		}

		// Now calculate the incremental changes between strategies and
		// set up
		// accounting for dominance
		computeRankings();
		// Must follow computeRankings, since getConvex reads the incremental values it set.
		setupDominance();
	} // doStrategyRanks

	/**
	 * The reference pStrategy is the last strategy not labelled marginally dominated (any strategy
	 * under a custom comparator). Example: reference cost 100, effect 2, current cost 300, effect
	 * 6 gives incremental cost 200, effect 4 and ICER 50. The first strategy keeps marginal value
	 * 0 and its incremental fields as they were.
	 */
	private void computeRankings() {

		// first forward marginal calculation pass
		CEStrategy pStrategy = null;
		strategiesAllTables = new ArrayList<>();

		for (final Strategy strategy : getStrategiesSorted()) {
			final CEStrategyImpl cs = (CEStrategyImpl) strategy;
			strategiesAllTables.add(cs);
			cs.setMarginalValue(0.);

			if (pStrategy != null) {
				cs.setIncrCost(cs.getCost() - pStrategy.getCost());
				cs.setIncrEff(cs.getEff() - pStrategy.getEff());

				if (isInvertIncrEff()) {

					cs.setIncrEff(-cs.getIncrEff());
				}
				if (!isOptHigh) {

					cs.setMarginalValue(-cs.getMarginalValue());
				}

				// Equal effects: a cost drop is labelled undefined, a cost rise dominated, both
				// with marginal value 0; when cost is also unchanged no label is set.
				if (MathUtils.veryCloseToZero(cs.getIncrEff())) {
					// effects are very similar
					if (!MathUtils.veryCloseToZero(cs.getIncrCost())) {
						if (cs.getIncrCost() < 0) {

							// resolve undefined CE's
							cs.setMarginalValue(0.);
							cs.setMarginalSpecial(Messages.sh_margUndef);
						} else {

							// positive cost with no effect gain is labeled dominated
							cs.setMarginalValue(0.);
							cs.setMarginalSpecial(Messages.sh_margDom);
						}
					}

				} else {

					// proceed normally
					cs.setMarginalValue(cs.getIncrCost() / cs.getIncrEff());

					// A negative ICER means one of cost or effect moved the wrong way, so it is
					// labelled dominated.
					if (cs.getMarginalValue() < 0) {
						cs.setMarginalSpecial(Messages.sh_margDom);
					}
				}
			}

			// Skip it if marg. dom and !custom
			if (!cs.getMarginalSpecial().isEmpty() && !getComparator().isCustom() &&
					cs.getMarginalSpecial().equals(Messages.sh_margDom)) {
				continue;
			}

			pStrategy = cs;
		}

	}

	/**
	 * Finds the efficient frontier; the local convex list holds its undominated strategies in
	 * order, and only the dom fields set here outlast the call. Example: A(cost 0, eff 0), B(100,
	 * 1), C(300, 4): B joins with ICER 100; C's ICER from B is 200/3, about 66.7, below 100, so B
	 * is marked extendedly dominated and removed, and C's ICER from A becomes 75.
	 */
	private void getConvex() {
		CEStrategyImpl pObj = null;
		double lastMarg = -1.;
		int nbr = 0;

		final List convex = new ArrayList();

		for (final Strategy strategy : getStrategiesSorted()) {
			nbr++;
			final CEStrategyImpl iObj = (CEStrategyImpl) strategy;

			if (pObj != null) {

				// check for strategy i absolutely dominated by iPrev
				if (isDominated(iObj.getIncrCost(), iObj.getIncrEff())) {

					iObj.dom = DominanceType.dom_dominated;
				} else {

					// check if either effectiveness or cost is too high
					final DominanceType domRslt = getDominatedEffOrCost(
							iObj.getEff(), iObj.getCost());
					if (domRslt != DominanceType.dom_none) {

						iObj.dom = domRslt;
					}

					// must be in convex region
					else {

						// now check if max. marg > marg(i)
						final double ccost = iObj.getCost() - pObj.getCost();
						double ceffect =
								iObj.getEff() - pObj.getEff();

						if (isInvertIncrEff()) {

							ceffect = -ceffect;
						}

						// ICER from the last frontier strategy; lastMarg starts at -1 so the first
						// positive ICER is always accepted.
						double marg = ccost / ceffect;

						if (veryCloseCEDominance(iObj.getIncrCost(), 0.)
								|| veryCloseCEDominance(iObj.getIncrEff(), 0.)
								||
								(nbr < 2) ||
								(marg >= lastMarg ||
										pObj.dom != DominanceType.dom_none)) {

							// Rising ICERs keep the frontier convex; continue skips the re-add
							// below so iObj is added once.
							convex.add(iObj);
							lastMarg = marg;
							pObj = iObj;
							continue;
						} else {

							// searchback through previous convexes see if
							// perpendicular dominated

							CEStrategyImpl lastC = (CEStrategyImpl) convex
									.get(convex.size() - 1);

							// Searches back while the new ICER is below the ICER into the last
							// frontier point, removing each such point as extendedly dominated and
							// recomputing from the point before it.
							while (convex.size() > 1) {

								// get prev. CE
								final CEStrategyImpl prevC = (CEStrategyImpl) convex
										.get(convex.size() - 2);

								final double marg_lc = getMargCE(lastC, prevC);

								if (marg < marg_lc) {

									// mark marg. dominated
									lastC.dom = DominanceType.dom_extDom;
									convex.remove(lastC);

									lastC = prevC;
									// update incremental marginal too
									marg = getMargCE(iObj, lastC);

								} // yes, lastC is marginally dominated
								else {

									break;
								}
							}

							lastMarg = marg;

						} // end else (marg < lastMarg)
					} // end else (not absolutely dominated, eff, or cost high)
				} // end else (not inf. cost-effect)

			} // end if (pObj != null)

			else {

				final DominanceType domRslt = getDominatedEffOrCost(
						iObj.getEff(),
						iObj.getCost());
				if (domRslt != DominanceType.dom_none) {

					iObj.dom = domRslt;
				}
			}

			// mark as undominated
			if (iObj.dom == DominanceType.dom_none) {

				pObj = iObj;
			}

			// (re-)add to convex list

			if (pObj != null && pObj.dom == DominanceType.dom_none &&
					iObj.dom == DominanceType.dom_none) {
				convex.add(pObj);
			}
		} // end for getStrategiesSorted()
	}

	/**
	 * The index nbrUnreliable holds the latest undominated strategy (0 at the start) and pub holds
	 * the latest extendedly dominated one since then, 0 when none.
	 */
	private void setupDominance() {
		getConvex();

		int pub = 0;
		int nbrUnreliable = 0;

		for (int i = 0; i < getStrategiesSorted().size(); i++) {

			final CEStrategyImpl iObj = (CEStrategyImpl) getStrategiesSorted()
					.get(i);
			CEStrategyImpl newObj;

			if (iObj.dom == DominanceType.dom_extDom) {

				pub = i;
				iObj.setBlendLow(nbrUnreliable);
				// Blend bounds are the undominated neighbours on either side; CEfindNextConvex
				// gives -1 when none follows.
				iObj.setBlendHi(CEfindNextConvex(i));

				CEStrategyImpl cs0 =
						(CEStrategyImpl) getStrategiesSorted()
								.get(iObj.getBlendLow());
				CEStrategyImpl cs1 =
						(CEStrategyImpl) getStrategiesSorted()
								.get(iObj.getBlendHi());

				// Weights place the strategy between its neighbours by cost and by effect. With
				// neighbours A(0, 0) and C(300, 4) and B(100, 1): kmin = 1 - 100/300 ≈ 0.667, kmax
				// = 1 - 1/4 = 0.75.
				double kmin_pick = 1. - (iObj.getCost() - cs0.getCost()) /
						(cs1.getCost() - cs0.getCost());

				double kmax_pick = 1. - (iObj.getEff() - cs0.getEff()) /
						(cs1.getEff() - cs0.getEff());

				iObj.setKmin(kmin_pick);
				iObj.setKmax(kmax_pick);

				newObj = CEDecisionInfoImpl.copyStrategy(iObj);
				newObj.setSubset(CEStrategy.STRATEGY_SUBSET_EXTEND_DOM);
				strategiesAllTables.add(newObj);
			}

			else if (iObj.dom == DominanceType.dom_none) { // valid,
															// conventional CE

				newObj = CEDecisionInfoImpl.copyStrategy(iObj);
				newObj.setSubset(UNDOMINATED);

				// undo any ext. dom. calculations for the previous/high
				// CE

				if (pub > 0) {

					final CEStrategy od = (CEStrategy) getStrategiesSorted()
							.get(nbrUnreliable);

					newObj.incrCost = newObj.getCost() - od.getCost();
					newObj.incrEff = newObj.getEff() - od.getEff();
					newObj.setMarginalValue(
							newObj.incrCost / newObj.incrEff);

					iObj.incrCost = newObj.getCost() - od.getCost();
					iObj.incrEff = newObj.getEff() - od.getEff();
					iObj.setMarginalValue(iObj.incrCost / iObj.incrEff);
				}
				strategiesAllTables.add(newObj);

				nbrUnreliable = i;
				pub = 0;
			}

			else if (iObj.dom == DominanceType.dom_dominated) {

				newObj = CEDecisionInfoImpl.copyStrategy(iObj);
				newObj.setSubset(CEStrategy.STRATEGY_SUBSET_ABS_DOM);
				strategiesAllTables.add(newObj);
			} /// dominated

			else if (iObj.dom == DominanceType.dom_minEff) {

				newObj = CEDecisionInfoImpl.copyStrategy(iObj);
				newObj.setSubset(CEStrategy.STRATEGY_SUBSET_EFF_DOM);
				strategiesAllTables.add(newObj);
			} // minEff

			else if (iObj.dom == DominanceType.dom_maxCost) {

				newObj = CEDecisionInfoImpl.copyStrategy(iObj);
				newObj.setSubset(CEStrategy.STRATEGY_SUBSET_COST_DOM);
				strategiesAllTables.add(newObj);
			} // maxCost
		} // end for getStrategiesSorted()

	}

	public boolean veryCloseCEDominance(double checkNum, double zeroish) {

		// Absolute tolerance 1e-10 around zeroish.
		final double marg = 1e-10;
		if (Math.abs(checkNum - zeroish) <= marg) {

			return true;
		}
		return false;

	}

	private boolean isDominated(double obs_cost, double obs_eff) {

		// Example: incremental cost 50 and effect -1 is dominated; cost and effect both within
		// tolerance of zero is not.
		return obs_cost >= 0 && obs_eff <= 0.
				&&
				!(veryCloseCEDominance(obs_cost, 0.) &&
						veryCloseCEDominance(obs_eff, 0.));
	}

	/**
	 * Checks minimum effect before maximum cost. Without inversion an effect below minEff fails
	 * (minEff 0.01, effect 0.005); under any inversion an effect above minEff fails. A cost equal
	 * to maxCost already fails.
	 */
	private DominanceType getDominatedEffOrCost(double eff, double cost) {

		if (useMinEff) {

			if (invertEff == CEDecisionPrefs.InvertEffectiveness.eff_inv_none) {

				if (minEff > eff) {

					return DominanceType.dom_minEff;
				}
			} else {

				if (minEff < eff) {

					return DominanceType.dom_minEff;
				}
			}
		}

		if (useMaxCost) {

			if (maxCost <= cost) {

				return DominanceType.dom_maxCost;
			}
		}

		return DominanceType.dom_none;
	}

	private int CEfindNextConvex(int i) {

		for (i = i + 1; i < getStrategiesSorted().size(); i++) {

			if (((CEStrategyImpl) getStrategiesSorted().get(i)).dom ==
					DominanceType.dom_none) {

				return i;
			}
		}

		// no later undominated strategy
		return -1;
	}

	/**
	 * Gives the ICER from fromStrategy to toStrategy, with the effect difference negated under incremental
	 * inversion. A zero effect difference yields an infinite or NaN result.
	 */
	private double getMargCE(CEStrategy fromStrategy, CEStrategy toStrategy) {

		double eff = toStrategy.getEff() - fromStrategy.getEff();
		if (isInvertIncrEff()) {

			eff = -eff;
		}

		return (toStrategy.getCost() - fromStrategy.getCost()) / (eff);
	}

	/**
	 * @return true if invertIncrEff is used.
	 */
	public boolean isInvertIncrEff() {

		return invertEff ==
				CEDecisionPrefs.InvertEffectiveness.eff_inv_incr;
	}

	/**
	 * Returns every entry of strategiesAllTables plus one extra row named "undominated" per
	 * undominated entry and one named "dominated" per absolutely dominated entry.
	 */
	public List<CEStrategy> createTableData() {

		final List<CEStrategy> results = new ArrayList<>(
				strategiesAllTables);
		for (final CEStrategy so : strategiesAllTables) {
			final CEStrategyImpl cs = (CEStrategyImpl) so;
			if (cs.getSubset().equals(UNDOMINATED)) {
				// Under incremental inversion, a negative incremental effect on an undominated
				// entry is flipped, with its ICER negated, in place on the stored entry.
				if (isInvertIncrEff() && cs.getIncrEff() < 0.) {

					cs.setIncrEff(-cs.getIncrEff());
					cs.setMarginalValue(-cs.getMarginalValue());

				}

				final CEStrategyImpl csi = new CEStrategyImpl(
						cs, true);
				csi.setName(UNDOMINATED);
				results.add(csi);
			} else if (so.getSubset().equals(CEStrategy.STRATEGY_SUBSET_ABS_DOM)) {

				final CEStrategyImpl csi = new CEStrategyImpl(cs, true);
				csi.setName(DOMINATED);
				results.add(csi);
			}
		}
		return results;
	}

	/**
	 * @param stratNumber
	 *            Strategy ID
	 * @param name
	 *            Name of strategy
	 * @param invertIncrEff
	 *            Will eff (mean) be inverted?
	 * @param cost
	 *            Avg. cost
	 * @param eff
	 *            Avg. eff
	 * @param extras
	 *            Any extra values (multiple)
	 * @return new strategy
	 */
	public static CEStrategy newSimpleCEStrategy(int stratNumber,
			String name,
			CEDecisionPrefs.InvertEffectiveness invertIncrEff,
			double cost, double eff, Map<Integer, Double> extras) {

		// Room for extras is 0 when extras is null, otherwise two more than the extras count.
		final CEStrategy snCE = new CEStrategyImpl(stratNumber, name,
				invertIncrEff, extras == null ? 0 : 2 + extras.size());
		snCE.getEVStore().setCost(cost);
		snCE.getEVStore().setEff(eff);
		if (extras != null) {
			extras.forEach(
					(id, value) -> snCE.getEVStore().setExtra(id, value));
		}
		// The ratio is computed after cost, effect and all extras are set.
		snCE.getEVStore().calcRatio();

		return snCE;
	}

	/**
	 * Creates a simple strategy with no incremental values.
	 *
	 * @param stratNumber
	 *            Strategy number.
	 * @param name
	 *            Name of strategy
	 * @param invertEff
	 *            Will the Mean of eff be inverted?
	 * @param cost
	 *            Avg. cost
	 * @param eff
	 *            Avg. eff
	 * @return new strategy
	 */
	public static CEStrategy newSimpleCEStrategy(int stratNumber,
			String name,
			boolean invertEff,
			double cost, double eff) {

		// All incremental values are 0 and no special label is set.
		return newCEStrategy(stratNumber, name, invertEff, cost, eff,
				0., 0., 0., "");
	}// newSimpleCEStrategy

	public static CEStrategy newCEStrategy(int stratNumber, String name,
			boolean invert_incr_eff,
			double cost, double eff, double icost, double ieff, double marg,
			String spec) {

		final CEStrategy snCE = new CEStrategyImpl(stratNumber, name,
				invert_incr_eff, 0);
		snCE.getEVStore().setCost(cost);
		snCE.getEVStore().setEff(eff);
		snCE.getEVStore().calcRatio();

		snCE.setIncrCost(icost);
		snCE.setIncrEff(ieff);

		snCE.setMarginalValue(marg);
		snCE.setMarginalSpecial(spec);

		return snCE;

	}

	public static CEDecisionInfo doCERankings(
			List<? extends Strategy> strats, boolean opt_high,
			StrategyComparator sc,
			TreePreferencesCache cache) {

		// The list is cast to its raw type to pass it as a strategy list; sortAndRank then ranks
		// it with the given preferences.
		CEDecisionInfo cedec = new CEDecisionInfoImpl((List) strats,
				opt_high, sc);
		cedec.sortAndRank(cache);

		return cedec;
	}
}
