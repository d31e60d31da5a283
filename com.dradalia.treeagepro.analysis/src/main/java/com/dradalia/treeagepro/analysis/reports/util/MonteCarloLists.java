/*
 * Builds and persists the lists a Monte Carlo report needs: tracker names, distribution names, and
 * which distributions are sampled, disabled, sampled per patient or sampled in the EVPPI outer
 * loop, plus per-distribution sample counts and discounting rates. The analysis constructor reads
 * the identifier tables from the MonteCarlo's user params and fills trackers. It then runs
 * setupDistributions, whose sampled list feeds fillMultiVariate, parses identifiers and
 * initializes the discounting rates. setupDistributions can change the user params' sample type as
 * a side effect. loadParams and saveParams move the same fields to and from a map under matching
 * keys, after the superclass's own fields; the no-argument constructor leaves them to be filled by
 * loadParams.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.internal.MonteCarloAnalysisParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.identifiers.TreeDistributionSamplerTable;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.identifiers.TreeTrackerTable;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs.MonteSampleType;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IAdapterFactory;

public class MonteCarloLists extends SensitivityLists {

	private static final long serialVersionUID = 5147170483586590582L;
	/**
	 * The class's simple name serves as both the report name and its key, so renaming the class
	 * changes the key under which it is looked up.
	 */
	public static final String PACKAGED_REPORT_NAME = MonteCarloLists.class.getSimpleName();
	public static final String PACKAGED_REPORT_KEY = PACKAGED_REPORT_NAME;
	
	@Override
	public String getSuperClassKey() {
		return PACKAGED_REPORT_KEY;
	}
	
	@Override
	public String getSubClassName() {
		return PACKAGED_REPORT_NAME;
	}





	/**
	 * These arrays hold getDistIndex values produced by indexSubset, which gives null rather than
	 * an empty array when its list is empty.
	 */
	private int[] sampleEachPatientDistOneBasedIndexes;
	private int[] disableTheseDistOneBasedIndexes;
	private int[] sampleTheseDistOneBasedIndexes;
	private int[] evppiOuterLoopOneBasedIndexes;
	/**
	 * One entry per sampled distribution, in the same order as sampleTheseDistOneBasedIndexes,
	 * holding its sample count with zero raised to one.
	 */
	private int[] distMultiVariate;

	
	

	@Override
	public void loadParams(IAdapterFactory ad, Map<String, Object> map) {

		
		IPackagedReportFilterItem.Loader loader = new IPackagedReportFilterItem.Loader( ad, this);
				
		// Superclass fields are read first, then this class's keys, mirroring the order in
		// saveParams.
		super.loadParams( ad, map);


		sampleEachPatientDistOneBasedIndexes = (int[])  loader.get( map, "sampleEachPatientDistOneBasedIndexes" );

		disableTheseDistOneBasedIndexes = (int[])  loader.get( map, "disableTheseDistOneBasedIndexes" );

		sampleTheseDistOneBasedIndexes = (int[])  loader.get( map, "sampleTheseDistOneBasedIndexes" );

		evppiOuterLoopOneBasedIndexes = (int[])  loader.get( map, "evppiOuterLoopOneBasedIndexes" );

		distMultiVariate = (int[])  loader.get( map, "distMultiVariate" );
	
		distNamesDisplay = (ArrayList<String>)  loader.get( map, "distNamesDisplay" );

		distNamesAll = (ArrayList<String>)  loader.get( map, "distNamesAll" );

		anyDistsWithNames = (boolean)  loader.get( map, "anyDistsWithNames" );

		trackerNamesDisplay = (ArrayList<String>)  loader.get( map, "trackerNamesDisplay" );

		globalTrackerNamesDisplay = (ArrayList<String>)  loader.get( map, "globalTrackerNamesDisplay" );

		// The map key differs from the field name; saveParams writes under the same key, so the
		// two strings must change together.
		sortedDistIndexesToInternalIndexMap = (SortedMap<Integer, Integer>)  loader.get( map, "distIndexesToInternalIndexes" );

		// The discounting rates read their own entries from the same map.
		discountingRates.loadParams( ad, map );
		
	}

	/**
	 * Default serialization writes every non-transient field, including the final discountingRates
	 * object.
	 */
	private void writeObject(ObjectOutputStream out) throws  IOException  {
		out.defaultWriteObject();
	}
	private void readObject(ObjectInputStream in) throws  IOException, ClassNotFoundException  {
		in.defaultReadObject();
	}	
	
	@Override
	public void saveParams(Map<String, Object> map) {

		IPackagedReportFilterItem.Saver saver = new IPackagedReportFilterItem.Saver( this);
		

		// The write order and key names must match loadParams exactly, or a saved report reloads
		// with missing or mismatched fields.
		super.saveParams( map );

		saver.put( map, "sampleEachPatientDistOneBasedIndexes", sampleEachPatientDistOneBasedIndexes);

		saver.put( map, "disableTheseDistOneBasedIndexes", disableTheseDistOneBasedIndexes);

		saver.put( map, "sampleTheseDistOneBasedIndexes", sampleTheseDistOneBasedIndexes);

		saver.put( map, "evppiOuterLoopOneBasedIndexes", evppiOuterLoopOneBasedIndexes);

		saver.put( map, "distMultiVariate", distMultiVariate);
	
		saver.put( map, "distNamesDisplay", distNamesDisplay);

		saver.put( map, "distNamesAll", distNamesAll);

		saver.put( map, "anyDistsWithNames", anyDistsWithNames);

		saver.put( map, "trackerNamesDisplay", trackerNamesDisplay);


		saver.put( map, "globalTrackerNamesDisplay", globalTrackerNamesDisplay);

		saver.put( map, "distIndexesToInternalIndexes", sortedDistIndexesToInternalIndexMap);

		discountingRates.saveParams(map);
			
	}

	


	
	
	/**
	 * Names of the sampled distributions, in the order of the sampled list built by
	 * setupDistributions.
	 */
	private ArrayList<String> distNamesDisplay = new ArrayList<String>();
	/**
	 * Names of every distribution in the table, in the sorted order used to assign internal
	 * positions.
	 */
	private ArrayList<String> distNamesAll = new ArrayList<String>();
	private boolean anyDistsWithNames;
	private ArrayList<String> trackerNamesDisplay = new ArrayList<String>();
	private ArrayList<String> globalTrackerNamesDisplay = new ArrayList<String>();
	/**
	 * Maps a distribution's getIndex value to its position in the sorted full list;
	 * setupDistributions removes the disabled ones, so the remaining keys are the distributions
	 * that are not disabled.
	 */
	private SortedMap<Integer, Integer> sortedDistIndexesToInternalIndexMap;
	private final DiscountingRatesList discountingRates = new DiscountingRatesList();
	

	/**
	 * Order matters here: setupDistributions must run before fillMultiVariate, which consumes its
	 * result, and it may rewrite the user params' sample type before anything later reads it.
	 */
	public MonteCarloLists(MonteCarlo monteCarlo, AnalysisNode selectedNode) {
		super( selectedNode.getTreeNodeMaster() );
		
		IdentifierTables idTables = monteCarlo.getUserParams().getCalcRequirements().getTreeGlobalsCachePreCalc().getIdentifierTables();

		
		
		setupGlobalTrackers(idTables.getGlobalTrackers());

		// Per-trial tracker names are gathered only for first-order runs; otherwise the list stays
		// empty and getTrackerCount returns zero.
		if (monteCarlo.getBasicParams().isDo1stOrder()) {
			setupTrackers(idTables.getTrackers());
		}

		distMultiVariate = fillMultiVariate(
					setupDistributions(monteCarlo.getUserParams(), idTables.getDistributions())
				);

		setupIdentifiers(monteCarlo.getUserParams(), selectedNode);

		// Sized from the outer and inner sample counts and the attribute count of the identifier
		// tables.
		discountingRates.init(
				monteCarlo.getBasicParams().getNumSamples(),
				monteCarlo.getBasicParams().getNumInnerSamples(),
				idTables.getAttrCount() );
		
	}
	

	public MonteCarloLists() {
	}

	
	/**
	 * Example: sample counts 0, 5 and 2 give the array 1, 5, 2, so a zero count is treated as a
	 * single sample.
	 */
	private int[] fillMultiVariate(List<DistSamplerAnalyze> arrayList) {
		int[] ret = new int[arrayList.size()];
		int count = 0;
		for ( DistSamplerAnalyze o: arrayList) {
			ret[count] = o.getSampCt() == 0 ? 1 : o.getSampCt();
			++count;
		}
		return ret;
	}

	public int getDistCount() {
		// Zero when no distribution was sampled, because indexSubset then stores null instead of
		// an empty array.
		return sampleTheseDistOneBasedIndexes == null ? 0 : sampleTheseDistOneBasedIndexes.length;
	}

	public int getTrackerCount() {
		return trackerNamesDisplay.size();
	}

	private void setupTrackers( TreeTrackerTable treeTrackers) {
		for (Variable tracker : treeTrackers.getVariables()) {
			trackerNamesDisplay.add(tracker.getName());
		}	
		// Per-trial trackers are sorted by name, while global trackers keep the order of their
		// source list.
		Collections.sort(trackerNamesDisplay);
	}

	private void setupGlobalTrackers(List<TreeTracker> globalTrackers) {
		for (Variable globalTracker : globalTrackers) {
			globalTrackerNamesDisplay.add(globalTracker.getName());
		}	
	}
	
	private void setupIdentifiers(MonteCarloAnalysisParams userParams, AnalysisNode node) {
		
		
		
		// The parser bag is bound to the selected node, so each identifier is evaluated in that
		// node's context.
		ParserBag pb = ParserBagFactory.getParserBag(node, userParams.getCalcRequirements(), NodeStrings.whatString( NodeStrings.PWhat.pwhat_monteIdentifier ));

		for (String identifier : userParams.getIdentifiers()) {
			// One entry may list several identifiers separated by commas; for example " a , b"
			// yields "a" and "b" after trimming.
			String[] splits = identifier.split( "," );
			for (String split : splits) {
				String identifierReal = split.trim();
				double identifierValue = pb.parseDouble(identifierReal);
				// An identifier that fails to parse is skipped, and the error flag is cleared so
				// the next parse starts clean.
				if (pb.isError()) {
					pb.resetError();
					continue;
				}

				// For example, an identifier that evaluates to 0.25 is stored as "name = 0.25".
				String exp = identifierReal + " = ";
				exp += Double.toString(identifierValue);
				getIdentifierVariablesWithValues().add( exp );
				
			}

		}							
	}

	private int[] indexSubset(ArrayList<DistSamplerAnalyze> temp ) {
		
		// Returning null for an empty list is what getDistCount and the other getters pass on to
		// callers.
		if (temp.isEmpty())
			return null;
		
        int[] indexSubset = new int[temp.size()];
        
        int count = 0;
        // Uses getDistIndex, whereas the internal-index map and the lookup table in
        // setupDistributions are keyed by getIndex.
        for (DistSamplerAnalyze distributionSamplerTableItem : temp) 
        	indexSubset[count++] = distributionSamplerTableItem.getDistIndex();        

        return indexSubset;
	}
	
	
	/**
	 * Starts with every distribution marked for sampling, then moves distributions to a disabled
	 * list by sample type, explicit indexes and the zero-sample rules, records the EVPPI
	 * outer-loop set, and stores the resulting index arrays and names. The returned list is the
	 * final sampled set.
	 */
	private List<DistSamplerAnalyze> setupDistributions( MonteCarloAnalysisParams userParams, TreeDistributionSamplerTable distributionTable) {
		
		MonteBasicUserParams basicParams = userParams.getBasic();
		
		List<Integer> sampleTheseIndexes = userParams.getDistributionSamplerIndexes();
		int numberOfSpecificDistsToSample = sampleTheseIndexes.size();

		int count = 0;

		@SuppressWarnings("unchecked")
		ArrayList<DistSamplerAnalyze> allDists = new ArrayList<DistSamplerAnalyze>((List<DistSamplerAnalyze>) (List<?>) distributionTable.getDistributionSamplerList());
		// Sorting by the samplers' natural order fixes each distribution's internal position,
		// since count advances in this order.
		Collections.sort(allDists);

		Map<Integer, Integer> distIndexesToInternalIndexMap = new HashMap<Integer, Integer>();

		
		
		Map<Integer, DistSamplerAnalyze> indexToDistributionSampler  = new HashMap<Integer, DistSamplerAnalyze>();
		ArrayList<DistSamplerAnalyze> sampleTheseArrayList = new ArrayList<DistSamplerAnalyze>();
		ArrayList<DistSamplerAnalyze> outerLoopSampleTheseArrayList = new ArrayList<DistSamplerAnalyze>();
		// Counts first-order trial and Markov-cycle distributions, which decides whether the
		// zero-only case can sample anything.
		int sampleFirstOrder = 0;
		boolean scenariosAreZeroOnly = false;
		for (TreeDistributionSampler distributionSamplerTableItem : allDists) {

			distNamesAll.add(distributionSamplerTableItem.getDistSampler().getNameID());
			distIndexesToInternalIndexMap.put(distributionSamplerTableItem.getIndex(), count);

			indexToDistributionSampler.put(distributionSamplerTableItem.getIndex(), (DistSamplerAnalyze) distributionSamplerTableItem);
			sampleTheseArrayList.add((DistSamplerAnalyze) distributionSamplerTableItem);	//at this point, everything is being sampled by default. subsequent logic will cull based on userParams explicit sampling requests, sampling types, etc
			
			++count;
		}
		this.sortedDistIndexesToInternalIndexMap = new TreeMap<Integer, Integer>( distIndexesToInternalIndexMap );


		
		
		
		if (basicParams.isDo1stOrder()) {

			for (DistSamplerAnalyze treeDistributionSampler : sampleTheseArrayList) {
				DistributionSamplingRate samplingRate = treeDistributionSampler.getDistSampler().getSamplingRate();
				if (samplingRate.equals(DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS) ||
					samplingRate.equals(DistributionSamplingRate.SAMPLE_MARKOV_CYCLE))
					++sampleFirstOrder;
			}
			// True only for a first-order run with zero outer samples, sample-all mode, no
			// explicit index list and at least one distribution.
			scenariosAreZeroOnly = 
					basicParams.getNumSamples() == 0 && 
					userParams.getSampleType() == MonteSampleType.vSampleAll &&
					numberOfSpecificDistsToSample == 0 && 
					sampleTheseArrayList.size() > 0;
			
			
			if (scenariosAreZeroOnly)
				// no samples requested: only the first-order distributions are sampled below
				userParams.setSampleType(MonteSampleType.vSampleOnly);
		}
		
		
		// Collects the distributions that end up disabled.
		ArrayList<DistSamplerAnalyze> temp = new ArrayList<DistSamplerAnalyze>();

		// unless sampling all, start with every distribution disabled
		if (userParams.getSampleType() != MonteSampleType.vSampleAll) {
			// For vSampleNone every distribution moves here and none is moved back, so nothing is
			// sampled.
			temp.addAll(sampleTheseArrayList);
			sampleTheseArrayList.clear();

			if (userParams.getSampleType().equals(MonteSampleType.vSampleOnly)) {
				if (scenariosAreZeroOnly) {
					
					// In the zero-only case without first-order distributions, everything stays
					// disabled.
					if (sampleFirstOrder != 0) {
						for ( DistSamplerAnalyze treeDistributionSampler : temp) {
							DistributionSamplingRate samplingRate = treeDistributionSampler.getDistSampler().getSamplingRate();
							if (samplingRate.equals(DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS) ||
								samplingRate.equals(DistributionSamplingRate.SAMPLE_MARKOV_CYCLE)) {	
								sampleTheseArrayList.add(treeDistributionSampler);
							}
						}

						//remove all samplers with index in sampleTheseArrayList
						for ( DistSamplerAnalyze treeDistributionSampler : sampleTheseArrayList ) 
							temp.remove(treeDistributionSampler);					
						
					}
					
				}
				else {
					// Only the requested indexes found in the table are moved back to the sampled
					// list; unknown indexes are ignored.
					for ( Integer sampleThisIndex : sampleTheseIndexes ) {
						DistSamplerAnalyze distributionSampler = indexToDistributionSampler.get(sampleThisIndex);
						if (distributionSampler != null) {
							temp.remove(distributionSampler);
							sampleTheseArrayList.add(distributionSampler);
						}
					}
				}
			}
		}

		//If user selected 'Do not Sample' then don't sample any statistical distributions for outer loop of EVPPI
		if ((userParams.getSampleType() != MonteSampleType.vSampleNone) && !scenariosAreZeroOnly) {
			// The outer loop is filled only when sampling is not off and the zero-only case did
			// not apply.
			List<Integer> outerLoopSampleTheseIndexes = userParams.getEVPPIOuterLoopIndexes();
			for ( Integer outerLoopSampleThisIndex : outerLoopSampleTheseIndexes ) {
				DistSamplerAnalyze distributionSampler = indexToDistributionSampler.get(outerLoopSampleThisIndex);
				if (distributionSampler != null) {
					outerLoopSampleTheseArrayList.add(distributionSampler);
				}
			}
		}

			
		
		
		if (	(userParams.getSampleType() == MonteSampleType.vSampleAll || 
				userParams.getSampleType() == MonteSampleType.vSampleOnly) &&
				sampleTheseArrayList.size() > 0) {
		
		
			// With zero outer samples, second-order PSA distributions are moved from sampled to
			// disabled. Example: sampled A (first-order trials) and B (PSA) leave A sampled and
			// add B to the disabled list.
			if (basicParams.getNumSamples() == 0) {
				
				int hasStats = 0;
				for ( DistSamplerAnalyze distributionSampler : sampleTheseArrayList) {
					if (distributionSampler.getDistSampler().getSamplingRate().equals( DistributionSamplingRate.SAMPLE2ND_ORDER_PSA )) {
						temp.add(distributionSampler);
						++hasStats;
					}
				}
				
				if (hasStats > 0) {
					
					// Removes every disabled entry from the sampled list; entries that were never
					// sampled are simply not found.
					for (DistSamplerAnalyze tempTest : temp) 
						sampleTheseArrayList.remove(tempTest);
					
					// The sample type is forced to vSampleOnly so later readers see that only part
					// of the distributions is sampled.
					userParams.setSampleType(MonteSampleType.vSampleOnly);
					
					
				}
			}
		
		}
		

		// The index arrays are taken only after all culling, so they match the final sampled and
		// disabled lists.
		setSampleTheseIndexes(indexSubset(sampleTheseArrayList));
		setDisableTheseIndexes(indexSubset(temp));
		setEVPPIOuterLoopIndexes(indexSubset(outerLoopSampleTheseArrayList));
		
		
        ArrayList<DistSamplerAnalyze> sampleTheseEachPatientArrayList = new ArrayList<DistSamplerAnalyze>();
		// Only first-order trial distributions count as sampled per patient, not Markov-cycle
		// ones; for other runs the field is left as it was.
		if (basicParams.isDo1stOrder()) {
			for ( DistSamplerAnalyze treeDistributionSampler : sampleTheseArrayList) {
				if (treeDistributionSampler.getDistSampler().getSamplingRate().equals( DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS )) {
					sampleTheseEachPatientArrayList.add(treeDistributionSampler);
				}
			}	
			
	        sampleEachPatientDistOneBasedIndexes = indexSubset(sampleTheseEachPatientArrayList);
		}

		
		
		for ( DistSamplerAnalyze distributionSampler : sampleTheseArrayList) 
			distNamesDisplay.add(distributionSampler.getDistSampler().getNameID());		

		// Disabled distributions leave the map, but the remaining values keep their positions in
		// the full sorted list, so gaps can appear.
		for ( DistSamplerAnalyze distributionSampler : temp) 
			this.sortedDistIndexesToInternalIndexMap.remove(distributionSampler.getIndex());

		return sampleTheseArrayList;
	}

	
	/**
	 * The getters return the live lists and arrays, so changes made by callers alter this object's
	 * state and what saveParams writes.
	 */
	public ArrayList<String> getAllDistNames() {
		return distNamesAll;
	}

	public SortedMap<Integer, Integer> getSampleTheseMap() {
		return this.sortedDistIndexesToInternalIndexMap;
	}

	public void setSampleTheseIndexes(int[] sampleTheseIndexes) {
		this.sampleTheseDistOneBasedIndexes = sampleTheseIndexes;
	}
	public void setDisableTheseIndexes(int[] disableTheseIndexes) {
		this.disableTheseDistOneBasedIndexes = disableTheseIndexes;
	}
	public void setEVPPIOuterLoopIndexes(int[] outerLoopSampleTheseIndexes) {
		this.evppiOuterLoopOneBasedIndexes = outerLoopSampleTheseIndexes;
	}

	public ArrayList<String> getDistNamesDisplay() {
		return distNamesDisplay;
	}

	public int[] getSampleEachPatientDistIndexes() {
		return sampleEachPatientDistOneBasedIndexes;
	}

	public int[] getDisableTheseDistIndexes() {
		return disableTheseDistOneBasedIndexes;
	}

	public int[] getSampleTheseDistIndexes() {
		return sampleTheseDistOneBasedIndexes;
	}

	public int[] getEVPPIOuterLoopIndexes() {
		return evppiOuterLoopOneBasedIndexes;
	}

	public boolean isAnyDistsWithNames() {
		return anyDistsWithNames;
	}

	public ArrayList<String> getTrackerNamesDisplay() {
		return trackerNamesDisplay;
	}

	public ArrayList<String> getGlobalTrackerNamesDisplay() {
		return globalTrackerNamesDisplay;
	}

	public int[] getDistsMultiVariate() {
		return distMultiVariate;
	}

	public void setDistsMultiVariate(int[] multiVariate) {
		this.distMultiVariate = multiVariate;
	}


	/**
	 * The discounting rates object is final; callers change its contents, which are saved and
	 * loaded with this object's map.
	 */
	public DiscountingRatesList getDiscountingRatesList() {
		return discountingRates;
	}


}
