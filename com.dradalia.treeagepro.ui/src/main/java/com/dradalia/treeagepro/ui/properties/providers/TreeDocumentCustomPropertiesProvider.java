/*
 * Gives tree documents only the generic EMF properties, since addCustomProperties contributes
 * nothing extra.
 */
package com.dradalia.treeagepro.ui.properties.providers;

import com.dradalia.model.tree.TreeDocument;

import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.CompositePropertySource;

public class TreeDocumentCustomPropertiesProvider extends BaseCustomPropertiesProvider<TreeDocument> {

	public TreeDocumentCustomPropertiesProvider() {
		super(TreeDocument.class);
	}

	@Override
	protected void addCustomProperties(final CompositePropertySource p, final TreeDocument trees) {
	}

}
