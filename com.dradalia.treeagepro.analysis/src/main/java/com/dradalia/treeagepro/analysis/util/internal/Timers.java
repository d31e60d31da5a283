/*
 * Declares data shapes for timing model-server work. A base timer carries elapsed time, a running
 * flag and fixed tick intervals, and elapsed-time and CPU timers extend it. Per-server statistics
 * keep one tick slot for each pair of timer function and timer type.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import java.util.ArrayList;

public final class Timers {
	public static class BasicTimer {
		static class TickType {
				public final long interval;
		
				/**
				 * Construct a single timer tick interval
				 * @param interval
				 */
				public TickType(int interval) {
					super();
					this.interval = interval;
				}
			} 
	
			long elapsed_time;
			boolean is_running;
	    /**
	     * Intervals are in milliseconds: 1000, 60000 and 3600000, which all fit the int
	     * constructor parameter.
	     */
	    final static TickType one_second = new TickType(1000);
	    final static TickType one_minute = new TickType(1000 * 60);
	    final static TickType one_hour   = new TickType(1000 * 60 * 60);
	} 

	public static class ElapsedTimer extends BasicTimer {
	  public void start()    {  } 

	  public void stop()     {  } 

	  public void restart()  {  } 

	  public long getElapsedTime()  { return elapsed_time;  } 
	}

	public static class CPUTimer extends BasicTimer {
	  public void start()                       {} 

	  public void stop()                        {} 

	  public void restart()                     {} 
	} 

	enum ServerOffset { 
		/**
		 * The offsets are 0, 3 and 6: the ordinal of the matching MTF_SERVER function times 3, the
		 * number of timer types before MTT_LIMIT.
		 */
		SERVER_SET_MODEL_OFFSET(0), 
		SERVER_RUN_BATCH_OFFSET(3),
		SERVER_GET_OUTPUTS_OFFSET(6); 
		
		int value;
		ServerOffset(int value) {
			this.value = value;
		}
	} 

	static class OneServerStat { 
		/**
		 * MTF_LIMIT has ordinal 7 and MTT_LIMIT has ordinal 3, so the limit is 21.
		 */
		static final int limit = timer_function.MTF_LIMIT.ordinal() * timer_type.MTT_LIMIT.ordinal();
		
		String name; 
		String error; 
		int numOutputs, numBatches;
		/**
		 * All 21 entries start as null.
		 */
		BasicTimer.TickType[] timerData = new  BasicTimer.TickType[limit]; 

		public OneServerStat() {
		}
	} 

	public enum timer_function {
		MTF_SERVER_SET_MODEL,		// these are the server-side timers			
		MTF_SERVER_RUN_BATCH,
		MTF_SERVER_GET_OUTPUTS,
		MTF_CLIENT_SET_MODEL,		// these are narrow client-side timers	
		MTF_CLIENT_RUN_BATCH,   //				and should be close to        
		MTF_CLIENT_GET_OUTPUTS, //				the server timers above       
		MTF_CLIENT_TOTAL,
		/**
		 * This is a sentinel whose ordinal counts the real functions, so new values must go before
		 * it, or the limit changes.
		 */
		MTF_LIMIT;
	} 

	public enum timer_type {
		MTT_CPU,
		MTT_ELAPSED,
		MTT_VB_ELAPSED,
		/**
		 * This is a sentinel whose ordinal counts the real timer types, which the limit and the
		 * offsets depend on.
		 */
		MTT_LIMIT;
	} 
	
	int numServers;
	int totalBatches;
	int expectedOutputs;
	ArrayList<OneServerStat> stats;
}
