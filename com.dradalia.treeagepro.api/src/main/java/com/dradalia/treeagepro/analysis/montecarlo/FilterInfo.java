/*
 * Holds one filter request for Monte Carlo results. It keeps the query text, the 0-based payoff
 * indexes parsed from it, the 0-based payoff indexes active now, and copies of the payoff, tracker
 * and distribution name lists. Instances come only from create, which runs the private constructor
 * to parse the query and shift the current payoffs, then stores the name lists. The filter status
 * starts at UNKNOWN and only setFilterStatus changes it. writeStatus passes text to the console
 * when one was given.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.treeagepro.console.IConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

final public class FilterInfo {

	private FilterStatus filterStatus = FilterStatus.UNKNOWN;
    
	private final IConsole console;
	
	public static enum FilterStatus {
	    UNKNOWN,
	    OK,
	    ERROR
	}
	
	private final int[] currentActivePayoffs;	
	
	/**
	 * Holds the 0-based payoff indexes parsed from the query. It stays null when the query is null
	 * or when its payoff part could not be read.
	 */
	private int[] filterActivePayoffs;
	
	private String filterQuery;

	private List<Set<String>> payoffNames;

	private List<String> trackerNames;

	private List<String> distNames;
	
	/**
	 * origActivePayoffs must be non-null. Each name list is stored as an unmodifiable copy through
	 * List.copyOf, so later edits to the caller's lists do not show here, and a null list stays
	 * null.
	 */
	public static FilterInfo create(IConsole console, int[] origActivePayoffs,  
	                                String filterQuery,
	                                List<Set<String>> payoffNames, 
	                                List<String> trackerNames, 
	                                List<String> distNames) {
	    Assert.isNotNull(origActivePayoffs);
	    
	    FilterInfo result = new FilterInfo(console, filterQuery, origActivePayoffs);	
	    
	    result.distNames = distNames != null ? List.copyOf(distNames) : null;
        result.payoffNames = payoffNames != null ? List.copyOf(payoffNames) : null;
        result.trackerNames = trackerNames != null ? List.copyOf(trackerNames) : null;
        
        return result;
	}
	
	private FilterInfo(IConsole console, String filterQuery, int[] origActivePayoffs) {
	    this.console = console;
	    setFilterQuery(filterQuery);
		
		// Incoming payoff numbers are 1-based and are stored 0-based. A single entry gives one
		// index, and a longer array uses only its first two, e.g. {1,3} becomes {0,2}.
		if(origActivePayoffs.length == 1) {
			currentActivePayoffs = new int[] {origActivePayoffs[0] - 1};
		}
		else {
		    currentActivePayoffs = new int[] {origActivePayoffs[0] - 1, origActivePayoffs[1] - 1};			
		}
	}
	
	/**
	 * Writes nothing when create was given a null console.
	 */
	public void writeStatus(String msg) {
	    if(console != null) {
	        console.write(msg, true, null);
	    }
	}
	
	// Format of a valid filterQuery can be any of the following:
	//     query;payoff#
	//	   query;payoff#;payoff#
	private void setFilterQuery(String filterQuery2) {
		if(filterQuery2 == null) {
			filterQuery = null;
			return;
		}
		// The part before the first ';' becomes the query and the next one or two parts are
		// 1-based payoff numbers, e.g. "q;2;5" gives query "q" and payoffs {1,4}.
		String[] tst = filterQuery2.split(";");
		if(tst.length == 0) filterQuery = filterQuery2;
		
		try {
			filterQuery = tst[0];
			// Exactly two parts means one payoff. Any other count reads parts 1 and 2, so parts
			// past the third are ignored.
			if(tst.length == 2) {
				filterActivePayoffs = new int[] {Integer.parseInt(tst[1]) - 1};
			}
			else {
				filterActivePayoffs = new int[] {Integer.parseInt(tst[1]) - 1, Integer.parseInt(tst[2]) - 1};
			}
		}
		catch(Exception e) {
			LoggingUtil.getLog().error("", e);
		}
		
	}
	
	public int[] getCurrentActivePayoffs() {
	    return currentActivePayoffs;
	}

	public int[] getFilterActivePayoffs() {
		return filterActivePayoffs;
	}
	
	public String getFilterQuery() {
		return filterQuery;
	}
	
	public List<Set<String>> getPayoffNames() {
	    return payoffNames;
	}
	
	public List<String> getTrackerNames() {
	    return trackerNames;
	}
	
	public List<String> getDistNames() {
	    return distNames;
	}

    /**
     * @return the filterStatus
     */
    public FilterStatus getFilterStatus() {
        return filterStatus;
    }

    /**
     * @param filterStatus the filterStatus to set
     */
    public void setFilterStatus(FilterStatus filterStatus) {
        this.filterStatus = filterStatus;
    }
}
