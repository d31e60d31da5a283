/*
 * Parses the node-and-arc part of an influence diagram into views backed by InfluenceNode and
 * InfluenceArc models. Nodes and arcs refer to each other by integer index, and readNode and
 * readConnection recurse through those references. The two index maps make any later reference to
 * a known index return the object already built. Copying branches into clones and resolving
 * conditioned branches of custom influences both need the whole model. Both are queued during
 * parsing and run by ioImport afterwards, which then drops arcs whose ends are not kept nodes.
 */
package com.dradalia.treeagepro.v200x.importing.readind;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.InfluenceType;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.NoteBoxImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class InfluenceDocumentContentImporter {


    /**
     * An entry is added before the node body is read, so a reference back to a node still being
     * parsed returns its partly built view. Index 0 is never stored and stands for no node.
     */
    private final Map<Integer, NodeView> nodesMap = new TreeMap<>();
    private final Map<Integer, ConnectionView> arcsMap = new TreeMap<>();

    /**
     * Maps an original node view to its clones; the clones get copies of the original's branches
     * after loading ends.
     */
    private final Map<NodeView, List<NodeView>> clonesMap = new HashMap<>();

    /**
     * Only nodes whose replacement reference read as index 0; nested models add to the same list.
     */
    private final List<NodeView> thisModelNodes = new ArrayList<>();
    /**
     * Every arc created, nested models included; ioImport later removes arcs whose ends are not
     * both in thisModelNodes.
     */
    private final List<ConnectionView> thisModelArcs = new ArrayList<>();



    /**
     * The stored node type is the index: 0, 1 and 5 give CHANCE, 2 DETERMINISTIC, 3 DECISION, 4
     * VALUE; readNode rejects other values.
     */
    private final InfluenceNodeType typeMap1[] =
            {InfluenceNodeType.CHANCE,
                    InfluenceNodeType.CHANCE,
                    InfluenceNodeType.DETERMINISTIC,
                    InfluenceNodeType.DECISION,
                    InfluenceNodeType.VALUE,
                    InfluenceNodeType.CHANCE
            };

    /**
     * Stored influence type: 0 SYMM, 1 and 2 CUSTOM, 3 SKIP, 4 SKIP_ALL; types 1 and 2 also queue
     * deferred branch data, told apart by its sign.
     */
    private final InfluenceType[] typeMap2 =
            {InfluenceType.SYMM,
                    InfluenceType.CUSTOM,
                    InfluenceType.CUSTOM,
                    InfluenceType.SKIP,
                    InfluenceType.SKIP_ALL
            };


    /**
     * Deferred record for one custom influence. data is a 1-based target branch number: positive
     * selects only that branch, negative selects all branches except it.
     */
    class OldInfluenceData
    {
        InfluenceArc arc;
        Influence inf;
        int data;
    };
    private final List<OldInfluenceData> oldInfDataList = new ArrayList<>();


	/**
	 * Reads one model block; it is called by ioImport and again for each nested model, always
	 * adding to the same maps and lists.
	 */
	private void ioImportOneModel(zArchive p) throws IOException {

        int ngrams, nnodes;
        boolean embedded;


        XListUtilities.ioImportList(NoteBoxImporter.class, p);
        FileVersion v = null;
        int vers = p.readIntVers40();
        // a non-positive node count marks an embedded model that carries its own version
        if (vers <= 0) {
            embedded = true;
            v = p.readFileVersion();
            vers = -vers;
        } else {
            embedded = false;
        }
        // Example: a stored -4 reads a version and then 4 nodes; a stored 0 also counts as
        // embedded and reads no nodes.
        nnodes = vers;
        for (int i = 0; i < nnodes; i++) {
            readNode(p);
        }
        // Connections read here may already exist from the nodes' arc lists; those return the
        // existing view and consume only the index.
        ngrams = p.readIntVers40();
        for (int i = 0; i < ngrams; i++) {
            readConnection(p);
        }
        p.readFloat();
        p.readFloat();
        if (embedded) {
            p.readDouble();

            // v is set only on the embedded path, and only that path reaches this check.
            if (v.gte(FileRevision.v309)) {
                short xflag;
                xflag = p.readShort();
                if (xflag != 0) {
                    if (v.gte(FileRevision.v30A)) {
                        p.readShort();
                    }
                    short lcurx, lcury;
                    lcurx = p.readShort();
                    lcury = p.readShort();
                    if (lcurx > 0) {
                        p.getBulk(lcurx);
                    }
                    if (lcury > 0) {
                        p.getBulk(lcury);
                    }
                }
            }
        }

    }

    /**
     * The whole stream, nested models included, is read first; the arc list is pruned last, after
     * clones and deferred influences are done.
     */
    public void ioImport(zArchive p) throws IOException {
        ioImportOneModel(p);

        // Each clone receives a copy of the original's branches once all branches have been read,
        // before the deferred influences below, whose target may be a clone.
        for (Map.Entry<NodeView, List<NodeView>> entry : clonesMap.entrySet()) {
            InfluenceNode original = (InfluenceNode) entry.getKey().getNode();
            List<NodeView> clones = entry.getValue();
            for (NodeView clone : clones) {
                ((InfluenceNode)clone.getNode()).getBranches().addAll(EcoreUtil.copyAll(original.getBranches()));
            }
        }
        //
        // fix up deferred setup task(s)
        //
        Iterator<OldInfluenceData> iterator = oldInfDataList.iterator();
        while (iterator.hasNext())
        {
            OldInfluenceData md = iterator.next();
            //add the target node's branches selected by the deferred data to the influence
            InfluenceNode node = (InfluenceNode) md.arc.getTarget();
            List<Branch> inf_branches = md.inf.getConditionedBranches();
            List<Branch> node_branches = node.getBranches();
            for (int i = 0; i < node_branches.size(); i++)
            {
                // Example with four target branches: data 2 adds only the second; data -2 adds the
                // first, third and fourth; data 0, from a stored -1, adds none.
                if ((md.data>0 && md.data == i+1) || (md.data<0 && -md.data != i+1))
                {
                        inf_branches.add(node_branches.get(i));
                }
            }
        }
        // An arc is dropped when either end is missing from thisModelNodes, for example when its
        // node had a nonzero replacement reference or an end was never set. Removal goes through
        // the iterator, so the loop can delete while it walks the list.
        for (Iterator<ConnectionView> it = thisModelArcs.iterator(); it.hasNext(); ) {
            ConnectionView arc = it.next();
            NodeView source = arc.getSource();
            NodeView target = arc.getTarget();
            if (!(thisModelNodes.contains(source) && thisModelNodes.contains(target))) {
                it.remove();
            }
        }
    }

    /**
     * Returns null for index 0, or the existing view for a known index without reading further;
     * otherwise reads and returns a new node.
     */
    private NodeView readNode(zArchive p) throws IOException {
        int index;
        index = p.readIntVers40();


        NodeView view = nodesMap.get(index);
        if (view == null && index != 0) {
            NodeView newView = ViewFactory.eINSTANCE.createNodeView();
            InfluenceNode newNode = IndxFactory.eINSTANCE.createInfluenceNode();
            newView.setNode(newNode);
            // Registered before the body is read, so references back to this index below get this
            // view.
            nodesMap.put(index, newView);
            p.readFileVersion();
            newNode.setName(p.readIndString());
            p.readIndString();
            newNode.setComment(p.readIndString());
            p.readIndString();
            short sType = p.readShort();
            if (sType < 0 || sType >= typeMap1.length)
                throw new IOException("Invalid node type: " + sType);

            newNode.setType(typeMap1[sType]);
            Rectangle box;

            // Floats are scaled by 100 and truncated, and the width and height are twice the
            // stored span; e.g. left 1.0 and right 1.5 give x 100 and width (150 - 100) * 2 = 100.
            int left = (int) (100 * p.readFloat());
            int top = (int) (100 * p.readFloat());
            int right = (int) (100 * p.readFloat());
            int bottom = (int) (100 * p.readFloat());
            box = new Rectangle(left, top, (right - left) * 2, (bottom - top) * 2);
            newView.setConstraints(box);

            if (p.readShort() != 0)
            {
                FontWrapImporter wrchars = new FontWrapImporter();
                wrchars.ioImport(p);
            }

            int n, i;

            // Incoming arcs, new or already known, get this node as their target in both view and
            // model; index 0 entries are skipped.
            n = p.readIntVers40();

            for (i = 0; i < n; i++) {
                ConnectionView arc = readConnection(p);
                if (arc == null)
                    continue;
                arc.setTarget(newView);
                arc.getConnection().setTarget(newNode);
            }

            n = p.readIntVers40();
            for (i = 0; i < n; i++) {
                ConnectionView arc = readConnection(p);
                if (arc == null)
                    continue;
                arc.setSource(newView);
                arc.getConnection().setSource(newNode);

            }

            p.readShort();
            p.readDouble();
            p.readDouble();
            p.readShort();
            p.readShort();
            p.readIndString();
            p.readShort();

            // A node reference whose result is unused; reading it may still build that node.
            readNode(p);

            //read clones
            int clones;
            // Clones are read through readNode, so a known clone index yields its existing view;
            // ioImport copies the branches into them later.
            clones = p.readIntVers40();
            if (clones > 0) {

                List<NodeView> listClones = new ArrayList<>();
                for (i = 0; i < clones; i++) {
                    NodeView clone = readNode(p);
                    listClones.add(clone);
                }
                clonesMap.put(newView, listClones);
            }

            for (Iterator iterator1 = XListUtilities.ioImportList(XString.class, p).vect.iterator(); iterator1.hasNext(); ) {
                XString next = (XString) iterator1.next();
                Branch branch = IndxFactory.eINSTANCE.createBranch();
                branch.setName(next.toString());
                newNode.getBranches().add(branch);
            }
            if (p.readShort() != 0)
                new DependencyImporter().ioImport(p);

            if (p.readShort() != 0)
                new DependencyImporter().ioImport(p);


            // The variable is reused: a positive flag means a nested model follows, whose nodes
            // and arcs go into the same maps and lists.
            clones = p.readShort();
            if (clones > 0) {
                //nested model
                this.ioImportOneModel(p);
            }


            // The node stays in the result only when this reference is index 0; otherwise it is
            // left out, though its view is still returned.
            NodeView replaceBy = readNode(p);
            if(replaceBy == null)
                thisModelNodes.add(newView);

            return newView;


        }
        else return view;


    }


    /**
     * Mirrors readNode: null for index 0, or the existing view for a known index; otherwise a new
     * arc is registered in arcsMap and thisModelArcs before its body is read.
     */
    private ConnectionView readConnection(zArchive p) throws IOException {
        int i, n;
        int index;

        index = p.readIntVers40();


        ConnectionView view = arcsMap.get(index);
        if (view == null && index != 0) {
            ConnectionView newView = ViewFactory.eINSTANCE.createConnectionView();
            InfluenceArc newArc = IndxFactory.eINSTANCE.createInfluenceArc();
            newView.setConnection(newArc);
            arcsMap.put(index, newView);
            thisModelArcs.add(newView);
            p.readFileVersion();
            // Eight floats are skipped; the next two, scaled by 100 and truncated, become a
            // bendpoint only when the following flag is nonzero.
            for (i = 0; i < 8; i++) {
                p.readFloat();
            }
            float thisFloat = p.readFloat();
            int x = (int) (100 * thisFloat);
            int y = (int) (100 * p.readFloat());


            if (p.readShort() != 0)
            {
                Point point = new Point(x, y);

                List bends = newView.getBendpoints();

                bends.add(point);

            }
            for (i = 0; i < 6; i++) {
                p.readFloat();
            }

            // A second version inside the arc record; files from v30b4 through v30b9 inclusive
            // carry one more short.
            FileVersion thisVersion = p.readFileVersion();
            p.readShort();
            p.readShort();
            if (thisVersion.gte(FileRevision.v30b4)
                    && thisVersion.lte(FileRevision.v30b9))
            {
                p.readShort();
            }
            newArc.setName(p.readIndString());

            int choices;

            choices = p.readIntVers40();
            for (i = 0; i < choices; i++) {
                Influence influence = IndxFactory.eINSTANCE.createInfluence();
                p.readFileVersion();
                influence.setProbs(p.readByte() != 0);
                influence.setValues(p.readByte() != 0);
                short sType = p.readShort();
                if (sType < 0 || sType >= typeMap2.length)
                    throw new IOException("Invalid influence type: " + sType);
                influence.setType(typeMap2[sType]);
                // The stored int becomes a 1-based branch number; e.g. a stored 2 gives 3, so type
                // 1 defers data 3 and type 2 defers -3.
                int effect = p.readInt() + 1;
                List<Influence> influences = newArc.getInfluences();
                influences.add(influence);
                if (sType == 1 || sType == 2) {
                    //The conditioned branches can only be resolved once
                    //the whole model is loaded, so defer them.
                    //
                    OldInfluenceData md = new OldInfluenceData();
                    md.arc = newArc;
                    md.inf = influence;
                    md.data = sType == 1 ? effect : -effect;
                    oldInfDataList.add(md);
                }

            }

            // Two node references end the record and are unused here. Reading a new node also
            // reads its arc lists, which find this arc in arcsMap and set its ends.
            readNode(p);

            readNode(p);

            return newView;
        } else return view;


    }

    /**
     * Returns the list itself, not a copy; ioImport prunes it only after all reading is done.
     */
    public Collection<ConnectionView> getConnections()
    {
        return thisModelArcs;
    }

    public Collection<NodeView> getNodes()
    {
        return thisModelNodes;
    }



}
