/*
 * A class with one four-argument constructor whose body performs no work.
 */
package com.dradalia.treeagepro.analysis.util.internal;

public class RegistryInt {
	public RegistryInt(boolean localKey, String key, String valueName, boolean createKey) {
	}
}
