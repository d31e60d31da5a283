/*
 * Serves as the ODA driver entry point and as the registry that maps analysis ids to data
 * providers. getConnection hands out a fresh Connection, while findProvider and getAnalysisList
 * expose an id table built once at class load and kept in insertion order. Each id maps to a
 * function that yields a provider for a given preferences cache. Four entries wrap one shared
 * provider instance in a constant function, so every lookup of those ids returns the same object
 * and ignores the cache. The rankings and cost-effectiveness entries pass the cache on to their
 * own getProvider.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.oda.ODAAnalysisPlugin;
import com.dradalia.treeagepro.analysis.oda.l10n.Messages;
import com.dradalia.treeagepro.analysis.oda.provider.AnalysisDataProvider;
import com.dradalia.treeagepro.analysis.oda.provider.BiLinksDataProvider;
import com.dradalia.treeagepro.analysis.oda.provider.ComparativeDistributionsDataProvider;
import com.dradalia.treeagepro.analysis.oda.provider.CostEffectivenessDataProvider;
import com.dradalia.treeagepro.analysis.oda.provider.NMBvsWPTDataProvider;
import com.dradalia.treeagepro.analysis.oda.provider.ProbabilityDistributionDataProvider;
import com.dradalia.treeagepro.analysis.oda.provider.RankingsDataProvider;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.osgi.util.NLS;

public final class AnalysisDataDriver implements IDriver {
	
	public static final String DATA_PROVIDER_PARAMETERS = "DATA_PROVIDER_PARAMETERS"; //$NON-NLS-1$
	public static final String MODIFICATION_STAMP = "MODIFICATION_STAMP"; //$NON-NLS-1$
	
	/**
	 * Resolved once, at class initialisation. If the plug-in has not started yet, or the bundle
	 * has no such property, getPluginProperty returns the key text itself.
	 */
	public static final String DATA_SOURCE_ID = ODAAnalysisPlugin.getPluginProperty("oda.data.source.id"); //$NON-NLS-1$

	public static final String PROP_DIAGRAM_FILE_URI = "DIAGRAM_FILE_URI"; //$NON-NLS-1$
	public static final String PROP_CONTEXT_NODE_LABEL = "CONTEXT_NODE_LABEL"; //$NON-NLS-1$
	public static final String PROP_CONTEXT_NODE_ID = "CONTEXT_NODE_ID"; //$NON-NLS-1$
	public static final String PROP_CONTEXT_NODE_REF = "CONTEXT_NODE_REF"; //$NON-NLS-1$
	public static final String PROP_BUNDLE_NODE_REF = "BUNDLE_NODE_REF"; //$NON-NLS-1$
	public static final String PROP_ANALYSIS_PARAMS = "ANALYSIS_PARAMS"; //$NON-NLS-1$

	private static final ImmutableMap<String, Function<? super TreePreferencesCache, AnalysisDataProvider<?>>> PROVIDERS = getProviders();
	/**
	 * Must stay below PROVIDERS because static fields initialise in text order. ImmutableMap keeps
	 * insertion order, so the array lists bilinks-data first and the comparative distributions id
	 * last.
	 */
	private static final String[] PROVIDERS_IDS = PROVIDERS.keySet().toArray(new String[PROVIDERS.size()]);

	private static ImmutableMap<String, Function<? super TreePreferencesCache, AnalysisDataProvider<?>>> getProviders() {
		ImmutableMap.Builder<String, Function<? super TreePreferencesCache, AnalysisDataProvider<?>>> builder = ImmutableMap.<String, Function<? super TreePreferencesCache, AnalysisDataProvider<?>>>builder();
		builder.put("bilinks-data", //$NON-NLS-1$
					Functions.<AnalysisDataProvider<?>>constant(new BiLinksDataProvider()));
		builder.put("nmb-vs-wtp", //$NON-NLS-1$
					Functions.<AnalysisDataProvider<?>>constant(new NMBvsWPTDataProvider()));
		builder.put(RankingsDataProvider.ID, RankingsDataProvider::getProvider);
		builder.put(CostEffectivenessDataProvider.ID, CostEffectivenessDataProvider::getProvider);
		builder.put(ProbabilityDistributionDataProvider.ID,
					Functions.<AnalysisDataProvider<?>>constant(new ProbabilityDistributionDataProvider()));
		builder.put(ComparativeDistributionsDataProvider.ID,
					Functions.<AnalysisDataProvider<?>>constant(new ComparativeDistributionsDataProvider()));
		return builder.build();
	}

	/**
	 * Looks up the factory for analysisId and applies it to preferencesCache. An id absent from
	 * the table raises OdaException naming that id. For example, nmb-vs-wtp yields the single
	 * shared NMBvsWPTDataProvider whatever cache is passed.
	 */
	public static AnalysisDataProvider<?> findProvider(String analysisId, TreePreferencesCache preferencesCache) throws OdaException {
		Function<? super TreePreferencesCache, AnalysisDataProvider<?>> constructor = PROVIDERS.get(analysisId);
		if (constructor == null) {
			throw new OdaException(NLS.bind(Messages.AnalysisDataDriver_error_unknown_analysis, analysisId));
		}
		return constructor.apply(preferencesCache);
	}

	/**
	 * Returns the array built at class load itself, not a copy, so every call sees the same
	 * object.
	 */
	public static String[] getAnalysisList() {
		return PROVIDERS_IDS;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDriver#getConnection(java.lang.String)
	 */
	@Override
	public IConnection getConnection(String connectorId) throws OdaException {
		// The connector id is not consulted. Each call yields a new Connection that stays closed
		// until its open method runs.
		return new Connection();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDriver#setLogConfiguration(org.eclipse.datatools.connectivity.oda.LogConfiguration)
	 */
	@Override
	public void setLogConfiguration(LogConfiguration logConfig) throws OdaException {
		throw new UnsupportedOperationException();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDriver#getMaxConnections()
	 */
	@Override
	public int getMaxConnections() throws OdaException {
		// 0 tells ODA callers that no fixed connection limit is stated.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDriver#setAppContext(java.lang.Object)
	 */
	@Override
	public void setAppContext(Object context) throws OdaException {
	}

	
}
