/*
 * Reads a legacy tree archive into a new tree document. ioImport picks a path from the archive's
 * leading data; on the current format it checks the header, and readTree then reads each section
 * in file order. Each section is gated by the file version and read into the TreeDocumentData
 * bucket, and nodes are handed to NodeImporter together with this importer. Preferences go into
 * the document's active preference set, which is added to the document at the end along with the
 * root node, and TreeDataImporter then finishes the document. Any exception is logged and leaves
 * valid false.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.v200x.importing.ModelDocImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.DummyImporterObject;
import com.dradalia.treeagepro.v200x.importing.importutils.FileIOUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.distributions.DistSamplerImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.AnalysisAbstractImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.Arrow;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.CustomRuntimeInterface;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.NoteBoxImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.CloneImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.NodeImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayDimensionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.CEDecisParamsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.CalcPrefsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.DisplayPrefsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.RollbackColumnImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.TDocMemoryImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.UtilityPrefsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkDDEImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkExcelImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableDefinitionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListTreeMap;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads a tree document from a legacy tree file archive, collecting the read data in
 * {@link TreeDocumentData} and building the tree document through {@link TreeDataImporter}.
 */
public class TreeDocumentProxyImporter implements ModelDocImporter {
    /**
     * indicates whether the tree has been imported successfully.
     */
    protected boolean valid = false;
    /**
     * Created in the constructor with this importer, it holds the tree document that readTree
     * fills and finishTreeDocument completes.
     */
    protected TreeDataImporter treeDataImporter;

    /**
     * This is just a "bucket" to store the items read from the archive.
     */
    public class TreeDocumentData {

        public String	rtLicense;
        public MyPrinterInfo pInfo;
        public short	appRevision;
        public DisplayDimensionImporter printMarg;

        public boolean isOld;
        public boolean isDM;

        public XListTreeMap<VariableDefinitionImporter> constList;
        public XListTreeMap<VariableDefinitionImporter> globalVarDefList;
        public XListTreeMap<VariableImporter>	varList;

        public boolean dynamicLoadByTreeFunction;
        public NodeImporter selection;
        public boolean simulationPaused;
        public TreeDocumentProxyImporter visibleParentDoc;

        public boolean rollBackIO;

        /**
         * first node in the document
         */
        public NodeImporter docRoot;

        /**
         * nodeCt holds the node count read from files at v30b4 or later and stays 0 otherwise; it
         * sizes the progress task.
         */
        public int nodeCt;
        public int strmCt;
        public XListArrayList<NoteBoxImporter> notes;

        public XListArrayList<AnalysisAbstractImporter> abstracts;

        public CalcPrefsImporter calcPrefs;
        public DisplayPrefsImporter dispPrefs;
        public UtilityPrefsImporter utilPrefs;

        public TDocMemoryImporter calcMemoryPrefs;

        public CEDecisParamsImporter costEffDecisPrefs;

        public CustomRuntimeInterface fFace;

        public TreePreferencesSet prefsSet;

        public XListArrayList<LinkDDEImporter.Publisher> pubs;
        public XListArrayList<LinkDDEImporter.Subscriber> subs;
        public XListArrayList<LinkExcelImporter> duplexes;

        /**
         * Stays 1.0 for files older than v30b7, which store no zoom factor.
         */
        public Double zoomFact = 1.0;
        public XListTreeMap<CloneImporter> clones;
        public XListArrayList<Arrow> arrows;
        public XListTreeMap<DistSamplerImporter> distSamps;
        public DynamicLinkPrefs dynamicLinkPrefs;
        public XListArrayList<RollbackColumnImporter> docColumns;
        public XListTreeMap<DummyImporterObject> innerTables;

        public Category categoriesRoot;

        /**
         * The importer's own bucket is built with both flags false and with no printer info or
         * selection. readTree overwrites pInfo when the file carries one.
         */
        public TreeDocumentData(MyPrinterInfo pInfo, NodeImporter selection,
                                boolean dynamicLoadByTreeFunction, boolean rollBackIO) {
            this.pInfo = pInfo;
            this.selection = selection;
            this.dynamicLoadByTreeFunction = dynamicLoadByTreeFunction;
            this.rollBackIO = rollBackIO;
        }

        /**
         * Must run before any preference block is read, because the importers created here write
         * into the document's active preference set. readTree calls it first.
         */
        public void setPrefs(TreeDocument treeDocument){
            this.prefsSet	= treeDocument.getActivePreferencesSet();
            this.categoriesRoot = treeDocument.getCategoriesRoot();

            this.calcPrefs			= new CalcPrefsImporter(prefsSet);
            this.dispPrefs			= new DisplayPrefsImporter(prefsSet);
            // data here is the enclosing importer's field. It sees the calcPrefs assigned on the
            // line above only when setPrefs is called on that same bucket, as readTree does.
            this.utilPrefs			= new UtilityPrefsImporter(prefsSet, data.calcPrefs);
            this.calcMemoryPrefs	= new TDocMemoryImporter(prefsSet);
            this.costEffDecisPrefs	= new CEDecisParamsImporter(prefsSet);
            this.dynamicLinkPrefs	= new DynamicLinkPrefs(prefsSet);
        }
    }

    public TreeDocumentData data	= new TreeDocumentData(null, null,
            false, false);

    public TreeNodesData nodesData = new TreeNodesData();

    public class TreeNodesData {
        int nodeCounter = 0;
        /**
         * Pre-increments, so the first call returns 1 and each later call returns one more.
         */
        public int incrementNodeCounter() {
            return ++nodeCounter;
        }

        /**
         * Filled while nodes are read and returned by getBoundNotes.
         */
        public final ArrayList<NoteBoxImporter.NoteBoxBound> boundNotes = new ArrayList<NoteBoxImporter.NoteBoxBound>();
    }

    /**
     * imported preferences which are not kept in the preferences set
     */
    public class TemporaryImportPreferences{
        public short mainPayoff;
        public int ceEffPayoff;
        public int ceCostPayoff;
    }

    /**
     * Null until readTree reaches the preferences, so the payoff getters throw
     * NullPointerException before then. readTree fills the cost-effectiveness payoff sets from the
     * preferences just read; mainPayoff is not filled and stays 0.
     */
    protected TemporaryImportPreferences temporaryPrefs;


    /**
     * Holds the raw Windows and Mac printer records, read as byte blocks.
     */
    public static class MyPrinterInfo {

        short winLen, macLen;
        byte[] winPr;
        byte[] macPr;
        int validated;

        /**
         * Reads only from an input archive and does nothing for an output one. Files from v30A on
         * carry an extra leading short, which is skipped. A length of zero or less leaves the
         * matching array null: for example, winLen 120 and macLen 0 fill winPr with 120 bytes and
         * leave macPr null.
         */
        void io(zArchive ar, FileVersion vers) throws java.io.IOException {
            if (!ar.isOutput()) {
                if (vers.gte(FileRevision.v30A)) {
                    ar.readShort();
                }
                winLen = ar.readShort();
                macLen = ar.readShort();
                if (winLen > 0){
                    winPr = ar.getBulk(winLen);
                }
                if (macLen > 0){
                    macPr = ar.getBulk(macLen);
                }
            }
        }

        public void ioExport(zArchive ar) {
        }
    }

    private IProgressMonitor progressMonitor;


    /**
     * Both counters start at zero, and the tree document comes from the TreeDataImporter built
     * here.
     */
    public TreeDocumentProxyImporter() {
        data.strmCt = data.nodeCt = 0;
		treeDataImporter = new TreeDataImporter(this);
    }

    /**
     * The monitor is stored before reading because readTree starts a task on it for files from
     * v30b4 on, so it must not be null for them. Only the header path sets valid. Any exception,
     * including the IOExceptions thrown for unsupported content, is printed and logged rather than
     * propagated, so valid stays false.
     */
    public void ioImport(zArchive ar, IProgressMonitor progressMonitor) throws java.io.IOException {
        this.progressMonitor = progressMonitor;
        try {
            if (FileIOUtils.isOldVersion(ar)) {
                data.isOld = true;
                importOld(ar);
            } else if (isDMakerfile(ar)) {
                data.isDM = true;
                data.docRoot = readDMakerfile(ar);
            } else {
                // A header result of zero or less skips reading and leaves valid false.
                if (FileIOUtils.readFileHeader(ar) > 0) {

                    readTree(ar);
                    treeDataImporter.finishTreeDocument(data.docRoot);
                    valid      = true;
                }
            }
        } catch(Exception ex) {
            System.err.println("Tree import error: ");
            LoggingUtil.getLog().error("", ex);
        }
    }

    public TreeDocumentImpl getTreeDocument() {
        return (TreeDocumentImpl) treeDataImporter.treeDocument;
    }

    /**
     * Reads sections strictly in the order TreeDocumentExporter writes them. Each vers comparison
     * gates a section that exists only in files of that revision range, so a check on the wrong
     * side shifts every later read.
     */
    private void readTree(zArchive ar) throws java.io.IOException {
        TreeDocument treeDocument = treeDataImporter.treeDocument;

        data.setPrefs(treeDocument);

        XListTreeMap<VariableDefinitionImporter> pays = null;
        FileVersion vers = ar.readFileVersion();

        // Files before v260 store a single dword in place of the print margins, revision and
        // license, and it is discarded.
        if (vers.lt(FileRevision.v260)) {
            ar.readDWord();
        } else {
            data.printMarg = new DisplayDimensionImporter();
            data.printMarg.get_x()._f = ar.readFloat();

            data.printMarg.get_y()._f = ar.readFloat();

            data.appRevision = ar.readShort();
            data.rtLicense = ar.readIndString();
            // A non-empty runtime license ends the import with an IOException.
            if (!data.rtLicense.isEmpty()) {
                System.err.println("TO-DO: Runtime-only tree -- not handling yet.");
                throw new java.io.IOException();
            }
        }

        if (vers.gte(FileRevision.v50b1)) {
            data.constList = XListUtilities.ioImportMap(VariableDefinitionImporter.class, ar);
        }

        if (vers.gt(FileRevision.v50b8)) {
            data.globalVarDefList = XListUtilities.ioImportMap(VariableDefinitionImporter.class, ar);
        }

        data.varList = XListUtilities.ioImportMap(VariableImporter.class, ar);

        // Only files before v30 carry a payoff list, and it is kept in the local pays for the
        // check after the nodes.
        if (vers.lt(FileRevision.v30)) {
            pays = XListUtilities.ioImportMap(VariableDefinitionImporter.class, ar);
        }
        data.notes = XListUtilities.ioImportList(NoteBoxImporter.class, ar);
        data.abstracts = XListUtilities.ioImportList(AnalysisAbstractImporter.class, ar);

        // These three calls write into the preference set created in setPrefs, so the payoff
        // settings read right after reflect what the file just supplied.
        data.calcPrefs.ioImport(ar);
        data.dispPrefs.ioImport(ar);
        data.utilPrefs.ioImport(ar);
        temporaryPrefs = new TemporaryImportPreferences();
        temporaryPrefs.ceCostPayoff = TreePreferencesUtils.getInt(data.prefsSet, "ceCostPayoff");
        temporaryPrefs.ceEffPayoff = TreePreferencesUtils.getInt(data.prefsSet, "ceEffPayoff");

        data.pubs = XListUtilities.ioImportList(LinkDDEImporter.Publisher.class, ar);
        data.subs = XListUtilities.ioImportList(LinkDDEImporter.Subscriber.class, ar);
        // Files before v50 get an empty Excel link list rather than null.
        if (vers.gte(FileRevision.v50)) {
            //Read in Excel Links
            data.duplexes = XListUtilities.ioImportList(LinkExcelImporter.class, ar);
        } else {
            data.duplexes = new XListArrayList<LinkExcelImporter>();
        }

        // Files before v254 store the two fonts here instead of inside the display preferences.
        if (vers.lt(FileRevision.v254)) {
            data.dispPrefs.defFont.ioImport(ar);
            data.dispPrefs.evFont.ioImport(ar);
        }

        if (vers.gte(FileRevision.v30b4)) {
            data.nodeCt = ar.readInt();
            progressMonitor.beginTask("Open tree", data.nodeCt);
        }
        // createRoot reads the node tree from the archive, receiving this importer as context.
        data.docRoot = NodeImporter.createRoot(ar, this);

        // payoff lists of very old files are not supported
        if ((vers.lte(FileRevision.v30b2) && pays != null)) {
            int i = 0;
            System.err.println("TDoc io: Need to implement -- AddVarToList( (zString&)pays[i++]->Name());");
            while (i < pays.vect.size()) {
                i++;
            }
            System.err.println("TDoc io TO-DO: Need to implement -- moveDefaultDefns( varList, docRoot);");
            throw new java.io.IOException();
        }
        data.clones = XListUtilities.ioImportMap(CloneImporter.class, ar);

        if (vers.gte(FileRevision.v260)) {
            data.arrows = XListUtilities.ioImportList(Arrow.class, ar);
        }

        if (vers.gte(FileRevision.v26f2)) {
            data.distSamps = XListUtilities.ioImportMap(DistSamplerImporter.class, ar);
            // Each sampler is given this importer as its document once the whole map has been
            // read.
            for (DistSamplerImporter distSamp: data.distSamps.vect.values()){
                distSamp.SetDoc(this);
            }
        }

        if (vers.gte(FileRevision.v30)) {
            // When the flag read by hasItShort is false, fFace stays null.
            if (ar.hasItShort()) {
                data.fFace = new CustomRuntimeInterface();
                data.fFace.ioImport(ar);
            }

            data.dynamicLinkPrefs.setFile(ar.readIndString());
            data.dynamicLinkPrefs.setLinkTopic(ar.readIndString());
            data.dynamicLinkPrefs.setForceCalc(ar.readIndString());
            // The flags short is stored in its string form.
            data.dynamicLinkPrefs.flags = ar.readShort().toString();
        }

        if (vers.gte(FileRevision.v30b7)) {
            data.zoomFact = ar.readDouble();
        }

        if (vers.gte(FileRevision.v309))   {
            // Printer info is read so that later sections start at the right position; the values
            // stay only in data.pInfo.
            if (ar.hasItShort()) {
                data.pInfo = new MyPrinterInfo();
                data.pInfo.io(ar, vers);
                System.err.println("Not using printer info for now");
            }
        }

        // docColumns stays null for files before v35.
        if (vers.gte(FileRevision.v35))
            data.docColumns = XListUtilities.ioImportList(RollbackColumnImporter.class, ar);

        if (vers.gt(FileRevision.v35b4)) {
            data.costEffDecisPrefs.ioImport(ar);
        }

        if (vers.gte(FileRevision.v40)) {
            data.calcMemoryPrefs.ioImport(ar);
        }

        // The bucket this importer builds has rollBackIO false, so this block runs only if the
        // flag is set beforehand. The loop reads exactly nToInit strings, and a count of zero or
        // less reads none.
        if (data.rollBackIO) {
            // the rollback strings are read but not used
            int nToInit = ar.readIntVers40();
            ArrayList<String> rollBackStrings = new ArrayList<>();
            for (int i = 0; (++i <= nToInit); ) {
                rollBackStrings.add(ar.readIndString());
            }
        }

        // innerTables stays null for files at or below v50b11.
        if (vers.gt(FileRevision.v50b11)) {
            data.innerTables = XListUtilities.ioImportMap(DummyImporterObject.class, ar);
        }


        // The short and the section reset mirror the exporter's trailer. A failure in the extras
        // is logged and reading continues, so the document is still completed.
        if (vers.gte(FileRevision.v50b12)) {
            try{
                ar.readShort();
                ar.setCurrSection(-1);
                TreeDocExtraInfoImporter.readFileExtras(this, ar);
            } catch (Exception ex) {
                LoggingUtil.getLog().error("", ex);
                System.out.println("**TIO ... readFileExtras ...");
            }
        }

        // Registering the preference set and the root's real node is the last step; if an earlier
        // exception escapes, the document gets neither.
        treeDocument.getPreferenceSets().add(data.prefsSet);
        treeDocument.getRoots().add(data.docRoot.getRealNode());

        System.out.println("**TIO ... end");
    }

    static void importOld(zArchive ar){
    }

    /**
     * Returns false for every archive, so ioImport never takes this path.
     */
    static boolean isDMakerfile(zArchive ar){
        return false;
    }

    NodeImporter readDMakerfile(zArchive ar) {
        return null;
    }

    public boolean isRollBackIO() {
        return data.rollBackIO;
    }

    public short getMainPayoff() {
        return temporaryPrefs.mainPayoff;
    }

    public int getCECostPayoff() {
        return temporaryPrefs.ceCostPayoff;
    }

    public int getCEEffPayoff() {
        return temporaryPrefs.ceEffPayoff;
    }

    /**
     * @return the notes
     */
    public ArrayList<NoteBoxImporter> getNotes() {
        // Throws NullPointerException before readTree has read the notes, since data.notes starts
        // null.
        return data.notes.vect;
    }

    /**
     * @return the boundNotes
     */
    public ArrayList<NoteBoxImporter.NoteBoxBound> getBoundNotes() {
        return nodesData.boundNotes;
    }

    /**
     * @return the first node of the imported document
     */
    public NodeImporter getRoot() {
        // Null before an import, and also after the old-version path, which does not set it.
        return data.docRoot;
    }

    /**
     * the progress monitor gives feedback to the user during the import
     */
    public void setProgressMonitor(IProgressMonitor progressMonitor) {
        // ioImport replaces this value with its own monitor argument.
        this.progressMonitor = progressMonitor;
    }

    public IProgressMonitor getProgressMonitor() {
        return this.progressMonitor;
    }
}
