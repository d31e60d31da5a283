package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.ImportOldTableFileUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.TablesListImporter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * 005's legacy (200x) file import inside OSGi. The legacy files are made here with 005's archive (zArchive), field
 * by field in the order its readers read them, stamped with a legacy version (5.0.10): the part's own writers stamp
 * the running version (6), which its readers refuse.
 */
class LegacyImportInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    private static final String LEGACY = "com.dradalia.treeagepro.tp200x.support";

    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
    }

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        OSGI.runIn(LEGACY, Jobs.class);
    }

    @Test
    void legacyGlobalTablesAreImported() throws Exception {
        run("tables");
    }

    @Test
    void protectedPackageIsRefusedWithoutItsPackageId() throws Exception {
        run("package");
    }

    /** The jobs, picked by the system property {@link #JOB}, with the legacy file writing they share. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "legacy.job";

        @Override
        public Void call() throws Exception {
            switch (System.getProperty(JOB)) {
                case "tables" -> new ImportTables().call();
                case "package" -> new ProtectedPackage().call();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /** A package folder's global tables ("Tables" folder): the .tbl files become tables, other files are skipped. */
        static final class ImportTables implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path dir = Files.createTempDirectory("legacyTables");
                Path tables = Files.createDirectory(dir.resolve(TablesListImporter.TABLES_DIR));
                Legacy.write(tables.resolve("costs.tbl"), arc -> Legacy.table(arc, "costs", new double[][] {{1, 10, 11}, {2, 20, 21}}));
                Legacy.write(tables.resolve("utils.tbl"), arc -> Legacy.table(arc, "utils", new double[][] {{0, 0.5, 0.6}}));
                Files.writeString(tables.resolve("notes.txt"), "not a table");
                assertEquals(tables.toString(), ImportOldTableFileUtil.getGlobalTablesDir(dir.toString()));

                Map<Table, File> imported = ImportOldTableFileUtil.importGlobalTables(tables.toString(), new NullProgressMonitor());
                assertEquals(List.of("costs", "utils"), imported.keySet().stream().map(Table::getNameID).toList());
                Table costs = imported.keySet().iterator().next();
                assertEquals(tables.resolve("costs.tbl").toFile(), imported.get(costs));
                assertEquals(2, costs.getColumnsCount());
                assertEquals(List.of("Cost", "Cost 2"), costs.getColumnLabels());
                TableRow second = costs.getRows().get(1);
                assertEquals(2, second.getIndex());
                assertEquals(List.of(20.0, 21.0), second.getValues());
                return null;
            }
        }

        /**
         * A package (package header, then its table) protected by package id 4711: its tables are imported only for a
         * handler that gives that id; without it, or with another, the package is refused and nothing is imported.
         */
        static final class ProtectedPackage implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path pkg = Files.createTempDirectory("legacyPackage").resolve("model.pkg");
                Legacy.write(pkg, arc -> {
                    // header: magic, table-package flag, package id, tree start and length, table count, table offsets;
                    // written once to make room, again when the table's place is known
                    Legacy.packageHeader(arc, 0, 0, 0);
                    int start = (int) arc.pos();
                    Legacy.table(arc, "rates", new double[][] {{1, 0.25}});
                    int end = (int) arc.pos();
                    arc.seek(0);
                    Legacy.packageHeader(arc, 4711, start, end);
                    arc.seek(end);
                });
                String path = pkg.toString();
                assertTrue(ImportOldTableFileUtil.importTablesFromPackage(path, new NullProgressMonitor(), () -> null).isEmpty());
                assertTrue(ImportOldTableFileUtil.importTablesFromPackage(path, new NullProgressMonitor(), () -> "4712").isEmpty());
                Map<Table, File> imported = ImportOldTableFileUtil.importTablesFromPackage(path, new NullProgressMonitor(), () -> " 4711 ");
                assertEquals(1, imported.size());
                Table rates = imported.keySet().iterator().next();
                assertEquals("rates", rates.getNameID());
                assertEquals(List.of(0.25), rates.getRows().get(0).getValues());
                assertEquals(pkg.toFile(), imported.get(rates));
                return null;
            }
        }

        /** Legacy files written with 005's archive in its readers' order. */
        static final class Legacy {
            /** A version of the legacy program (5.0.10) the readers take; 5.0.10 tables carry no extra info. */
            static final FileVersion VERSION = new FileVersion(5, 0, 10);

            interface Content {
                void write(zArchive arc) throws Exception;
            }

            static void write(Path file, Content content) throws Exception {
                zArchive arc = new zArchive(file.toString(), true);
                arc.setLittleEndian();
                arc.setSigned(true);
                content.write(arc);
                arc.save();
                arc.close();
            }

            /** A package header as PackageHdrImporter reads it, for one table from start to end (and no tree). */
            static void packageHeader(zArchive arc, int packageId, int start, int end) throws Exception {
                arc.writeShort((short) 17767);
                arc.writeShort((short) 1);
                arc.writeInt(packageId);
                arc.writeInt(end); // tree start
                arc.writeInt(0); // tree length
                arc.writeInt(1);
                arc.writeInt(start);
                arc.writeInt(end - start);
            }

            /** A list header as XListBase reads it: version, delta, owns, count, marker. */
            static void listHeader(zArchive arc, int count) throws Exception {
                arc.writeFileVersion(VERSION);
                arc.writeInt(count + 1);
                arc.writeByte((short) 1);
                arc.writeInt(count);
                arc.writeShort((short) 213);
            }

            /** A table as TablesListImporter reads it; rows are {index, value...}, columns labelled Cost, Cost 2, ... */
            static void table(zArchive arc, String name, double[][] rows) throws Exception {
                int columns = rows[0].length - 1;
                arc.writeFileVersion(VERSION);
                arc.writeShort((short) 0x44); // byte order
                arc.writeIndString(name);
                arc.writeIndString(""); // comment
                arc.writeShort((short) 0); // missing row lookup
                arc.writeShort((short) 0); // check index edges
                arc.writeShort((short) columns);
                arc.writeShort((short) 1); // default column
                listHeader(arc, rows.length);
                for (double[] row : rows) {
                    arc.writeDouble(row[0]);
                    arc.writeShort((short) columns);
                    for (int c = 1; c <= columns; c++) {
                        arc.writeDouble(row[c]);
                    }
                }
                for (int c = 1; c <= columns; c++) {
                    arc.writeIndString(c == 1 ? "Cost" : "Cost " + c);
                    arc.writeInt(20); // column width
                }
                arc.writeShort((short) 20);
                arc.writeFileVersion(VERSION); // extra info: none before table-file extras
            }
        }
    }
}
