/*
 * Writes a tree package. Each table of the document, and then the tree itself, is serialized into
 * a separate in-memory archive that shares the target's validation storage. A package header
 * follows, holding the table count, each table length, the tree length and a package ID. The tree
 * bytes and then the table bytes, in header order, come after it. The tree part reuses
 * TreeDocumentExporter.ioExport unchanged.
 */
package com.dradalia.treeagepro.v200x.importing.readtre;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.util.math.RandomNumberGenerator;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive.MemoryArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.PackageHdrImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.TablesListImporter;

import java.io.IOException;
import java.util.Iterator;

/**
 * Writes a tree document together with its tables as a tree package.
 */
public class TreePackageExporter extends TreeDocumentExporter {

    public TreePackageExporter(DiagramExporter diagramExporter){
        super(diagramExporter);
    }

    /**
     * Implicitly calls the superclass no-argument constructor, which throws
     * UnsupportedOperationException.
     */
    protected TreePackageExporter(){};

    /**
     * Writes the package header, followed by the tree and each table.
     *
     * @throws IOException in case of an I/O error
     */
    @Override
    public void ioExport(zArchive ar) throws java.io.IOException {
        TreeDocument treeDocument = this.diagramExporter.getTreeDocument();

        // extract all the tables; afterwards length holds the number of tables
        int length = treeDocument.getTables().size() + 1;
        // The array has one slot more than there are tables; only the first length slots are
        // filled and read.
        MemoryArchive[] tablesMemoryArchives = new MemoryArchive[length];
        if (length > 0){
            length = 0;
            for (Iterator<Table> iterator = treeDocument.getTables().iterator(); iterator.hasNext(); ) {
                Table table = iterator.next();
                MemoryArchive tableMemoryArchive = new MemoryArchive();
                // Each memory archive is signed and shares the target's validation storage before
                // anything is written to it.
                tableMemoryArchive.setValidationStorage(ar.getValidationStorage());
                tableMemoryArchive.setSigned(true);
                TablesListImporter.ioExport(tableMemoryArchive, table);
                tablesMemoryArchives[length++] = tableMemoryArchive;
            }
        }
        MemoryArchive treeMemoryArchive = new MemoryArchive();
        treeMemoryArchive.setValidationStorage(ar.getValidationStorage());
        treeMemoryArchive.setSigned(true);
        super.ioExport(treeMemoryArchive);

        // packaging tables and tree into an archive
        PackageHdrImporter packageHdr = new PackageHdrImporter();
        packageHdr.setSize(length);
        for (int index = 0; index < length; index++) {
            packageHdr.setTableLen(index, (int) tablesMemoryArchives[index].getLength());
        }
        packageHdr.setTreeLen(treeMemoryArchive.getLength());
        // A protected package gets a random ID from rand(1.0, 32767.0), truncated to int;
        // otherwise the ID is 0.
        packageHdr.setPackageID(diagramExporter.isProtectPkg()?(int)RandomNumberGenerator.getGlobalRandGen().rand(1.0, 32767.0):0);
        packageHdr.ioExport(ar);

        // Rewinding puts the position back at the first byte, so the bulk read returns the whole
        // tree written above.
        treeMemoryArchive.seek(0);
        ar.putBulk((int)packageHdr.getTreeLen(), treeMemoryArchive.getBulk((int) packageHdr.getTreeLen()));

        for (int index = 0; index < length; index++) {
            MemoryArchive bufferArchive = tablesMemoryArchives[index];
            long bufferSize = bufferArchive.getLength();
            // Lengths are cast to int, so each table part must fit in an int.
            bufferArchive.seek(0);
            ar.putBulk((int) bufferSize, bufferArchive.getBulk((int)bufferSize));
        }
    }
}
