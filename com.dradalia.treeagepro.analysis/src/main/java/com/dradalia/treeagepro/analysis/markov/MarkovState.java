/*
 * Narrows MarkovStateOrTransition to states only, adding the state index, reward caches, and flags
 * for absorbing states and initial probabilities, and defines the reward kinds with display labels
 * and short names.
 */
package com.dradalia.treeagepro.analysis.markov;

/**
 * interface only used on Markov States (possibly tunnels).
 *
 */
public interface MarkovState extends MarkovStateOrTransition {
	/**
	 * Redeclared from the parent interface with the same signature.
	 */
	@Override
	int getTunnelMaxTempStates();
	Integer getStateIndex();
	/**
	 * Takes an int index t, unlike getMarkovStateCacheNoTunnel, which takes none.
	 */
	MarkovStateCache getMarkovStateCache(int t);
	MarkovStateCache getMarkovStateCacheNoTunnel();
	boolean isTempStatesCalcInitialProbs(); 
	boolean isAbsorbingState();

	enum MarkovStateRewardType {
		INITIAL_REWARD("Initial Reward"),
		INCREMENTAL_REWARD("Incremental Reward"),
		FINAL_REWARD("Final Reward"),
		TIME_REWARD("Time Reward"),
		STARTUP_WCC_REWARD("Startup Reward"),
		STARTUP_DES_REWARD("Startup Reward"),
		CYCLE_REWARD("Cycle Reward"),
		EVENT_REWARD("Event Reward");

		public final String label;
		MarkovStateRewardType(String aLabel) {
			label = aLabel;
		}
		/**
		 * STARTUP_WCC_REWARD and STARTUP_DES_REWARD share the label "Startup Reward" and the short
		 * name "Startup", so neither tells them apart; the switch has no default, so a new
		 * constant will not compile until a case is added.
		 */
		public String getShort() {
			return switch (this) {
			case INITIAL_REWARD -> "Init";
			case INCREMENTAL_REWARD -> "Incr";
			case FINAL_REWARD -> "Final";
			case TIME_REWARD ->"Time";
			case STARTUP_WCC_REWARD, STARTUP_DES_REWARD -> "Startup";
			case CYCLE_REWARD -> "Cycle";
			case EVENT_REWARD -> "Event";			
			};
		}
	}
}
