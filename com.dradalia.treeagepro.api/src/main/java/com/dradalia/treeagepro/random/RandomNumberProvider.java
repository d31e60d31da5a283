package com.dradalia.treeagepro.random;

import com.dradalia.treeagepro.util.math.MyRandGen;

/**
 * The Interface <code>RandomNumberProvider</code> describes a random number
 * generator contributed as an extension. Random numbers are generated through
 * the {@link com.dradalia.treeagepro.util.math.MyRandGen} interface.
 */
public interface RandomNumberProvider extends MyRandGen {
	
	/**
	 *  For the provided content-type id to this class specify the load priority.
	 *  Lower values are chosen first.
	 *
	 * @return the load priority
	 */
	public int getLoadPriority();

	/**
	 * Gets the content type id.
	 * 
	 * @return the content type id
	 */
	public String getContentTypeId();
}
