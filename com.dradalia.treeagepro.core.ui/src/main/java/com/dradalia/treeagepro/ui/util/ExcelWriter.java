/*
 * Builds spreadsheet workbooks with Apache POI from a tree model document, choosing the binary
 * HSSF format or the XSSF format (for .xlsx and .xlsm names) from the target file's extension. The
 * callers' order is: construct a writer (empty or over an existing stream), call one or more write
 * methods that each add one sheet, then call store(), and optionally openInExcel(). The write
 * methods share a small set of row helpers that append rows after the sheet's last row, write
 * Double values as numbers and everything else as text, and mark key cells with sheet-local names.
 * StyleRange, StyleKey, FontKey and the consumer classes restyle XSSF cells, caching each derived
 * style and font in autoStyles and autoFonts so that equal styles share one workbook object.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.PartSAInfoPrefs;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.Matrix;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class ExcelWriter {

	/**
	 * Creator written into the document properties by setAuthor for both formats.
	 */
	private static final String AUTHOR = "Acme Modeling Corp.";

	/**
	 * Sheet-local name given to cell A1 of the variables sheet; the trackers, distributions and
	 * table sheets get their own names from the constants below.
	 */
	private static final String CN_SHEETVARS = "sheetvariables";

	private static final String CN_SHEETTRKRS = "sheettrackers";

	private static final String CN_SHEETDISTS = "sheetdistribs";

	private static final String CN_SHEETTABLE = "sheettable";

	/**
	 * Sheet-local names on the top-left header cell of a sheet's first data block and, on table
	 * sheets, of the second block holding the index and value columns.
	 */
	private static final String CN_TABLE1START = "table1start";
	private static final String CN_TABLE2START = "table2start";
	/**
	 * Labels for the table lookup method on missing rows; the same four strings form the drop-down
	 * list validated on that cell in writeTable.
	 */
	private static final String LKP_TRUNCATE = "Truncate";
	private static final String LKP_INTERPOL = "Interpolate";
	private static final String LKP_SPLINE = "Spline";
	private static final String LKP_ERROR = "Error";

	/**
	 * Labels for out-of-range index handling, also used as the validation list of that cell;
	 * chosen in writeTable from the table's two flags.
	 */
	private static final String EDG_EDGE_VALUE = "Use edge value";
	private static final String EDG_ERROR = "Error";
	private static final String EDG_ZERO = "Use zero";

	/**
	 * Named styles looked up by fillStyleRow and setCellStyle; nothing in this class fills the
	 * map, so any key used must be put there before those calls.
	 */
	protected Map<String, CellStyle> styles;
	/**
	 * Cache of derived XSSF styles keyed by their full property snapshot, so equal derived styles
	 * map to one workbook style; created lazily by StyleRange.
	 */
	protected Map<StyleKey, CellStyle> autoStyles;
	/**
	 * Cache of fonts created for derived styles, keyed by FontKey, filled by
	 * StyleKey.createCellStyle.
	 */
	protected Map<FontKey, XSSFFont> autoFonts;

	protected Workbook workbook;

	/**
	 * Bold, single-underlined font created once per workbook and applied to every bold rich-text
	 * value written by the row helpers.
	 */
	protected Font headerFont;
	/**
	 * Target on the local file system; when set, store() writes here and ignores ifile.
	 */
	protected File file;
	/**
	 * Workspace target, used by store() and openInExcel() only when file is null.
	 */
	protected IFile ifile;
	
	protected boolean isXSSF = false;

	/**
	 * Leaves workbook and headerFont null, so createWorkbook must run before any write, style or
	 * store call.
	 */
	protected ExcelWriter() {
	}

	/**
	 * Allows to open existing Workbook.
	 * 
	 * @param in
	 *            is an Excel file opened as input stream
	 */
	protected ExcelWriter(InputStream in, boolean isXSSF) throws IOException {
		createWorkbook(in, isXSSF);
	}

	/**
	 * With a stream the existing workbook is parsed; with null a new empty workbook of the chosen
	 * format is created, and in both cases the header font and author are then set.
	 */
	protected void createWorkbook(InputStream in, boolean isXSSF) throws IOException {
		if (in != null) {
			try {
				workbook = isXSSF ? new XSSFWorkbook(in) : new HSSFWorkbook(in);
			} catch (EncryptedDocumentException e) {
				// Wrapping the encryption failure keeps IOException as the only checked failure
				// callers must handle.
				throw new IOException(e);
			}
		} else {
			workbook = isXSSF ? new XSSFWorkbook() : new HSSFWorkbook();
		}

		// The header font is created on this workbook, because a font can only be applied to text
		// of the workbook that created it.
		headerFont = workbook.createFont();
		headerFont.setBold(true);
		headerFont.setUnderline(FontUnderline.SINGLE.getByteValue());

		setAuthor(workbook);
	}
	
	/**
	 * Sets the creator for both formats; other Workbook implementations are left unchanged.
	 */
	public static void setAuthor(Workbook workbook) {
		if (workbook instanceof HSSFWorkbook) {
			SummaryInformation summaryInfo = ((HSSFWorkbook) workbook).getSummaryInformation();
			// The HSSF summary information may be absent, in which case no author is written.
			if (summaryInfo != null) {
				summaryInfo.setAuthor(AUTHOR);
			}
		} else if (workbook instanceof XSSFWorkbook) {
			((XSSFWorkbook) workbook).getProperties().getCoreProperties().setCreator(AUTHOR);
		}
	}

	/**
	 * Opens the Workbook from the given stream, or creates a new one if the
	 * stream is null. Call {@link #store()} to finish and write it to file.
	 */
	public ExcelWriter(InputStream in, File file) throws IOException {
		// The format follows the file name, so an input stream must hold the format that name
		// implies or parsing fails.
		this(in, isXSSF(file));
		this.file = file;
	}
	
	/**
	 * Takes the extension without its dot, compared ignoring case: "report.xlsx" gives "xlsx" and
	 * XSSF, "report.xls" or a name with no extension gives HSSF, and a null file gives HSSF.
	 */
	private static boolean isXSSF(File fileName) {
		if(fileName == null) {
			return false;
		}
		
		String extension = Files.getFileExtension(fileName.getPath());
		if(!Strings.isNullOrEmpty(extension)) {
			if(extension.equalsIgnoreCase("xlsm") || extension.equalsIgnoreCase("xlsx")) {
				return true;
			}	
		}
		return false;
	}

	/**
	 * Opens the Workbook from the given stream, or creates a new one if the
	 * stream is null. Call {@link #store()} to finish and write it to file.
	 */
	public ExcelWriter(InputStream in, IFile ifile) throws IOException {
		// The workspace path is turned into a File only to read its extension; the workspace file
		// need not exist yet.
		this(in, isXSSF(ifile.getFullPath().toFile()));
		this.ifile = ifile;
	}

	/**
	 * Allows to create a new Workbook from scratch. Call {@link #store()} to
	 * finish and write it to file.
	 */
	public ExcelWriter(File file) throws IOException {
		this(null, isXSSF(file));
		this.file = file;
	}

	public ExcelWriter(String fileNameBase) throws IOException {
		// The temporary file's name ends with the extension from preferences; File.createTempFile
		// throws IllegalArgumentException when the prefix is shorter than three characters.
		this(File.createTempFile(fileNameBase, getSpreadsheetExtension()));
	}
	
	/**
	 * Returns ".xls" unless the newer-format preference is on and a non-empty format string is
	 * stored, in which case that string is used as given, so it must carry its leading dot.
	 */
	public static String getSpreadsheetExtension() {
		IPreferenceStore ps = PlatformUI.getPreferenceStore();
		String extension = ".xls";

		if (ps.getBoolean("supportExcel2007Format")) {
			String userFormat = ps.getString("useExcelFormat");
			if (!userFormat.isEmpty()) {
				extension = userFormat;
			}
		}

		return extension;
	}

	/**
	 * Writes the workbook to its target file.
	 */
	public void store() throws FileNotFoundException, IOException, CoreException {
		// When neither target is set, nothing is written and no error is raised.
		if (file != null) {
			try (FileOutputStream stream = new FileOutputStream(file)) {
				workbook.write(stream);
			}
		} else if (ifile != null) {
			// A workspace file takes an input stream, so the workbook is first written in full to
			// memory and then handed over as a byte stream.
			try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
				workbook.write(stream);
				// An existing file is overwritten with FORCE, which also proceeds when the
				// workspace is out of sync with the disk; otherwise the file is created, also with
				// force.
				if(ifile.exists()){
					ifile.setContents(new ByteArrayInputStream(stream.toByteArray()), IResource.FORCE, null);					
				}else{
					ifile.create(new ByteArrayInputStream(stream.toByteArray()), true, null);
				}
			}
		}
	}

	/**
	 * Opens the target as it is on disk, so store() must run first for the current workbook
	 * content to appear.
	 */
	public void openInExcel() {
		// Runs later on the UI thread, since opening editors needs the display thread; the caller
		// returns at once and open failures go to ErrorHandler.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				if (file != null) {
					// Builds a local file-store handle from the parent folder and the file name,
					// which the external-editor input needs for a file outside the workspace.
					IFileStore fileStoreLookup = EFS.getLocalFileSystem()
							.getStore(new Path(file.getParentFile().getAbsolutePath()));
					IFileStore fileToOpen = fileStoreLookup.getChild(file.getName());
					IEditorInput input = new FileStoreEditorInput(fileToOpen);
					activePage.openEditor(input, "org.eclipse.ui.systemExternalEditor");
				} else if (ifile != null) {
					IEditorInput input = new FileEditorInput(ifile);
					activePage.openEditor(input, "org.eclipse.ui.systemExternalEditor");
				}
			} catch (PartInitException e1) {
				ErrorHandler.wrap(e1);
			}
		});
	}

	/**
	 * Brings the spreadsheet application's window to the front, through the platform's dynamic
	 * links provider. Where none is registered or it cannot do it, the window stays as the system
	 * opened it.
	 */
	public static void showExcelWindow() {
		try {
			DynamicLinksProvider provider = DynamicLinksProviderFactory.getDynamicLinksProvider();
			if (provider != null) {
				provider.showApplication();
			}
		} catch (CoreException | UnsupportedOperationException e) {
			// A missing or unsupported provider is only logged at debug level, so a failure here
			// never stops the export.
			LoggingUtil.getLog().debug("Spreadsheet window not raised", e);
		}
	}

	/**
	 * Fills sheet of workbook with information about tree structure.
	 * 
	 * @param treeDocument
	 *            - document contains tree structure
	 */
	public void writeTreeStructure(TreeDocument treeDocument) {
		// sheet
		Sheet sheet = workbook.createSheet("Tree structure");
		// The document header takes row 0 and an empty row 1, so the column header lands on row 2
		// and the nodes follow.
		addSheetHeader(sheet, treeDocument);
		addHeaderRow(sheet, "Type", "Id", "Name", "Probability", "Parent");
		// first element
		TreeNode aRoot = treeDocument.getRoots().get(0);
		// The walk covers only the first root and emits nodes in post-order: each child subtree
		// before its parent, siblings left to right.
		TreeNode currentElement = aRoot;
		// Descends by first children to the leftmost leaf, the first node written.
		while (currentElement.getChildren() != null && !currentElement.getChildren().isEmpty()) {
			currentElement = currentElement.getChildren().get(0);
		}
		// The loop ends when a node with no next sibling has no parent, so the parent assignment
		// yields null.
		while (currentElement != null) {
			// Probability and parent are written as empty text when absent, so every node row
			// keeps five cells.
			addRow(sheet, currentElement.getNodeType().getName(), currentElement.getNameID(),
					currentElement.getLabel(),
					currentElement.getProb() != null ? currentElement.getProb().getValue() : "",
					currentElement.getParent() != null ? currentElement.getParent().getNameID() : "");
			TreeNode nextSibling = StructuralUtil.nextSibling(currentElement);
			// With no sibling left, all of the parent's children have been written, so the parent
			// comes next.
			if (nextSibling == null) {
				currentElement = currentElement.getParent();
			} else {
				currentElement = nextSibling;
				// From a sibling the walk descends to that sibling's leftmost leaf.
				while (!currentElement.getChildren().isEmpty()) {
					currentElement = currentElement.getChildren().get(0);
				}
			}
		}
	}

	/**
	 * Adds sheet that includes all nodes comments in the tree
	 * 
	 * @param treeDocument
	 *            - document containing tree
	 * @param treeNode
	 *            - node to start generating from
	 */
	public void writeNodeComments(TreeDocument treeDocument, TreeNode treeNode, HashMap<String, Object> options) {
		// The node comments sheet is created with the same title message as the variables sheet,
		// so a workbook can hold only one of the two.
		Sheet sheet = workbook.createSheet(Messages.dlg_CreateModelDocumentationDialog_vars);

		addSheetHeader(sheet, treeDocument);
		// Unboxes subtreeDepth, so the options map must contain that key with an Integer, or a
		// NullPointerException is thrown.
		addChildComments(sheet, treeNode, 1, (Integer) options.get("subtreeDepth"));
	}

	/**
	 * Starts at depth 1 and recurses while the depth differs from nMaxDepth; with nMaxDepth 2 the
	 * children and grandchildren of the start node are visited, and with a value below 1 the depth
	 * never matches, so the whole subtree is walked down to its leaves.
	 */
	private void addChildComments(Sheet sheet, TreeNode wParent, int nDepth, int nMaxDepth) {
		EList<TreeNode> arrChildren = wParent.getChildren();

		if (arrChildren.isEmpty()) {
			return;
		}

		// Counts children with non-empty comments only to decide whether this parent gets a block
		// at all.
		int nComments = 0;
		for (TreeNode wChild : arrChildren) {
			if (wChild.getComment() != null && !wChild.getComment().isEmpty()) {
				nComments++;
			}
		}

		// Once any child has a comment, every child is listed, those without comments too, under
		// the bracketed parent label.
		if (nComments > 0) {
			addRow(sheet, "[" + wParent.getLabelTrimmed() + "]");

			for (TreeNode wChild : arrChildren) {
				addRow(sheet, wChild.getLabel(), wChild.getCommentTrimmed());
			}
		}

		if (nDepth != nMaxDepth) {
			++nDepth;

			for (TreeNode wChild : arrChildren) {
				addChildComments(sheet, wChild, nDepth, nMaxDepth);
			}
		}
	}

	/**
	 * Fills sheet of workbook with information about variables values in
	 * selected tree node.
	 * 
	 * @param treeDocument
	 *            - document contains needed variables
	 * @param treeNode
	 *            - selected tree node
	 */
	public void writeVariables(TreeDocument treeDocument, TreeNode treeNode) {
		// Sheet layout is document header, the named header row, then one row per variable sorted
		// by the tree element comparator.
		Sheet sheet = workbook.createSheet(Messages.dlg_CreateModelDocumentationDialog_vars);
		addSheetHeader(sheet, treeDocument);
		// Names A1 sheet-locally so the variables sheet can be found by name.
		setCellName(getOrCreateCell(sheet, 0, 0), CN_SHEETVARS);
		// The last header is null without a node, and null values create no cell, so the header
		// row then has ten cells, columns 0 to 9.
		Row headerRow = addHeaderRow(sheet, Messages.dlg_VariablesToExcelAction_VariableName, // 0
				Messages.dlg_VariablesToExcelAction_Description, // 1
				Messages.dlg_VariablesToExcelAction_Comment, // 2
				Messages.dlg_VariablesToExcelAction_ShowDefinitions, // 3
				Messages.dlg_VariablesToExcelAction_DefaultDefinition, // 4
				Messages.dlg_VariablesToExcelAction_Low, // 5
				Messages.dlg_VariablesToExcelAction_High, // 6
				"Intervals", // 7
				Messages.dlg_AbstractToExcelAction_OriginalName, // 8
				Messages.dlg_AbstractToExcelAction_Changed, // 9
				treeNode != null
						? MessageFormat.format(Messages.dlg_VariablesToExcelAction_DefinitionAt, treeNode.getNameID())
						: null); // 10
		// Marks the first header cell as the start of the variable table.
		setCellName(headerRow.getCell(0), CN_TABLE1START);
		if (treeNode != null) {
			// With a node the last header cell is column 10, and it is named after the node's ID
			// so the definition column can be located by that ID.
			setCellName(headerRow.getCell(headerRow.getLastCellNum() - 1), treeNode.getNameID());
		}
		// variable data
		TreeNode activeRootNode = treeDocument.getActiveRootNode();
		// Sorting gives a stable row order independent of the document's list order.
		Collection<Variable> arrVars = treeDocument.getVariables().stream()
				.sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR).toList();
		for (Variable wVar : arrVars) {
			double sensLow = 0, sensHi = 0;
			short sensInt = 0;
			// Only the first sensitivity range is exported; with none, low, high and intervals are
			// written as 0.
			if (!wVar.getSensitivityRanges().isEmpty()) {
				ValueRange vr = wVar.getSensitivityRanges().getFirst();
				sensLow = vr.getLowValue();
				sensHi = vr.getHighValue();
				sensInt = vr.getIntervals();
			}

			// A missing definition at the active root becomes empty text, while a missing one at
			// the chosen node stays null so that cell is not created.
			String activeRootDefinition = activeRootNode != null && activeRootNode.findVariableDefinition(wVar) != null
					? activeRootNode.findVariableDefinition(wVar).getValue() : "";

			String theNodeDefinition = treeNode != null && treeNode.findVariableDefinition(wVar) != null
					? treeNode.findVariableDefinition(wVar).getValue() : null;

			double aOriginalValue = 0.0;

			// Low, high and the 0.0 placeholder are Doubles and land as numeric cells; the
			// interval count is boxed as an Integer and so is written as text.
			addRow(sheet, wVar.getNameID(), wVar.getLabel(), wVar.getComment(),
					wVar.isShowInTree() ? Messages.dlg_VariablesToExcelAction_yes
							: Messages.dlg_VariablesToExcelAction_no,
					activeRootDefinition, sensLow, sensHi, (int) sensInt, wVar.getNameID(), aOriginalValue,
					theNodeDefinition);
		}
		// Column 9 and the node column are not auto-sized.
		autoSizeColumnsByNumber(sheet, 0, 1, 2, 3, 4, 5, 6, 7, 8);
	}

	/**
	 * Fills sheet of workbook with information about trackers values in
	 * selected tree node.
	 * 
	 * @param treeDocument
	 *            - document contains needed trackers
	 * @param treeNode
	 *            - selected tree node
	 */
	public void writeTrackers(TreeDocument treeDocument, TreeNode treeNode) {
		// Same layout as the variables sheet: header, A1 name, named header row, then one sorted
		// row per tracker.
		Sheet sheet = workbook.createSheet(Messages.dlg_CreateModelDocumentationDialog_trackers);
		addSheetHeader(sheet, treeDocument);
		setCellName(getOrCreateCell(sheet, 0, 0), CN_SHEETTRKRS);
		// The node definition header sits at column nCols + 1, which is index 7 in the header list
		// below, where it gets the node ID as name.
		int nCols = 6;
		Row headerRow = addHeaderRow(sheet, Messages.dlg_TrackersToExcelAction_TrackerName, // 0
				Messages.dlg_TrackersToExcelAction_Description, // 1
				Messages.dlg_TrackersToExcelAction_Comment, // 2
				Messages.dlg_TrackersToExcelAction_ShowDefinitions, // 3
				Messages.dlg_TrackersToExcelAction_InitialValue, // 4
				Messages.dlg_AbstractToExcelAction_OriginalName, // 5
				Messages.dlg_AbstractToExcelAction_Changed, // 6
				treeNode != null
						? MessageFormat.format(Messages.dlg_TrackersToExcelAction_DefinitionAt, treeNode.getNameID())
						: null); // 7
		setCellName(headerRow.getCell(0), CN_TABLE1START);
		if (treeNode != null) {
			setCellName(headerRow.getCell(nCols + 1), treeNode.getNameID());
		}
		Collection<Tracker> arrTrackers = treeDocument.getTrackers().stream()
				.sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR).toList();
		for (Tracker wTrk : arrTrackers) {
			// Without a node no modification is looked up, and the null value leaves the last cell
			// of each row unwritten.
			TrackerModification theModification = treeNode != null ? treeNode.findTrackerModification(wTrk) : null;
			double aOriginalValue = 0.0;
			// The 0.0 written under the changed column is a Double and so lands as a numeric cell.
			addRow(sheet, wTrk.getNameID(), wTrk.getLabel(), wTrk.getComment(),
					wTrk.isShowInTree() ? Messages.dlg_TrackersToExcelAction_yes
							: Messages.dlg_TrackersToExcelAction_no,
					wTrk.getDefaultValue(), wTrk.getNameID(), aOriginalValue,
					theModification != null ? theModification.getValue() : null);
		}
		autoSizeColumnsByNumber(sheet, 0, 1, 2, 3, 4, 5);
	}

	/**
	 * Fills sheet of workbook with information about the distributions of the
	 * document.
	 * 
	 * @param treeDocument
	 *            - document contains needed distributions
	 */
	public void writeDistributions(TreeDocument treeDocument) {
		// Rows are document header, two explanatory lines, an empty row, the header row and one
		// row per distribution.
		Sheet sheet = workbook.createSheet(Messages.dlg_CreateModelDocumentationDialog_distributions);
		addSheetHeader(sheet, treeDocument);
		setCellName(getOrCreateCell(sheet, 0, 0), CN_SHEETDISTS);
		// Explanatory lines occupy rows 2 and 3 after the header and its empty row, so the table
		// header lands on row 5.
		addRow(sheet, Messages.dlg_DistributionsToExcelAction_See);
		addRow(sheet, Messages.dlg_DistributionsToExcelAction_SampleRate);
		addEmptyRow(sheet);
		List<DistributionSampler> distribs = treeDocument.getDistributions();

		// Counts each distribution's parameters other than the subtype entry and takes the largest
		// count; with no distributions the sheet still shows three parameter columns.
		int maxLeafCount = distribs.stream().map(DistributionSampler::getParams)
				.map(e -> e.stream().filter(p -> !"subtype".equalsIgnoreCase(p.getName()))
						.toList().size())
				.max(Comparator.naturalOrder()).orElse(3);
		// Header columns are the four fixed ones, then maxLeafCount parameter columns, then the
		// seven extra columns; with maxLeafCount 2 that is 4 + 2 + 7 = 13 headers.
		List<String> headers = Lists.newArrayList(
				// 0 - 3
				Messages.dlg_DistributionsToExcelAction_Index, Messages.dlg_DistributionsToExcelAction_Type,
				Messages.dlg_DistributionsToExcelAction_DistributionName,
				Messages.dlg_DistributionsToExcelAction_Description);
		// Generates "Param 1" to "Param n" so every distribution's values fit under a numbered
		// header.
		IntStream.range(1, maxLeafCount + 1).mapToObj(i -> "Param " + i).forEach(headers::add);
		// Each pair holds the visible header and the workbook-level name given to that header
		// cell.
		List<Pair<String, String>> additionalColumnsHeader = Lists.newArrayList(
				new Pair<>(Messages.dlg_DistributionsToExcelAction_Rate, "samplingRate"),
				new Pair<>(Messages.dlg_DistributionsToExcelAction_Option, "option"),
				new Pair<>(Messages.dlg_DistributionsToExcelAction_PythonClass, "pythonClass"),
				new Pair<>(Messages.dlg_AbstractToExcelAction_OriginalName, "originalName"),
				new Pair<>(Messages.dlg_AbstractToExcelAction_Changed, "changed"),
				new Pair<>(Messages.dlg_DistributionsToExcelAction_HelpExplanation, "helpExplanation"),
				new Pair<>("Number of parameters", "numberOfParameters")
				);
		// Offset of the first extra column: with maxLeafCount 2 it is 6, so the seven named cells
		// occupy columns 6 to 12.
		int additionalColumnsHeaderOffset = headers.size();
		headers.addAll(additionalColumnsHeader.stream().map(Pair::left).toList());
		Row row = addHeaderRow(sheet, headers.toArray());
		// Names each extra header cell, scoped to this sheet, with an absolute reference to it.
		IntStream.range(0, additionalColumnsHeader.size()).boxed()
				.forEach(columnNumber -> addNamedCell(workbook, sheet, additionalColumnsHeader.get(columnNumber).right(),
						row.getRowNum(), columnNumber + additionalColumnsHeaderOffset));
		setCellName(row.getCell(0), CN_TABLE1START);
		for (DistributionSampler wDist : distribs) {
			List<String> params = new ArrayList<>();
			List<String> paramValues = new ArrayList<>();
			for (DistSampParameter param : wDist.getParams()) {
				if (!"subtype".equalsIgnoreCase(param.getName())) {
					params.add(param.getName());
					paramValues.add(param.getValue());
			    }
			}
			// For distributions with integer-or-real parameters, the first raw parameter value is
			// appended again under an Integer/Real entry.
			if (DistributionUtilities.hasIntegerOrRealParams(wDist.getType())) {
				params.add("Integer/Real");
				paramValues.add(wDist.getParams().get(0).getValue());
			}
			// Builds one help line per parameter name through the localized pattern, numbering
			// them from 1.
			StringBuilder help = new StringBuilder();
			for(int i = 0; i < params.size(); i++) {
					help.append(MessageFormat.format(Messages.dlg_DistributionsToExcelAction_ParamI, i + 1, params.get(i)));
			}
			// The index is cast to double so it is written as a number rather than text.
			List<Object> content = Lists.newArrayList( // 0 - 3
					(double) wDist.getIndex(), wDist.getType().getName(), wDist.getNameID(), wDist.getLabel());
			// Pads with empty text up to maxLeafCount so the extra columns stay aligned; values
			// beyond maxLeafCount, such as an appended Integer/Real value, are not written here,
			// although the count column still includes them.
			IntStream.range(0, maxLeafCount)
				.mapToObj(i -> i < paramValues.size() ? paramValues.get(i) : "")
				.forEach(content::add);
			// The two empty strings fill the hidden option and class columns; the trailing count
			// is an Integer and so is written as text.
			Collections.addAll(content,
					(double) wDist.getSamplingRate().getValue(),
					"",
					"",
					wDist.getNameID(),
					0.0,
					 help.toString(),
					 paramValues.size()
			);
			addRow(sheet, content.toArray());
		}
		// Sizes columns 1 to 16 regardless of how many columns the sheet actually has.
		autoSizeColumnsByNumber(sheet, IntStream.rangeClosed(1, 16).toArray());
		// Hides the option and class columns, found by their header text in the list.
		hideColumns(sheet, headers.indexOf(Messages.dlg_DistributionsToExcelAction_Option),
				headers.indexOf(Messages.dlg_DistributionsToExcelAction_PythonClass));
	}

	/**
	 * Creates a sheet-scoped name referring absolutely to one cell, as Sheet!$G$6 for row 5,
	 * column 6.
	 */
	private void addNamedCell(Workbook wb, Sheet sheet, String name, int rowIndex, int columnIndex) {
		Name n = wb.createName();
		n.setNameName(name);
		n.setSheetIndex(wb.getSheetIndex(sheet.getSheetName()));
		n.setRefersToFormula(
				new CellReference(sheet.getSheetName(), rowIndex, columnIndex, true, true).formatAsString());
	}

	/**
	 * Adds a sheet with the information and rows of the given table.
	 * 
	 * @param table
	 *            - table element from selected tree node
	 */
	public void writeTable(Table table) {
		// The sheet title comes from the table ID and also becomes the value of A1.
		String sheetName = MessageFormat.format(Messages.dlg_CreateModelDocumentationDialog_tables, table.getNameID());
		Sheet sheet = workbook.createSheet(sheetName);
		// A1 is written before the document header, so addSheetHeader's appended rows land on row
		// 1 (the merged source line) and row 2 (empty), leaving row 3 free for the table block.
		Cell cell = getOrCreateCell(sheet, 0, 0);
		setCellName(cell, CN_SHEETTABLE);
		cell.setCellValue(sheetName);
		// Restricts A1 to a one-entry list containing the sheet title.
		setCellValidation(cell, false, sheetName);

		addSheetHeader(sheet, table.getDocument());

		// The table's settings fill columns A and B from row 3 to 8, and the index and value grid
		// starts at column E (index 4) on the same row.
		int currentRow = 3;
		int colShift = 4;
		setCellName(getOrCreateCell(sheet, currentRow, 0), CN_TABLE1START);
		setCellText(sheet, currentRow, 0, Messages.dlg_TablesToExcelAction_TableName, true);
		setCellText(sheet, currentRow, 1, table.getNameID(), false);
		setCellText(sheet, currentRow + 1, 0, Messages.dlg_TablesToExcelAction_Description, true);
		setCellText(sheet, currentRow + 1, 1, table.getLabel(), false);
		setCellText(sheet, currentRow + 2, 0, Messages.dlg_TablesToExcelAction_Comment, true);
		setCellText(sheet, currentRow + 2, 1, table.getComment(), false);
		// The lookup label is written first; the validation then attaches to the same cell.
		setCellText(sheet, currentRow + 3, 0, Messages.dlg_TablesToExcelAction_MissingRows, true);
		setCellText(sheet, currentRow + 3, 1, getMissingRowLookupString(table.getLookupMethod()), false);
		Cell lkpValidCell = getOrCreateCell(sheet, currentRow + 3, 1);
		setCellValidation(lkpValidCell, true, LKP_TRUNCATE, LKP_INTERPOL, LKP_SPLINE, LKP_ERROR);
		setCellText(sheet, currentRow + 4, 0, Messages.dlg_TablesToExcelAction_OutOfRange, true);
		// This cell gets its list before its value is written; both refer to the same cell object.
		Cell edgValidCell = getOrCreateCell(sheet, currentRow + 4, 1);
		setCellValidation(edgValidCell, true, EDG_EDGE_VALUE, EDG_ERROR, EDG_ZERO);
		String edgValue;
		// Index edge checking wins over the zero flag; only when both are off is the edge value
		// used.
		if (table.isCheckIndexEdges()) {
			edgValue = EDG_ERROR;
		} else {
			if (table.isUseZeroIfOutOfRange()) {
				edgValue = EDG_ZERO;
			} else {
				edgValue = EDG_EDGE_VALUE;
			}
		}
		setCellText(sheet, currentRow + 4, 1, edgValue, false);
		setCellText(sheet, currentRow + 5, 0, Messages.dlg_TablesToExcelAction_DefaultColumn, true);
		setCellText(sheet, currentRow + 5, 1, String.valueOf(table.getDefaultColumn()), false);

		// Names the grid's top-left header cell, where the index column header goes.
		setCellName(getOrCreateCell(sheet, currentRow, colShift), CN_TABLE2START);
		String indexColName = table.getIndexColumnLabel();
		setCellText(sheet, currentRow, colShift,
				Strings.isNullOrEmpty(indexColName) ? Messages.dlg_TablesToExcelAction_Index : indexColName, true);
		// Writes headers only for columns that have a label entry; a null entry becomes a numbered
		// "Value n" header, and columns beyond the label list get no header although their row
		// values are still written.
		for (int col = 1; col <= table.getColumnsCount(); col++) {
			if (col <= table.getColumnLabels().size()) {
				String colName = table.getColumnLabels().get(col - 1);
				setCellText(sheet, currentRow, colShift + col,
						colName != null ? colName : MessageFormat.format(Messages.dlg_TablesToExcelAction_Value, col),
						true);
			}
		}
		// Data rows start one row below the grid header, at row 4, and values start one column
		// right of the index.
		int row = 1;
		for (TableRow tableRow : table.getRows()) {
			Cell idxCell = getOrCreateCell(sheet, currentRow + row, colShift);
			idxCell.setCellValue(tableRow.getIndex());

			int col = 1;
			// Each value is written in order from column F, so a row shorter than others leaves
			// its trailing cells empty.
			for (Double v : tableRow.getValues()) {
				Cell valCell = getOrCreateCell(sheet, currentRow + row, colShift + col++);
				valCell.setCellValue(v);
			}
			row++;
		}

		autoSizeColumnsByNumber(sheet, 0, 1);
	}

	/**
	 * A1 holds the export URL; when the report has a document, the source line is appended at row
	 * 1, otherwise the column headers take row 1.
	 */
	public void writeTextReport(TextReport report, String reportTitle, String exportUrl) {
		Sheet sheet = workbook.createSheet(reportTitle);
		Cell title = getOrCreateCell(sheet, 0, 0);
		title.setCellValue(exportUrl);
		if (report.getTreeDocument() != null) {
			addSheetHeader(sheet, report.getTreeDocument());
		}
		try {
			// Tab-separated lines below the header are split into one text cell per field, and
			// numbers in them stay text.
			addHeaderRow(sheet, report.hdrs.toArray());
			for (String line : report.strings) {
				addRow(sheet, line.split("\\t"));
			}

			// Matrix rows follow the text lines; both the matrix row and column indexes start at
			// 1, so matrix column j goes to sheet column j - 1.
			Matrix dMatrix = report.getdMatrix();
			if (dMatrix != null) {
				// Locks the matrix while reading, so writes made under the same lock cannot
				// interleave with the copy.
				synchronized (dMatrix) {
					int rows = dMatrix.getRows();
					for (int i = 1; i <= rows; ++i) {
						addNumericRow(sheet, i, dMatrix);
					}
				}
			}

			// Notes come after two empty rows, under a "Notes:" line, one note per row.
			if (!report.notes.isEmpty()) {
				addEmptyRow(sheet);
				addEmptyRow(sheet);
				addRow(sheet, "Notes:");
				for (String note : report.notes) {
					addRow(sheet, note);
				}
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException during writing is logged, and the rows already written
			// stay in the sheet.
			LoggingUtil.getLog().error("", e);
		}
	}
	
	/**
	 * Layout is the node summary from row 2 to 6, then one column per child starting at column 1,
	 * with state rows from row 8 and each payoff set below them.
	 */
	public void writePartSA(TreeNode node) {
		TreeDocument treeDocument = node.getDocument();
		TreePreferencesCache preferences = new TreePreferencesCache(treeDocument.getActivePreferencesSet());
		Sheet sheet = workbook.createSheet("PartSA");
		addSheetHeader(sheet, treeDocument);

		// Row 2 follows the header and its empty row; the node summary starts here and is named as
		// the table start.
		int currentRow = 2;
		setCellName(getOrCreateCell(sheet, currentRow, 0), CN_TABLE1START);
		// Each addRowValues call writes at an explicit row, here incremented before the call, so
		// rows 3 to 6 hold the settings.
		addRowValues(sheet, currentRow, true, "Node", node.getLabelTrimmed() + " (" + node.getNameID() + ")");
		addRowValues(sheet, currentRow+=1, false, "Survival Time Unit", PartSAPrefs.getSurvivalTimeUnit(preferences).getName());
		addRowValues(sheet, currentRow+=1, false, "Time Report Unit", PartSAPrefs.getTimeReportUnit(preferences).getName());
		addRowValues(sheet, currentRow+=1, false, "Time Horizon (in Survival Time Units)", SemanticUtil.getTimeHorizon(node).getValue());
		addRowValues(sheet, currentRow+=1, false, "Crossovers", SemanticUtil.getCrossoverBehavior(node).getLabel());
		
		
		int numChildren = node.getChildren().size();
		// Leaves one empty row after the settings: rowStart becomes 6 + 2 = 8.
		int rowStart = currentRow += 2;
		for (int i = 0; i < numChildren; i++) {
			int col = i + 1;
			TreeNode child = node.getChildren().get(i);
			String labelTrimmed = child.getLabelTrimmed();
			// The row labels in column 0 are rewritten for each child with the same text; the
			// child's own values go to column i + 1.
			addRowValues(sheet, rowStart, true, "Node");
			setCellText(sheet, rowStart, col, !labelTrimmed.isEmpty() ? labelTrimmed : "State #" + (i + 1), true);
			addRowValues(sheet, rowStart + 1, false, "State Under Curve");
			// Child attributes with no stored value show as empty text.
			setCellText(sheet, rowStart + 1, col, MoreObjects.firstNonNull(child.getAttributes().get("partSAStateUnderCurve"), ""), false);
			addRowValues(sheet, rowStart + 2, false, "State Function");
			setCellText(sheet, rowStart + 2, col, PartSAPrefs.getStateFunctionType(child).getLabel(), false);
			// A one-element array serves as a counter the lambdas can change, since captured
			// locals must be effectively final.
			int[] nextRowStart = new int[] {rowStart+3};
				// Payoff sets from the first query are written before those from the second, each
				// taking seven rows: six written and one left empty.
				PartSAInfoPrefs.getRewardSets(child, true).forEach(rs -> {
						writeRewardSet(sheet, nextRowStart[0], col, child, rs.getIndex());
						nextRowStart[0] += 7;
					});
				// Each child keeps its own row counter, so rows line up across children only when
				// their payoff set counts match.
				PartSAInfoPrefs.getRewardSets(child, false).forEach(rs -> {
						writeRewardSet(sheet, nextRowStart[0], col, child, rs.getIndex());
						nextRowStart[0] += 7;
					});
		}
		autoSizeColumnsByNumber(sheet, 0, 1, 2);
	}

	/**
	 * Writes six rows for one payoff set: a bold title with the child label, then startup,
	 * continuous, intervals, discrete times and exit.
	 */
	private void writeRewardSet(Sheet sheet, int currentRow, int col, TreeNode child, int setIndex) {
		addRowValues(sheet, currentRow, true, "Payoff " + setIndex);
		// Expects at least five entries in this order; each entry's child is a StateReward (its
		// value is shown), a list of ArrayRows, or another object shown through toString.
		Object[] pair = PartSAInfoPrefs
				.getStateRewards(((MarkovStateData) child.getMarkovData()).getRewards(), setIndex, true).toArray();
		setCellText(sheet, currentRow, col, child.getLabelTrimmed(), true);

		// Startup uses the reward's value expression when it is a StateReward, otherwise the
		// object's string form.
		Object oStartup = ((VariablesMarkovInfoPrefs.ParentIndexChild) pair[0]).getChild();
		String startup = oStartup instanceof StateReward ? ((StateReward) oStartup).getValue() : oStartup.toString();
		setCellText(sheet, currentRow + 1, 0, "Startup", false);
		setCellText(sheet, currentRow + 1, col, startup, false);

		Object oContinuous = ((VariablesMarkovInfoPrefs.ParentIndexChild) pair[1]).getChild();
		String continuous = oContinuous instanceof StateReward ? ((StateReward) oContinuous).getValue()
				: oContinuous.toString();
		setCellText(sheet, currentRow + 2, 0, "Continuous", false);
		setCellText(sheet, currentRow + 2, col, continuous, false);

		Object oIntervals = ((VariablesMarkovInfoPrefs.ParentIndexChild) pair[2]).getChild();
		String intervals;
		// A list of array rows becomes "[index: value, ...]", as "[1: a, 5: b]" for rows with
		// indexes 1 and 5.
		if (oIntervals instanceof List) {
			intervals = ((List<?>) oIntervals).stream()
					.map(o -> String.format("%s: %s", ((ArrayRow) o).getIndex(), ((ArrayRow) o).getValue()))
					.collect(Collectors.joining(", ", "[", "]"));
		} else {
			intervals = oIntervals.toString();
		}
		setCellText(sheet, currentRow + 3, 0, "Intervals", false);
		setCellText(sheet, currentRow + 3, col, intervals, false);

		Object oTimes = ((VariablesMarkovInfoPrefs.ParentIndexChild) pair[3]).getChild();
		String times;
		if (oTimes instanceof List) {
			times = ((List<?>) oTimes).stream()
					.map(o -> String.format("%s: %s", ((ArrayRow) o).getIndex(), ((ArrayRow) o).getValue()))
					.collect(Collectors.joining(", ", "[", "]"));
		} else {
			times = oTimes.toString();
		}
		setCellText(sheet, currentRow + 4, 0, "Discrete Times", false);
		setCellText(sheet, currentRow + 4, col, times, false);

		// The fifth entry holds the exit reward and is handled like the startup one.
		Object oExit = ((VariablesMarkovInfoPrefs.ParentIndexChild) pair[4]).getChild();
		String exit = oExit instanceof StateReward ? ((StateReward) oExit).getValue() : oExit.toString();
		setCellText(sheet, currentRow + 5, 0, "Exit", false);
		setCellText(sheet, currentRow + 5, col, exit, false);
	}

	/**
	 * Sizes only the listed column indexes, in the order given.
	 */
	private static void autoSizeColumnsByNumber(Sheet sheet, int... listIndexes) {
		for(int i: listIndexes) {
			sheet.autoSizeColumn(i);
		}
	}
	
	/**
	 * Resizes columns starting from first one, to fit max number of characters
	 * in any cell. This checks all cells of the columns, so it is slow for
	 * large sheets.
	 */
	protected void autoSizeColumns(Sheet sheet, int columnNumber) {
		for (int i = 0; i < columnNumber; i++) {
			sheet.autoSizeColumn(i);
		}
	}

	/**
	 * Only widens: columns already wider than charCount characters keep their width; with
	 * charCount 12 the minimum is 12 * 256 = 3072 units.
	 */
	protected void minimumColumnWidth(Sheet sheet, int columnNumber, int charCount) {
		// Width is in 1/256th of a character, so 1 character is 256
		int width = charCount * 256;
		for (int i = 0; i < columnNumber; i++) {
			int colWidth = sheet.getColumnWidth(i);
			if (colWidth < width) {
				sheet.setColumnWidth(i, width);
			}
		}

	}

	/**
	 * Appends the source path line and an empty row after the sheet's last row; the path line is
	 * merged across columns A to F.
	 */
	private void addSheetHeader(Sheet sheet, TreeDocument document) {
		Row row = addRow(sheet, MessageFormat.format(Messages.dlg_AbstractToExcelAction_ExportedFrom,
				document.eResource().getURI().path()));
		sheet.addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), 0, 5));
		addEmptyRow(sheet);
	}

	/**
	 * Writes values from colStart on at a fixed row, creating the row and cells if missing; null
	 * values create no cell, Double values become numbers, and all others become text through
	 * toString, bold with the header font when requested.
	 */
	protected Row addRowValues(Sheet sheet, int rowNum, int colStart, boolean bold, Object... values) {
		Row row = getOrCreateRow(sheet, rowNum);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				Cell cell = getOrCreateCell(row, colStart + i);
				if (values[i] instanceof Double) {
					cell.setCellValue(((Double) values[i]).doubleValue());
				} else {
					RichTextString text = workbook.getCreationHelper().createRichTextString(values[i].toString());
					if (bold) {
						text.applyFont(headerFont);
					}
					cell.setCellValue(text);
				}
			}
		}
		return row;
	}

	/**
	 * Same as the column-based overload, starting at column 0.
	 */
	protected Row addRowValues(Sheet sheet, int rowNum, boolean bold, Object... values) {
		return addRowValues(sheet, rowNum, 0, bold, values);
	}

	/**
	 * Writes values left to right from colNum; Doubles become numbers and all others become rich
	 * text, so each value must be non-null.
	 */
	protected void setRowValues(Row row, int colNum, Collection<?> values) {
		for (Object val : values) {
			Cell cell = getOrCreateCell(row, colNum++);
			if (val instanceof Double) {
				cell.setCellValue((Double) val);
			} else {
				cell.setCellValue(workbook.getCreationHelper().createRichTextString(val.toString()));
			}
		}
	}

	/**
	 * Puts each string as a formula in consecutive cells from colNum.
	 */
	protected void setRowFormulas(Row row, int colNum, Collection<String> values) {
		for (String val : values) {
			getOrCreateCell(row, colNum++).setCellFormula(val);
		}
	}

	/**
	 * Appends after the last row and copies one matrix row; matrix columns 1 to cols go to sheet
	 * columns 0 to cols - 1.
	 */
	private Row addNumericRow(Sheet sheet, int rowIdx, Matrix matrix) {
		// An empty sheet starts at row 0 whatever getLastRowNum reports for it; otherwise the next
		// free row index is taken.
		Row row = getOrCreateRow(sheet, sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1);
		int cols = matrix.getCols();

		for (int i = 0; i < cols; i++) {
			getOrCreateCell(row, i).setCellValue(matrix.getElement(rowIdx, i + 1));
		}
		return row;
	}

	/**
	 * Replaces the cell's value with rich text, bold and underlined through the header font when
	 * requested.
	 */
	private void setCellText(Sheet sheet, int rowNum, int colNum, String text, boolean bold) {
		Cell cell = getOrCreateCell(sheet, rowNum, colNum);
		RichTextString rtext = workbook.getCreationHelper().createRichTextString(text);
		if (bold) {
			rtext.applyFont(headerFont);
		}
		cell.setCellValue(rtext);
	}

	/**
	 * Appends a plain row after the last one; an empty sheet starts at row 0.
	 */
	protected Row addRow(Sheet sheet, Object... values) {
		return addRowValues(sheet, sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1, false, values);
	}

	/**
	 * Appends a bold, underlined row after the last one, starting at column 0.
	 */
	protected Row addHeaderRow(Sheet sheet, Object... values) {
		return addRowValues(sheet, sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1, true, values);
	}

	/**
	 * Returns no names here; fillStyleRow appends whatever this returns after the given strings,
	 * so an override adds trailing columns to those rows.
	 */
	protected List<String> getCalculatedNames() {
		return Collections.emptyList();
	}

	/**
	 * Styles cells startIdx through startIdx + quantity inclusive, quantity + 1 cells in all:
	 * startIdx 2 and quantity 3 style columns 2 to 5.
	 */
	protected void fillStyleRow(Row row, CellStyle style, int startIdx, int quantity) {
		for (int i = startIdx; i <= quantity + startIdx; i++) {
			Cell cell = getOrCreateCell(row, i);
			cell.setCellStyle(style);
		}
	}

	/**
	 * Appends the strings with the "header" entry from styles, which must be present in that map.
	 */
	protected void fillHeaderRow(Row row, String... strings) {
		fillStyleRow(row, strings, "header");
	}

	/**
	 * Uses the same style name for every string.
	 */
	protected void fillStyleRow(Row row, String[] strings, String currentStyle) {
		String[] styles = new String[strings.length];
		Arrays.fill(styles, currentStyle);
		fillStyleRow(row, strings, styles);
	}

	/**
	 * Styles must have at least as many entries as strings; each string is appended after the
	 * row's last cell with the style named at the same position.
	 */
	protected void fillStyleRow(Row row, String[] strings, String[] styles) {
		for (int i = 0; i < strings.length; i++) {
			String s = strings[i];
			String style = styles[i];
			short lastCellNum = row.getLastCellNum();
			// getLastCellNum is one past the last cell and -1 for an empty row, so this creates
			// the next free cell, starting at column 0.
			Cell cell = row.createCell(lastCellNum == -1 ? 0 : lastCellNum);
			cell.setCellStyle(this.styles.get(style));
			cell.setCellValue(s);
		}
		// Calculated names are appended after the strings and take the first style, or no style
		// when the style array is empty.
		for (String s : getCalculatedNames()) {
			short lastCellNum = row.getLastCellNum();
			Cell cell = row.createCell(lastCellNum == -1 ? 0 : lastCellNum);
			if (styles.length > 0) {
				cell.setCellStyle(this.styles.get(styles[0]));
			}
			cell.setCellValue(s);
		}
	}

	/**
	 * Looks up a named style; an unknown name fails the Eclipse assertion with an
	 * AssertionFailedException instead of leaving the cell unstyled.
	 */
	protected void setCellStyle(Cell cell, String styleName) {
		CellStyle style = styles.get(styleName);
		Assert.isNotNull(style);
		cell.setCellStyle(style);
	}

	/**
	 * Creates the cell at cellNum and writes the string as rich text.
	 */
	protected void setRowValue(Row row, int cellNum, String value) {
		Cell cell = row.createCell(cellNum);
		cell.setCellValue(workbook.getCreationHelper().createRichTextString(value));
	}

	/**
	 * Creates the cell at cellNum and writes the number.
	 */
	protected void setRowValue(Row row, int cellNum, double value) {
		Cell cell = row.createCell(cellNum);
		cell.setCellValue(value);
	}

	/**
	 * Creates a row right after the last one without the empty-sheet check of addRow; the callers
	 * shown use it only after a row exists.
	 */
	protected Row addEmptyRow(Sheet sheet) {
		return sheet.createRow(sheet.getLastRowNum() + 1);
	}

	/**
	 * Adds count empty rows one after another after the last row.
	 */
	protected void addEmptyRow(Sheet sheet, int count) {
		for (int i = 0; i < count; i++) {
			sheet.createRow(sheet.getLastRowNum() + 1);
		}
	}

	/**
	 * Hides each given column index.
	 */
	protected void hideColumns(Sheet sheet, int... columnIndex) {
		for (int index : columnIndex) {
			sheet.setColumnHidden(index, true);
		}
	}

	/**
	 * Sheet-local name, so each sheet can carry its own table1start and similar names without
	 * clashing.
	 */
	protected Name setCellName(Cell cell, String refersTo) {
		return setCellName(cell, refersTo, true);
	}

	/**
	 * Workbook-wide name, which must be unique across the whole workbook.
	 */
	protected Name setGlobalCellName(Cell cell, String refersTo) {
		return setCellName(cell, refersTo, false);
	}

	/**
	 * Refers absolutely to the cell, with the sheet name, as Vars!$A$4 for row 3, column 0 on a
	 * sheet named Vars.
	 */
	protected Name setCellName(Cell cell, String refersTo, boolean localToSheet) {
		Name name = workbook.createName();
		if (localToSheet) {
			// The scope is set before the name itself is assigned.
			name.setSheetIndex(workbook.getSheetIndex(cell.getSheet()));
		}
		name.setNameName(refersTo);
		name.setRefersToFormula(new CellReference(cell.getSheet().getSheetName(), cell.getRowIndex(),
				cell.getColumnIndex(), true, true).formatAsString());
		return name;
	}

	/**
	 * Names the rectangle between two cells with absolute corners, as Sheet!$A$1:$C$5; both cells
	 * are taken as lying on one sheet.
	 */
	protected Name setGlobalAreaName(Cell cell1, Cell cell2, String refersTo) {
		Name name = workbook.createName();
		name.setNameName(refersTo);
		CellReference c1 = new CellReference(cell1.getSheet().getSheetName(), cell1.getRowIndex(), cell1.getColumnIndex(),
				true, true);
		CellReference c2 = new CellReference(cell2.getSheet().getSheetName(), cell2.getRowIndex(), cell2.getColumnIndex(),
				true, true);
		// The spreadsheet version sets the row and column limits used when the area reference is
		// built.
		name.setRefersToFormula(new AreaReference(c1, c2, workbook.getSpreadsheetVersion()).formatAsString());
		return name;
	}

	/**
	 * Returns the existing cell or creates it together with its row, so writing never drops
	 * earlier content of other cells in that row.
	 */
	protected Cell getOrCreateCell(Sheet sheet, int rowIdx, int cellIdx) {
		Row row = getOrCreateRow(sheet, rowIdx);
		return getOrCreateCell(row, cellIdx);
	}

	protected Cell getOrCreateCell(Row row, int cellIdx) {
		Cell cell = row.getCell(cellIdx);
		if (cell == null) {
			cell = row.createCell(cellIdx);
		}
		return cell;
	}

	protected Row getOrCreateRow(Sheet sheet, int rowIdx) {
		Row row = sheet.getRow(rowIdx);
		if (row == null) {
			row = sheet.createRow(rowIdx);
		}
		return row;

	}

	/**
	 * Limits one cell to an explicit list of values; XSSF cells use the XSSF helper on their
	 * sheet, any other cell the HSSF classes.
	 */
	private static void setCellValidation(Cell cell, boolean suppressDropdown, String... values) {
		CellRangeAddressList addrList = new CellRangeAddressList(cell.getRowIndex(), cell.getRowIndex(), cell.getColumnIndex(),
				cell.getColumnIndex());
		// Create dvConstraint
		DataValidation dataValidation;
		if(cell instanceof XSSFCell) {
			XSSFDataValidationHelper dvHelper = new XSSFDataValidationHelper((XSSFSheet) cell.getSheet());
			dataValidation = dvHelper.createValidation(dvHelper.createExplicitListConstraint(values), addrList);
		}else {
			DVConstraint dvConstraint = DVConstraint.createExplicitListConstraint(values);
			dataValidation = new HSSFDataValidation(addrList, dvConstraint);
		}
		// The drop-down flag is passed through to POI unchanged.
		dataValidation.setSuppressDropDownArrow(suppressDropdown);
		cell.getSheet().addValidationData(dataValidation);
	}

	/**
	 * Two lookup modes share the Truncate label, so reading the label back cannot tell them apart.
	 */
	private static String getMissingRowLookupString(TableMissingRowColLookup lookup) {
		return switch (lookup) {
		case ROW_COL_DEFAULT -> LKP_TRUNCATE;
		case ROW_COL_EXACT -> LKP_ERROR;
		case ROW_COL_INTERPOLATE -> LKP_INTERPOL;
		case ROW_COL_TRUNCATE -> LKP_TRUNCATE;
		case ROW_NON_LINEAR_INTERPOLATE -> LKP_SPLINE;
		};
	}

	/**
	 * The row number is written as given, so callers pass 1-based spreadsheet rows.
	 */
	protected static String getRow(int row) {
		return Integer.toString(row);
	}

	/**
	 * Converts a 0-based column index to letters: 0 gives A, 25 gives Z, 26 gives AA.
	 */
	protected static String getColumn(int col) {
		return CellReference.convertNumToColString(col);
	}

	/**
	 * Relative A1 range from 0-based columns and 1-based rows: getRange(0, 1, 2, 5) gives "A1:C5".
	 */
	public static String getRange(int startColumn, int startRow, int endColumn, int endRow) {
		return getColumn(startColumn) + getRow(startRow) + ":" + getColumn(endColumn) + getRow(endRow);
	}

	/**
	 * Absolute cell address: getAbsoluteAddress(2, 7) gives "$C$7".
	 */
	public static String getAbsoluteAddress(int nColumn, int nRow) {
		return "$" + getColumn(nColumn) + "$" + getRow(nRow);
	}

	/**
	 * Absolute range: getAbsoluteRange(0, 1, 3, 10) gives "$A$1:$D$10".
	 */
	public static String getAbsoluteRange(int startColumn, int startRow, int endColumn, int endRow) {
		return "$" + getColumn(startColumn) + "$" + getRow(startRow) + ":" + "$" + getColumn(endColumn) + "$"
				+ getRow(endRow);
	}

	/**
	 * A single cell or a rectangular cell range whose styling can be changed.
	 * Styles derived from existing ones are cached in autoStyles and autoFonts.
	 */
	public final class StyleRange {
		/**
		 * Exactly one of cellRangeAddress and singleCell is set: the single cell when the range is
		 * one cell, the address otherwise.
		 */
		private final CellRangeAddress cellRangeAddress;
		private final Sheet sheet;
		private final Cell singleCell;

		/**
		 * Bounds are inclusive; a one-cell range creates that cell at once, while a wider range
		 * creates nothing until styled.
		 */
		public StyleRange(Sheet sheet, int firstRow, int lastRow, int firstCol, int lastCol) {
			this.sheet = sheet;
			if (firstCol == lastCol && firstRow == lastRow) {
				singleCell = getOrCreateCell(sheet, firstRow, firstCol);
				cellRangeAddress = null;
			} else {
				cellRangeAddress = new CellRangeAddress(firstRow, lastRow, firstCol, lastCol);
				singleCell = null;
			}
			// The shared caches are created on the first StyleRange and then kept for the writer's
			// lifetime.
			if (autoStyles == null) {
				autoStyles = Maps.newHashMap();
			}
			if (autoFonts == null) {
				autoFonts = Maps.newHashMap();
			}
		}

		/**
		 * Merging applies only to multi-cell ranges; a single cell is never merged.
		 */
		public StyleRange(Sheet sheet, boolean merge, int firstRow, int lastRow, int firstCol, int lastCol) {
			this(sheet, firstRow, lastRow, firstCol, lastCol);
			if (merge && cellRangeAddress != null) {
				sheet.addMergedRegion(cellRangeAddress);
			}
		}

		/**
		 * Merges the range; a single cell is left as it is.
		 */
		public void merge() {
			if (cellRangeAddress != null) {
				sheet.addMergedRegion(cellRangeAddress);
			}
		}

		/**
		 * The border is set through CellUtil and then again through the cached derived style,
		 * which becomes the cell's final style.
		 */
		private void setCellBorder(Cell cell, String propertyName, BorderStyle border) {
			CellUtil.setCellStyleProperty(cell, propertyName, border);
			applyStylingConsumer(cell, new BorderConsumer(propertyName, border));
		}

		public StyleRange setBorder(BorderStyle border) {
			return setBorder(border, border, border, border);
		}

		/**
		 * A single cell gets all four borders; a range gets them through RegionUtil, which sets
		 * borders only on the region's edge cells.
		 */
		public StyleRange setBorder(BorderStyle top, BorderStyle bottom, BorderStyle left, BorderStyle right) {
			if (singleCell != null) {
				setCellBorder(singleCell, "borderRight", right);
				setCellBorder(singleCell, "borderLeft", left);
				setCellBorder(singleCell, "borderTop", top);
				setCellBorder(singleCell, "borderBottom", bottom);
			} else {
				RegionUtil.setBorderRight(right, cellRangeAddress, sheet);
				RegionUtil.setBorderLeft(left, cellRangeAddress, sheet);
				RegionUtil.setBorderTop(top, cellRangeAddress, sheet);
				RegionUtil.setBorderBottom(bottom, cellRangeAddress, sheet);
			}
			return this;
		}

		/**
		 * Sets the top border separately, and the bottom, left and right borders to the first
		 * argument.
		 */
		public StyleRange setBorder(BorderStyle border, BorderStyle top) {
			return setBorder(top, border, border, border);
		}

		/**
		 * For a range, only the cells of the right edge change.
		 */
		public StyleRange setBorderRight(BorderStyle border) {
			if (singleCell != null) {
				setCellBorder(singleCell, "borderRight", border);
			} else {
				RegionUtil.setBorderRight(border, cellRangeAddress, sheet);
			}
			return this;
		}

		public StyleRange setBorderLeft(BorderStyle border) {
			if (singleCell != null) {
				setCellBorder(singleCell, "borderLeft", border);
			} else {
				RegionUtil.setBorderLeft(border, cellRangeAddress, sheet);
			}
			return this;
		}

		public StyleRange setBorderTop(BorderStyle border) {
			if (singleCell != null) {
				setCellBorder(singleCell, "borderTop", border);
			} else {
				RegionUtil.setBorderTop(border, cellRangeAddress, sheet);
			}
			return this;
		}

		public StyleRange setBorderBottom(BorderStyle border) {
			if (singleCell != null) {
				setCellBorder(singleCell, "borderBottom", border);
			} else {
				RegionUtil.setBorderBottom(border, cellRangeAddress, sheet);
			}
			return this;
		}

		/**
		 * Applies a named style from styles to every visited cell, replacing any previous styling.
		 */
		public StyleRange setStyle(String styleName) {
			return iterateCells(cell -> setCellStyle(cell, styleName));
		}

		/**
		 * A single cell is visited directly; a range visits cells row by row, skipping those
		 * outside its columns.
		 */
		private StyleRange iterateCells(Consumer<Cell> consumer) {
			if (singleCell != null) {
				consumer.accept(singleCell);
				return this;
			}
			// Missing rows in the range are created, but an empty row has no cells and so yields
			// no visit.
			for (int rowIdx = cellRangeAddress.getFirstRow(); rowIdx != cellRangeAddress.getLastRow() + 1; rowIdx++) {
				Row row = getOrCreateRow(sheet, rowIdx);
				// only cells up to the last existing one of the row are visited
				for (int i = 0; i < row.getLastCellNum(); i++) {
					// Scanning from column 0 also creates blank cells in gaps left of the range,
					// even though only in-range cells are visited.
					Cell cell = getOrCreateCell(row, i);
					if (cell.getColumnIndex() >= cellRangeAddress.getFirstColumn()
							&& cell.getColumnIndex() <= cellRangeAddress.getLastColumn()) {
						consumer.accept(cell);
					}
				}
			}
			return this;
		}

		/**
		 * Gives each visited cell a solid foreground fill in the given color.
		 */
		public StyleRange setShading(XSSFColor color) {
			ShadingConsumer consumer = new ShadingConsumer(color);
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		/**
		 * Sets the indentation of each visited cell's text.
		 */
		public StyleRange setIndention(short indention) {
			IndentConsumer consumer = new IndentConsumer(indention);
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		/**
		 * Leaves underline unchanged, since the consumer only sets underline when it is true.
		 */
		public StyleRange setBold(boolean bold) {
			return setBold(bold, false);
		}

		/**
		 * Turns text wrapping on for visited cells and aligns them to the top; with wrap false the
		 * wrap setting of each cell is left as it was.
		 */
		public StyleRange setWrap(boolean wrap) {
			FontConsumer consumer = new FontConsumer(false);
			consumer.setWrap(wrap);
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		/**
		 * The height is given in points and stored as twentieths of a point: 12 becomes 240.
		 */
		public StyleRange setBold(boolean bold, int height) {
			FontConsumer consumer = new FontConsumer(bold, false, Integer.valueOf(height));
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		public StyleRange setBold(boolean bold, boolean underline) {
			FontConsumer consumer = new FontConsumer(bold, underline, null);
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		public StyleRange setBold(boolean bold, HorizontalAlignment hAlignment, VerticalAlignment vAlignment) {
			FontConsumer consumer = new FontConsumer(bold, false, hAlignment, vAlignment);
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		public StyleRange setBold(boolean bold, boolean underline, HorizontalAlignment hAlignment,
				VerticalAlignment vAlignment) {
			FontConsumer consumer = new FontConsumer(bold, underline, hAlignment, vAlignment);
			return iterateCells(cell -> applyStylingConsumer(cell, consumer));
		}

		/**
		 * Derives a new style from the cell's current one: snapshots it as a StyleKey, lets the
		 * consumer change the snapshot, then reuses a cached style for an equal key or creates and
		 * caches one.
		 */
		private void applyStylingConsumer(Cell cell, Consumer<StyleKey> consumer) {
			if (cell.getCellStyle() != null) {
				// The cast requires an XSSF workbook; an HSSF style here raises a
				// ClassCastException.
				XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getCellStyle();
				if (cellStyle == null) {
					cellStyle = (XSSFCellStyle) workbook.createCellStyle();
				}
				// A fresh key is built per call and changed only before lookup, so keys stored in
				// the map are never changed afterwards.
				StyleKey key = new StyleKey(cellStyle);
				consumer.accept(key);
				// Reusing cached styles keeps the number of workbook styles down to one per
				// distinct set of properties instead of one per cell.
				CellStyle style = autoStyles.get(key);
				if (style == null) {
					style = key.createCellStyle();
					autoStyles.put(key, style);
				}
				cell.setCellStyle(style);
			}
		}

		/**
		 * Changes the cell's current style object in place, so every cell sharing that style gets
		 * the white fill too.
		 */
		public StyleRange setWhiteFillBg() {
			return iterateCells(cell -> {
				if (cell.getCellStyle() != null) {
					cell.getCellStyle().setFillBackgroundColor(IndexedColors.WHITE.getIndex());
				}
			});
		}

		/**
		 * Changes the shared style object in place, like setWhiteFillBg, but for the foreground
		 * fill color.
		 */
		public StyleRange setWhiteFillForeground() {
			return iterateCells(cell -> {
				if (cell.getCellStyle() != null) {
					cell.getCellStyle().setFillForegroundColor(IndexedColors.WHITE.getIndex());
				}
			});
		}
	}

	/**
	 * Turns a style snapshot into a solid foreground fill of the given color.
	 */
	public static final class ShadingConsumer implements Consumer<StyleKey> {
		private final XSSFColor color;

		public ShadingConsumer(XSSFColor color) {
			this.color = color;
		}

		@Override
		public void accept(StyleKey t) {
			t.setFillForegroundColor(this.color);
			t.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
	}

	/**
	 * Sets one border side on a style snapshot; the names match those used by setCellBorder, and
	 * any other name changes nothing.
	 */
	public static final class BorderConsumer implements Consumer<StyleKey> {
		private final String propertyName;
		private final BorderStyle border;

		public BorderConsumer(String propertyName, BorderStyle border) {
			this.propertyName = propertyName;
			this.border = border;
		}

		@Override
		public void accept(StyleKey t) {
			// The property name selects which side of the snapshot gets the border.
			switch (propertyName) {
			case "borderTop":
				t.setBorderTop(border);
				break;
			case "borderBottom":
				t.setBorderBottom(border);
				break;
			case "borderLeft":
				t.setBorderLeft(border);
				break;
			case "borderRight":
				t.setBorderRight(border);
				break;
			}
		}
	}

	/**
	 * Sets the indentation of a style snapshot.
	 */
	public static final class IndentConsumer implements Consumer<StyleKey> {
		private final short indention;

		public IndentConsumer(short indention) {
			this.indention = indention;
		}

		@Override
		public void accept(StyleKey t) {
			t.setIndention(indention);
		}
	}

	/**
	 * Changes font and alignment on a style snapshot; bold is always written, while the other
	 * settings apply only when given.
	 */
	public static final class FontConsumer implements Consumer<StyleKey> {
		private final boolean bold;
		private boolean underline = false;
		private HorizontalAlignment hAlignment;
		private VerticalAlignment vAlignment;
		private boolean wrap = false;
		private Integer height;

		public FontConsumer(boolean bold, boolean underline, Integer height) {
			this.bold = bold;
			this.underline = underline;
			this.height = height;
		}

		public FontConsumer(boolean bold) {
			this.bold = bold;
		}

		public FontConsumer(boolean bold, boolean underline, HorizontalAlignment hAlignment,
				VerticalAlignment vAlignment) {
			this.bold = bold;
			this.underline = underline;
			this.hAlignment = hAlignment;
			this.vAlignment = vAlignment;
		}

		/**
		 * Turning wrap on also forces top vertical alignment.
		 */
		public void setWrap(boolean wrap) {
			this.wrap = wrap;
			this.vAlignment = VerticalAlignment.TOP;
		}

		@Override
		public void accept(StyleKey t) {
			// Changes the snapshot's font key, so the derived style gets a font found in or added
			// to autoFonts.
			t.getFontKey().setBold(bold);
			if (hAlignment != null)
				t.setAlignment(hAlignment);
			if (vAlignment != null)
				t.setVerticalAlignment(vAlignment);
			// Only adds single underline; false never removes an existing underline.
			if (underline)
				t.getFontKey().setUnderline(FontUnderline.SINGLE.getByteValue());
			// Converts points to twentieths of a point, the unit of font heights.
			if (height != null)
				t.getFontKey().setFontheight((short) (20 * height));
			if (wrap) {
				t.setWrapText(true);
			}
		}
	}

	/**
	 * Value snapshot of an XSSF cell style whose equals and hashCode cover every copied property,
	 * so it works as the autoStyles key; it must not be changed after it is stored.
	 */
	public final class StyleKey {
		private XSSFColor fillBackgroundColor;
		private XSSFColor fillForegroundColor;
		private HorizontalAlignment hAlignment;
		private BorderStyle borderBottom;
		private BorderStyle borderLeft;
		private BorderStyle borderRight;
		private BorderStyle borderTop;
		private FillPatternType fillPattern;
		private FontKey fontKey;
		private VerticalAlignment verticalAlignment;
		private short indention;
		private short dataFormat;
		private short rotation;

		private XSSFColor bottomBorderColor;
		private XSSFColor leftBorderColor;
		private XSSFColor rightBorderColor;
		private XSSFColor topBorderColor;

		private boolean hidden;
		private boolean locked;
		private boolean wrapText;

		/**
		 * Copies the properties of the base style, including its font as a FontKey.
		 */
		public StyleKey(XSSFCellStyle baseStyle) {
			super();
			this.fillBackgroundColor = baseStyle.getFillBackgroundColorColor();
			this.fillForegroundColor = baseStyle.getFillForegroundColorColor();
			this.hAlignment = baseStyle.getAlignment();
			this.borderBottom = baseStyle.getBorderBottom();
			this.borderLeft = baseStyle.getBorderLeft();
			this.borderRight = baseStyle.getBorderRight();
			this.borderTop = baseStyle.getBorderTop();
			this.fillPattern = baseStyle.getFillPattern();
			this.fontKey = new FontKey(baseStyle.getFont());
			this.verticalAlignment = baseStyle.getVerticalAlignment();
			this.indention = baseStyle.getIndention();
			this.dataFormat = baseStyle.getDataFormat();
			this.rotation = baseStyle.getRotation();

			this.bottomBorderColor = baseStyle.getBottomBorderXSSFColor();
			this.leftBorderColor = baseStyle.getLeftBorderXSSFColor();
			this.rightBorderColor = baseStyle.getRightBorderXSSFColor();
			this.topBorderColor = baseStyle.getTopBorderXSSFColor();

			this.hidden = baseStyle.getHidden();
			this.locked = baseStyle.getLocked();
			this.wrapText = baseStyle.getWrapText();
		}

		/**
		 * Creates a new workbook style from the snapshot; null colors, alignments and patterns are
		 * left at the new style's defaults, while borders and flags are always set.
		 */
		public XSSFCellStyle createCellStyle() {
			XSSFCellStyle newStyle = (XSSFCellStyle) workbook.createCellStyle();
			if (this.fillBackgroundColor != null)
				newStyle.setFillBackgroundColor(this.fillBackgroundColor);
			if (this.fillForegroundColor != null)
				newStyle.setFillForegroundColor(this.fillForegroundColor);
			if (this.hAlignment != null)
				newStyle.setAlignment(this.hAlignment);
			newStyle.setBorderBottom(this.borderBottom);
			newStyle.setBorderLeft(this.borderLeft);
			newStyle.setBorderRight(this.borderRight);
			newStyle.setBorderTop(this.borderTop);
			if (this.fillPattern != null)
				newStyle.setFillPattern(this.fillPattern);
			// The font comes from the shared font cache, so styles with equal fonts reuse one
			// workbook font.
			XSSFFont font = autoFonts.get(this.fontKey);
			if (font == null) {
				font = this.fontKey.createFont();
				autoFonts.put(this.fontKey, font);
			}
			newStyle.setFont(font);
			if (this.verticalAlignment != null)
				newStyle.setVerticalAlignment(this.verticalAlignment);
			newStyle.setIndention(this.indention);
			newStyle.setDataFormat(this.dataFormat);
			newStyle.setRotation(this.rotation);
			if (this.bottomBorderColor != null)
				newStyle.setBottomBorderColor(this.bottomBorderColor);
			if (this.leftBorderColor != null)
				newStyle.setLeftBorderColor(this.leftBorderColor);
			if (this.rightBorderColor != null)
				newStyle.setRightBorderColor(this.rightBorderColor);
			if (this.topBorderColor != null)
				newStyle.setTopBorderColor(this.topBorderColor);
			newStyle.setHidden(this.hidden);
			newStyle.setLocked(this.locked);
			newStyle.setWrapText(this.wrapText);
			return newStyle;
		}

		public XSSFColor getFillBackgroundColor() {
			return fillBackgroundColor;
		}

		public void setFillBackgroundColor(XSSFColor fillBackgroundColor) {
			this.fillBackgroundColor = fillBackgroundColor;
		}

		public XSSFColor getFillForegroundColor() {
			return fillForegroundColor;
		}

		public void setFillForegroundColor(XSSFColor fillForegroundColor) {
			this.fillForegroundColor = fillForegroundColor;
		}

		public HorizontalAlignment getAlignment() {
			return hAlignment;
		}

		public void setAlignment(HorizontalAlignment alignment) {
			this.hAlignment = alignment;
		}

		public BorderStyle getBorderBottom() {
			return borderBottom;
		}

		public void setBorderBottom(BorderStyle borderBottom) {
			this.borderBottom = borderBottom;
		}

		public BorderStyle getBorderLeft() {
			return borderLeft;
		}

		public void setBorderLeft(BorderStyle borderLeft) {
			this.borderLeft = borderLeft;
		}

		public BorderStyle getBorderRight() {
			return borderRight;
		}

		public void setBorderRight(BorderStyle borderRight) {
			this.borderRight = borderRight;
		}

		public BorderStyle getBorderTop() {
			return borderTop;
		}

		public void setBorderTop(BorderStyle borderTop) {
			this.borderTop = borderTop;
		}

		public FillPatternType getFillPattern() {
			return fillPattern;
		}

		public void setFillPattern(FillPatternType fillPattern) {
			this.fillPattern = fillPattern;
		}

		public VerticalAlignment getVerticalAlignment() {
			return verticalAlignment;
		}

		public FontKey getFontKey() {
			return fontKey;
		}

		public void setFontKey(FontKey fontKey) {
			this.fontKey = fontKey;
		}

		public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
			this.verticalAlignment = verticalAlignment;
		}

		public short getIndention() {
			return indention;
		}

		public void setIndention(short indention) {
			this.indention = indention;
		}

		public short getDataFormat() {
			return dataFormat;
		}

		public void setDataFormat(short dataFormat) {
			this.dataFormat = dataFormat;
		}

		public short getRotation() {
			return rotation;
		}

		public void setRotation(short rotation) {
			this.rotation = rotation;
		}

		public XSSFColor getBottomBorderColor() {
			return bottomBorderColor;
		}

		public void setBottomBorderColor(XSSFColor bottomBorderColor) {
			this.bottomBorderColor = bottomBorderColor;
		}

		public XSSFColor getLeftBorderColor() {
			return leftBorderColor;
		}

		public void setLeftBorderColor(XSSFColor leftBorderColor) {
			this.leftBorderColor = leftBorderColor;
		}

		public XSSFColor getRightBorderColor() {
			return rightBorderColor;
		}

		public void setRightBorderColor(XSSFColor rightBorderColor) {
			this.rightBorderColor = rightBorderColor;
		}

		public XSSFColor getTopBorderColor() {
			return topBorderColor;
		}

		public void setTopBorderColor(XSSFColor topBorderColor) {
			this.topBorderColor = topBorderColor;
		}

		public boolean getHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public boolean getLocked() {
			return locked;
		}

		public void setLocked(boolean locked) {
			this.locked = locked;
		}

		public boolean getWrapText() {
			return wrapText;
		}

		public void setWrapText(boolean wrapText) {
			this.wrapText = wrapText;
		}

		/**
		 * Hashes the same fields equals compares, as the map key contract requires.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(fillBackgroundColor, fillForegroundColor, hAlignment, borderBottom, borderLeft,
					borderRight, borderTop, fillPattern, fontKey, verticalAlignment, indention, dataFormat, rotation,
					bottomBorderColor, leftBorderColor, rightBorderColor, topBorderColor, hidden, locked, wrapText);
		}

		/**
		 * Only another StyleKey with all properties equal matches; colors and the font key are
		 * compared by value.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			StyleKey other = (StyleKey) obj;
			return Objects.equals(bottomBorderColor, other.bottomBorderColor)
					&& borderBottom == other.borderBottom && borderLeft == other.borderLeft
					&& borderRight == other.borderRight && borderTop == other.borderTop
					&& dataFormat == other.dataFormat
					&& Objects.equals(fillBackgroundColor, other.fillBackgroundColor)
					&& Objects.equals(fillForegroundColor, other.fillForegroundColor)
					&& fillPattern == other.fillPattern && hAlignment == other.hAlignment && hidden == other.hidden
					&& indention == other.indention && Objects.equals(fontKey, other.fontKey)
					&& Objects.equals(leftBorderColor, other.leftBorderColor) && locked == other.locked
					&& Objects.equals(rightBorderColor, other.rightBorderColor) && rotation == other.rotation
					&& Objects.equals(topBorderColor, other.topBorderColor)
					&& verticalAlignment == other.verticalAlignment && wrapText == other.wrapText;
		}
	}

	/**
	 * Value snapshot of an XSSF font, used as the autoFonts key, with equality over all copied
	 * properties.
	 */
	public final class FontKey {
		private boolean bold;
		private short color;
		private short fontheight;
		private String fontname;
		private boolean italic;
		private boolean strikeout;
		private byte underline;
		private XSSFColor xssfColor;

		/**
		 * Copies both the indexed color and the XSSF color of the base font.
		 */
		public FontKey(XSSFFont baseFont) {
			this.bold = baseFont.getBold();
			this.color = baseFont.getColor();
			this.fontheight = baseFont.getFontHeight();
			this.fontname = baseFont.getFontName();
			this.italic = baseFont.getItalic();
			this.strikeout = baseFont.getStrikeout();
			this.underline = baseFont.getUnderline();
			this.xssfColor = baseFont.getXSSFColor();
		}

		/**
		 * Creates a new workbook font from the snapshot.
		 */
		public XSSFFont createFont() {
			XSSFFont font = (XSSFFont) workbook.createFont();
			font.setBold(bold);
			// Only the XSSF color is applied to the new font; the indexed color is used for
			// equality only.
			font.setColor(xssfColor);
			font.setFontHeight(fontheight);
			font.setFontName(fontname);
			font.setItalic(italic);
			font.setUnderline(underline);
			font.setStrikeout(strikeout);
			return font;
		}
		

		public boolean isBold() {
			return bold;
		}

		public void setBold(boolean bold) {
			this.bold = bold;
		}

		public short getColor() {
			return color;
		}

		public void setColor(short color) {
			this.color = color;
		}

		public short getFontheight() {
			return fontheight;
		}

		public void setFontheight(short fontheight) {
			this.fontheight = fontheight;
		}

		public String getFontname() {
			return fontname;
		}

		public void setFontname(String fontname) {
			this.fontname = fontname;
		}

		public boolean isItalic() {
			return italic;
		}

		public void setItalic(boolean italic) {
			this.italic = italic;
		}

		public boolean isStrikeout() {
			return strikeout;
		}

		public void setStrikeout(boolean strikeout) {
			this.strikeout = strikeout;
		}

		public byte getUnderline() {
			return underline;
		}

		public void setUnderline(byte underline) {
			this.underline = underline;
		}

		public XSSFColor getXssfColor() {
			return xssfColor;
		}

		public void setXssfColor(XSSFColor xssfColor) {
			this.xssfColor = xssfColor;
		}

		/**
		 * Hashes the same fields equals compares.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(bold, color, fontheight, fontname, italic, strikeout, underline, xssfColor);
		}

		/**
		 * Fonts match only when all fields are equal; the font name is compared with equals, so it
		 * must be non-null here.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			FontKey other = (FontKey) obj;
			return bold == other.bold && italic == other.italic && strikeout == other.strikeout
					&& color == other.color && fontheight == other.fontheight && fontname.equals(other.fontname)
					&& underline == other.underline && Objects.equals(xssfColor, other.xssfColor);
		}
	}
}
