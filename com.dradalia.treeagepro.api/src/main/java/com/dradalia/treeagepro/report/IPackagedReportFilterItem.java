package com.dradalia.treeagepro.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

public interface IPackagedReportFilterItem {
	
	/**
	 * Joins the super class key to an entry key, e.g. "K" and "x" give "K:x".
	 */
	public static final String COLON=":";
	
	public interface IPackagedReportFilter {

		/**
		 * This method is called before the filter passes the parameters to report
		 * 
		 * @param parameters
		 *            The parameters that passed to report
		 */
		void filterInputParameters(ReportParameters parameters);

		/**
		 * This method is called after the report returns and before the filter returns
		 * the parameters
		 * 
		 * @param parameters
		 *            The parameters that returned by the report
		 */
		void filterOutputParameters(ReportParameters parameters);
	}

	/**
	 * Writes entries under "superClassKey:key" for the item it was built with.
	 */
	final class Saver {
		
		private final IPackagedReportFilterItem item;

		public Saver(IPackagedReportFilterItem item) {
			super();
			this.item = item;
		}
		
		public void put(Map<String, Object> parameters, String key, Object fItem) {
			// A nested item first saves its own state into the same map, then stores its subclass
			// name so Loader can adapt it back.
			if (fItem instanceof IPackagedReportFilterItem) {
				((IPackagedReportFilterItem) fItem).saveParams(parameters);
				parameters.put(item.getSuperClassKey() + COLON + key, ((IPackagedReportFilterItem) fItem).getSubClassName());
			} else {
				parameters.put(item.getSuperClassKey() + COLON + key, fItem);
			}
		}
		
		/**
		 * Elements are numbered from 1 (key+1, key+2, ...). With createSubmap each element gets
		 * its own map under key+i, keyed there by plain key, so nested states don't collide.
		 */
		public <T> void putList(Map<String, Object> parameters, String key, List<T> fItemList, boolean createSubmap) {
			int i=1;
			for (Object fItem:fItemList) {
				if (createSubmap) {
					Map<String, Object> subParameters=new HashMap<>();
					parameters.put(key+i, subParameters);
					put(subParameters, key, fItem);
				} else {
					put(parameters, key+i, fItem);
				}
				i++;
			}
		}
		
	}

	final class Loader {
		
		private final IPackagedReportFilterItem item;
		private final IAdapterFactory parent;

		
		
		public Loader(IAdapterFactory parent, IPackagedReportFilterItem item) {
			super();
			this.parent = parent;
			this.item = item;
		}



		/**
		 * Returns null when the entry is absent, and returns the raw value when the factory can't
		 * adapt it; otherwise the adapted item loads its state from the same map.
		 */
		@SuppressWarnings("unchecked")
		public <T> T get(Map<String, Object> parameters, String key) {
			Object my=parameters.get(item.getSuperClassKey() + COLON + key);
			if (my==null) {
				return null;
			}
			IPackagedReportFilterItem fItem=parent.getAdapter(my, IPackagedReportFilterItem.class);
			if (fItem==null) {
				return (T) my;
			}
			fItem.loadParams(parent, parameters);
			return (T) fItem;
		}
		
		
		/**
		 * Reads indices 1 to size-1 and stops at the first missing entry, so reading n saved
		 * elements needs size n+1.
		 */
		public <T> void getList(Map<String, Object> parameters, String key, List<T> result, int size, boolean createSubmap) {
			for (int i=1;i<size;i++) {
				Object o=null;
				if (createSubmap) {
					// A value under key+i that isn't a map throws ClassCastException here.
					Map<String, Object> subParameters=(Map<String, Object>) parameters.get(key+i);
					if (subParameters!=null) {
						o=get(subParameters, key);
					}
				} else {
					o=get(parameters, key+i);
				}
				if (o==null) {
					break;
				}
				result.add((T) o);
				
			}
		}
	}
	
	/**
	 * @return a key by which this class will be recognized in parameters
	 */
	String getSuperClassKey();

	/**
	 * @return the name of subclass
	 */
	String getSubClassName();

	/**
	 * Saves the state of this item; the subclass should call
	 * {@link Saver#put(Map, String, Object)} putting its state inside the parameters
	 * 
	 * @param parameters
	 *            resulting map
	 */
	void saveParams(Map<String, Object> parameters);

	
	/**
	 * Initializes this item with the state restored from the parameters.
	 * 
	 * @param parent
	 * @param parameters
	 */
	void loadParams(IAdapterFactory parent, Map<String, Object> parameters);

	void prepareGC();
}
