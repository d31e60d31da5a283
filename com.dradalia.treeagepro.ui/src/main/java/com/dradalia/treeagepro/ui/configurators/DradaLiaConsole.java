/*
 * Declares an Eclipse console that prints lines, optionally per thread, and supports watermarks,
 * activation, clearing, document access and flushing pending partitions.
 */
package com.dradalia.treeagepro.ui.configurators;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.console.IConsole;

/**
 * Interface for a console object that can output DradaLia Pro-related text.
 * 
 */
public interface DradaLiaConsole extends IConsole {

	public final static String consoleCalcType = "Calc";
	
	/**
	 * Returns 1 unless an implementation overrides it, so consoles without per-thread output
	 * report a single thread.
	 */
	public default int getThreadsNum() {
		return 1;
	}
	
	public void println(String s);
	
	public void println(String s, int thread);
	
	public void setWaterMarks(int low, int high);
	
	public void activate();

	public void clearConsole();
	
	public List<IDocument> getDocuments();

	public void flushPendingPartitions();
}
