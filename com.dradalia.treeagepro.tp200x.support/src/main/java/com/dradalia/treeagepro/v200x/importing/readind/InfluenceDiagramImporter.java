/*
 * Builds an influence-diagram container and its view from an archive. ioImport checks the header
 * and reads past the version-gated link, variable and preference sections. It then hands the rest
 * of the stream to InfluenceDocumentContentImporter and moves that importer's nodes and
 * connections into both the view and the model container. Each arc's influence list is resized to
 * its source node's branch count as the arc is added. getContainerView returns the filled view
 * after ioImport.
 */
package com.dradalia.treeagepro.v200x.importing.readind;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.v200x.importing.importutils.FileIOUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkDDEImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkExcelImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class InfluenceDiagramImporter {
    /**
     * Created with the importer and linked in the constructor, so the view always refers to this
     * container.
     */
    private final Container container = IndxFactory.eINSTANCE.createContainer();
    private final ContainerView view = ViewFactory.eINSTANCE.createContainerView();

	public InfluenceDiagramImporter() {
		view.setContainer(container);
	}

    public void ioImport(zArchive p, IProgressMonitor monitor) throws IOException {
		// A header result of zero or less ends the import and leaves the container and view empty.
		if (FileIOUtils.readFileHeader(p) <= 0)
			return;

		FileVersion vers = p.readFileVersion();

		// These lists and maps are read only to move past them; their results are dropped.
		XListUtilities.ioImportList(LinkDDEImporter.Subscriber.class, p);

		if (vers.gte(FileRevision.v50))
			XListUtilities.ioImportList(LinkExcelImporter.class, p);
		
		if (vers.gte(FileRevision.v50b11)){
			XListUtilities.ioImportMap(VariableImporter.class, p);
			XListUtilities.ioImportMap(VariableImporter.class, p);
			XListUtilities.ioImportMap(VariableImporter.class, p);
		}
		if (vers.gte(FileRevision.v30b2)) {
			InfluencePrefsImporter pref = new InfluencePrefsImporter();
			pref.ioImport(p);
			if (vers.gte(FileRevision.v30b7))
				p.readDouble();
		}

        InfluenceDocumentContentImporter importer = new InfluenceDocumentContentImporter();
        importer.ioImport(p);

        // Each node goes into both the view and the container, so the two node lists stay
        // parallel.
        for (NodeView nodeView : importer.getNodes()) {
            DiagramNode diagramNode = nodeView.getNode();
            view.getNodes().add(nodeView);
            container.getNodes().add(diagramNode);
        }
        for (ConnectionView connectionView : importer.getConnections()) {
            InfluenceArc arc = (InfluenceArc) connectionView.getConnection();
            // Influences are fixed before the arc is added, so each arc added here already has its
            // resized list.
            fixInfluences(arc);
            view.getConnections().add(connectionView);
            container.getConnections().add(arc);
        }


    }

    public ContainerView getContainerView() {
        return view;
    }

    /**
     * Makes the influence list hold one entry per source branch, and marks the arc gray when no
     * influence carries probabilities or values. Example: a source with 3 branches and 5
     * influences drops the last two; with 1 influence, two new ones are appended.
     */
    private void fixInfluences(InfluenceArc arc) {
        List<Influence> influences = arc.getInfluences();
        InfluenceNode source = (InfluenceNode) arc.getSource();
        List<Branch> branches = source.getBranches();

        InfluenceNode target = (InfluenceNode) arc.getTarget();
        int targetBranchesSize = target.getBranches().size();
        // With no target branches every influence is dropped and the gray flag is left as it was.
        if (targetBranchesSize == 0) {
            influences.clear();
            return;
        }

        // one influence per source branch
        while (branches.size() < influences.size()) {
            influences.remove(influences.size() - 1);
        }
        while (branches.size() > influences.size()) {
            influences.add(IndxFactory.eINSTANCE.createInfluence());
        }
        // An empty list, from a source with no branches, skips the loop and leaves the arc gray.
        boolean gray = true;
        for (Influence influence : influences) {
            if (influence.isProbs() || influence.isValues()) {
                gray = false;
            }
        }

        arc.setGray(gray);
    }


}
