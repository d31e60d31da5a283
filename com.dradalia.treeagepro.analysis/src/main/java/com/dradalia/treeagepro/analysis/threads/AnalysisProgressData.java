/*
 * Tracks analysis progress as an Observable. doneIncrement gathers worker increments under a lock
 * and passes them on to observers once enough have built up. done marks completion, notifies
 * observers with null, then removes them all.
 */
package com.dradalia.treeagepro.analysis.threads;

import java.util.Observable;

public class AnalysisProgressData extends Observable
	{
	private long progBarValue;
	private boolean forceProgBarUpdate;
	long updateBarEvery;
	long sinceLastUpdate;

	private boolean analysisComplete;

	//-- progress information --------------------------------
	private long curr;
	long lastTimerUpdate;
	
	void incrValue(long incrBy)
		{
		curr += incrBy;
		setChanged();
		notifyObservers(incrBy);
		}
	
	long getValue() { return curr; }
	
	public void setupProgressBar(int totalValue)
		{
		updateBarEvery = 1000;
		// Smaller totals notify more often: a total of 3000 gives a step of 100, and totals above
		// 10000 give 1000.
		if (totalValue <= 100) { updateBarEvery = 1; }
		else if (totalValue <= 1000) { updateBarEvery = 20; }
		else if (totalValue <= 5000) { updateBarEvery = 100; }
		else if (totalValue <= 10000) { updateBarEvery = 200; }
		else if (totalValue <= 50000) { updateBarEvery = 1000; }
		}

	public void doneIncrement(Integer increment)
		{
		synchronized (this)
			{
			sinceLastUpdate += increment.intValue();
			// Example: with a step of 20, increments of 8, 8 and 8 notify once, after the third,
			// with 24.
			if ((sinceLastUpdate >= updateBarEvery) || forceProgBarUpdate) {
				updateProgressBar(sinceLastUpdate);
				sinceLastUpdate = 0;
			}
			}
		}
	
	public void done()
		{
		synchronized (this)
			{
			analysisComplete = true;
			setChanged();
			notifyObservers(null);
			deleteObservers();
			}
		}
	
	void updateProgressBar(long progValIncr)
		{
		progBarValue += progValIncr;
		incrValue(progValIncr);
		}
	
	public void setAnalysisComplete(boolean complete) { analysisComplete = complete; }
	
	public boolean isAnalysisComplete() { return analysisComplete; }
	}
