package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;

import java.io.IOException;

import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.preference.IPreferenceStore;

@SuppressWarnings("restriction")
public class ImportOldFileUtil {
	
	public static void importOldFile(String oldFilePath, String newFilePath, int extractOption, IPreferenceStore prefStore) throws IOException {
		// the job runs the import from its constructor
		new ImportOldFileJob(oldFilePath, newFilePath, extractOption, prefStore);
	}

	public static GMFResource saveTreeDiagramResource(String filePath, TreeDocument treeDocument, Diagram diag) throws IOException {
		URI uri = URI.createFileURI(TreeDiagramResourceFactory.fixFileExtension(new Path(filePath)).toOSString());
		TreeDiagramResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(uri);

		EList<EObject> contents = resource.getContents();
		// The document is added first, so it is the resource's first root object and the diagram
		// is the second.
		contents.add(treeDocument);
		contents.add(diag);

		// Null options mean default save options; failures propagate as IOException.
		resource.save(null);
		
		return resource;
	}

}
