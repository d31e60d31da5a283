/*
 * Holds the user-set options for a Monte Carlo run: which analyses run (first order, second order,
 * VOI, parallel and dynamic trials), the sample, trial and parallel-set counts, seeds, stabilize
 * flags, Latin hypercube flags and the downstream decision policy. Besides plain getters and
 * setters, a few methods combine several flags into one answer, such as trialSize and
 * saveDynamicTrials. Through IPackagedReportFilterItem, saveParams writes a subset of the fields
 * into a map under string keys and loadParams reads the same keys back, with the policy held as
 * its enum name.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.io.Serializable;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

public final class MonteBasicUserParams implements IPackagedReportFilterItem, Serializable {

    @Override
    public void prepareGC() {
    }
    
    /**
     * The simple class name serves as both the report name and the key, so getSuperClassKey and
     * getSubClassName return the same string.
     */
    public static final String PACKAGED_REPORT_NAME = 
            MonteBasicUserParams.class.getSimpleName();
        public static final String PACKAGED_REPORT_KEY = 
            PACKAGED_REPORT_NAME;
        
        @Override
        public String getSuperClassKey() {
            return PACKAGED_REPORT_KEY;
        }

        @Override
        public String getSubClassName() {
            return PACKAGED_REPORT_NAME;
        }
        
        /**
         * Reads the same keys that saveParams writes. Each value is cast to its boxed type and
         * unboxed into the field, and the policy name is turned back into its enum constant with
         * valueOf. Fields outside this key list, such as numIterations, seedEnabled and the
         * stabilize and Latin hypercube flags, keep their current values.
         */
        @Override
        public void loadParams(IAdapterFactory adapterFactory, Map<String, Object> map) {
            IPackagedReportFilterItem.Loader loader = new IPackagedReportFilterItem.Loader(adapterFactory, this);
            doParallelTrials = (Boolean) loader.get(map, "doParallelTrials");
            doDynamicTrials = (Boolean) loader.get(map, "doDynamicTrials");
            doVOI = (Boolean) loader.get(map, "doVOI");
            do1stOrder = (Boolean) loader.get(map, "do1stOrder");
            do2ndOrder = (Boolean) loader.get(map, "do2ndOrder");
            numInnerSamples = (Integer) loader.get(map, "numInnerSamples");
            numSamples = (Integer) loader.get(map, "numSamples");
            numTrials = (Integer) loader.get(map, "numTrials");
            numParallelSets = (Integer) loader.get(map, "numParallelSets");
            sumTrialSets = (Boolean) loader.get(map, "sumTrialSets");
            seed = (Integer) loader.get(map, "seed");
            origSeed = (Integer) loader.get(map, "origSeed");
            downstreamDecisionPolicy = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.valueOf((String) loader.get(map, "downstreamDecisionPolicy"));
        }
        
        @Override
        public void saveParams(Map<String, Object> map) {
            IPackagedReportFilterItem.Saver saver = new IPackagedReportFilterItem.Saver(this);
            saver.put(map, "doParallelTrials", doParallelTrials);
            saver.put(map, "doDynamicTrials", doDynamicTrials);
            saver.put(map, "doVOI", doVOI);
            saver.put(map, "do1stOrder", do1stOrder);
            saver.put(map, "do2ndOrder", do2ndOrder);
            saver.put(map, "numInnerSamples", numInnerSamples);
            saver.put(map, "numSamples", numSamples);
            saver.put(map, "numTrials", numTrials);
            saver.put(map, "numParallelSets", numParallelSets);
            saver.put(map, "sumTrialSets", sumTrialSets);
            saver.put(map, "seed", seed);
            saver.put(map, "origSeed", origSeed);
            saver.put(map, "downstreamDecisionPolicy", downstreamDecisionPolicy.name());
        }

    private boolean doParallelTrials;
	private boolean doDynamicTrials;
	private boolean doVOI;
	private boolean do1stOrder;
	private boolean do2ndOrder;
	private int numInnerSamples;
	private int numSamples;
	private int numTrials;
	private int numParallelSets;
	private boolean sumTrialSets;

	private int numIterations;
	
	/**
	 * Set to -1 by the TreeNode constructor. setBatchSeed and getBatchSeed read and write this
	 * field, and it is saved under the key "seed".
	 */
	private int seed;
	
	/**
	 * Also set to -1 by the TreeNode constructor, and saved and loaded next to seed.
	 */
	private int origSeed;
	
	private boolean stabilize1stOrder;
	private boolean stabilize2ndOrder;
	private boolean stabilizeSensitivity;
	private boolean stabilizeStrategies;
	private boolean disableTimeReportingOverride = false;

	private boolean seedEnabled;

	/**
	 * Set by setDownstrDecisionPolicy, setDownstreamDecisionChoice, copyFrom and loadParams.
	 * saveParams calls name() on it, so it needs a value before saving.
	 */
	private AnalysisMemoryPrefs.MonteDownstreamDecisionTypes downstreamDecisionPolicy;

    private boolean enableLatinHypercubeSampling;

    private boolean latinHypercubeUseUniformShape;
	
	
	/**
	 * Leaves every field at its Java default, so the policy is null and do1stOrder is false until
	 * loadParams, copyFrom or the setters fill them.
	 */
	public MonteBasicUserParams() {}

	/**
	 * Sets the starting values for a new run: both seeds -1, first-order analysis on and
	 * vSameDecis as the downstream policy.
	 */
	public MonteBasicUserParams(TreeNode model) {
		seed = -1;
		origSeed = -1;
		do1stOrder = true;
		downstreamDecisionPolicy = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vSameDecis;
	}
	
	public MonteBasicUserParams(MonteBasicUserParams other) {
		copyFrom(other);
	}
	
	/**
	 * Copies the count, seed, analysis, policy, time-reporting and stabilize fields one by one
	 * from other. A new field has to be added here to be carried over by the copy constructor.
	 */
	public void copyFrom(MonteBasicUserParams other) {
		this.numInnerSamples = other.numInnerSamples;
		this.numSamples = other.numSamples;
		this.numTrials = other.numTrials;
		this.numIterations = other.numIterations;
		this.numParallelSets = other.numParallelSets;
		this.sumTrialSets = other.sumTrialSets;
		this.seed = other.seed;
		this.seedEnabled = other.seedEnabled;
		this.origSeed = other.origSeed;
		this.do1stOrder = other.do1stOrder;
		this.do2ndOrder = other.do2ndOrder;
		this.doVOI = other.doVOI;
		this.doParallelTrials = other.doParallelTrials;
		this.doDynamicTrials = other.doDynamicTrials;
		this.downstreamDecisionPolicy = other.downstreamDecisionPolicy;
		this.disableTimeReportingOverride = other.disableTimeReportingOverride;
		this.stabilize1stOrder = other.stabilize1stOrder;
		this.stabilize2ndOrder = other.stabilize2ndOrder;
		this.stabilizeSensitivity = other.stabilizeSensitivity;
		this.stabilizeStrategies = other.stabilizeStrategies;
	}
	
	/**
	 * Trials count only when first-order analysis is on. For example, numTrials 1000 gives 1000
	 * with do1stOrder true and 0 with it false.
	 */
	public int trialSize() {
		return do1stOrder ? numTrials : 0;
	}

	public void setDoParallelTrials(boolean doParallelTrials) {
		this.doParallelTrials = doParallelTrials;
	}

	public boolean isDoParallelTrials() {
		return doParallelTrials;
	}
	public boolean isDoDynamicTrials() {
		return doDynamicTrials;
	}
	public void setDoDynamicTrials(boolean doDynamicTrials) {
		this.doDynamicTrials = doDynamicTrials;
	}

	/**
	 * True only when dynamic trials are on, VOI and second order are both off, and no parallel
	 * sets are set. For example, numParallelSets 4 makes it false whatever the other flags are.
	 */
	public boolean saveDynamicTrials() {
		if(this.doDynamicTrials && !this.doVOI && !this.do2ndOrder && this.numParallelSets == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Needs first order on, VOI and second order off, numParallelSets 0 and sumTrialSets on. If
	 * any one of these fails, the result is false.
	 */
	public boolean useSumForValue() {
		if(!this.doVOI && !this.do2ndOrder && this.do1stOrder && this.numParallelSets == 0 && this.sumTrialSets) {
			return true;
		}
		return false;
	}

	public void setDoVOI(boolean doVOI) {
		this.doVOI = doVOI;
	}

	public boolean isDoVOI() {
		return doVOI;
	}

	public void setDo1stOrder(boolean do1stOrder) {
		this.do1stOrder = do1stOrder;
	}

	public boolean isDo1stOrder() {
		return do1stOrder;
	}

	public void setDo2ndOrder(boolean do2ndOrder) {
		this.do2ndOrder = do2ndOrder;
	}

	public boolean isDo2ndOrder() {
		return do2ndOrder;
	}

	public void setNumInnerSamples(int numInnerSamples) {
		this.numInnerSamples = numInnerSamples;
	}

	public int getNumInnerSamples() {
		return numInnerSamples;
	}

	public void setNumSamples(int numSamples) {
		this.numSamples = numSamples;
	}

	public int getNumSamples() {
		return numSamples;
	}

	public void setNumTrials(int numTrials) {
		this.numTrials = numTrials;
	}

	public int getNumTrials() {
		return numTrials;
	}

	public void setNumParallelSets(int numParallelSets) {
		this.numParallelSets = numParallelSets;
	}

	public int getNumParallelSets() {
		return numParallelSets;
	}
	
	/**
	 * True only for parallel trials with VOI and second order off and numParallelSets 0. These are
	 * the same exclusions that saveDynamicTrials checks.
	 */
	public boolean singleThreadedParallelTrials() {
		if(doParallelTrials && !do2ndOrder && !doVOI && numParallelSets == 0) {
			return true;
		}
		return false;
	}
	
	
	public boolean isSeedEnabled() {
		return seedEnabled;
	}

	public void setSeedEnabled(boolean seedEnabled) {
		this.seedEnabled = seedEnabled;
	}

	// Returns the seed that was set:
	public int setBatchSeed(int batchSeed) {
		this.seed = batchSeed;
		return this.seed;
	}

	public int getBatchSeed() {
		return seed;
	}

	public void setOrigSeed(int origSeed) {
		this.origSeed = origSeed;
	}

	public int getOrigSeed() {
		return origSeed;
	}

	public boolean stabilize1stOrder() {
		return stabilize1stOrder;
	}

	public void setStabilize1stOrder(boolean stabilize1stOrder) {
		this.stabilize1stOrder = stabilize1stOrder;
	}

	public boolean stabilize2ndOrder() {
		return stabilize2ndOrder;
	}

	public void setStabilize2ndOrder(boolean stabilize2ndOrder) {
		this.stabilize2ndOrder = stabilize2ndOrder;
	}

	public boolean stabilizeSensitivity() {
		return stabilizeSensitivity;
	}

	public void setStabilizeSensitivity(boolean stabilizeSensitivity) {
		this.stabilizeSensitivity = stabilizeSensitivity;
	}

	public boolean stabilizeStrategies() {
		return stabilizeStrategies;
	}

	public void setStabilizeStrategies(boolean stabilizeStrategies) {
		this.stabilizeStrategies = stabilizeStrategies;
	}

	public boolean isDisableTimeReportingOverride() {
		return disableTimeReportingOverride;
	}

	public void setDisableTimeReportingOverride(boolean disableTimeReportingOverride) {
		this.disableTimeReportingOverride = disableTimeReportingOverride;
	}
	
	/**
	 * Any policy other than vIgnoreDecis is stored as given. A null argument throws from the
	 * equals call.
	 */
	public void setDownstrDecisionPolicy(AnalysisMemoryPrefs.MonteDownstreamDecisionTypes downstreamDecisionPolicy)  {
		// vIgnoreDecis is stored as vSameDecis:
		if(downstreamDecisionPolicy.equals(AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vIgnoreDecis)) {
			this.downstreamDecisionPolicy = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vSameDecis;
		}
		else {
			this.downstreamDecisionPolicy = downstreamDecisionPolicy;
		}
	}
	
	public AnalysisMemoryPrefs.MonteDownstreamDecisionTypes getDownstreamDecisionPolicy() {
		return downstreamDecisionPolicy;
	}
	
	/**
	 * Only vReevalDecis gives true here.
	 */
	public boolean reevaluateDownstream() {
		if(downstreamDecisionPolicy == AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vReevalDecis) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only vTopDecis gives true. vSameDecis gives false from both this method and
	 * reevaluateDownstream.
	 */
	public boolean downstreamDecisionForceFirst() {
		if(downstreamDecisionPolicy == AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vTopDecis) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reverses the two checks above, and reevaluate wins over forceFirst. So (true, true) gives
	 * vReevalDecis and (false, false) gives vSameDecis. Visible only within the package.
	 */
	void setDownstreamDecisionChoice(boolean reevaluate, boolean forceFirst) {
		if(reevaluate) {
			downstreamDecisionPolicy = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vReevalDecis;
		}
		else if(forceFirst) {
			downstreamDecisionPolicy = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vTopDecis;
		}
		else {
			downstreamDecisionPolicy = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vSameDecis;
		}
	}

	public void setSumTrialSets(boolean sumTrialSets) {
		this.sumTrialSets = sumTrialSets;
	}

	public boolean isSumTrialSets() {
		return sumTrialSets;
	}

	public void setNumIterations(int numIterations) {
		this.numIterations = numIterations;
	}

	public int getNumIterations() {
		return numIterations;
	}

    public boolean enableLatinHypercubeSampling() {
        return enableLatinHypercubeSampling;
    }

    public void setEnableLatinHypercubeSampling(boolean enableLatinHypercubeSampling) {
        this.enableLatinHypercubeSampling = enableLatinHypercubeSampling;
    }

    public boolean latinHypercubeUseUniformShape() {
        return latinHypercubeUseUniformShape;
    }

    public void setLatinHypercubeUseUniformShape(boolean latinHypercubeUseUniformShape) {
        this.latinHypercubeUseUniformShape = latinHypercubeUseUniformShape;
    }
	
}
