/*
 * Runs as an Eclipse job that reads an influence diagram from the archive at oldFilePath and
 * writes it as a new EMF resource at newFilePath. run opens the file, passes its archive to
 * InfluenceDiagramImporter, saves the resulting view, and then closes the file. Any exception is
 * logged and returned as an ERROR status carrying its message.
 */
package com.dradalia.treeagepro.v200x.importing;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readind.InfluenceDiagramImporter;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class ImportInfluenceFileJob extends Job {

	private final String oldFilePath;
	private final String newFilePath;

	public ImportInfluenceFileJob(String oldFilePath, String newFilePath) {
		super("Import old File");
		this.oldFilePath = oldFilePath;
		this.newFilePath = newFilePath;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			DradaLia200xImporter importer = new DradaLia200xImporter(oldFilePath);
			zArchive arc = importer.getArc();
			// The inner finally closes the file even when import or save throws, and the outer
			// catch still receives that exception.
			try {
				InfluenceDiagramImporter imp = new InfluenceDiagramImporter();
				imp.ioImport(arc, monitor);
				save(imp.getContainerView());
			} finally {
				importer.closeFile();
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			return new Status(IStatus.ERROR, ImportInfluenceFileJob.class.getName(), e.getMessage(), e);
		}
		// OK is reached only when import and save both finished without throwing.
		return Status.OK_STATUS;
	}
	
	/**
	 * Writes the view and its container as two roots of one new resource at newFilePath, using
	 * default save options.
	 */
	private void save(ContainerView model) throws IOException {
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource resource;
		resource = resourceSet.createResource(URI.createFileURI(newFilePath));
		resource.setURI(org.eclipse.emf.common.util.URI.createFileURI(newFilePath));
		resource.getContents().clear();
		// The view is added before its container, so it is the first root in the saved file.
		resource.getContents().add(model);
		resource.getContents().add(model.getContainer());
		resource.save(null);
	}

}
