package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.preferences.TreeUtilPrefsReader;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.ImportInfluenceFileJob;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileJob;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileUtil;
import com.dradalia.treeagepro.v200x.importing.ImportOldTableFileUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readmonte.MonteOutputImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.UtilityPrefsExporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.UtilityPrefsImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.TablesListImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.LinkDDEImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.values.ParseableImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;

import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The tp200x.support bundle's legacy (200x) file import inside OSGi. The legacy files are made here with that bundle's
 * archive (zArchive), field by field in the order its readers read them, stamped with a legacy version (tables and
 * Monte Carlo output 5.0.10, the tree and influence diagram 3.0): the part's own writers stamp the running version (6),
 * which its readers refuse.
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

    @Test
    void legacyTreeIsConvertedToAModelFileWithItsDiagram() throws Exception {
        run("tree");
    }

    @Test
    void legacyTreeKeepsItsZoomAmongItsExtraPreferences() throws Exception {
        run("zoom");
    }

    @Test
    void legacyInfluenceDiagramIsImported() throws Exception {
        run("influence");
    }

    @Test
    void influenceOnACloneConditionsTheCloneBranches() throws Exception {
        run("influenceClone");
    }

    @Test
    void exportedUtilityPointsAreImportedWhole() throws Exception {
        run("utility");
    }

    @Test
    void legacyDdeEditionIsReadWhole() throws Exception {
        run("dde");
    }

    @Test
    void legacyMonteCarloOutputIsRead() throws Exception {
        run("monte");
    }

    @Test
    void pre260FormulaTokensWithKeywordsAreReadWhole() throws Exception {
        run("keywords");
    }

    /** The jobs, picked by the system property {@link #JOB}, with the legacy file writing they share. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "legacy.job";

        @Override
        public Void call() throws Exception {
            switch (System.getProperty(JOB)) {
                case "tables" -> new ImportTables().call();
                case "package" -> new ProtectedPackage().call();
                case "tree" -> new ConvertTree().call();
                case "zoom" -> new KeepZoom().call();
                case "influence" -> new ImportInfluence().call();
                case "influenceClone" -> new ImportInfluenceClone().call();
                case "utility" -> new UtilityRoundTrip().call();
                case "dde" -> new ReadDdeEdition().call();
                case "monte" -> new ReadMonteCarloOutput().call();
                case "keywords" -> new ReadPre260Keywords().call();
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

                // the tp200x.support bundle's archive reads back what it writes, in its default
                // (little-endian) byte order
                Path raw = dir.resolve("raw.bin");
                Legacy.write(raw, arc -> {
                    arc.writeUnsignedInt(0x12345678L);
                    arc.writeUnsignedShort(0xBEEF);
                    arc.writeUnsignedInt(0xFFFFFFFEL);
                    arc.writeInt(-2);
                });
                zArchive in = new zArchive(raw.toString(), false);
                in.setSigned(true);
                assertEquals(0x12345678L, in.readUnsignedInt());
                assertEquals(0xBEEF, in.readUnsignedShort());
                in.setSigned(false);
                assertEquals(0xFFFFFFFEL, in.readDWord().longValue());
                in.setSigned(true);
                assertEquals(-2, in.readInt());
                in.close();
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

        /**
         * A legacy tree (decision "Choose": terminal "Wait", payoff 0.6; chance "Treat": "Cured" 0.9, payoff 1,
         * "Not cured" #, payoff 0.2) converted as the ui bundle's launcher and convert commands do: the .trex file
         * holds the model and the diagram made for it, with the tree's preferences; the two saved again under a new
         * name.
         */
        static final class ConvertTree implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path dir = Files.createTempDirectory("legacyTree");
                Path tre = dir.resolve("choice.tre");
                Legacy.write(tre, arc -> Legacy.tree(arc, 5, Legacy.node(arc, NodeType.DECISION_NODE_VALUE, "Choose", "", null,
                        Legacy.node(arc, NodeType.TERMINAL_NODE_VALUE, "Wait", "", "0.6"),
                        Legacy.node(arc, NodeType.CHANCE_NODE_VALUE, "Treat", "", null,
                                Legacy.node(arc, NodeType.TERMINAL_NODE_VALUE, "Cured", "0.9", "1"),
                                Legacy.node(arc, NodeType.TERMINAL_NODE_VALUE, "Not cured", "#", "0.2")))));
                Path trex = dir.resolve("choice." + TreeDiagramResourceFactory.TREX_EXTENSION);
                ImportOldFileUtil.importOldFile(tre.toString(), trex.toString(), ImportOldFileJob.OPTION_NONE, new PreferenceStore());

                TreeDiagramResource resource = Trex.load(trex.toString());
                TreeDocument doc = (TreeDocument) resource.getContents().get(0);
                Diagram diagram = (Diagram) resource.getContents().get(1);
                assertSame(doc, diagram.getElement());
                TreeNode root = doc.getActiveRootNode();
                assertEquals(NodeType.DECISION_NODE, root.getNodeType());
                assertEquals("Choose", root.getLabel());
                assertEquals(List.of("Wait", "Treat"), root.getChildren().stream().map(TreeNode::getLabel).toList());
                TreeNode waiting = root.getChildren().get(0);
                assertEquals(NodeType.TERMINAL_NODE, waiting.getNodeType());
                assertEquals("0.6", waiting.getPayoffs().get(0).getValue());
                TreeNode treat = root.getChildren().get(1);
                assertEquals(NodeType.CHANCE_NODE, treat.getNodeType());
                assertEquals(List.of("Cured", "Not cured"), treat.getChildren().stream().map(TreeNode::getLabel).toList());
                assertEquals("0.2", treat.getChildren().get(1).getPayoffs().get(0).getValue());
                assertEquals("2", TreePreferencesUtils.getPref(doc.getActivePreferencesSet(), "defaultBranchesPerNode"));
                Set<TreeNode> shown = new HashSet<>();
                for (var it = diagram.eAllContents(); it.hasNext();) {
                    if (it.next() instanceof View v && v.getElement() instanceof TreeNode n) {
                        shown.add(n);
                    }
                }
                assertEquals(5, shown.size());

                // saved again as the ui bundle's table conversion saves a document with its diagram:
                // .trex is added to the name
                ImportOldFileUtil.saveTreeDiagramResource(dir.resolve("copy").toString(), doc, diagram);
                TreeDiagramResource copy = Trex.load(dir.resolve("copy." + TreeDiagramResourceFactory.TREX_EXTENSION).toString());
                assertEquals("Choose", ((TreeDocument) copy.getContents().get(0)).getActiveRootNode().getLabel());
                assertTrue(copy.getContents().get(1) instanceof Diagram);

                // a Markov node (3.0: no stored set 0) whose CE payoffs are sets 2 and 3: its set 0 condition is theirs;
                // the page centring and payoff 1's units type out of range (99) are imported
                TreeDocument markov = convert(dir, "markov", new Legacy.Settings(1, 2, 1, 99), arc -> Legacy.node(arc,
                        NodeType.MARKOV_NODE_VALUE, "Cohort", "", null, new String[] {"_stage = 5", "_stage = 10", "_stage = 10", null}));
                assertEquals(List.of("_stage = 10"), markov.getActiveRootNode().getTerminations().stream()
                        .filter(t -> t.getSet() == 0).map(TerminationCondition::getValue).toList());
                assertEquals("true", TreePreferencesUtils.getPref(markov.getActivePreferencesSet(), "centerInPage"));
                assertEquals("unitsType_none", TreePreferencesUtils.getPref(markov.getActivePreferencesSet(), "forPayoff1unitsType"));
                // a Markov node with no conditions stored imports without any
                TreeDocument bare = convert(dir, "bare", Legacy.Settings.NONE,
                        arc -> Legacy.node(arc, NodeType.MARKOV_NODE_VALUE, "Cohort", "", null, new String[4]));
                assertTrue(bare.getActiveRootNode().getTerminations().isEmpty());
                return null;
            }

            /** A one-node legacy tree with these settings converted as above: the document of its .trex file. */
            static TreeDocument convert(Path dir, String name, Legacy.Settings settings, Function<zArchive, Legacy.Node> root)
                    throws Exception {
                Path tre = dir.resolve(name + ".tre");
                Legacy.write(tre, arc -> Legacy.tree(arc, 1, root.apply(arc), settings));
                Path trex = dir.resolve(name + "." + TreeDiagramResourceFactory.TREX_EXTENSION);
                ImportOldFileUtil.importOldFile(tre.toString(), trex.toString(), ImportOldFileJob.OPTION_NONE, new PreferenceStore());
                assertTrue(Files.exists(trex), name + " not imported");
                return (TreeDocument) Trex.load(trex.toString()).getContents().get(0);
            }
        }

        /** A legacy tree's zoom (1.0) is kept in the document's extra 200x preferences. */
        static final class KeepZoom implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                TreeDocument doc = ConvertTree.convert(Files.createTempDirectory("legacyZoom"), "zoom", Legacy.Settings.NONE,
                        arc -> Legacy.node(arc, NodeType.TERMINAL_NODE_VALUE, "Only", "", "1"));
                assertEquals("{zoomFact=1.0}", TreePreferencesUtils.getPref(doc.getActivePreferencesSet(), "Extra200xPreferences"));
                return null;
            }
        }

        /**
         * A legacy influence diagram (chance "Weather": Rain, Sun, influencing decision "Umbrella": Take, Leave)
         * imported by the job the indx.editor bundle's launcher schedules: the .indx file holds the view and the model,
         * with the nodes' places, the branches and an arc with an influence for each of its source's branches.
         */
        static final class ImportInfluence implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path dir = Files.createTempDirectory("legacyInfluence");
                Path ind = dir.resolve("umbrella.ind");
                Legacy.write(ind, Legacy::influenceDiagram);
                Path indx = dir.resolve("umbrella.indx");
                ImportInfluenceFileJob job = new ImportInfluenceFileJob(ind.toString(), indx.toString());
                job.schedule();
                job.join();

                Resource resource = new ResourceSetImpl().getResource(URI.createFileURI(indx.toString()), true);
                ContainerView view = (ContainerView) resource.getContents().get(0);
                assertSame(view.getContainer(), resource.getContents().get(1));
                List<NodeView> nodes = view.getNodes();
                assertEquals(List.of("Weather", "Umbrella"), nodes.stream().map(n -> ((InfluenceNode) n.getNode()).getName()).toList());
                InfluenceNode weather = (InfluenceNode) nodes.get(0).getNode();
                InfluenceNode umbrella = (InfluenceNode) nodes.get(1).getNode();
                assertEquals(InfluenceNodeType.CHANCE, weather.getType());
                assertEquals(InfluenceNodeType.DECISION, umbrella.getType());
                assertEquals(List.of("Take", "Leave"), umbrella.getBranches().stream().map(Branch::getName).toList());
                assertEquals(new org.eclipse.draw2d.geometry.Rectangle(100, 50, 200, 100), nodes.get(0).getConstraints());
                ConnectionView connection = view.getConnections().get(0);
                assertSame(nodes.get(0), connection.getSource());
                assertSame(nodes.get(1), connection.getTarget());
                InfluenceArc arc = (InfluenceArc) connection.getConnection();
                assertSame(weather, arc.getSource());
                assertEquals(2, arc.getInfluences().size());
                return null;
            }
        }

        /**
         * The influence diagram above with Weather's arc ending at a clone of Umbrella, its one influence conditioned on
         * the target's first branch: the clone gets copies of Umbrella's branches, Umbrella keeps its own, and the
         * influence names the clone's "Take".
         */
        static final class ImportInfluenceClone implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path dir = Files.createTempDirectory("legacyInfluenceClone");
                Path ind = dir.resolve("clone.ind");
                Legacy.write(ind, Legacy::influenceDiagramWithClone);
                Path indx = dir.resolve("clone.indx");
                ImportInfluenceFileJob job = new ImportInfluenceFileJob(ind.toString(), indx.toString());
                job.schedule();
                job.join();

                ContainerView view = (ContainerView) new ResourceSetImpl().getResource(URI.createFileURI(indx.toString()), true)
                        .getContents().get(0);
                List<NodeView> nodes = view.getNodes(); // Weather, the clone (read within Umbrella), Umbrella
                InfluenceNode clone = (InfluenceNode) nodes.get(1).getNode();
                InfluenceNode umbrella = (InfluenceNode) nodes.get(2).getNode();
                assertEquals(List.of("Take", "Leave"), umbrella.getBranches().stream().map(Branch::getName).toList());
                assertEquals(List.of("Take", "Leave"), clone.getBranches().stream().map(Branch::getName).toList());
                InfluenceArc arc = (InfluenceArc) view.getConnections().get(0).getConnection();
                assertSame(clone, arc.getTarget());
                assertEquals(List.of(clone.getBranches().get(0)), arc.getInfluences().get(0).getConditionedBranches());
                return null;
            }
        }

        /**
         * A tree's four value/utility points written by the legacy utility preferences writer (stamped with a legacy
         * version, as the readers take no other) and read back by their reader: the points come back, and the record
         * ends where the writer ended it.
         */
        static final class UtilityRoundTrip implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                TreeDocument doc = SemanticUtil.createEmptyDocument();
                TreePreferencesUtils.setPref(doc.getActivePreferencesSet(), "riskFunction", PrefConst.V_NON_CONSTANT_RISK);
                TreePreferencesUtils.setPref(doc.getActivePreferencesSet(), "LinearSegPoints", "x\tutility\r\n-10\t0\r\n0\t0.5\r\n5\t0.75\r\n10\t1");
                Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
                diagram.setElement(doc);
                zArchive arc = new zArchive.MemoryArchive();
                arc.setSigned(true);
                UtilityPrefsExporter.ioExport(new DiagramExporter(diagram), arc);
                arc.writeShort((short) 213); // what follows the record
                arc.seek(0);
                arc.writeFileVersion(Legacy.VERSION);
                arc.seek(0);

                TreePreferencesSet imported = SemanticUtil.createEmptyDocument().getActivePreferencesSet();
                new UtilityPrefsImporter(imported, null).ioImport(arc);
                assertEquals(213, arc.readShort().intValue());
                TreePreferencesUtils.setPrefBoolean(imported, "useRiskFunction", true);
                TreeUtilPrefsReader reader = new TreeUtilPrefsReader();
                reader.read(imported);
                List<TreeUtilPrefsReader.UPoint> points = reader.getUtilList().subList(0, 4);
                assertEquals(List.of(-10.0, 0.0, 5.0, 10.0), points.stream().map(p -> p.x).toList());
                assertEquals(List.of(0.0, 0.5, 0.75, 1.0), points.stream().map(p -> p.u).toList());
                return null;
            }
        }

        /**
         * A legacy list of one DDE publisher, its edition laid out as the edition writer lays it out (index, two more
         * shorts, the type byte, the file, server, topic, item): read whole, up to what follows the list.
         */
        static final class ReadDdeEdition implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path file = Files.createTempDirectory("legacyDde").resolve("publishers.bin");
                Legacy.write(file, arc -> {
                    Legacy.listHeader(arc, 1);
                    arc.writeFileVersion(Legacy.VERSION);
                    arc.writeShort((short) 3); // index
                    arc.writeShort((short) 0);
                    arc.writeShort((short) 0);
                    arc.writeByte((short) 1); // type: DDE
                    arc.writeFileVersion(Legacy.VERSION); // file: name, two zero fields
                    arc.writeIndString("");
                    arc.writeInt(0);
                    arc.writeShort((short) 0);
                    arc.writeIndString("Excel");
                    arc.writeIndString("Sheet1");
                    arc.writeIndString("R1C1");
                    arc.writeShort((short) 213); // what follows the list
                });
                zArchive in = new zArchive(file.toString(), false);
                in.setSigned(true);
                in.setVers(Legacy.VERSION);
                List<LinkDDEImporter.Publisher> publishers = XListUtilities.ioImportList(LinkDDEImporter.Publisher.class, in).vect;
                assertEquals(213, in.readShort().intValue());
                in.close();
                LinkDDEImporter.Publisher publisher = publishers.get(0);
                assertEquals(List.of(3, "Excel", "Sheet1", "R1C1"),
                        List.of(publisher.getIndex(), publisher.getServer(), publisher.getTopic(), publisher.getItem()));
                return null;
            }
        }

        /**
         * A 2.5 formula, "_tunnel + _stage_cost", followed by its token chain as ParseableImporter reads it (list header
         * without marker, then per token version, type, text position and keyword index): read whole, up to what follows.
         */
        static final class ReadPre260Keywords implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                FileVersion v25 = new FileVersion(2, 5, 0);
                Path file = Files.createTempDirectory("legacyKeywords").resolve("formula.bin");
                Legacy.write(file, arc -> {
                    arc.writeFileVersion(v25);
                    arc.writeIndString("_tunnel + _stage_cost");
                    arc.writeFileVersion(v25); // list header: delta, owns, count
                    arc.writeShort((short) 2);
                    arc.writeByte((short) 1);
                    arc.writeShort((short) 2);
                    for (int keyword : new int[] {3, 4}) { // _tunnel, _stage_cost
                        arc.writeFileVersion(v25);
                        arc.writeShort((short) 4); // keyword token
                        arc.writeShort((short) 0);
                        arc.writeShort((short) keyword);
                    }
                    arc.writeShort((short) 213); // what follows the formula
                });
                zArchive in = new zArchive(file.toString(), false);
                in.setSigned(true);
                in.setVers(v25);
                assertEquals("_tunnel + _stage_cost", ParseableImporter.ioImport(in));
                assertEquals(213, in.readShort().intValue());
                in.close();
                return null;
            }
        }

        /**
         * Legacy Monte Carlo output (3 iterations of a decision between Treat and Wait, one tracker, one sampled
         * distribution) read as the ui.report bundle's import job reads it: header, the options it offers (all of the
         * output), then the data with those options.
         */
        static final class ReadMonteCarloOutput implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                Path mcs = Files.createTempDirectory("legacyMonte").resolve("run.mcs");
                Legacy.write(mcs, Legacy::monteCarloOutput);
                DradaLia200xImporter importer = new DradaLia200xImporter(mcs.toString());
                MonteOutputImporter monte = new MonteOutputImporter(new MonteOutputImporter(null));
                try {
                    monte.ioImportHeader(importer.getArc(), new NullProgressMonitor());
                    monte.ioImportData(importer.getArc(), new NullProgressMonitor(), monte.buildOptions());
                } finally {
                    importer.closeFile();
                }
                assertFalse(monte.isCE());
                assertEquals(3, monte.getBasicParams().getNumTrials());
                List<String> names = new ArrayList<>();
                monte.getOptionNames(names);
                assertEquals(List.of("Treat", "Wait"), names);
                names.clear();
                monte.getTrackerNames(names);
                assertEquals(List.of("visits"), names);
                names.clear();
                monte.getDistNamesDisplay(names);
                assertEquals(List.of("pCure"), names);
                // iteration i (0-based): distribution 0.1 (i + 1), tracker of strategy s 10 s + i, payoff of s s + i / 10
                assertEquals(0.3, monte.data.getRawDistValue(0, 0, 2), 1e-12);
                assertEquals(12.0, monte.data.getRawTrackerValue(0, 1, 2), 1e-12);
                assertEquals(1.1, monte.data.getRawValue(0, 1, 1), 1e-12);
                assertEquals(0.2, monte.data.getRawValue(0, 0, 2), 1e-12);

                // iterations 2 and 3 averaged into one row: strategy 1's payoffs 1.1 and 1.2, samples 0.2 and 0.3
                DradaLia200xImporter again = new DradaLia200xImporter(mcs.toString());
                MonteOutputImporter grouped = new MonteOutputImporter(new MonteOutputImporter(null));
                try {
                    grouped.ioImportHeader(again.getArc(), new NullProgressMonitor());
                    Map<String, Object> options = grouped.buildOptions();
                    List<String> keys = grouped.getOptionKeys(); // group size, then starting iteration
                    options.put(keys.get(0), 2);
                    options.put(keys.get(1), 2);
                    grouped.ioImportData(again.getArc(), new NullProgressMonitor(), options);
                } finally {
                    again.closeFile();
                }
                assertEquals(1.15, grouped.data.getRawValue(0, 1, 0), 1e-12);
                assertEquals(0.25, grouped.data.getRawDistValue(0, 0, 0), 1e-12);
                return null;
            }
        }

        /** Legacy files written with the tp200x.support bundle's archive in its readers' order. */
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

            /** The version of the legacy tree and influence files (3.0): short list counts, four payoff sets. */
            static final FileVersion VERSION_30 = new FileVersion(3, 0, 0);

            interface Node {
                void write() throws Exception;
            }

            /** Settings of a legacy tree: the CE cost and effectiveness payoffs (0-based), page centring, payoff 1's units type. */
            record Settings(int ceCost, int ceEff, int centred, int units1) {
                static final Settings NONE = new Settings(0, 0, 0, 0);
            }

            static void tree(zArchive arc, int nodes, Node root) throws Exception {
                tree(arc, nodes, root, Settings.NONE);
            }

            /**
             * A legacy tree file as TreeDocumentProxyImporter reads a 3.0 tree: file header, document header, empty
             * lists of variables, notes and analyses, calculation, display and utility preferences, no links, the
             * node count and the nodes, no clones, arrows or samplers, no runtime interface or links, zoom.
             */
            static void tree(zArchive arc, int nodes, Node root, Settings settings) throws Exception {
                arc.writeShort((short) 0x22); // check number
                arc.writeFileVersion(VERSION_30);
                arc.writeShort((short) 1); // tree file
                arc.writeFileVersion(VERSION_30);
                arc.writeFloat(0); // print margins
                arc.writeFloat(0);
                arc.writeShort((short) 0); // application revision
                arc.writeIndString(""); // runtime licence: none
                for (int i = 0; i < 3; i++) {
                    emptyList30(arc); // variables, notes, analysis abstracts
                }
                arc.writeFileVersion(VERSION_30); // calculation preferences
                arc.writeShort((short) 0); // roll back expected values
                arc.writeByte((short) 0); // no risk function
                arc.writeByte((short) 1); // calculate probabilities
                for (int i = 0; i < 4; i++) {
                    arc.writeByte((short) 0); // main payoff (first), fast termination off, cost/benefit payoffs
                }
                arc.writeByte((short) settings.ceCost()); // CE payoffs
                arc.writeByte((short) settings.ceEff());
                arc.writeShort((short) 0); // simple calculation
                arc.writeByte((short) 0);
                for (int i = 0; i < 4; i++) {
                    parseable(arc, "1"); // attribute weights
                }
                for (int i = 0; i < 3; i++) {
                    numberFormat(arc);
                }
                for (int i = 0; i < 4; i++) {
                    arc.writeByte((short) 1); // optimal high: multi-attribute, benefit-cost, CE; fast roll back
                }
                for (int i = 0; i < 4; i++) {
                    arc.writeByte((short) 1); // payoff optimal high, its number format
                    numberFormat(arc, i == 0 ? settings.units1() : 0);
                }
                arc.writeFileVersion(VERSION_30); // display preferences
                font(arc);
                font(arc);
                for (int i = 0; i < 4; i++) {
                    arc.writeByte((short) 0); // aligned end nodes, add above, calculated probabilities, compressed clones
                }
                arc.writeShort((short) 0); // no variable marks
                arc.writeByte((short) 0); // EV display
                arc.writeByte((short) 2); // branches per node
                arc.writeByte((short) 0); // node numbers
                arc.writeByte((short) 0); // payoff names
                arc.writeShort((short) 0); // note border
                arc.writeByte((short) 0); // page breaks
                arc.writeUnsignedByte((short) 100); // print zoom
                for (int i = 0; i < 4; i++) {
                    arc.writeByte((short) 0); // comment marks, wide definitions, branches at 90, boxed payoffs
                }
                font(arc);
                arc.writeShort((short) 0); // arrowhead
                arc.writeShort((short) 0); // arrow line
                arc.writeByte((short) 0); // headers
                arc.writeByte((short) settings.centred()); // centred
                arc.writeIndString("");
                arc.writeIndString("");
                arc.writeShort((short) 0); // header and footer alignment
                arc.writeShort((short) 0);
                font(arc);
                font(arc);
                for (int i = 0; i < 3; i++) {
                    arc.writeByte((short) 0); // squish, Markov information, schematic
                }
                arc.writeShort((short) 0); // terminal symbols
                arc.writeFileVersion(VERSION_30); // utility preferences
                arc.writeShort((short) 0);
                arc.writeByte((short) 0);
                arc.writeByte((short) 0);
                arc.writeDouble(0);
                arc.writeShort((short) 0); // no segments
                emptyList30(arc); // publishers
                emptyList30(arc); // subscribers
                arc.writeInt(nodes);
                root.write();
                for (int i = 0; i < 3; i++) {
                    emptyList30(arc); // clones, arrows, distribution samplers
                }
                arc.writeShort((short) 0); // no custom runtime interface
                arc.writeIndString(""); // link file, topic, force calculation
                arc.writeIndString("");
                arc.writeIndString("");
                arc.writeShort((short) 0); // link flags
                arc.writeDouble(1.0); // zoom
            }

            /**
             * A node as NodeImporter reads a 3.0 node: header (version, label, probability, type), no description,
             * fonts, comment, publishing, offset, clone or Markov data or definitions; a terminal node's one payoff;
             * then its children.
             */
            static Node node(zArchive arc, int type, String label, String prob, String payoff, Node... children) {
                return node(arc, type, label, prob, payoff, (String[]) null, children);
            }

            /** A Markov node when conditions is given: its termination condition for each of the 4 sets (null: none). */
            static Node node(zArchive arc, int type, String label, String prob, String payoff, String[] conditions, Node... children) {
                return () -> {
                    arc.writeFileVersion(VERSION_30);
                    arc.writeIndString(label);
                    parseable(arc, prob);
                    arc.writeShort((short) type);
                    arc.writeIndString(""); // description
                    for (int i = 0; i < 3; i++) {
                        arc.writeShort((short) 0); // description font, distribution data, hidden EV
                    }
                    if (type == NodeType.TERMINAL_NODE_VALUE) {
                        arc.writeUnsignedByte((short) 1);
                        parseable(arc, payoff);
                    }
                    arc.writeShort((short) 0); // label and probability fonts
                    arc.writeShort((short) 0);
                    arc.writeByte((short) 0); // skipped generations
                    arc.writeByte((short) 0); // not collapsed
                    arc.writeShort((short) 0); // comment
                    for (int i = 0; i < 3; i++) {
                        arc.writeUnsignedByte((short) 0); // EV, probability and deviation not published
                    }
                    arc.writeShort((short) 0); // EV offset
                    arc.writeShort((short) 0); // no clone
                    arc.writeShort((short) 0); // clone master index
                    arc.writeShort((short) (conditions == null ? 0 : 1)); // not Markov, or a Markov node
                    for (String condition : conditions == null ? new String[0] : conditions) {
                        arc.writeShort((short) (condition == null ? 0 : 1));
                        if (condition != null) {
                            parseable(arc, condition);
                        }
                    }
                    arc.writeShort((short) 0); // definitions
                    arc.writeUnsignedByte((short) children.length);
                    for (Node child : children) {
                        child.write();
                    }
                };
            }

            /**
             * A legacy influence diagram as InfluenceDiagramImporter reads a 3.0 file: file header, version, no
             * subscribers, preferences, zoom; no notes, the two nodes, the arc (written in full where its source
             * node lists it), the scroll position.
             */
            static void influenceDiagram(zArchive arc) throws Exception {
                influenceDiagram(arc, 0, () -> { // one influence: probabilities, symmetric
                    arc.writeShort((short) 1); // incoming: arc 1, read already
                    arc.writeShort((short) 1);
                    arc.writeShort((short) 0); // outgoing
                }, () -> arc.writeShort((short) 0)); // no clones
            }

            /** The diagram above with arc 1 ending at Umbrella's clone (node 3), its influence conditioned on one branch. */
            static void influenceDiagramWithClone(zArchive arc) throws Exception {
                influenceDiagram(arc, 1, () -> { // one influence: custom, the target's first branch
                    arc.writeShort((short) 0); // incoming arcs
                    arc.writeShort((short) 0); // outgoing
                }, () -> {
                    arc.writeShort((short) 1); // one clone (read within Umbrella), with no branches of its own
                    influenceNode(arc, 3, "Umbrella", 3, new float[] {4, 2, 5, 2.5f}, () -> {
                        arc.writeShort((short) 1); // incoming: arc 1, read already
                        arc.writeShort((short) 1);
                        arc.writeShort((short) 0); // outgoing
                    });
                });
            }

            /** The influence diagram with arc 1's one influence of this type, and Umbrella's arcs and clones as given. */
            private static void influenceDiagram(zArchive arc, int influenceType, Node umbrellaArcs, Node umbrellaClones)
                    throws Exception {
                arc.writeShort((short) 0x22); // check number
                arc.writeFileVersion(VERSION_30);
                arc.writeShort((short) 3); // influence file
                arc.writeFileVersion(VERSION_30);
                emptyList30(arc); // subscribers
                arc.writeFileVersion(VERSION_30); // preferences: fonts, line width, frames, flags, sizes, format
                font(arc);
                font(arc);
                arc.writeShort((short) 1);
                for (int i = 0; i < 6; i++) {
                    arc.writeByte((short) 0);
                }
                arc.writeFloat(1);
                arc.writeFloat(0);
                numberFormat(arc);
                arc.writeByte((short) 0);
                arc.writeDouble(1.0); // zoom
                emptyList30(arc); // notes
                arc.writeShort((short) 2); // nodes
                influenceNode(arc, 1, "Weather", 0, new float[] {1, 0.5f, 2, 1}, () -> {
                    arc.writeShort((short) 0); // incoming arcs
                    arc.writeShort((short) 1); // outgoing: arc 1
                    arc.writeShort((short) 1);
                    arc.writeFileVersion(VERSION_30);
                    for (int i = 0; i < 10; i++) {
                        arc.writeFloat(0); // positions
                    }
                    arc.writeShort((short) 0); // no bend point
                    for (int i = 0; i < 6; i++) {
                        arc.writeFloat(0);
                    }
                    arc.writeFileVersion(VERSION_30);
                    arc.writeShort((short) 0);
                    arc.writeShort((short) 0);
                    arc.writeIndString("forecast");
                    arc.writeShort((short) 1); // one influence, on the target's first branch
                    arc.writeFileVersion(VERSION_30);
                    arc.writeByte((short) 1);
                    arc.writeByte((short) 0);
                    arc.writeShort((short) influenceType);
                    arc.writeInt(0);
                    arc.writeShort((short) 1); // source: this node
                    arc.writeShort((short) 0); // target: none here, set where the target lists the arc
                }, "Rain", "Sun");
                influenceNode(arc, 2, "Umbrella", 3, new float[] {4, 0.5f, 5, 1}, umbrellaArcs, umbrellaClones, "Take", "Leave");
                arc.writeShort((short) 1); // arcs: arc 1
                arc.writeShort((short) 1);
                arc.writeFloat(0); // scroll position
                arc.writeFloat(0);
            }

            /** An influence node: index, header, type, box (left, top, right, bottom), its arcs, branches. */
            static void influenceNode(zArchive arc, int index, String name, int type, float[] box, Node arcs, String... branches)
                    throws Exception {
                influenceNode(arc, index, name, type, box, arcs, () -> arc.writeShort((short) 0), branches);
            }

            /** An influence node whose clones (their count, then each clone node) are written by clones. */
            static void influenceNode(zArchive arc, int index, String name, int type, float[] box, Node arcs, Node clones,
                    String... branches) throws Exception {
                arc.writeShort((short) index);
                arc.writeFileVersion(VERSION_30);
                arc.writeIndString(name);
                arc.writeIndString("");
                arc.writeIndString(""); // comment
                arc.writeIndString("");
                arc.writeShort((short) type);
                for (float f : box) {
                    arc.writeFloat(f);
                }
                arc.writeShort((short) 0); // no font
                arcs.write();
                arc.writeShort((short) 0);
                arc.writeDouble(0);
                arc.writeDouble(0);
                arc.writeShort((short) 0);
                arc.writeShort((short) 0);
                arc.writeIndString("");
                arc.writeShort((short) 0);
                arc.writeShort((short) 0); // node reference: none
                clones.write();
                arc.writeFileVersion(VERSION_30); // branches
                arc.writeShort((short) (branches.length + 1));
                arc.writeByte((short) 1);
                arc.writeShort((short) branches.length);
                arc.writeShort((short) 213);
                for (String branch : branches) {
                    arc.writeIndString(branch);
                }
                arc.writeShort((short) 0); // no dependencies
                arc.writeShort((short) 0);
                arc.writeShort((short) 0); // no nested model
                arc.writeShort((short) 0); // not replaced
            }

            /**
             * Legacy Monte Carlo output as MonteOutputImporter reads it: file header, regional settings, the run's
             * counts and flags, name lists, root name, number formats; then per iteration the distribution
             * samples, the trackers and the three values of each strategy (the last one its payoff).
             */
            static void monteCarloOutput(zArchive arc) throws Exception {
                arc.writeShort((short) 0x22); // check number
                arc.writeFileVersion(VERSION);
                arc.writeShort((short) 7); // Monte Carlo file
                for (char c : new char[] {'.', '$', 0, 0, ',', '%', ';', 'E', 3, 'K', 'M', 'B', 1, 1, 0, 1}) {
                    arc.writeByte((short) c); // regional settings
                }
                // samples, trials, branches, outputs, sample type, downstream (2nd, 1st order), named dists, 1st order,
                // dists, seed, CE, decision, optimal high, inverted, first low/high, downstream decisions, trackers,
                // baseline, comparator
                for (int v : new int[] {1, 3, 2, 3, 0, 0, 0, 1, 1, 1, 7, 0, 1, 1, 0, 0, 0, 1, 0, 0}) {
                    arc.writeInt(v);
                }
                for (String[] list : new String[][] {{"visits"}, {}, {}, {"Treat", "Wait"}, {"Dist(1)"}, {"pCure"}}) {
                    listHeader(arc, list.length);
                    for (String item : list) {
                        arc.writeIndString(item);
                    }
                }
                arc.writeIndString("Choose");
                for (int i = 0; i < 4; i++) {
                    arc.writeFileVersion(VERSION);
                    arc.writeByte((short) 0); // axis
                    arc.writeShort((short) 0); // no units
                    for (int j = 0; j < 6; j++) {
                        arc.writeByte((short) (j >= 2 && j <= 4 ? 2 : 0)); // commas, fixed axis, digits, chop off
                    }
                    arc.writeIndString("");
                }
                for (int i = 0; i < 3; i++) {
                    arc.writeInt(i);
                    arc.writeInt(1);
                    arc.writeDouble(0.1 * (i + 1)); // distribution sample
                    arc.writeInt(1);
                    for (int s = 0; s < 2; s++) {
                        arc.writeDouble(10 * s + i); // tracker
                    }
                    arc.writeInt(0);
                    for (int s = 0; s < 2; s++) {
                        arc.writeDouble(0);
                        arc.writeDouble(0);
                        arc.writeDouble(s + i / 10.0); // payoff
                    }
                    arc.writeIndString("");
                }
            }

            /** An empty list's header at version 3.0 (short counts). */
            static void emptyList30(zArchive arc) throws Exception {
                arc.writeFileVersion(VERSION_30);
                arc.writeShort((short) 1);
                arc.writeByte((short) 1);
                arc.writeShort((short) 0);
                arc.writeShort((short) 213);
            }

            /** A formula as ParseableImporter reads it: its text, no parser nodes. */
            static void parseable(zArchive arc, String text) throws Exception {
                arc.writeFileVersion(VERSION_30);
                arc.writeIndString(text);
                arc.writeShort((short) 0);
            }

            static void font(zArchive arc) throws Exception {
                arc.writeFileVersion(VERSION_30);
                arc.writeShort((short) 10);
                arc.writeByte((short) 0); // italic, bold, vertical
                arc.writeByte((short) 0);
                arc.writeByte((short) 0);
                arc.writeShort((short) 0xCA);
                arc.writeIndString("Arial");
            }

            static void numberFormat(zArchive arc) throws Exception {
                numberFormat(arc, 0);
            }

            static void numberFormat(zArchive arc, int units) throws Exception {
                arc.writeFileVersion(VERSION_30);
                arc.writeByte((short) 0); // axis
                arc.writeShort((short) units); // units type: 0 none
                arc.writeByte((short) 0); // commas
                arc.writeByte((short) 0); // fixed probability axis
                for (int i = 0; i < 3; i++) {
                    arc.writeByte((short) 2); // EV, probability, axis digits
                }
                arc.writeByte((short) 0);
                arc.writeIndString("");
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
