/*
 * Reads one node record and, depth-first, its whole subtree from a zArchive into the tree model,
 * building a TreeNode for each record and adding it to its parent's children. ioImport sets the
 * order: loadNodeHeader reads the version, label, probability and type; create builds realNode,
 * which every later loader writes into; loadNodeBody reads optional display data, payoffs, clone
 * data, a Markov section picked by a directive, variables, bindings and the child count; then
 * child importers read their records from the same stream. Optional fields sit behind
 * archive.hasItShort() flags and many reads depend on the file version, so the read sequence must
 * match the stream exactly. Rarely used fields go into NodeRareData, which makeRareData allocates
 * on first need.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.nodes;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.model.tree.impl.TreeFactoryImpl;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.INodeImporter;
import com.dradalia.treeagepro.v200x.importing.IVariableDefinitionImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.NoteBoxImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayPointImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.RollbackColumnImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.MarkovBindingImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableDefinitionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListTreeMap;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.emf.common.util.EList;

/**
 * One importer per node record: it keeps the parsed record fields beside the TreeNode it builds
 * and exposes children, variables and collapse state through INodeImporter for later import
 * stages.
 */
public class NodeImporter implements INodeImporter {

    /**
     * Shared document importer; it supplies the node counter, the bound-note list, the progress
     * monitor, the payoff set indexes and the rollback flag.
     */
    private final TreeDocumentProxyImporter td;
    protected NodeBasicData basic = new NodeBasicData();
    public NodeRareData nodeRareData;
    /**
     * Holds only the children whose tunnel count is not negative; it stays null when the node has
     * no children to read.
     */
    private ArrayList<INodeImporter> kids;
    /**
     * Set in create; null for the root.
     */
    private NodeImporter parent;
    /**
     * Null until create runs; loadNodeBody writes into it straight away, so create must come
     * first.
     */
    private TreeNode realNode;


    public ClnTyp cloneType;
    /**
     * Boxed value that ioImport unboxes when it builds its return value, so loadNodeBody must have
     * set it by then.
     */
    public Short cloneMasterIndex;
    /**
     * First holds the child count stored in the file, then ioImport recounts it to the number of
     * children actually kept.
     */
    public Short numKids;
    public byte isCollapsed;
    public String[] toll;
    public String[] payoffs;
    /**
     * Raw probability expression text as read from the stream.
     */
    public String prob;

    public NodeRollBackCache[] mainCache;
    /**
     * Stays null unless the record's variables flag is set.
     */
    public XListTreeMap<VariableDefinitionImporter> variables;

    public NodeImporter(TreeDocumentProxyImporter _td) {
        this.td = _td;
    }

    public String getBoundNoteboxText() {
        return basic.description;
    }

    public String getNodeLabel() {
        return basic.event;
    }

    /**
     * Reads the whole tree from the current archive position; the null parent keeps the root out
     * of any children list.
     */
    public static NodeImporter createRoot(zArchive archive, TreeDocumentProxyImporter importer) throws IOException {
        NodeImporter nodeImporter = new NodeImporter(importer);
        nodeImporter.ioImport(archive, null);
        return nodeImporter;
    }

    /**
     * Any node type that the switch does not list, CHANCE_NODE included, becomes a chance node.
     * The name ID comes from a counter shared by the whole document, so IDs follow the depth-first
     * order in which records are read.
     */
    public TreeNode create(NodeImporter nodeImporter) throws IOException {
        this.parent = nodeImporter;
        this.realNode = TreeFactory.eINSTANCE.createTreeNode();

        switch (this.getType()) {
            case DECISION_NODE:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.DECISION_NODE);
                break;
            case TERMINAL_NODE:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.TERMINAL_NODE);
                break;
            case MARKOV_NODE:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.MARKOV_NODE);
                break;
            case NADIR_NODE:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.NADIR_NODE);
                break;
            case LOGIC_NODE:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.LOGIC_NODE);
                break;
            case LABEL_NODE:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.LABEL_NODE);
                break;
            default:
                this.realNode.setNodeType(com.dradalia.model.tree.NodeType.CHANCE_NODE);
                break;
        }

        // The parent's realNode already exists because the parent ran create before it started
        // reading its children.
        if (this.parent != null) {
            this.parent.realNode.getChildren().add(this.realNode);
        }
        String nodeNameID = "Node" + this.td.nodesData.incrementNodeCounter();
        this.realNode.setNameID(nodeNameID);
        return this.realNode;
    }

    /**
     * Returns the first cache entry whatever setNumber is.
     */
    protected NodeImporter.NodeRollBackCache CurCache(int setNumber) {
        return mainCache[0];
    }

    static public final int TERMINATION_CE_PAYOFF_SET = 0;

    /**
     * Type defaults to CHANCE_NODE until loadNodeHeader replaces it.
     */
    public class NodeBasicData {
        String event;
        String description;
        NodeType type;
        byte skipGens;
        byte linesInEvent;

        public NodeBasicData() {
            this.type = NodeType.CHANCE_NODE;
        }
    }

    public class NodeDistData {

        String var;

        void specialIO(zArchive archive, FileVersion fileVersion) throws IOException {
            throw new IOException();
        }

    }

    /**
     * Allocated only when the record carries at least one optional field that is stored here.
     */
    public class NodeRareData {
        short probPubIndex;
        short stdDevPubIndex;

        short evPubIndex;
        short costPubIndex;
        short effPubIndex;

        byte hideEV;

        FontWrapImporter eventFontWrap;
        FontWrapImporter probFontWrap;
        FontWrapImporter descFontWrap;

        NodeCommentImporter cmt;
        DisplayPointImporter evOffset; // for ev display

        NodeDistData distKids;

        byte highlight;
        int termNodeNum;
        int nodeNum;

        XListArrayList<RollbackColumnImporter.NodeColumn> nodeColumns;


        public NodeCommentImporter getNodeBranchComments() {
            return this.cmt;
        }
    }

    public class NodeCacheRare {
        EList<NodeImporter> optimals;
    }

    /**
     * Rollback results read for a node: expected value, probability, cost and effectiveness.
     */
    public class NodeRollBackCache {
        NodeCacheRare cacheRare;
        protected double ev; // expected value
        protected double pr;
        protected double cost;
        protected double eff;

        /**
         * Returns null while no NodeCacheRare has been attached through makeCacheRare.
         */
        public EList<NodeImporter> Optimals() {
            if (cacheRare != null) {
                return cacheRare.optimals;
            } else {
                return null;
            }
        }

        NodeCacheRare makeCacheRare() {
            this.cacheRare = new NodeCacheRare();
            return this.cacheRare;
        }

        public double prob() {
            return pr;
        }

        public void setProb(double p) {
            pr = p;
        }
    }

    public int ioImport(zArchive archive, NodeImporter nodeImport) throws IOException
    {
        // The header has to be read before create, because create switches on the type that the
        // header sets.
        FileVersion fileVersion = loadNodeHeader(archive);
        create( nodeImport);

        loadNodeBody(archive, fileVersion);
        boolean hasKids;

        // Before v40 any positive stored count means there are children. From v40 on
        // hasRealBranches also answers false for clone copy roots, so their stored children are
        // not read here.
        if (archive.getVers().lt(FileRevision.v40)) {
            hasKids = numKids > 0;
        }
        else {
            hasKids = hasRealBranches();
        }

        int nodesIgnored = 0;
        if ( hasKids ) {
            // get the kids

            int kidIndex = numKids;
            // kidIndex keeps the stored count for the loop, and numKids is rebuilt from zero. For
            // example, a stored count of 3 reads three child records in a row, each with its own
            // subtree.
            numKids = 0;
            this.kids = new ArrayList<INodeImporter>();

            while (--kidIndex >= 0) {
                NodeImporter child = new NodeImporter(td);
                nodesIgnored += child.ioImport(archive,this);
                // A child with a negative tunnel count goes to changeJumpNodes and is neither kept
                // nor counted.
                if (child.getTunnelCount() < 0) {
                    changeJumpNodes(child);
                } else {
                    this.kids.add(child);
                    numKids++;
                }
            }

            // True only when the return values of all children add up to zero.
            this.canHardCollapse = (nodesIgnored == 0);

            // Progress advances by the number of children kept, not the number read.
            td.getProgressMonitor().worked(numKids);

            td.isRollBackIO();
        }
        else
        {
            numKids = 0;
        }
        // Adds 1 for a non-empty description, the children's totals and the clone master index;
        // for example a description "x", children totalling 2 and index 0 give 3.
        int rval = ((basic.description == null || basic.description.isEmpty()) ? 0 : 1) + nodesIgnored + this.cloneMasterIndex;

        return rval;
    }

    /**
     * Stream order: file version, event label, probability expression, then a short node type
     * mapped through NodeType.get.
     */
    public FileVersion loadNodeHeader(zArchive archive) throws IOException {
        FileVersion fileVersion = archive.readFileVersion();
        basic.event = archive.readIndString();
        this.prob = ParseableImporter.ioImport(archive);
        int nodeType = archive.readShort();
        basic.type = ImporterNodeType.getNodeType(nodeType);
        return fileVersion;
    }

    /**
     * Copies the three header fields but not a file version.
     */
    protected void copyNodeHeader(NodeImporter nodeImport) {
        basic.event = nodeImport.basic.event;
        this.prob = nodeImport.prob;
        basic.type = nodeImport.basic.type;
    }

    protected void loadNodeBody(zArchive archive, FileVersion fileVersion) throws IOException {

        // Needs basic.event from the header; the trimmed label becomes the model label.
        this.realNode.setLabel(basic.event.trim());
        SemanticUtil.setProb(this.realNode,this.prob);

        boolean versionBelow260 = fileVersion.lt(FileRevision.v260);
        boolean vB4_V50b5 = fileVersion.lt(FileRevision.v50b5);
        boolean vB4_v50b7 = fileVersion.lt(FileRevision.v50b7);

        // number of payoff sets stored in the file
        int payoffs = 0;
        if (vB4_V50b5) {
            payoffs = 4;
        }
        else{

            payoffs = 9;
        }

        // Description, distribution and hide-EV data exist only from v30b2 on.
        if (fileVersion.gte(FileRevision.v30b2)) {
            basic.description = archive.readIndString();
            if (archive.hasItShort()) {
                makeRareData();
                nodeRareData.descFontWrap = new FontWrapImporter();
                nodeRareData.descFontWrap.ioImport(archive);
            }
            // A non-empty description is registered as a bound note, with its font wrap if one was
            // read just above.
            if (!basic.description.isEmpty()) {
                td.nodesData.boundNotes.add(new NoteBoxImporter.NoteBoxBound(basic.description, (nodeRareData != null) ? nodeRareData.descFontWrap : null, this));
            }

            if (archive.hasItShort()) {
                makeRareData();

                nodeRareData.distKids = new NodeDistData();
                nodeRareData.distKids.specialIO(archive, fileVersion);
            }
            // The hide-EV flag is present only in versions strictly after v30b2.
            if (fileVersion.gt(FileRevision.v30b2)) {
                if (archive.hasItShort()) {
                    makeRareData();

                    nodeRareData.hideEV = 1;
                }
            }// version > 3.0b2
        }// version >= 3.0b2

        // Terminal nodes store an unsigned-byte count of payoff expressions. Empty entries are
        // skipped but still use up a set number, so the entries "", "a", "b" give payoffs for sets
        // 2 and 3.
        if (getType() == NodeType.TERMINAL_NODE) {
            short kidCount = archive.readUnsignedByte();

            if (kidCount > 0) {
                EList<Payoff> payoffs1 = realNode.getPayoffs();
                for (int i = 0; i < kidCount; i++) {
                    String payoffImport = ParseableImporter.ioImport(archive);
                    if (payoffImport != null && !payoffImport.isEmpty())
                    {
                        Payoff payoff = TreeFactory.eINSTANCE.createPayoff();
                        payoff.setSet(i + 1);
                        payoff.setValue(payoffImport);
                        payoffs1.add(payoff);
                    }
                }
            }
        }// TERMINAL_NODE == this.getType())

        if (archive.hasItShort()) {
            makeRareData();
            nodeRareData.eventFontWrap = new FontWrapImporter();
            nodeRareData.eventFontWrap.ioImport(archive);
        }

        if (archive.hasItShort()) {
            makeRareData();
            nodeRareData.probFontWrap = new FontWrapImporter();
            nodeRareData.probFontWrap.ioImport(archive);
        }

        // skipGens is present in every version.
        basic.skipGens = archive.readByte();

        // The collapse byte and the optional branch comment exist only from 2.60 on.
        if (!versionBelow260) {
            this.isCollapsed = archive.readByte();
            if (archive.hasItShort()) {
                makeRareData();
                nodeRareData.cmt = new NodeCommentImporter();
                nodeRareData.cmt.io(archive);
            }
        }//Version 2.60 or better

        short evPubToLoad;
        // Each publish index is an unsigned byte, and 0 means none, so rare data is allocated only
        // for positive values.
        evPubToLoad = archive.readUnsignedByte();
        if (evPubToLoad > 0) {
            makeRareData();
            nodeRareData.evPubIndex = evPubToLoad;
        }

        short probPubToLoad;
        probPubToLoad = archive.readUnsignedByte();
        if (probPubToLoad > 0) {
            makeRareData();
            nodeRareData.probPubIndex = probPubToLoad;
        }
        short stdDevPubToLoad;
        stdDevPubToLoad = archive.readUnsignedByte();
        if (stdDevPubToLoad > 0) {
            makeRareData();
            nodeRareData.stdDevPubIndex = stdDevPubToLoad;
        }
        if (archive.hasItShort()) {
            makeRareData();
            nodeRareData.evOffset = new DisplayPointImporter();
            nodeRareData.evOffset.io(archive);
        }
        short aShort;
        short cloneMasterIndex;
        aShort = archive.readShort();
        // The stored short is used as an ordinal, so the order of the ClnTyp constants must match
        // the file values 0 to 3.
        this.cloneType = ClnTyp.values()[aShort];

        this.cloneMasterIndex = cloneMasterIndex = archive.readShort();

        // A clone copy root records the index as the master to attach to, and a clone master as
        // its own index; other clone types keep it only in the field.
        if (this.cloneType == ClnTyp.clone_copy_root) {
            this.realNode.setAttachToCloneMaster(cloneMasterIndex);
        } else if (this.cloneType == ClnTyp.clone_master) {
            this.realNode.setCloneMasterIndex(cloneMasterIndex);
        }

        // Also used as an ordinal, so the order of MarkovIODirective must match the file values.
        MarkovIODirective markovIODirective = MarkovIODirective.values()[archive.readShort()];

        Short mainPayoff = this.td.getMainPayoff();

        switch (markovIODirective) {
            case markov_node_io:
                loadMarkovNode(archive, fileVersion, versionBelow260,payoffs,mainPayoff );
                break;
            case markov_state_io:

                loadStateNode(archive, versionBelow260, vB4_v50b7,payoffs, mainPayoff);
                break;
            case markov_jump_io:
                // From v35 the jump target name is stored explicitly; earlier files use the event
                // label as the target, and nothing is read when that label is null.
                if ( fileVersion.gte(FileRevision.v35)) {
                    String namestring = archive.readIndString();
                    loadTransitionNode(archive, namestring,payoffs);
                } else {
                    if (basic.event != null)
                        loadTransitionNode(archive, basic.event,payoffs);
                }
                break;
            case markov_other_io:
                // Other transitions have no target name, so plain transition data is built.
                loadTransitionNode(archive, null,payoffs);
                break;
            default:
                break;
        }

        if (archive.hasItShort())
        {
            loadVariables(archive);
        }

        // Bindings exist only from v35. Markov data is created if the node has none yet, and
        // otherwise the bindings are added to the data already set above.
        if(fileVersion.gte(FileRevision.v35) && archive.hasItShort())
        {
            XListTreeMap<MarkovBindingImporter> binds = XListUtilities.ioImportMap(MarkovBindingImporter.class,archive);

            if(this.realNode.getMarkovData()==null)
            {
                this.realNode.setMarkovData(TreeFactoryImpl.eINSTANCE.createMarkovAnalysisData());
            }

            EList<MarkovBinding> exportBindings = this.realNode.getMarkovData().getStateBindings();

            for(Iterator<MarkovBindingImporter> j = binds.vect.values().iterator();j.hasNext();)
            {
                MarkovBindingImporter markov = j.next();
                MarkovBinding export = TreeFactory.eINSTANCE.createMarkovBinding();
                export.setName(markov.getUserName());
                export.setValue(markov.getPointsTo());
                exportBindings.add(export);
            }
        }
        // read the number of kids
        if (!(fileVersion.lt(FileRevision.v304))) {
            this.numKids = archive.readShort();
        } else {
            this.numKids = archive.readUnsignedByte();
        }
        // Rollback values follow only when the document says rollback data was saved.
        if (td.isRollBackIO())
            loadRollBackValues(archive, fileVersion);
    }

    /**
     * Stream order: expected value, standard deviation, probability as a single byte, cost,
     * effectiveness, optimal count, and from v35 the node columns.
     */
    private void loadRollBackValues(zArchive archive, FileVersion fileVersion) throws IOException
    {
        NodeImporter.NodeRollBackCache curCache = CurCache(0);
        curCache.ev = archive.readDouble();
        archive.readDouble(); // standard deviation, not kept
        curCache.pr = archive.readByte();

        curCache.cost = archive.readDouble();
        curCache.eff = archive.readDouble();

        // optimal branches cannot be resolved to nodes yet
        short optimalCount = archive.readShort();
        if (optimalCount > 0)
        {
            archive.readShort();
            curCache.Optimals().add(null);
            throw new IOException("Node IO -- Need way to grab Nodes out of a list... Need array of all ...");
        }

        if (fileVersion.gte(FileRevision.v35))
        {
            // An int column count comes first; the list itself follows only when the count is
            // positive.
            int nodeColumns = archive.readInt();
            if (nodeColumns > 0)
            {
                makeRareData();

                this.nodeRareData.nodeColumns= XListUtilities.ioImportList(RollbackColumnImporter.NodeColumn.class,archive);
            }
        }
    }

    private void loadVariables(zArchive archive) throws IOException
    {
        XListTreeMap<VariableDefinitionImporter> vars = XListUtilities.ioImportMap(VariableDefinitionImporter.class,archive);
        this.variables=vars;
    }
    /**
     * Loads the Markov transition data of this node; a non-null name makes it
     * a jump transition to that state.
     */
    private void loadTransitionNode(zArchive archive, String namestring,int sets) throws IOException {
        // The concrete class depends on whether a jump target name was given.
        MarkovTransitionData markovTransitionData;
        if(namestring!=null) {
            markovTransitionData =TreeFactoryImpl.eINSTANCE.createMarkovJumpTransitionData();
            ((MarkovJumpTransitionData)markovTransitionData).setMarkovJumpState(namestring);
        } else {
            markovTransitionData = TreeFactoryImpl.eINSTANCE.createMarkovTransitionData();
        }

        EList<TransitionReward> transitionRewards = null;

        // Sets are numbered from 1 up to sets, and each has its own presence flag. The reward list
        // is fetched only when the first flag is found, and empty values are skipped while the set
        // number still counts up.
        for(int iSet = 1; iSet <= sets; iSet++) {

            if(archive.hasItShort()) {
                if(transitionRewards == null) {
                    transitionRewards = markovTransitionData.getRewards();
                }

                String string = ParseableImporter.ioImport(archive);
                if(string!=null && !string.isEmpty()) {
                    TransitionReward transitionReward = TreeFactory.eINSTANCE.createTransitionReward();
                    transitionReward.setSet(iSet);
                    transitionReward.setValue(string);
                    transitionRewards.add(transitionReward);
                }
            }
        }

        // Replaces any Markov data already on the node.
        this.realNode.setMarkovData(markovTransitionData);
    }

    /**
     * Reads the initial, incremental and final slots in that order. With canFallback each slot is
     * preceded by a presence flag, and without it each value is read unconditionally. Returns null
     * when all three are empty, so the caller adds nothing for that set.
     */
    private StateRewards readStateReward(int set, zArchive archive, boolean canFallback) throws IOException
    {
        StateRewards rewards = TreeFactory.eINSTANCE.createStateRewards();
        rewards.setSet(set);
        StateReward init,incr,fin;

        init=rewards.getInitOrAdd();
        incr=rewards.getIncrOrAdd();
        fin=rewards.getFinalOrAdd();

        boolean result = false;

        if(!canFallback||archive.hasItShort()) {
            String value = ParseableImporter.ioImport(archive);
            if(!value.isEmpty()) {
                init.setValue(value);
                result = true;
            }
        }

        if(!canFallback||archive.hasItShort()) {
            String value = ParseableImporter.ioImport(archive);
            if(!value.isEmpty()) {
                incr.setValue(value);
                result = true;
            }
        }

        if(!canFallback||archive.hasItShort()) {
            String value = ParseableImporter.ioImport(archive);
            if(!value.isEmpty()) {
                fin.setValue(value);
                result = true;
            }
        }

        if(result)
        {
            return rewards;
        }

        return null;
    }

    /**
     * Loads the Markov state data of this node; terminal nodes become
     * absorbing states.
     */
    private void loadStateNode(zArchive archive, boolean newVers, boolean skipFirst, int stateSets, Short mainPayoff) throws IOException {

        // Terminal nodes get plain state data (absorbing); every other type gets non-absorbing
        // data, which is the only kind that can hold tunnel settings.
        boolean nonAbsorbing = false;
        MarkovStateData markovStateData;

        if(this.getType() == NodeType.TERMINAL_NODE ) {
            markovStateData = TreeFactoryImpl.eINSTANCE.createMarkovStateData();
        }
        else {
            MarkovNonAbsorbingStateData absorbingStateData = TreeFactoryImpl.eINSTANCE.createMarkovNonAbsorbingStateData();
            markovStateData = absorbingStateData;
            nonAbsorbing = true;
        }

        this.realNode.setMarkovData(markovStateData);

        // newVers receives versionBelow260, so this branch is for files at 2.60 or later: one
        // flagged reward per set, a temporary state count, and a calc flag unless skipFirst
        // (before v50b7) is true.
        if(!newVers)
        {
            for(int iSet=0; iSet<stateSets; iSet++ ) {

                StateRewards reward=readStateReward(iSet+1,archive,true);
                if(reward!=null)
                {
                    markovStateData.getRewards().add(reward);
                }
            }

            short tempStates = archive.readShort();

            byte calcInitProbs = 0;

            if(!skipFirst)
            {
                calcInitProbs = archive.readByte();
            }

            // The stored count is kept plus one, so a stored 2 becomes a tunnel maximum of 3;
            // ioImport reads this back through getTunnelCount.
            if(tempStates > 0 && nonAbsorbing==true) {
                ((MarkovNonAbsorbingStateData)markovStateData).setTunnelMaxTempStates(tempStates+1);
                ((MarkovNonAbsorbingStateData)markovStateData).setTempStatesCalcInitialProbs(calcInitProbs != 0);
            }
        }
        else
        {

            // Files below 2.60 hold a single reward set for the main payoff, with no presence
            // flags; mainPayoff is unboxed here and so must not be null.
            StateRewards reward = readStateReward(mainPayoff, archive,false);

            if(reward!=null)
            {
                markovStateData.getRewards().add(reward);
            }
        }
    }

    /**
     * Loads the termination conditions of a Markov node. Older files store a
     * single condition for the main payoff of the tree.
     */

    private void loadMarkovNode(zArchive archive, FileVersion version,
                                boolean v200,
                                int markovSets, Short cePayoffs) throws IOException {

        // v200 receives versionBelow260, so this branch handles 2.60 and later, where flagged
        // conditions are numbered from 1 to markovSets.
        if (!v200) {
            for (int i = 0; i < markovSets; i++) {

                if (archive.hasItShort()) {
                    String string = ParseableImporter.ioImport(archive);
                    if(string!=null&&!string.isEmpty())
                    {
                        TerminationCondition condition = TreeFactory.eINSTANCE.createTerminationCondition();
                        condition.setSet(i + 1);
                        condition.setValue(string);
                        this.realNode.getTerminations().add(condition);
                    }
                }
            }
            // From v35 an extra flagged condition is stored under set 0.
            if (version.gte(FileRevision.v35)) {
                if (archive.hasItShort()) {
                    String string = ParseableImporter.ioImport(archive);

                    if(string!=null && !string.isEmpty())
                    {
                        TerminationCondition condition = TreeFactory.eINSTANCE.createTerminationCondition();
                        condition.setSet(0);
                        condition.setValue(string);
                        this.realNode.getTerminations().add(condition);
                    }
                }
            } else {
                // Before v35, set 0 is derived instead: it is added only when the CE cost and CE
                // effectiveness sets both hold the same non-empty condition, for example "t>20"
                // under both sets 2 and 3.
                int ceCostPayoff = td.getCECostPayoff();
                int ceEffPayoff = td.getCEEffPayoff();
                String payoffCost = terminationValue(ceCostPayoff);
                String payoffEff = terminationValue(ceEffPayoff);

                if (payoffCost != null && payoffCost.equals(payoffEff)) {
                    if (!payoffCost.isEmpty()) {

                        TerminationCondition condition = TreeFactory.eINSTANCE.createTerminationCondition();
                        condition.setSet(0);
                        condition.setValue(payoffCost);
                        this.realNode.getTerminations().add(condition);
                    }
                }
            }
        } else {

            // Below 2.60 one unflagged expression is stored under the main payoff set; a null
            // value is skipped, but an empty one is still added.
            String value = ParseableImporter.ioImport(archive);

            if (value != null) {

                TerminationCondition condition = TreeFactory.eINSTANCE.createTerminationCondition();
                condition.setSet(cePayoffs);
                condition.setValue(value);
                this.realNode.getTerminations().add(condition);
            }
        }

    }

    /**
     * Returns the value of the first condition with a matching set, or null when no condition
     * matches.
     */
    private String terminationValue(int set) {
        for (TerminationCondition condition : this.realNode.getTerminations()) {
            if (condition.getSet() == set) {
                return condition.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return StringUtil.getLinearString(basic.event, 0);
    }

    /**
     * True only when the stored count is positive and the node is not a clone copy root; numKids
     * must already be set, since it is unboxed here.
     */
    public boolean hasRealBranches() {
        if ( this.cloneType == ClnTyp.clone_copy_root)
            return false; // clone copies have sub-branches that don't really
        // exist

        if (this.numKids > 0)
            return true;
        else
            return false;
    }

    public NodeType getType() {
        return basic.type;
    }

    /**
     * Allocates the rare data only once, so every optional field read for the node shares one
     * instance.
     */
    protected void makeRareData() {
        if (this.nodeRareData == null) {
            this.nodeRareData = new NodeRareData();
        }
    }

    /**
     * Allocates the nine-entry toll array only once.
     */
    protected void MakeTolls() {
        if (this.toll == null)
            this.toll = new String[9];
    }

    public final ClnTyp cloneType() {
        return cloneType;
    }

    public TreeDocumentImpl getTreeDocument() {
        return td.getTreeDocument();
    }

    @Override
    public TreeNode getRealNode() {
        return this.realNode;
    }

    public static enum ClnTyp {
        no_clone, clone_master, clone_copy_root, ghost
    };

    enum MarkovIODirective {
        not_markov_at_all, markov_node_io, markov_state_io, markov_jump_io, markov_other_io
    }

    protected static class ImporterNodeType
    {
        public static NodeType getNodeType(int i)
        {
            return NodeType.get(i);
        }
    }



    /**
     * Set only when children are read, so it stays false for leaf nodes.
     */
    private boolean canHardCollapse;

    /**
     * Gives 0 unless the Markov data is non-absorbing state data; otherwise it gives the stored
     * tunnel maximum, which loadStateNode sets to the temporary state count plus one.
     */
    private int getTunnelCount() {
        MarkovAnalysisData markovData = this.realNode.getMarkovData();
        if (!(markovData instanceof MarkovNonAbsorbingStateData)) {
            return 0;
        }

        return ((MarkovNonAbsorbingStateData) markovData).getTunnelMaxTempStates();
    }

    private void changeJumpNodes(NodeImporter child) {


    }

    public void setKids(ArrayList<INodeImporter> kids) {
        this.kids = kids;
    }

    @Override
    public ArrayList<INodeImporter> getKids() {
        return this.kids;
    }

    @Override
    public boolean isCloneCopy() {
        if (cloneType() == ClnTyp.clone_copy_root)
            return true;
        else
            return false;

    }

    @Override
    public byte isCollapsed() {
        return this.isCollapsed;
    }

    @Override
    public void setCollapsed(byte collapsed)
    {
        this.isCollapsed=collapsed;
    }

    @Override
    public ArrayList<IVariableDefinitionImporter> getVariables()
    {
        // Returns null when there are no variables, otherwise a new list of the map values in map
        // order.
        if(variables!=null&&variables.vect!=null&& variables.vect.size()!=0)
        {
            ArrayList<IVariableDefinitionImporter> rVal = new ArrayList<IVariableDefinitionImporter>();
            rVal.addAll(variables.vect.values());
            return rVal;
        }
        return null;
    }

    @Override
    public boolean isHardCollapseable() {
        return this.canHardCollapse;

    }

}
