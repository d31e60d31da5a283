package com.dradalia.treeagepro.core.analysis;

/**
 * This is an interface that can be implemented whenever we have an object that
 * has its own per-thread bookkeeping.
 */
public interface IThreadAnalysisData {
	
	/**
	 * Index of the thread whose bookkeeping this object holds.
	 */
	public int getThreadIndex();
	
	/**
	 * Prepares the object for gc by discarding temporary objects.
	 */
	public void prepareGC();	
}
