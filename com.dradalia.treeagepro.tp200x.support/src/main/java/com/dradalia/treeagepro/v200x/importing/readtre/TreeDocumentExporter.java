/*
 * Serializes the active tree document into a legacy tree archive as a fixed sequence of sections:
 * file header, version, print margins, revision and license fields, variable and note lists,
 * preference blocks, link lists, the node tree with its clones, arrows and samplers, and then
 * trailing settings. Each section is written by a helper that shares the DiagramExporter and the
 * archive. The order of calls in ioExport is therefore the file layout, and it must match the
 * order in which TreeDocumentProxyImporter.readTree reads the file. The extra info is appended
 * last, in its own section.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.FileIOUtils;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.distributions.DistSamplerImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.AnalysisAbstractImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.Arrow;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.CustomRuntimeInterface;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.NoteBoxImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.CloneImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.nodes.NodeExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayDimensionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.CEDecisParamsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.CalcPrefsExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.DisplayPrefsExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.RollbackColumnImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.TDocMemoryImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.UtilityPrefsExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkDDEImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkExcelImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.VariableExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;

import java.io.IOException;

/**
 * Writes a tree document to a legacy tree file archive.
 */
public class TreeDocumentExporter {
    public final DiagramExporter diagramExporter;
    public final TreeDocument treeDocument;

    public TreeDocumentExporter(DiagramExporter data){
        this.diagramExporter = data;
        this.treeDocument = data.getTreeDocument();
    }

    /**
     * Always throws, so a subclass that goes through this no-argument path fails on construction.
     * TreePackageExporter's protected constructor is one such subclass.
     */
    protected TreeDocumentExporter(){
        throw new UnsupportedOperationException();
    }

    /**
     * Inverse of TreeDocumentProxyImporter.ioImport().
     *
     * @param ar archive to write to
     * @throws java.io.IOException in case of an I/O error
     */
    public void ioExport(zArchive ar) throws java.io.IOException {
        // A zero result from the header write ends the export at once, leaving only the header in
        // the archive.
        if (FileIOUtils.writeFileHeader(ar, FileIOUtils.FileType.treeFile, -1) == 0) {
            return;
        }
        storeDisplayPrefs();

        ar.writeAppVersion();

        // The margins come from a freshly constructed DisplayDimensionImporter, so its initial
        // values are written. For files from v260 on, the importer reads this position back as two
        // floats.
        DisplayDimensionImporter printMarg = new DisplayDimensionImporter();
        printMarg.io(ar);

        // application revision
        ar.writeShort((short)0);
        // runtime license
        ar.writeIndString("");

        DistSamplerImporter.ioExportDistNames(treeDocument, ar);
        XListBase.ioExport(0, true, 1, ar);
        new VariableExporter(diagramExporter, ar);

        NoteBoxImporter.ioExport(diagramExporter, ar);
        AnalysisAbstractImporter.ioExport(diagramExporter, ar);

        CalcPrefsExporter.ioExport(diagramExporter.getTreePrefsCache(), ar);
        DisplayPrefsExporter.ioExport(diagramExporter.getTreePrefsCache(), ar);
        UtilityPrefsExporter.ioExport(diagramExporter, ar);
        LinkDDEImporter.Publisher.ioExport(treeDocument, ar);
        LinkDDEImporter.Subscriber.ioExport(treeDocument, ar);
        LinkExcelImporter.ioExport(treeDocument, ar);


        // The count written next lets the importer size its progress task before any node is read.
        // It must count the same root that NodeExporter walks.
        TreeNode docRoot = treeDocument.getActiveRootNode();
        // node count
        ar.writeInt(StructuralUtil.countNodes(docRoot));
        new NodeExporter(diagramExporter, docRoot, ar);
        CloneImporter.ioExport(diagramExporter, ar);
        Arrow.ioExport(diagramExporter, ar);
        DistSamplerImporter.ioExport(diagramExporter, ar);

        {
            // no custom runtime interface is written
            int nCustom = 0;
            // This zero short is the presence flag that the importer tests with hasItShort before
            // reading a custom runtime interface. With nCustom fixed at 0, the branch below never
            // runs.
            ar.writeShort((short)nCustom);
            if (nCustom != 0){
                CustomRuntimeInterface.ioExport(diagramExporter, ar);
            }
        }

        // dynamic link settings
        diagramExporter.links = new LinkExcelImporter.BilinkDocumentImporter();
        // links is replaced by a new object just above, so these four fields are that object's
        // initial values. The importer reads them into the dynamic link preferences as three
        // strings and a short.
        ar.writeIndString(this.diagramExporter.links.circleLinkServer);
        ar.writeIndString(this.diagramExporter.links.circleLinkTopic);
        ar.writeIndString(this.diagramExporter.links.forceCalcExec);
        ar.writeShort(diagramExporter.links.circleFlags);

        ar.writeDouble(diagramExporter.mainPaneZoom);

        // printer info flag, followed by the info if present
        ar.writeShort((short)((diagramExporter.pInfo != null) ? 1 : 0));
        // The importer checks this flag and reads printer info only when it is set, and only for
        // files from v309 on.
        if (diagramExporter.pInfo != null){
            diagramExporter.pInfo.ioExport(ar);
        }

        RollbackColumnImporter.ioExport(diagramExporter, ar);
        CEDecisParamsImporter.ioExport(diagramExporter, ar);
        TDocMemoryImporter.ioExport(diagramExporter, ar);

        // inner tables
        XListBase.ioExport(0, true, 1, ar);

        // This short and the section reset mark the start of the extra info section. The importer
        // consumes the same short and reset before it reads the extras.
        ar.writeShort((short)0);
        ar.setCurrSection(-1);

        // extra info section
        try {
            // A failure here is logged and swallowed, so the archive keeps everything written
            // before it and the caller sees no exception.
            new TreeDocExtraInfoExporter(diagramExporter, ar);
        } catch (Exception ex){
            LoggingUtil.getLog().error("", ex);
        }
    }

    void storeDisplayPrefs() {
	}
}
