/*
 * Reads a Monte Carlo results file from a zArchive stream in two passes: ioImportHeader parses the
 * header into run parameters, tree preferences, name lists and counts, and ioImportData then loads
 * the per-iteration rows into a MonteCarloOutputRawData matrix. Between the passes, buildOptions
 * offers default bounds for iterations, distributions and trackers, and a caller may narrow them
 * and set a group size by which consecutive rows are averaged. The chosen bounds are written onto
 * the importer passed to the constructor, or onto this one when no options are given, and that
 * instance's ranges decide both the matrix shape and what the name getters return. The header must
 * be read first, because row decoding and the getters depend on the counts and lists it stores.
 */
package com.dradalia.treeagepro.v200x.importing.readmonte;

import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.montecarlo.MonteBasicUserParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.TreeParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.AnalysisMemoryPrefs;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.ExtraDocInfoImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.FileIOUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.NumFormImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.RegionalSettingsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableDefinitionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListTreeMap;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * State is split across two instances: this one's file-wide counts (distCt, trackerCt, valCt) set
 * how many values each stream read consumes, while the start and count fields on
 * monteOutputImporterCopyTo choose which of those values reach the matrix and the name lists.
 */
public class MonteOutputImporter {
                    
                    // Option keys:
                    private static final String ITERATIONS_GROUP_SIZE_COLLAPSE_AVERAGE = "Iterations group size (collapse, average):";
                    /**
                     * Tracker bounds are 1-based and inclusive; buildOptions defaults the end to
                     * trackerCt plus extraPayoffsCt, and prepareRawData turns the pair into
                     * startTracker and trackerCt on the target.
                     */
                    private static final String STARTING_TRACKER_EXTRA_PAY = "Starting tracker/extra pay:";
                    /**
                     * get floors this end at 0, and an end below the start gives a tracker count
                     * of 0 through Math.max, for example start 3 and end 1 give 1 + 1 - 3 = -1,
                     * raised to 0.
                     */
                    private static final String ENDING_TRACKER_EXTRA_PAY = "Ending tracker/extra pay:";
                    /**
                     * Distribution bounds are 1-based positions in the file's distribution arrays;
                     * get raises a start below 1 to 1.
                     */
                    private static final String STARTING_DISTRIBUTION = "Starting distribution:";
                    /**
                     * Example: start 2 and end 4 select three distributions, so file positions 2
                     * to 4 land in matrix columns 0 to 2.
                     */
                    private static final String ENDING_DISTRIBUTION = "Ending distribution:";
                    /**
                     * Iterations are counted from 1 in file order; rows before the start are still
                     * read from the stream and then dropped.
                     */
                    private static final String STARTING_ITERATION = "Starting iteration:";
                    /**
                     * With start 3 and end 10, prepareRawData keeps 1 + 10 - 3 = 8 rows before any
                     * grouping divides that number.
                     */
                    private static final String ENDING_ITERATION = "Ending iteration:";
                    
                    /**
                     * Receives the selection computed from the options and supplies the ranges
                     * used by importData and by every name getter; prepareRawData points it back
                     * at this instance when the options are null or empty, so it must be set
                     * before those getters run.
                     */
                    protected MonteOutputImporter monteOutputImporterCopyTo;
                    
                    /**
                     * Holder pairing a constant list and a revision number with a running counter
                     * and a general-purpose list.
                     */
                    public class MonteOutputData {
                                        int counter = 0;
                                        public XListTreeMap<VariableDefinitionImporter> constList;
                                        public Short appRevision;
                                        
                                        ArrayList<Object> list = new ArrayList<Object>();
                                        
                                        
                                        /**
                                         * Pre-increments, so the first call returns 1, the second
                                         * 2, and so on.
                                         */
                                        public int incrementCounter() {
                                                            return ++counter;
                                        }
                    }
                    
                    /**
                     * Extra document info reader whose overrides have empty bodies, so none of
                     * these hooks reads from the archive it was built with.
                     */
                    class MonteExtraDocInfoImporter extends ExtraDocInfoImporter {
                                        
                                        protected MonteExtraDocInfoImporter(zArchive arch) {
                                                            super(arch);
                                        }
                                        
                                        void readFileExtras(MonteOutputImporter docIO, zArchive inStream) {
                                        }
                                        
                                        @Override
                                        protected void readInfo(FileVersion fileVersion) throws IOException,
                                                            XPathExpressionException {
                                        }
                                        
                                        @Override
                                        protected void getListsFromExtraDocInfo() throws IOException, XPathExpressionException {
                                        }
                                        
                                        @Override
                                        protected boolean getVersionCompatible(FileVersion fileVersion) {
                                                            // Reports every file version as incompatible,
                                                            // whatever version is passed.
                                                            return false;
                                        }
                    }
                    
                    /**
                     * Raw header record that importParameters fills field by field in stream
                     * order; int flags follow the file's convention of nonzero meaning true, and
                     * the outer class copies selected fields into its own counters and parameter
                     * objects.
                     */
                    private class MCSData {
                                        
                                        /**
                                         * Passed to basicParams as the sample count.
                                         */
                                        int numSamples;
                                        /**
                                         * Passed to basicParams as the trial count.
                                         */
                                        int numTrials;
                                        /**
                                         * Becomes valCt, the per-row strategy count, when isDecis
                                         * is nonzero; otherwise valCt is 1.
                                         */
                                        int numBranches;
                                        /**
                                         * Number of rows stored in the file; it seeds minRowCt and
                                         * is the row factor in ioSize.
                                         */
                                        int numFinalOutputs;
                                        /**
                                         * A nonzero value turns on second-order sampling in
                                         * basicParams.
                                         */
                                        int sampleType;
                                        int do1stOrder;
                                        /**
                                         * Number of 64-bit distribution values in the first block
                                         * of each row.
                                         */
                                        int distCt;
                                        /**
                                         * Number of trackers; each contributes valCt values to the
                                         * second block of each row.
                                         */
                                        int trackCt;
                                        /**
                                         * importParameters never reads these two from the stream,
                                         * so they keep Java's default 0 and basicParams receives
                                         * false for both.
                                         */
                                        int doParallelTrials;
                                        int doingVOI;
                                        /**
                                         * Nonzero selects cost-effectiveness: calcType is set to
                                         * it, attributeCt becomes 2 and the invert-effectiveness
                                         * preference is computed from it.
                                         */
                                        int isCE;
                                        /**
                                         * Nonzero makes each row carry one value set per branch
                                         * instead of a single set.
                                         */
                                        int isDecis;
                                        /**
                                         * Nonzero stores the high optimal-path preference, zero
                                         * the low one.
                                         */
                                        int isOptPathHigh;
                                        /**
                                         * Feeds both the invertIncrementalEff preference and
                                         * treeParams.
                                         */
                                        int invertIncrEff;
                                        int finished;
                                        int self_destruct;
                                        int firstLowHi;
                                        int anyDistsWithNames;
                                        int anyDownstreamDecis;
                                        int hasBeenCleanedUp;
                                        /**
                                         * Read in sequence with lastComparator after the tracker
                                         * count, before the name lists.
                                         */
                                        int lastBaseline;
                                        int lastComparator;
                                        boolean isErr;
                                        /**
                                         * Derived from two header flags rather than read directly;
                                         * the second-order flag wins when both are set.
                                         */
                                        AnalysisMemoryPrefs.MonteDownstreamDecisionTypes downstreamDecisionChoice;
                                        /**
                                         * Passed to basicParams as the batch seed.
                                         */
                                        int seed;
                                        int origSeed;
                                        /**
                                         * All identifiers, returned unfiltered by getIdentifiers.
                                         */
                                        XListArrayList<XString> identifiers;
                                        /**
                                         * The subset of identifiers that carry values, returned
                                         * unfiltered by getIdentsWithVals.
                                         */
                                        XListArrayList<XString> identsWithVals;
                                        /**
                                         * Strategy names; getOptionNames takes a range of them and
                                         * pads with generic names when the list is shorter than
                                         * the strategy count.
                                         */
                                        XListArrayList<XString> optionNames;
                                        /**
                                         * Tracker names, filtered to the selected tracker range by
                                         * getTrackerNames.
                                         */
                                        XListArrayList<XString> trackerNames;
                                        /**
                                         * This list have short names such as Dist(1), Dist(2), etc
                                         * Can be used to create Distributions
                                         */
                                        XListArrayList<XString> distNames;
                                        /**
                                         * Names of distributions that have actual names or short names when actual don't exist
                                         */
                                        XListArrayList<XString> distNamesDisplay;
                                        /**
                                         * Read as an indexed string right after the six name
                                         * lists.
                                         */
                                        public String rootName;
                                        
                                        /**
                                         * Imports the regional settings that follow the file
                                         * header, writing them into prefs.
                                         */
                                        RegionalSettingsImporter docIntlCopy = new RegionalSettingsImporter();
                                        
                                        /**
                                         * Used both for calc type payoffs
                                         */
                                        NumFormImporter nf = new NumFormImporter();
                                        
                                        /**
                                         * For costs
                                         */
                                        NumFormImporter cNF = new NumFormImporter();
                                        /**
                                         * For Effectiveness
                                         */
                                        NumFormImporter eNF = new NumFormImporter();
                                        
                                        /**
                                         * Applied to the forCostEffectiveness number-format
                                         * preferences.
                                         */
                                        NumFormImporter ceNF = new NumFormImporter();
                                        
                                        /**
                                         * Read fourth among the number formats, after ceNF.
                                         */
                                        NumFormImporter nonCE_NF = new NumFormImporter();
                                        
                                        NumFormImporter otherNF = new NumFormImporter();;
                    }
                    
                    /**
                     * Stored by ioImportHeader and setProgressMonitor and returned by
                     * getProgressMonitor.
                     */
                    private IProgressMonitor progressMonitor;
                    protected boolean valid = false;
                    /**
                     * Built by importParameters and handed to the MonteCarloOutput that
                     * prepareRawData creates for the matrix.
                     */
                    private MonteBasicUserParams basicParams;
                    /**
                     * Built by importParameters with the CE, decision, inversion and
                     * strategy-count flags.
                     */
                    private TreeParams treeParams;
                    /**
                     * Created fresh on every header read, so a setPrefs call only lasts if made
                     * after ioImportHeader; prepareRawData wraps the value current at that time.
                     */
                    private TreePreferencesSet prefs;
                    /**
                     * Null until ioImportHeader runs, so every getter that walks a name list
                     * requires the header to be read first.
                     */
                    private MCSData mcsData;
                    /**
                     * Row (iteration) count to import. Divided by the group size when collapsing
                     */
                    private int minRowCt;
                    /**
                     * Whether we need padding
                     */
                    private boolean needPadding;
                    /**
                     * 2 for cost-effectiveness files and 1 otherwise; importData uses it to choose
                     * which of the three values per strategy are stored.
                     */
                    private int attributeCt;
                    /**
                     * Set to valCt by ioImportHeader and copied to the target by prepareRawData.
                     */
                    private int strategyCt;
                    /**
                     * On this instance, the file's full distribution count, which sizes each row's
                     * first read; on the target, the selected count.
                     */
                    private int distCt;
                    /**
                     * One entry per distribution, each set to 1, giving every distribution a
                     * single dimension in the matrix.
                     */
                    private int[] distsMultiVariate;
                    /**
                     * Added to trackerCt for the default tracker end in buildOptions and passed to
                     * the matrix constructor.
                     */
                    private int extraPayoffsCt;
                    /**
                     * On this instance, the file's full tracker count used to size the second
                     * block read; on the target, the selected count.
                     */
                    private int trackerCt;
                    /**
                     * Set when the file header check fails, just before the IOException is thrown.
                     */
                    private boolean isErr;
                    /**
                     * Values per tracker and per final-value triple in each row: the branch count
                     * for decision trees, else 1.
                     */
                    private int valCt;
                    /**
                     * Created by prepareRawData with the target's dimensions and filled row by row
                     * by importData.
                     */
                    public MonteCarloOutputRawData data;
                    /**
                     * 1-based index of the first file row kept.
                     */
                    private int startIteration;
                    /**
                     * Number of consecutive rows averaged into one matrix row; 1 means no
                     * averaging.
                     */
                    private int collapseSize;
                    /**
                     * 1-based start index of each selectable range; prepareRawData resets all four
                     * on this instance to 1.
                     */
                    private int startAttribute;
                    private int startStrategy;
                    private int startDist;
                    private int startTracker;
                    
                    /**
                     * Each strategy contributes three 64-bit values to the last block of a row.
                     */
                    private static final int sizeD3 = 3;
                    
                    public class TemporaryImportPreferences {
                        
                    }
                    
                    /**
                     * The target may be null only if ioImportData later receives null or empty
                     * options, since prepareRawData then replaces it with this instance before any
                     * of its fields are written.
                     */
                    public MonteOutputImporter(MonteOutputImporter monteOutputImporterCopyTo) {
                       
                                                this.monteOutputImporterCopyTo = monteOutputImporterCopyTo;
                    }
                    
                    /**
                     * Must be the first read on the stream, since it checks the file header and
                     * leaves the stream positioned at the row data that ioImportData consumes.
                     */
                    public void ioImportHeader(zArchive docStream, IProgressMonitor monitor) throws IOException {
                                        progressMonitor = monitor;
                                        try {
                                                            importParameters(docStream);
                                                            // The strategy count matches the per-row value
                                                            // count, so later selection copies this instance's
                                                            // full strategy range to the target.
                                                            strategyCt = valCt;
                                        } catch (Exception e) {
                                                            LoggingUtil.getLog().error("Tree import error", e);
                                                            // Callers see only IOException: one from the stream
                                                            // is rethrown unchanged, while any other exception,
                                                            // including runtime ones, is wrapped.
                                                            throw e instanceof IOException ? (IOException) e : new IOException(e);
                                        }
                    }
                    
                    /**
                     * Here we fill the whole data matrix for Monte Carlo Analysis
                     * 
                     * @param docStream
                     * @param monitor
                     * @param options Map, containing key/value options. Look at the top for a list of option keys
                     * @throws IOException
                     */
                    public void ioImportData(zArchive docStream, IProgressMonitor monitor, Map<String, Object> options)
                                        throws IOException {
                                        // Runs three steps in order: prepareRawData sizes the
                                        // matrix from the options, importData fills it from the
                                        // stream position left by ioImportHeader, and importStats
                                        // follows; swapping the first two would fill a matrix that
                                        // does not exist yet.
                                        try {
                                                            prepareRawData(docStream, options);
                                                            importData(docStream);
                                                            importStats(docStream);
                                        } catch (Exception e) {
                                                            LoggingUtil.getLog().error("Tree import error", e);
                                                            throw e instanceof IOException ? (IOException) e : new IOException(e);
                                        }
                    }
                    
                    /**
                     * Returns all supported option keys
                     * 
                     * @see MonteOutputImporter#ITERATIONS_GROUP_SIZE_COLLAPSE_AVERAGE
                     * @see MonteOutputImporter#STARTING_TRACKER_EXTRA_PAY
                     * @see MonteOutputImporter#ENDING_TRACKER_EXTRA_PAY
                     * @see MonteOutputImporter#STARTING_DISTRIBUTION
                     * @see MonteOutputImporter#ENDING_DISTRIBUTION
                     * @see MonteOutputImporter#STARTING_ITERATION
                     * @see MonteOutputImporter#ENDING_ITERATION
                     * 
                     * @return the option keys
                     */
                    public ArrayList<String> getOptionKeys() {
                                        // Builds a new list on each call, with the group size
                                        // first, then the iteration, tracker and distribution
                                        // bounds, each as a start then end pair.
                                        ArrayList<String> list = new ArrayList<String>();
                                        list.add(ITERATIONS_GROUP_SIZE_COLLAPSE_AVERAGE);
                                        
                                        list.add(STARTING_ITERATION);
                                        list.add(ENDING_ITERATION);
                                        list.add(STARTING_TRACKER_EXTRA_PAY);
                                        list.add(ENDING_TRACKER_EXTRA_PAY);
                                        list.add(STARTING_DISTRIBUTION);
                                        list.add(ENDING_DISTRIBUTION);
                                        return list;
                    }
                    
                    public Map<String, Object> buildOptions() {
                                        // Defaults cover the whole file; for a header with 1000
                                        // rows, 5 distributions and 2 trackers, the map holds
                                        // iterations 1 to 1000, distributions 1 to 5, trackers 1
                                        // to 2 plus extraPayoffsCt, and group size 1.
                                        Map<String, Object> result = new HashMap<String, Object>();
                                        // minRowCt equals the file's row count after
                                        // ioImportHeader, so the end bound includes every row.
                                        result.put(ENDING_ITERATION, getMinRowCt());
                                        
                                        result.put(STARTING_ITERATION, 1); // default is always 1
                                        result.put(ENDING_DISTRIBUTION, distCt);
                                        result.put(STARTING_DISTRIBUTION, 1);
                                        result.put(ENDING_TRACKER_EXTRA_PAY, trackerCt + extraPayoffsCt);
                                        result.put(STARTING_TRACKER_EXTRA_PAY, 1);
                                        // A group size of 1 leaves averaging off in importData.
                                        result.put(ITERATIONS_GROUP_SIZE_COLLAPSE_AVERAGE, 1);
                                        return result;
                    }
                    
                    /**
                     * Prepare matrix
                     * 
                     * @param docStream
                     * @param options
                     */
                    private void prepareRawData(zArchive docStream, Map<String, Object> options) {
                                        // default - export all
                                        startTracker = 1;
                                        // Resets this instance's start indices, then either writes
                                        // the option-derived selection onto the target or makes
                                        // this instance the target, and finally creates the matrix
                                        // with the target's counts.
                                        startDist = 1;
                                        startStrategy = 1;
                                        startAttribute = 1;
                                        startIteration = 1;
                                        collapseSize = 1;
                                        
                                        // A null or empty map skips all option handling, so the
                                        // full file ranges from the header are kept.
                                        if (options != null && options.size() > 0) {
                                                            // Example: options from buildOptions for a 1000-row
                                                            // file give startIteration 1 and minRowCt 1 + 1000 -
                                                            // 1 = 1000.
                                                            monteOutputImporterCopyTo.startIteration = get(options, 1, STARTING_ITERATION);
                                                            // An end below the start still yields one row
                                                            // through Math.max.
                                                            monteOutputImporterCopyTo.minRowCt = Math.max(1,
                                                                                1 + get(options, 1, ENDING_ITERATION)
                                                                                            - monteOutputImporterCopyTo.startIteration);
                                                            // The group size is clamped to between 1 and the row
                                                            // count, so a group of 50 over 8 rows becomes 8.
                                                            monteOutputImporterCopyTo.collapseSize = Math.max(
                                                                                1,
                                                                                Math.min(monteOutputImporterCopyTo.minRowCt,
                                                                                                    get(options, 1,
                                                                                                                        ITERATIONS_GROUP_SIZE_COLLAPSE_AVERAGE)));
                                                            if (monteOutputImporterCopyTo.collapseSize > 1) {
                                                                                // Integer division drops a partial last group: 8
                                                                                // rows in groups of 3 give 2 matrix rows, and the
                                                                                // last 2 selected iterations are never read.
                                                                                monteOutputImporterCopyTo.minRowCt = Math.max(1,
                                                                                                    monteOutputImporterCopyTo.minRowCt
                                                                                                                        / monteOutputImporterCopyTo.collapseSize);
                                                            }
                                                            
                                                            // Attributes and strategies are not selectable, so
                                                            // the target takes this instance's full ranges.
                                                            monteOutputImporterCopyTo.startAttribute = startAttribute;
                                                            monteOutputImporterCopyTo.attributeCt = attributeCt;
                                                            
                                                            monteOutputImporterCopyTo.startStrategy = startStrategy;
                                                            monteOutputImporterCopyTo.strategyCt = strategyCt;
                                                            
                                                            // Because importData copies from position startDist
                                                            // - 1 onward, the start is floored at 1.
                                                            monteOutputImporterCopyTo.startDist = get(options, 1, STARTING_DISTRIBUTION);
                                                            // The end's floor of 0 lets an end of 0 produce no
                                                            // distributions, for example start 1 and end 0 give
                                                            // 1 + 0 - 1 = 0.
                                                            monteOutputImporterCopyTo.distCt = Math.max(0,
                                                                                1 + get(options, 0, ENDING_DISTRIBUTION)
                                                                                            - monteOutputImporterCopyTo.startDist);
                                                            
                                                            // Rebuilt at the selected size, each entry 1, to
                                                            // match the distribution count passed to the matrix.
                                                            monteOutputImporterCopyTo.distsMultiVariate = new int[monteOutputImporterCopyTo.distCt];
                                                            for (int i = 0; i < monteOutputImporterCopyTo.distCt; i++) {
                                                                                monteOutputImporterCopyTo.distsMultiVariate[i] = 1;
                                                            }
                                                            
                                                            // The tracker start is floored at 0 rather than 1.
                                                            monteOutputImporterCopyTo.startTracker = get(options, 0, STARTING_TRACKER_EXTRA_PAY);
                                                            // Example: start 2 and end 3 give 1 + 3 - 2 = 2
                                                            // trackers, copied from file positions 2 and 3.
                                                            monteOutputImporterCopyTo.trackerCt = Math.max(
                                                                                0,
                                                                                1 + get(options, 0, ENDING_TRACKER_EXTRA_PAY)
                                                                                                    - monteOutputImporterCopyTo.startTracker);
                                        } else {
                                                            // From here on, importData and the name getters use
                                                            // this instance's own file-wide counts and starts of
                                                            // 1.
                                                            monteOutputImporterCopyTo = this;
                                        }
                                        
                                        // the raw data reads the run parameters and preferences from its output: one that holds this file's
                                        MonteCarloOutput output = new MonteCarloOutput() {
                                                            {
                                                                                // Inside the anonymous subclass, the left side is
                                                                                // the output's inherited field, while the right side
                                                                                // names the importer's field explicitly.
                                                                                basicParams = MonteOutputImporter.this.basicParams;
                                                                                // Wraps whatever preferences this importer holds at
                                                                                // this moment, including any set through setPrefs
                                                                                // after the header was read.
                                                                                setTreePrefs(new TreePreferencesCache(prefs));
                                                            }
                                        };
                                        // The row count comes from the target's minRowCt, already
                                        // divided by the group size when averaging, so the matrix
                                        // has exactly as many rows as importData will produce.
                                        data = new MonteCarloOutputRawData(output, monteOutputImporterCopyTo.getMinRowCt(),
                                                            monteOutputImporterCopyTo.attributeCt, monteOutputImporterCopyTo.strategyCt,
                                                            monteOutputImporterCopyTo.distCt, monteOutputImporterCopyTo.distsMultiVariate,
                                                            monteOutputImporterCopyTo.extraPayoffsCt, monteOutputImporterCopyTo.trackerCt);
                    }
                    
                    /**
                     * Returns the Integer under the key, raised to def if lower: a stored 0 with
                     * def 1 returns 1. The value must be an Integer for the cast, and an absent
                     * key leaves value null so intValue throws, which ioImportData wraps in an
                     * IOException.
                     */
                    private int get(Map<String, Object> data, int def, String key) {
                                        Integer value = (Integer) data.get(key);
                                        return value.intValue() < def ? def : value.intValue();
                    }
                    
                    private void importStats(zArchive docStream) {
                                        // TODO Statistics
                    }
                    
                    /**
                     * Scroll through all values and write whatever needed
                     * 
                     * @param docStream
                     * @throws IOException
                     */
                    private void importData(zArchive docStream) throws IOException {
                                        // Walks the rows in file order, reading every block in
                                        // full so the stream stays aligned, and adds the selected
                                        // values into the matrix cell at row collapseTo. Without
                                        // grouping each kept row advances collapseTo; with
                                        // grouping, rows add into one cell until the last row of a
                                        // group divides the sum by collapseSize and advances it.
                                        // The loop stops once the target's minRowCt rows are
                                        // filled, leaving later rows unread.
                                        long[] ldata;
                                        byte[] ldataBytes;
                                        
                                        // Buffers are sized from this instance's full counts,
                                        // since each block in the file holds every distribution,
                                        // tracker and strategy whatever the selection.
                                        ldata = new long[distCt];
                                        ldataBytes = new byte[ldata.length * 8];
                                        // Tracker values come tracker by tracker, each with valCt
                                        // entries, so the block holds trackerCt times valCt longs.
                                        long[] ldata2 = new long[trackerCt * valCt];
                                        byte ldataBytes2[] = new byte[ldata2.length * 8];
                                        long[] ldata3 = new long[sizeD3 * valCt];
                                        byte ldataBytes3[] = new byte[ldata3.length * 8];
                                        // Grouping is on only when the target's group size exceeds
                                        // 1.
                                        boolean averaging = monteOutputImporterCopyTo.collapseSize > 1;
                                        int collapseTo = 0;
                                        int ct = 0;
                                        int v = 0;
                                        boolean doReadRow;
                                        boolean doNow;
                                        // collapseTo counts filled matrix rows, while ct counts
                                        // file rows read so far from zero.
                                        while (collapseTo < monteOutputImporterCopyTo.minRowCt) {
                                                            // File row ct + 1 is kept once it reaches the
                                                            // 1-based start: with startIteration 4, rows at ct 0
                                                            // to 2 are read and discarded.
                                                            doReadRow = ct + 1 >= monteOutputImporterCopyTo.startIteration;
                                                            
                                                            // True on the last row of each group. With start 1
                                                            // and group 3, ct + 2 - 1 is 1, 2, 3 for ct 0, 1, 2,
                                                            // so the third row closes the group; with start 4
                                                            // and group 2, ct 3 gives 1 and ct 4 gives 2,
                                                            // closing the group at the fifth file row.
                                                            doNow = doReadRow && averaging
                                                                                && (ct + 2 - monteOutputImporterCopyTo.startIteration) % monteOutputImporterCopyTo.collapseSize == 0;
                                                            
                                                            // value is not used
                                                            docStream.readInt();
                                                            // A zero size means the row has no distribution
                                                            // block, so nothing is read for it.
                                                            int d1Size = docStream.readInt();
                                                            
                                                            // Stays 0 because every distribution is given one
                                                            // dimension in distsMultiVariate.
                                                            int distOffset = 0;
                                                            if (d1Size != 0) {
                                                                                // The bulk read happens before the doReadRow test so
                                                                                // that discarded rows still advance the stream by
                                                                                // the whole block.
                                                                                docStream.getBulk(distCt, ldata, ldataBytes);
                                                                                if (doReadRow) {
                                                                                                    // Maps file positions to matrix columns: with
                                                                                                    // startDist 3 and distCt 2, ldata[2] and ldata[3] go
                                                                                                    // to columns 0 and 1.
                                                                                                    int itemStart = monteOutputImporterCopyTo.startDist - 1;
                                                                                                    int itemEnd = itemStart + monteOutputImporterCopyTo.distCt;
                                                                                                    for (int z1 = itemStart, v1 = 0; z1 < itemEnd; z1++, v1++) {
                                                                                                                        // Each long holds the bit pattern of a double; the
                                                                                                                        // value is added onto the cell so that a group's
                                                                                                                        // rows sum in one place.
                                                                                                                        data.setRawDistValue(
                                                                                                                                            v1,
                                                                                                                                            distOffset,
                                                                                                                                            collapseTo,
                                                                                                                                            data.getRawDistValue(v1, distOffset,
                                                                                                                                                                collapseTo)
                                                                                                                                                                + Double.longBitsToDouble(ldata[z1]));
                                                                                                                        
                                                                                                                        // On the row closing a group, the summed cell
                                                                                                                        // becomes the mean: three rows of 2.0, 4.0 and 6.0
                                                                                                                        // sum to 12.0, divided by 3 to give 4.0.
                                                                                                                        if (doNow) {
                                                                                                                                            data.setRawDistValue(
                                                                                                                                                                v1,
                                                                                                                                                                distOffset,
                                                                                                                                                                collapseTo,
                                                                                                                                                                data.getRawDistValue(
                                                                                                                                                                                    v1,
                                                                                                                                                                                    distOffset,
                                                                                                                                                                                    collapseTo)
                                                                                                                                                                                    / monteOutputImporterCopyTo.collapseSize);
                                                                                                                        }
                                                                                                    }
                                                                                }
                                                            }
                                                            
                                                            // The same size variable is reused for the tracker
                                                            // block, which may also be absent in a row.
                                                            d1Size = docStream.readInt();
                                                            if (d1Size != 0) {
                                                                                // Read in full before selection so a skipped row or
                                                                                // an unselected tracker still consumes its bytes.
                                                                                docStream.getBulk(trackerCt * valCt, ldata2, ldataBytes2);
                                                                                if (doReadRow) {
                                                                                                    // Starts the flat index at the first value of the
                                                                                                    // first selected tracker: with valCt 2 and
                                                                                                    // startTracker 2, reading begins at ldata2[2].
                                                                                                    int z2 = (monteOutputImporterCopyTo.startTracker - 1) * valCt;
                                                                                                    int itemStart = monteOutputImporterCopyTo.startTracker - 1;
                                                                                                    int itemEnd = itemStart + monteOutputImporterCopyTo.trackerCt;
                                                                                                    for (int z1 = itemStart, v1 = 0; z1 < itemEnd; z1++, v1++) {
                                                                                                                        // z2 advances with v2 and is not reset per tracker,
                                                                                                                        // so selected trackers are read as one contiguous
                                                                                                                        // run of the tracker-major block.
                                                                                                                        for (int v2 = 0; v2 < valCt; v2++, z2++) {
                                                                                                                                            data.setRawTrackerValue(
                                                                                                                                                                v1,
                                                                                                                                                                v2,
                                                                                                                                                                collapseTo,
                                                                                                                                                                data.getRawTrackerValue(v1,
                                                                                                                                                                                    v2, collapseTo)
                                                                                                                                                                                    + Double.longBitsToDouble(ldata2[z2]));
                                                                                                                                            // The same sum-then-divide rule as for
                                                                                                                                            // distributions; doNow is already false whenever
                                                                                                                                            // averaging is off.
                                                                                                                                            if (averaging) {
                                                                                                                                                                if (doNow) {
                                                                                                                                                                                    data.setRawTrackerValue(
                                                                                                                                                                                                        v1,
                                                                                                                                                                                                        v2,
                                                                                                                                                                                                        collapseTo,
                                                                                                                                                                                                        data.getRawTrackerValue(
                                                                                                                                                                                                                            v1,
                                                                                                                                                                                                                            v2,
                                                                                                                                                                                                                            collapseTo)
                                                                                                                                                                                                                            / monteOutputImporterCopyTo.collapseSize);
                                                                                                                                                                }
                                                                                                                                            }
                                                                                                                        }
                                                                                                    }
                                                                                }
                                                            }
                                                            
                                                            // value is not used
                                                            docStream.readInt();
                                                            
                                                            // This block is read in every row without a size
                                                            // check, three values per strategy.
                                                            docStream.getBulk(sizeD3 * valCt, ldata3, ldataBytes3);
                                                            if (doReadRow) {
                                                                                int i3 = 0;
                                                                                for (int v3 = 0; v3 < valCt; v3++) {
                                                                                                    // i3 walks the triples in order, so strategy v3 uses
                                                                                                    // ldata3[3*v3], ldata3[3*v3+1] and ldata3[3*v3+2].
                                                                                                    double value1 = Double.longBitsToDouble(ldata3[i3]);
                                                                                                    i3++;
                                                                                                    double value2 = Double.longBitsToDouble(ldata3[i3]);
                                                                                                    i3++;
                                                                                                    double value3 = Double.longBitsToDouble(ldata3[i3]);
                                                                                                    i3++;
                                                                                                    
                                                                                                    // write something into the matrix, according to the data we read
                                                                                                    
                                                                                                    if (monteOutputImporterCopyTo.attributeCt == 1) {
                                                                                                                        // With one attribute only the third value of each
                                                                                                                        // triple is stored; the first two are read and
                                                                                                                        // ignored.
                                                                                                                        data.setRawValue(
                                                                                                                                            0,
                                                                                                                                            v3,
                                                                                                                                            collapseTo,
                                                                                                                                            data.getRawValue(0, v3, collapseTo)
                                                                                                                                                                + value3);
                                                                                                                        if (averaging) {
                                                                                                                                            if (doNow) {
                                                                                                                                                                data.setRawValue(
                                                                                                                                                                                    0,
                                                                                                                                                                                    v3,
                                                                                                                                                                                    collapseTo,
                                                                                                                                                                                    data.getRawValue(0,
                                                                                                                                                                                                        v3, collapseTo)
                                                                                                                                                                                                        / monteOutputImporterCopyTo.collapseSize);
                                                                                                                                            }
                                                                                                                        }
                                                                                                    } else if (monteOutputImporterCopyTo.attributeCt == 2) {
                                                                                                                        // With two attributes, the first value of the triple
                                                                                                                        // goes to attribute 0 and the second to attribute 1,
                                                                                                                        // and the third is ignored.
                                                                                                                        data.setRawValue(
                                                                                                                                            0,
                                                                                                                                            v3,
                                                                                                                                            collapseTo,
                                                                                                                                            data.getRawValue(0, v3, collapseTo)
                                                                                                                                                                + value1);
                                                                                                                        // Attribute 1 shares the row and strategy indices
                                                                                                                        // with attribute 0 and is summed the same way.
                                                                                                                        data.setRawValue(
                                                                                                                                            1,
                                                                                                                                            v3,
                                                                                                                                            collapseTo,
                                                                                                                                            data.getRawValue(1, v3, collapseTo)
                                                                                                                                                                + value2);
                                                                                                                        
                                                                                                                        // Both attributes are divided on the same closing
                                                                                                                        // row, so their groups stay aligned.
                                                                                                                        if (averaging) {
                                                                                                                                            if (doNow) {
                                                                                                                                                                data.setRawValue(
                                                                                                                                                                                    0,
                                                                                                                                                                                    v3,
                                                                                                                                                                                    collapseTo,
                                                                                                                                                                                    data.getRawValue(0,
                                                                                                                                                                                                        v3, collapseTo)
                                                                                                                                                                                                        / monteOutputImporterCopyTo.collapseSize);
                                                                                                                                                                data.setRawValue(
                                                                                                                                                                                    1,
                                                                                                                                                                                    v3,
                                                                                                                                                                                    collapseTo,
                                                                                                                                                                                    data.getRawValue(1,
                                                                                                                                                                                                        v3, collapseTo)
                                                                                                                                                                                                        / monteOutputImporterCopyTo.collapseSize);
                                                                                                                                            }
                                                                                                                        }
                                                                                                    }
                                                                                }
                                                            }
                                                            // Skipped rows never advance collapseTo, and grouped
                                                            // rows advance it only when their group closes.
                                                            if (doReadRow) {
                                                                                if (!averaging) {
                                                                                                    collapseTo++;
                                                                                } else if (doNow) {
                                                                                                    collapseTo++;
                                                                                }
                                                            }
                                                            // done writing row
                                                            
                                                            docStream.readIndString();
                                                            if (++v == 5000) {
                                                                                v = 0;
                                                            }
                                                            // ct counts every row read, kept or not, which keeps
                                                            // the doReadRow and doNow arithmetic tied to file
                                                            // positions.
                                                            ct++;
                                        }
                    }
                    
                    /**
                     * Counts the 64-bit values in all rows' bulk blocks, taking every distribution
                     * and tracker block as present: 1000 rows with 5 distributions, 2 trackers and
                     * 3 strategies give 1000 * (5 + 6 + 9) = 20000. It reads mcsData, so the
                     * header must be loaded first.
                     */
                    public int ioSize() {
                                        return mcsData.numFinalOutputs * (mcsData.distCt + trackerCt * valCt + sizeD3 * valCt);
                    }
                    
                    /**
                     * Reads the header in the exact order the file stores it, so inserting,
                     * removing or reordering any read shifts every later field and the row data.
                     * Alongside the raw MCSData record it sets the counts used by importData, the
                     * preferences and the two parameter objects.
                     */
                    private void importParameters(zArchive docStream) throws IOException {
                                        
                                        // A returned signature of 0 is treated as an unreadable
                                        // header.
                                        int fileSignature = FileIOUtils.readFileHeader(docStream);
                                        
                                        if (fileSignature == 0) {
                                                            isErr = true;
                                                            throw new IOException("Invalid file header");
                                        }
                                        
                                        // A new preferences set replaces any earlier one, so a
                                        // second header read discards preferences from the first.
                                        prefs = TreeFactory.eINSTANCE.createTreePreferencesSet();
                                        mcsData = new MCSData();
                                        
                                        // Regional settings follow the file header directly and
                                        // are written into the new preferences.
                                        mcsData.docIntlCopy.ioImport(docStream, prefs);
                                        
                                        // These five ints are read back to back in this order.
                                        mcsData.numSamples = docStream.readInt();
                                        mcsData.numTrials = docStream.readInt();
                                        mcsData.numBranches = docStream.readInt();
                                        mcsData.numFinalOutputs = docStream.readInt();
                                        mcsData.sampleType = docStream.readInt();
                                        
                                        // The second-order flag is read before the first-order
                                        // one, matching the stream layout.
                                        int do2nd = docStream.readInt();
                                        int do1st = docStream.readInt();
                                        // Precedence runs second-order, then first-order, then
                                        // neither: flags 1 and 1 give re-evaluated decisions, 0
                                        // and 1 give top decisions, 0 and 0 give same decisions.
                                        if (do2nd != 0) {
                                                            mcsData.downstreamDecisionChoice = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vReevalDecis;
                                        } else if (do1st != 0) {
                                                            mcsData.downstreamDecisionChoice = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vTopDecis;
                                        } else {
                                                            mcsData.downstreamDecisionChoice = AnalysisMemoryPrefs.MonteDownstreamDecisionTypes.vSameDecis;
                                        }
                                        // Read between the downstream flags and the first-order
                                        // sampling flag.
                                        mcsData.anyDistsWithNames = docStream.readInt();
                                        mcsData.do1stOrder = docStream.readInt();
                                        // The distribution count read here sizes each row's first
                                        // block in importData.
                                        mcsData.distCt = docStream.readInt();
                                        mcsData.seed = docStream.readInt();
                                        
                                        // calcType is written here and again from treeParams
                                        // below, both from this same flag.
                                        mcsData.isCE = docStream.readInt();
                                        TreePreferencesUtils.setPref(prefs, "calcType", mcsData.isCE != 0 ? PrefConst.V_COST_EFFECTIVENESS
                                                            : PrefConst.V_SIMPLE);
                                        
                                        mcsData.isDecis = docStream.readInt();
                                        
                                        mcsData.isOptPathHigh = docStream.readInt();
                                        
                                        // Nonzero maps to the high optimal-path preference, zero
                                        // to the low one.
                                        TreePreferencesUtils.setPref(prefs, "optType", mcsData.isOptPathHigh != 0 ? PrefConst.V_HIGH
                                                            : PrefConst.V_LOW);
                                        mcsData.invertIncrEff = docStream.readInt();
                                        // Inversion applies here only when the file is
                                        // cost-effectiveness and the invert flag is set; the
                                        // preference is written again below from treeParams using
                                        // the enum names.
                                        TreePreferencesUtils.setPref(
                                                            prefs,
                                                            "invertIncrementalEff",
                                                            mcsData.isCE != 0 && mcsData.invertIncrEff != 0 ? CEDecisionPrefs.V_INVERT_INCREMENTAL
                                                                                : CEDecisionPrefs.V_DO_NOT_INVERT);
                                        
                                        // Five more ints follow the inversion flag, ending with
                                        // lastComparator.
                                        mcsData.firstLowHi = docStream.readInt();
                                        mcsData.anyDownstreamDecis = docStream.readInt();
                                        mcsData.trackCt = docStream.readInt();
                                        mcsData.lastBaseline = docStream.readInt();
                                        mcsData.lastComparator = docStream.readInt();
                                        
                                        // Six string lists come next in this fixed order:
                                        // trackers, identifiers, identifiers with values,
                                        // strategies, short distribution names and display
                                        // distribution names.
                                        mcsData.trackerNames = XListUtilities.ioImportList(XString.class, docStream);
                                        mcsData.identifiers = XListUtilities.ioImportList(XString.class, docStream);
                                        // contains only identifiers with values
                                        mcsData.identsWithVals = XListUtilities.ioImportList(XString.class, docStream);
                                        
                                        mcsData.optionNames = XListUtilities.ioImportList(XString.class, docStream);
                                        mcsData.distNames = XListUtilities.ioImportList(XString.class, docStream);
                                        mcsData.distNamesDisplay = XListUtilities.ioImportList(XString.class, docStream);
                                        
                                        // The root name follows the lists as an indexed string.
                                        mcsData.rootName = docStream.readIndString();
                                        
                                        // Four number formats follow in the order cost,
                                        // effectiveness, cost-effectiveness and non-CE; reading
                                        // all four moves the stream to the row data.
                                        mcsData.cNF.ioImport(docStream);
                                        mcsData.eNF.ioImport(docStream);
                                        mcsData.ceNF.ioImport(docStream);
                                        mcsData.nonCE_NF.ioImport(docStream);
                                        
                                        // Row count defaults to the file's total output rows until
                                        // options narrow it.
                                        setMinRowCt(mcsData.numFinalOutputs);
                                        distCt = mcsData.distCt;
                                        
                                        // Every distribution gets one dimension, the same rule
                                        // prepareRawData applies to the target.
                                        distsMultiVariate = new int[distCt];
                                        for (int i = 0; i < distCt; i++) {
                                                            distsMultiVariate[i] = 1;
                                        }
                                        
                                        trackerCt = mcsData.trackCt;
                                        
                                        // # of payoff or effectiveness strategies
                                        valCt = mcsData.isDecis != 0 ? mcsData.numBranches : 1;
                                        // Cost-effectiveness rows store two attributes per
                                        // strategy, other rows one.
                                        attributeCt = mcsData.isCE != 0 ? 2 : 1;
                                        
                                        // Only some header fields reach basicParams; parallel
                                        // trials and value-of-information come from fields never
                                        // read, so both are false.
                                        basicParams = new MonteBasicUserParams();
                                        basicParams.setDo1stOrder(mcsData.do1stOrder != 0);
                                        // Second-order sampling is taken from sampleType, not from
                                        // the do2nd flag used for the downstream decision policy.
                                        basicParams.setDo2ndOrder(mcsData.sampleType != 0);
                                        basicParams.setNumSamples(mcsData.numSamples);
                                        basicParams.setNumTrials(mcsData.numTrials);
                                        basicParams.setDownstrDecisionPolicy(mcsData.downstreamDecisionChoice);
                                        basicParams.setBatchSeed(mcsData.seed);
                                        basicParams.setDoParallelTrials(mcsData.doParallelTrials != 0);
                                        basicParams.setDoVOI(mcsData.doingVOI != 0);
                                        
                                        // treeParams carries the CE, decision and inversion flags
                                        // and the strategy count valCt.
                                        treeParams = new TreeParams();
                                        treeParams.setInvertIncrEff(mcsData.invertIncrEff != 0);
                                        treeParams.setCE(mcsData.isCE != 0);
                                        treeParams.setDecis(mcsData.isDecis != 0);
                                        treeParams.setStrategiesCount(valCt);
                                        
                                        // Repeats the calcType decision from treeParams, giving
                                        // the same value as the earlier write.
                                        String calcType = treeParams.isCE() ? PrefConst.V_COST_EFFECTIVENESS : PrefConst.V_SIMPLE;
                                        TreePreferencesUtils.setPref(prefs, "calcType", calcType);
                                        // Unlike the earlier write, this one depends only on
                                        // invertIncrEff, not on isCE.
                                        String invertEff = treeParams.isInvertIncrEff() ? CEDecisionPrefs.InvertEffectiveness.eff_inv_incr.name()
                                                            : CEDecisionPrefs.InvertEffectiveness.eff_inv_none.name();
                                        TreePreferencesUtils.setPref(prefs, "invertIncrementalEff", invertEff);
                                        
                                        // Only three of the four number formats are applied to
                                        // preferences: cost-effectiveness, payoff 1 from cNF and
                                        // payoff 2 from eNF.
                                        mcsData.ceNF.setNFPrefs(prefs, "forCostEffectiveness");
                                        mcsData.cNF.setNFPrefs(prefs, "forPayoff1");
                                        mcsData.eNF.setNFPrefs(prefs, "forPayoff2");
                    }
                    
                    public void setProgressMonitor(IProgressMonitor progressMonitor) {
                                        this.progressMonitor = progressMonitor;
                    }
                    
                    public IProgressMonitor getProgressMonitor() {
                                        return progressMonitor;
                    }
                    
                    public MonteBasicUserParams getBasicParams() {
                                        return basicParams;
                    }
                    
                    public TreeParams getTreeParams() {
                                        return treeParams;
                    }
                    
                    /**
                     * Appends, without clearing, the names whose 1-based position falls in the
                     * target's tracker range: with startTracker 2 and trackerCt 2, names 2 and 3.
                     */
                    public void getTrackerNames(List<String> result) {
                                        int num = 1;
                                        for (XString s : mcsData.trackerNames.vect) {
                                                            // Stops at the last selected position, startTracker
                                                            // + trackerCt - 1.
                                                            if (num > monteOutputImporterCopyTo.startTracker
                                                                                + monteOutputImporterCopyTo.trackerCt - 1) {
                                                                                break;
                                                            }
                                                            if (num >= monteOutputImporterCopyTo.startTracker) {
                                                                                result.add(s.toString());
                                                            }
                                                            num++;
                                        }
                    }
                    
                    /**
                     * Adds the display names of the selected distributions to the list
                     * 
                     * @param result
                     */
                    public void getDistNamesDisplay(List<String> result) {
                                        
                                        // Appends display names in the target's distribution
                                        // range; the list is not cleared first, so callers pass an
                                        // empty one to get only the selection.
                                        int num = 1;
                                        for (XString s : mcsData.distNamesDisplay.vect) {
                                                            if (num > monteOutputImporterCopyTo.distCt + monteOutputImporterCopyTo.startDist
                                                                                - 1) {
                                                                                break;
                                                            }
                                                            if (num >= monteOutputImporterCopyTo.startDist) {
                                                                                result.add(s.toString());
                                                            }
                                                            num++;
                                        }
                    }
                    
                    /**
                     * <b>Short names</b>
                     * 
                     * Adds short distribution names, like Dist(11), Dist(14), etc, to the list
                     * 
                     * @param result
                     */
                    public void getDistNames(List<String> result) {
                                        // Same range walk as getDistNamesDisplay but over the
                                        // short names, the list that getSampleTheseDistIndexes
                                        // also parses.
                                        int num = 1;
                                        for (XString s : mcsData.distNames.vect) {
                                                            
                                                            if (num > monteOutputImporterCopyTo.distCt + monteOutputImporterCopyTo.startDist
                                                                                - 1) {
                                                                                break;
                                                            }
                                                            if (num >= monteOutputImporterCopyTo.startDist) {
                                                                                result.add(s.toString());
                                                            }
                                                            num++;
                                        }
                    }
                    
                    /**
                     * Fills the list with the selected strategy names
                     * 
                     * @param result
                     */
                    public void getOptionNames(List<String> result) {
                                        // Clears the list first, then adds the strategy names in
                                        // the target's range, then pads with generic names until
                                        // the count reaches strategyCt.
                                        int num = 1;
                                        result.clear();
                                        for (XString s : mcsData.optionNames.vect) {
                                                            if (num > monteOutputImporterCopyTo.strategyCt
                                                                                + monteOutputImporterCopyTo.startStrategy - 1) {
                                                                                break;
                                                            }
                                                            if (num >= monteOutputImporterCopyTo.startStrategy) {
                                                                                result.add(s.toString());
                                                            }
                                                            num++;
                                        }
                                        // pad with generic names up to the strategy count
                                        for (; num <= monteOutputImporterCopyTo.strategyCt; num++) {
                                                            // Example: strategyCt 3 with one stored name gives
                                                            // that name, then "Strategy #1" for num 2 and
                                                            // "Strategy #2" for num 3.
                                                            result.add("Strategy #" + (num - 1));
                                        }
                    }
                    
                    /**
                     * Appends every identifier with no range filter and without clearing the list.
                     */
                    public void getIdentifiers(List<String> result) {
                                        for (XString s : mcsData.identifiers.vect) {
                                                            result.add(s.toString());
                                        }
                    }
                    
                    /**
                     * Appends every identifier that has a value, unfiltered and without clearing
                     * the list.
                     */
                    public void getIdentsWithVals(List<String> result) {
                                        for (XString s : mcsData.identsWithVals.vect) {
                                                            result.add(s.toString());
                                        }
                    }
                    
                    /**
                     * @return {numerical} indeces of distributions that are being sampled
                     */
                    public int[] getSampleTheseDistIndexes() {
                                        // Array sized to the target's distribution count; any slot
                                        // whose name cannot be parsed, or for which no name
                                        // exists, keeps Java's default 0.
                                        int[] arr = new int[monteOutputImporterCopyTo.distCt];
                                        
                                        int num = 1;
                                        for (XString item : mcsData.distNames.vect) {
                                                            
                                                            if (num > monteOutputImporterCopyTo.distCt + monteOutputImporterCopyTo.startDist
                                                                                - 1) {
                                                                                break;
                                                            }
                                                            if (num >= monteOutputImporterCopyTo.startDist) {
                                                                                try {
                                                                                                    // Strips the wrapper from a short name, so
                                                                                                    // "Dist(11)" becomes "11" and is stored as 11 at
                                                                                                    // slot num - startDist.
                                                                                                    String s = item.toString().replace("Dist(", "").replace(")", "");
                                                                                                    // A parse failure is caught and ignored, leaving
                                                                                                    // that slot at 0.
                                                                                                    arr[num - monteOutputImporterCopyTo.startDist] = Integer
                                                                                                                        .parseInt(s);
                                                                                } catch (Exception e) {
                                                                                }
                                                            }
                                                            num++;
                                        }
                                        return arr;
                    }
                    
                    /**
                     * Determines if distribution is multi variate.<br>
                     * We currently do not support multi-variate distributions - this method only exists for API consistency
                     */
                    public int[] getDistsMultiVariate() {
                                        // Returns a fresh array of 1s sized to the target's
                                        // distribution count, matching what prepareRawData passed
                                        // to the matrix.
                                        int[] arr = new int[monteOutputImporterCopyTo.distCt];
                                        for (int i = 0; i < monteOutputImporterCopyTo.distCt; i++) {
                                                            arr[i] = 1;
                                        }
                                        return arr;
                    }
                    
                    /**
                     * @return true if tree is CE
                     */
                    public boolean isCE() {
                                        // Reads the raw header flag, so it requires ioImportHeader
                                        // to have run.
                                        if (mcsData.isCE != 0) {
                                                            return true;
                                        }
                                        return false;
                    }
                    
                    /**
                     * Sets the tree preferences
                     */
                    public void setPrefs(TreePreferencesSet prefs) {
                                        // Only effective between ioImportHeader, which creates a
                                        // new set, and ioImportData, which wraps the current set
                                        // in the output.
                                        this.prefs = prefs;
                    }
                    
                    public TreePreferencesSet getPrefs() {
                                        return prefs;
                    }
                    
                    /**
                     * importParameters sets this to the file's row count; buildOptions then
                     * reports it as the default end iteration.
                     */
                    public void setMinRowCt(int numFinalOutputs) {
                                        minRowCt = numFinalOutputs;
                                        
                    }
                    
                    /**
                     * Before options are applied this is the file's row count; on the target after
                     * prepareRawData it is the kept row count, already divided by any group size.
                     */
                    public int getMinRowCt() {
                                        return minRowCt;
                    }
}
