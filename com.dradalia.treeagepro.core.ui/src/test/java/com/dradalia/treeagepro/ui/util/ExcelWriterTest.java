/*
 * Builds small in-memory tree models, writes them through the spreadsheet writer into a temporary
 * .xlsx file, and reads the file back with POI to check cell positions and values. Each test
 * attaches the document to an XMI resource with a file URI, calls one or more write methods, then
 * calls store before opening the file. The first test checks a table sheet's layout. The second
 * checks the order of the tree structure rows and which distribution columns are hidden.
 */
package com.dradalia.treeagepro.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The generic spreadsheet writer: a model table exported to a workbook and read back. */
class ExcelWriterTest {

	/**
	 * JUnit supplies a fresh temporary directory for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void tableIsWrittenAsSettingsAndIndexedValueGrid() throws Exception {
		TreeFactory factory = TreeFactory.eINSTANCE;
		TreeDocument document = factory.createTreeDocument();
		Resource resource = new XMIResourceImpl(URI.createFileURI("/models/costs.trex"));
		resource.getContents().add(document);
		Table table = factory.createTable();
		table.setNameID("tCosts");
		table.setLabel("Cost by age");
		table.setColumnsCount(2);
		table.getColumnLabels().addAll(List.of("Drug", "Care"));
		// Each array is one row: the first value is the index and the rest are the Drug and Care
		// values. This gives rows 40 → 100, 250 and 60 → 120, 400.
		for (double[] values : new double[][] { { 40, 100, 250 }, { 60, 120, 400 } }) {
			TableRow row = factory.createTableRow();
			row.setIndex(values[0]);
			row.getValues().addAll(List.of(values[1], values[2]));
			table.getRows().add(row);
		}
		document.getTables().add(table);

		File file = dir.resolve("tables.xlsx").toFile();
		ExcelWriter writer = new ExcelWriter(null, file);
		writer.writeTable(table);
		// The file is read only after store, once every write call has been made.
		writer.store();

		// Indices below are zero-based. The name and label sit in column 1 on rows 3 and 4. The
		// value grid's header shares row 3, with Index in column 4 and Care in column 6. Data rows
		// follow, so the second row (index 60) is row 5.
		try (InputStream in = new FileInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			// The sheet name is "Table " followed by the table's name ID.
			Sheet sheet = workbook.getSheet("Table tCosts");
			assertNotNull(sheet);
			assertEquals("tCosts", sheet.getRow(3).getCell(1).getStringCellValue());
			assertEquals("Cost by age", sheet.getRow(4).getCell(1).getStringCellValue());
			Row header = sheet.getRow(3);
			assertEquals("Index", header.getCell(4).getStringCellValue());
			assertEquals("Care", header.getCell(6).getStringCellValue());
			Row second = sheet.getRow(5);
			assertEquals(60.0, second.getCell(4).getNumericCellValue());
			assertEquals(400.0, second.getCell(6).getNumericCellValue());
		}
	}

	@Test
	void modelDocumentationListsEveryNodeAndHidesTheEmptyDistributionColumns() throws Exception {
		TreeFactory factory = TreeFactory.eINSTANCE;
		TreeDocument document = factory.createTreeDocument();
		new XMIResourceImpl(URI.createFileURI("/models/choice.trex")).getContents().add(document);
		// Treat? has Surgery (Cure, Fail) and Wait. Wait's only child Watch has Better and Worse,
		// so the Wait branch is one level deeper.
		TreeNode root = node(null, NodeType.DECISION_NODE, "Treat?");
		document.getRoots().add(root);
		TreeNode surgery = node(root, NodeType.CHANCE_NODE, "Surgery");
		node(surgery, NodeType.TERMINAL_NODE, "Cure");
		node(surgery, NodeType.TERMINAL_NODE, "Fail");
		TreeNode watch = node(node(root, NodeType.CHANCE_NODE, "Wait"), NodeType.CHANCE_NODE, "Watch");
		node(watch, NodeType.TERMINAL_NODE, "Better");
		node(watch, NodeType.TERMINAL_NODE, "Worse");
		// A single distribution with only its name ID set.
		DistributionSampler dist = factory.createDistributionSampler();
		dist.setNameID("dCost");
		document.getDistributions().add(dist);

		File file = dir.resolve("documentation.xlsx").toFile();
		ExcelWriter writer = new ExcelWriter(null, file);
		writer.writeTreeStructure(document);
		writer.writeDistributions(document);
		writer.store();

		try (InputStream in = new FileInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			// children before their parent, down to the deepest level of every branch
			Sheet tree = workbook.getSheet("Tree structure");
			List<String> names = new ArrayList<>();
			// Labels are read from column 2 of every row from row 3 to the last.
			for (int i = 3; i <= tree.getLastRowNum(); i++) {
				names.add(tree.getRow(i).getCell(2).getStringCellValue());
			}
			// Each node comes after all of its children, and siblings keep their insertion order.
			assertEquals(List.of("Cure", "Fail", "Surgery", "Better", "Worse", "Watch", "Wait", "Treat?"), names);

			// the always empty Option and Python Class columns are hidden
			Sheet dists = workbook.getSheet("Distributions");
			Map<String, Integer> column = new HashMap<>();
			// Row 5 is the header. Mapping header text to column index keeps the checks
			// independent of column order.
			for (Cell cell : dists.getRow(5)) {
				column.put(cell.getStringCellValue(), cell.getColumnIndex());
			}
			assertTrue(dists.isColumnHidden(column.get("Option")));
			assertTrue(dists.isColumnHidden(column.get("Python Class")));
			// A column that is not always empty stays visible.
			assertFalse(dists.isColumnHidden(column.get("Original Name")));
		}
	}

	/**
	 * Creates a node with the given type and label. It is appended to the parent's children in
	 * call order, unless the parent is null, as for the root.
	 */
	private static TreeNode node(TreeNode parent, NodeType type, String label) {
		TreeNode node = TreeFactory.eINSTANCE.createTreeNode();
		node.setNodeType(type);
		node.setLabel(label);
		if (parent != null) {
			parent.getChildren().add(node);
		}
		return node;
	}
}
