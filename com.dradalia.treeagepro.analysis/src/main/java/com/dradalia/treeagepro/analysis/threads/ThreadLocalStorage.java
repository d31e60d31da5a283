package com.dradalia.treeagepro.analysis.threads;

import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.IThreadAnalysisData;

import java.util.Map;
import java.util.WeakHashMap;

/** Utility class to put and get thread local specific data. Cleanup is done by user.
 * Two mechanisms used: ThreadLocal for calculation threads, Map with tree as key for GUI threads
 * */

public abstract class ThreadLocalStorage {

	/**
	 * Each calculation thread has its own map, so reads and writes here need no locking.
	 */
	private final static ThreadLocal<Map<TreeDocumentProxy, IThreadAnalysisData>> tLocal = new ThreadLocal<>();
	/**
	 * This map is shared by all GUI threads, so writes to it are synchronized on the map.
	 */
	private final static Map<TreeDocumentProxy, IThreadAnalysisData> mapUI = new WeakHashMap<>();
	
	public static void setDataCalcThread(IThreadAnalysisData data, TreeDocumentProxy proxy) {
		assert(proxy != null);
		
		Map<TreeDocumentProxy, IThreadAnalysisData> m = tLocal.get();
		if (m == null) {
			m = new WeakHashMap<>();
			tLocal.set(m);
		}
		setData(data, proxy, m);
	}

	public static void setDataUIThread(IThreadAnalysisData data, TreeDocumentProxy proxy) {
		assert(proxy != null); 
		
		synchronized(mapUI) {
			setData(data, proxy, mapUI);
		}
	}
	
	/**
	 * Passing null data removes the entry and calls prepareGC on the removed data. Removing a
	 * missing entry does nothing.
	 */
	private static void setData(IThreadAnalysisData data, TreeDocumentProxy proxy, Map<TreeDocumentProxy, IThreadAnalysisData> m) {
		if (data == null) {
			IThreadAnalysisData treeData = m.remove(proxy);
			if (treeData != null) {
				treeData.prepareGC();
			}
		} else {
			m.put(proxy, data);
		}
	}
	
	/**
	 * The calling thread's own map is checked first, and the shared UI map is checked only if that
	 * finds nothing.
	 */
	public static IThreadAnalysisData getData(TreeDocumentProxy proxy) {		
		IThreadAnalysisData r = null;
		Map<TreeDocumentProxy, IThreadAnalysisData> m = tLocal.get();
		if (m != null) {
			r = m.get(proxy);
		}
		// data is not set when calculation is called from GUI thread - get it from UI map
		if (r == null && proxy != null) {
			Map<TreeDocumentProxy, IThreadAnalysisData> mOther = mapUI;
			synchronized(mOther) {
				r = mOther.get(proxy);
				
				// check if calc data is valid (outdated after tree analysis nodes were recreated)
				if (r instanceof ThreadLocalData && ((ThreadLocalData) r).getTreeDocumentProxy() != proxy) {
					r = null;
					mOther.remove(proxy);
				}
			}
		}
		return r;
	}
}
