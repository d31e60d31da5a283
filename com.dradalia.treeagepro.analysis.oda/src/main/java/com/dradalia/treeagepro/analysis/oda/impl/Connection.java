/*
 * Implements an ODA connection whose open step resolves the AnalysisParams that later queries run
 * against. open tries its sources in a fixed order. It checks the application context map first,
 * then a HashMap service from the report bundle keyed by a connection property. Failing those, it
 * finds a tree node through a context reference, a bundle service map or a diagram file, and wraps
 * that node in SimpleParams. newQuery needs those params, and close drops them but keeps the
 * application context, so setAppContext must come before open for the context map to be read.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import com.ibm.icu.util.ULocale;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.oda.l10n.Messages;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

public class Connection implements IConnection {
	
	/**
	 * Set only by setAppContext. It is null when no context or a non-Map context was given, which
	 * turns off the context lookup in open.
	 */
	private Map<?, ?> appContext;
	private AnalysisParams analysisParams;
	private boolean opened;

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#open(java.util.Properties)
	 */
	@Override
	public void open(Properties connProperties) throws OdaException {
		// A context map replaces earlier params even when its entry is null. Without a map, params
		// from an earlier open not followed by close are kept, and the fallbacks below are
		// skipped.
		if (appContext != null) {
			analysisParams = (AnalysisParams)appContext.get(AnalysisDataDriver.PROP_ANALYSIS_PARAMS);
		}
		Bundle pluginBundle = Platform.getBundle("com.dradalia.treeagepro.ui.report");
		// If we didn't obtain the analysis parameters from the Application Context
		// try the report bundle's service map, then the tree node referenced
		// by the connection properties.
		if (analysisParams == null && connProperties != null && pluginBundle != null) {
			if (connProperties.containsKey(AnalysisDataDriver.PROP_ANALYSIS_PARAMS)) {
				// Each getService is paired with ungetService in finally, so the bundle's use of
				// the shared map is released even when the cast or lookup throws.
				ServiceReference<?> analysisParamsReference = pluginBundle.getBundleContext().getServiceReference(HashMap.class.getName());
				try {
					analysisParams = (AnalysisParams)((HashMap<?, ?>)pluginBundle.getBundleContext().getService(analysisParamsReference)).get(connProperties.getProperty(AnalysisDataDriver.PROP_ANALYSIS_PARAMS));
				} finally {
					pluginBundle.getBundleContext().ungetService(analysisParamsReference);
				}
			}
			if (analysisParams == null) {
				TreeNode node = null;
				if (connProperties.containsKey(AnalysisDataDriver.PROP_CONTEXT_NODE_REF)) {
					node = getNodeFromAppContext(connProperties);
				}
				else if (connProperties.containsKey(AnalysisDataDriver.PROP_BUNDLE_NODE_REF) && pluginBundle != null) {
					ServiceReference<?> serviceReference = pluginBundle.getBundleContext().getServiceReference(HashMap.class.getName());
					try {
						node = (TreeNode)((HashMap<?, ?>)pluginBundle.getBundleContext().getService(serviceReference)).get(connProperties.getProperty(AnalysisDataDriver.PROP_BUNDLE_NODE_REF));
					} finally {
						pluginBundle.getBundleContext().ungetService(serviceReference);
					}
				}
				else {
					node = loadTreeNode(connProperties);
				}
				if (node != null) {
					// A node from any source is turned into an analysis node and wrapped in
					// SimpleParams. A null node leaves params null.
					analysisParams = new SimpleParams(TreeNodeProxyUtilities.getAnalysisNode(node));
				}
			}
		}
		// Set even when no params were found, so isOpen alone does not show that newQuery will
		// succeed.
		opened = true;
	}
	
	/**
	 * Reads the AnalysisParams stored in the application context under the name given by the
	 * context node reference. It returns the master tree node of the first selected analysis node.
	 * It yields null when the params have no analysis type, when the selection is null or empty,
	 * or when its first entry is null. Its preconditions are stated only as assertions.
	 */
	private TreeNode getNodeFromAppContext(Properties connProperties) {
		String nodeRef = connProperties.getProperty(AnalysisDataDriver.PROP_CONTEXT_NODE_REF);
		assert nodeRef != null : "Tree node reference is absent";
		assert appContext != null : "Connection properties contain referenece to node but an application context is not defined";
		Object value = appContext.get(nodeRef);
		assert value instanceof AnalysisParams : nodeRef + " refers invalid object " + value;
		AnalysisParams params = (AnalysisParams)value;
		if (params.getAnalysisType() == null) {
			return null;
		}
		TreeNode node = null;
		List<AnalysisNode> selection = params.getSelection();
		if (selection != null && !selection.isEmpty() && selection.get(0) != null) {
			node = selection.get(0).getTreeNodeMaster();
		}
		return node;
	}

	/**
	 * Requires the diagram file URI property. It creates a tree diagram resource for that URI,
	 * loads it with adjusted default options and searches its contents. An IOException from
	 * loading is rethrown wrapped in OdaException.
	 */
	private TreeNode loadTreeNode(Properties connProperties) throws OdaException {
		if (connProperties.containsKey(AnalysisDataDriver.PROP_DIAGRAM_FILE_URI.toString())) {
			// obtain a tree document from the tree document resource using the specified URI
			GMFResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(URI.createURI(connProperties.getProperty(AnalysisDataDriver.PROP_DIAGRAM_FILE_URI)));
			Map<Object, Object> resourceOptions = resource.getDefaultLoadOptions(); 
			resourceOptions.put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.FALSE);
			resourceOptions.put(XMLResource.OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);
			try {
				resource.load(resourceOptions);
			} catch (IOException e) {
				throw new OdaException(e);
			}
			return findNode(resource.getContents(), connProperties);
		}
		else {
			throw new OdaException(Messages.Connection_error_diagram_uri_required);
		}
	}
	
	/**
	 * Needs at least one of node id and node label. It takes the first TreeDocument among the
	 * resource roots and prepares it with SemanticUtil before walking all nodes, then returns the
	 * first match. When both are given, only the id is compared: with id N1 and label Root, a node
	 * labelled Root but named N2 is skipped.
	 */
	private TreeNode findNode(Collection<?> contents, Properties connProperties) throws OdaException {
		String nodeLabel = connProperties.getProperty(AnalysisDataDriver.PROP_CONTEXT_NODE_LABEL);
		String nodeId = connProperties.getProperty(AnalysisDataDriver.PROP_CONTEXT_NODE_ID);
		if (nodeLabel == null && nodeId == null) {
			throw new OdaException(Messages.Connection_error_tree_node_label_required);
		}
		// find document
		TreeDocument document = null;
		for (Object root : contents) {
			if (root instanceof TreeDocument) {
				document = (TreeDocument)root;
				break;
			}
		}
		if (document == null) {
			throw new OdaException(Messages.Connection_error_tree_document_not_found_in_file);
		}
		SemanticUtil.setupDocument(document);
		// find node, by ID when one is given, otherwise by label
		TreeNode node = null;
		for (TreeNode treeNode : document.getAllNodes()) {
			if (nodeId != null) {
				if (nodeId.equals(treeNode.getNameID())) {
					node = treeNode;
					break;
				}
			}
			else if (nodeLabel.equals(treeNode.getLabel())) {
				node = treeNode;
				break;
			}
		}
		if (node == null) {
			throw new OdaException(NLS.bind(Messages.Connection_error_node_not_found, nodeLabel));
		}
		return node;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#close()
	 */
	@Override
	public void close() throws OdaException {
		// The application context is kept, so a later open reads it again.
		analysisParams = null;
		opened = false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#isOpen()
	 */
	@Override
	public boolean isOpen() throws OdaException {
		return opened;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#getMetaData(java.lang.String)
	 */
	@Override
	public IDataSetMetaData getMetaData(String dataSetType) throws OdaException {
		// Returns a new metadata object per call, bound to this connection. The data set type is
		// ignored.
		return new DataSetMetaData(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#newQuery(java.lang.String)
	 */
	@Override
	public IQuery newQuery(String dataSetType) throws OdaException {
		// Throws when open found no params, and always after close.
		if (analysisParams != null) {
			return new Query(analysisParams);
		} else {
			throw new OdaException(Messages.Connection_error_context_node_required);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#getMaxQueries()
	 */
	@Override
	public int getMaxQueries() throws OdaException {
		return 0;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#commit()
	 */
	@Override
	public void commit() throws OdaException {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#rollback()
	 */
	@Override
	public void rollback() throws OdaException {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#setLocale(com.ibm.icu.util.ULocale)
	 */
	@Override
	public void setLocale(ULocale locale) throws OdaException {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IConnection#setAppContext(java.lang.Object)
	 */
	@Override
	public void setAppContext(Object context) throws OdaException {
		appContext = (context instanceof Map<?,?>) ? (Map<?,?>)context : null;
	}

}
