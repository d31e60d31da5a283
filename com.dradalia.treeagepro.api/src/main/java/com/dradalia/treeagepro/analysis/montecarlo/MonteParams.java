/*
 * Gathers the settings for one Monte Carlo analysis. It owns a MonteBasicUserParams with the
 * user-chosen options and adds run settings such as distribution counts, sample type, memory break
 * size, temporary file location, thread count and server timeout. The nested MyMonteTextOptions
 * turns an option bitmask into flags for text output. Two static getStrategiesMap methods number
 * strategies from 1, one from a tree node and one from a list of names. getNumFinalOutputs reads
 * the basic params to decide how many final outputs a run yields.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.util.math.BitVect32;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonteParams implements Serializable {


	/**
	 * Several of these strings equal the keys that MonteBasicUserParams uses in saveParams and
	 * loadParams.
	 */
	public static final String DO_PARALLEL_TRIALS = "doParallelTrials";
	public static final String DO_DYNAMIC_TRIALS = "doDynamicTrials";
	public static final String SUM_TRIAL_SETS = "sumTrialSets";
	public static final String NUM_PARALLEL_SETS = "numParallelSets";
	public static final String NUM_INNER_SAMPLES = "numInnerSamples";
	public static final String NUM_SAMPLES = "numSamples";
	public static final String NUM_TRIALS = "numTrials";
	public static final String TIME_EVENTS = "timeEvents";
	public static final String DISABLE_TIME_REPORTING_OVERRIDDEN = "timeReportingDisabled";	
	public static final String STRATEGIES_MAP = "strategiesMap";
	public static final String TRACKER_NAMES = "trackerNames";

	
	private int distCt;
	private int distCtPerPatient;
	private int optimize;
	private AnalysisMemoryPrefs.MonteSampleType sampleType;
	private int sizeMemBreak;
	private String tempFileLoc;
	
	private int numThreads;
	/**
	 * Starts at 5000 unless setServerTimeout changes it.
	 */
	private int serverTimeout = 5000;
	/**
	 * Both lists are final and their getters return the same objects, so callers fill them in
	 * place.
	 */
	private final List<Integer> distributionSamplerIndexes = Lists.newArrayList();
	private final List<Integer> evppiOuterLoopIndexes = Lists.newArrayList();
	private final MonteBasicUserParams basic;
	
	/**
	 * Starts as an empty list, and setIdentifiers replaces it with the caller's list itself.
	 */
	private List<String> identifiers = Lists.newArrayList();
	private boolean hasDists;
	private boolean setThreads;
	
	public static final class MyMonteTextOptions 
	{
		/**
		 * Each constant carries a one-bit mask value. SIZE is the constant count, 10, and it sizes
		 * the bit vector.
		 */
		public static enum  MonteTextOptionTypes 
		{
			SHOW_NONE(0x01),
			SHOW_TRACKERS(0x02),
			SHOW_DISTS(0x04),
			SHOW_OPTIMAL(0x08),
			SHOW_STRATEGYVALS(0x10),
			SHOW_EXTRAPAYOFFS(0x20),
			SHOW_AVGCE(0x40),
			SHOW_NMB(0x80),
			SHOW_NHB(0x100),
			HIDE_INDEX(0x200);
			
	        public static final int LAST_ORDINAL = HIDE_INDEX.ordinal();
	        public static final int SIZE = LAST_ORDINAL + 1;
			public final int value;
			
			MonteTextOptionTypes(int value) 
			{
				this.value = value;
			}
		};
		
		public final double wtp;
		
		private final BitVect32 bv;
		boolean err;
		
		/**
		 * A mask of zero or below selects the default set: trackers, distributions, optimal,
		 * strategy values and NMB. A positive mask is handed to the bit vector as it is.
		 */
		public MyMonteTextOptions( final int optionMask,  final double wtpValue )
		{
			this.wtp = wtpValue;
			this.bv = new BitVect32( MonteTextOptionTypes.SIZE );
			if ( optionMask <= 0 )
			{
				this.bv.setHasValue( MonteTextOptionTypes.SHOW_TRACKERS, true );
				this.bv.setHasValue( MonteTextOptionTypes.SHOW_DISTS, true );
				this.bv.setHasValue( MonteTextOptionTypes.SHOW_OPTIMAL, true );
				this.bv.setHasValue( MonteTextOptionTypes.SHOW_STRATEGYVALS, true );
				this.bv.setHasValue( MonteTextOptionTypes.SHOW_NMB, true );
			}
			else
			{
				this.bv.set( optionMask );
				
			}
			// Showing strategy values also turns on NMB.
			if ( this.bv.hasValue( MonteTextOptionTypes.SHOW_STRATEGYVALS ) &&
				 !this.bv.hasValue( MonteTextOptionTypes.SHOW_NMB ) )
			{
				this.bv.setHasValue( MonteTextOptionTypes.SHOW_NMB, true );
			}
			return;
			
		}
		
	    /**
	     * @return Whether the strategy values option is set.
	     */
		public boolean showStrategyVals()
		{
			// Each flag is read from the bit vector's values array at its constant's ordinal.
			return( this.bv.values[ MonteTextOptionTypes.SHOW_STRATEGYVALS.ordinal() ] );
		}

	    /**
	     * @return Whether the hide index option is set.
	     */
		public boolean hideIndex()
		{
			return( this.bv.values[ MonteTextOptionTypes.HIDE_INDEX.ordinal() ] );
		}
	    /**
	     * @return Whether the NMB option is set.
	     */
		public boolean showNMB()
		{
			return( this.bv.values[ MonteTextOptionTypes.SHOW_NMB.ordinal() ] );
		}
	    /**
	     * @return Whether the extra payoffs option is set.
	     */
		public boolean showExtraPayoffs()
		{
			return( this.bv.values[ MonteTextOptionTypes.SHOW_EXTRAPAYOFFS.ordinal() ] );
		}
	    /**
	     * @return Whether the trackers option is set.
	     */
		public boolean showTrackers()
		{
			return( this.bv.values[ MonteTextOptionTypes.SHOW_TRACKERS.ordinal() ] );
		}
	    /**
	     * @return Whether the distributions option is set.
	     */
		public boolean showDists()
		{
			return( this.bv.values[ MonteTextOptionTypes.SHOW_DISTS.ordinal() ] );
		}
	}

	/**
	 * Returns a mapping from 1-based strategy index to the node info of each
	 * non-excluded child of a decision node; for any other node the map holds
	 * only the node itself at index 1.
	 * @param organizeThis Node whose strategies are mapped.
	 * @return Map from strategy index to node info.
	 */
	public static Map< Integer, NodeInfo > getStrategiesMap( TreeNode organizeThis )
	{
		final Map< Integer, NodeInfo > strategies = new HashMap<>();
		if ( organizeThis.getNodeType() == NodeType.DECISION_NODE )
		{
			// index grows only for children that are not excluded, so the numbering has no gaps.
			// For example, children A, excluded B and C map to {1:A, 2:C}, and an unlabeled C
			// would be named "Strategy #2".
			int index = 1;
			for (TreeNode child : organizeThis.getChildren()) 
			{
				if ( !child.isStrategyExcluded() )
				{
					String temp = child.getLabelTrimmed();
					if ( Strings.isNullOrEmpty( temp ) )
					{
						temp = "Strategy #" + index;  //TODO: localize
					}
					final NodeInfo nodeInfo = NodeInfo.getNodeInfo( child, temp );
				    strategies.put( index++, nodeInfo );
				}
			}
		}
		else
		{
			// A node that is not a decision node maps to itself under key 1 with its trimmed
			// label, and gets no fallback name.
			strategies.put( 1, NodeInfo.getNodeInfo( organizeThis, organizeThis.getLabelTrimmed() ) );
		}
		return strategies;
		
	}

	/**
	 * Numbers the names from 1 in list order, e.g. [X, Y] gives {1:X, 2:Y}. An empty list gives an
	 * empty map.
	 */
	public static Map< Integer, String > getStrategiesMap( List< String > namesList )
	{
		final Map< Integer, String > strategies = new HashMap<>();
		int index = 1;
		for ( String name : namesList ) 
		{
			strategies.put( index++, name );
		}
		return strategies;
	}
	
	/**
	 * Creates the basic params from the model, then sets optimize to 1, vSampleAll sampling,
	 * sizeMemBreak -1 and an empty temporary file location.
	 */
	public MonteParams(TreeNode model) {
		this.basic = new MonteBasicUserParams(model);
		optimize = 1;
		sampleType = AnalysisMemoryPrefs.MonteSampleType.vSampleAll;
		sizeMemBreak = -1;
		tempFileLoc = "";
	}

	public int getDistCt() {
		return distCt;
	}

	public void setDistCt(int distCt) {
		this.distCt = distCt;
	}

	public int getDistCtPerPatient() {
		return distCtPerPatient;
	}

	public void setDistCtPerPatient(int distCtPerPatient) {
		this.distCtPerPatient = distCtPerPatient;
	}

	public int getOptimize() {
		return optimize;
	}

	public void setOptimize(int optimize) {
		this.optimize = optimize;
	}

	public int getSizeMemBreak() {
		return sizeMemBreak;
	}

	public void setSizeMemBreak(int sizeMemBreak) {
		this.sizeMemBreak = sizeMemBreak;
	}

	public String getTempFileLoc() {
		return tempFileLoc;
	}

	public void setTempFileLoc(String tempFileLoc) {
		this.tempFileLoc = tempFileLoc;
	}

	public int getServerTimeout() {
		return serverTimeout;
	}

	public void setServerTimeout(int serverTimeout) {
		this.serverTimeout = serverTimeout;
	}

	public List< String > getIdentifiers()
	{
		return identifiers;
	}
	
	public void setIdentifiers( final List< String > newList )
	{
		this.identifiers = newList;
	}
	
	public boolean isHasDists()
	{
		return this.hasDists;
	}
	
	public void setHasDists( final boolean newState )
	{
		this.hasDists = newState;
	}
	
	public boolean isSetThreads()
	{
		return this.setThreads;
	}
	
	public void setSetThreads( final boolean newState )
	{
		this.setThreads = newState;
	}
	
	public AnalysisMemoryPrefs.MonteSampleType getSampleType() {
		return sampleType;
	}

	public void setSampleType(AnalysisMemoryPrefs.MonteSampleType sampleType) {
		this.sampleType = sampleType;
	}
	
	public List<Integer> getDistributionSamplerIndexes() {
		return distributionSamplerIndexes;
	}

	public List<Integer> getEVPPIOuterLoopIndexes() {
		return evppiOuterLoopIndexes;
	}

	public MonteBasicUserParams getBasic() {
		return basic;
	}
	
	/**
	 * VOI runs return numSamples as it is, even when it is zero. Otherwise a positive numSamples
	 * wins; failing that, parallel trials with sets give numParallelSets, and anything else gives
	 * numTrials. For example, with no VOI, numSamples 0, parallel on and 4 sets the result is 4;
	 * with 0 sets and 1000 trials it is 1000.
	 */
	public int getNumFinalOutputs() {
		if(basic.isDoVOI()) {
			return basic.getNumSamples();
		}
		if(basic.getNumSamples() > 0) {
			return basic.getNumSamples();
		}
		return (basic.isDoParallelTrials() && basic.getNumParallelSets() > 0) ? basic.getNumParallelSets() : basic.getNumTrials();
	}
	
	public void setNumThreads(int numThreads) {
		this.numThreads = numThreads;
	}

	public int getNumThreads() {
		return numThreads;
	}
}
