/*
 * Backs the Global, GlobalN and record functions of tree evaluation with in-memory matrices.
 * doGlobal dispatches on the function ID and the argument count. Numbered matrices live in one
 * cache and named record matrices in another, and both create an empty matrix on first use.
 * Element reads, writes, increments and fills of a whole row, column or matrix go to
 * doGlobalCalcs, while record set, get and export go to doRecordCalcs after a case-insensitive
 * name lookup in the tree document. Reports and record exports are written as files beside the
 * tree file, and reports may be echoed to the debug pane when the tree's preference asks for it.
 */
package com.dradalia.treeagepro.analysis.tree.internal;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.dradalia.treeagepro.util.math.MathUtils.checkedCast;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.dradalia.model.tree.GlobalRecord;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.functions.GlobalFunctions.GlobalFuncIDs;
import com.dradalia.treeagepro.parser.UserMatrixData;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.util.EList;

/**
 * Global matrix related data for a tree document.
 */
public final class GlobalMatrixData implements UserMatrixData
  {
  /**
   * Null when ResourcesManager has no file path for the document; the numeric-source save and the
   * record export then write nothing.
   */
  private final File treePath;
  private final boolean showResultsInDebugPane;
  private final TreeDocument treeDocument;
  /**
   * Keyed by matrix ID; getUnchecked builds a new Matrix for a missing ID, so writes never need a
   * prior allocation, but getMatrixIfPresent does not create one.
   */
  private final LoadingCache<Integer, Matrix> matrices = CacheBuilder.newBuilder().build(CacheLoader.from(Matrix::new));
  /**
   * Keyed by the record's own name as stored in the tree, not as typed by the caller, so lookups
   * that differ only in case share one matrix; clearAll does not touch this cache.
   */
  private final LoadingCache<String, Matrix> records = CacheBuilder.newBuilder().build(CacheLoader.from(Matrix::new));

  /**
   * Captures the file path and the debug-pane preference once, at construction.
   */
  public GlobalMatrixData(TreeDocumentProxy treeProxy)
    {
    ResourcesManager rmgr = ResourcesManager.getInstance();
    String path = rmgr.getTreeFilePath(treeProxy.getTreeDocument());
    this.treeDocument = treeProxy.getTreeDocument();
    this.treePath = path != null ? new File(path) : null;
    this.showResultsInDebugPane = treeProxy.getPreferences().getShowResultsInDebugPane();
    }

  /**
   * Used for plain reads: an ID never written, or deleted, fails through checkNotNull with the
   * message below instead of yielding an empty matrix.
   */
  public Matrix getMatrixIfPresent(int matrixID)
    {
    return checkNotNull(matrices.getIfPresent(matrixID), "Matrix with index %s does not exist", matrixID);
    }

  /**
   * Used for writes and increments; a missing ID is created empty and kept.
   */
  public Matrix getMatrix(int matrixID)
    {
    return matrices.getUnchecked(matrixID);
    }

  private Matrix getRecord(String recordName)
    {
    return records.getUnchecked(recordName);
    }

  @Override
  public void clearAll()
    {
    // Drops only the numbered matrices; record data survives.
    matrices.invalidateAll();
    }

  public void deleteMatrix(int matrixID)
    {
    matrices.invalidate(matrixID);
    }

  /**
   * Called when the one-argument form gets a String, which is used as the report file's extension.
   */
  public void saveGlobalToText(String globalFuncName, Matrix mtx, String fileExtension)
    {
    TextReport tmp = new TextReport(null);
    tmp.setHeader(treePath, globalFuncName);

    fillAndSaveReport(globalFuncName, mtx, tmp, TextReport.getReportFile(treePath, fileExtension));
    }

  /**
   * Called when the one-argument form gets a Number; the report file name is built from the
   * function name and src, and nothing is written when the tree has no file path.
   */
  public void saveGlobalToText(String fnName, Matrix mtx, int src)
    {
    if (treePath != null) {
      TextReport tmp = new TextReport(null);
      tmp.setHeader(treePath, fnName, src);
      fillAndSaveReport(fnName, mtx, tmp, TextReport.getReportFile(treePath, fnName, src, "txt"));
      }
    }

  private void saveRecordToText(GlobalRecord r)
    {
    if (treePath == null)
      {
      return;
      }
    Matrix recordMatrix = getRecord(r.getName());
    // Example: a tree file Model.trex with a record named Costs gives model_Costs_record.txt in
    // the same folder; only the tree part is lower-cased.
    File file = new File(treePath.getParentFile(), Files.getNameWithoutExtension(treePath.getName()).toLowerCase() + "_" + r.getName() + "_record.txt");
    // An earlier export of the same record is removed and replaced.
    if (file.exists())
      {
      file.delete();
      }
    // Failures to open or write are logged and the method returns normally, so the calling
    // function still yields 0.
    try (OutputStream fis = new FileOutputStream(file); PrintStream ps = new PrintStream(fis))
      {
      ps.println(new Date());
      // The header is Index followed by the record's properties in order, tab-separated, matching
      // the columns written below.
      ps.println(String.join("\t", Iterables.concat(Collections.singleton("Index"), r.getProperties())));
      // Matrix rows and columns are 1-based here, so each line is the row number followed by every
      // column value, each with a trailing tab.
      for (int i = 1; i <= recordMatrix.getRows(); i++)
        {
        StringBuilder lineBuilder = new StringBuilder();
        lineBuilder.append(i).append('\t');
        for (int j = 0; j < recordMatrix.getCols(); j++)
          {
          lineBuilder.append(recordMatrix.getElement(i, j + 1)).append('\t');
          }
        ps.println(lineBuilder);
        }
      }
    catch (IOException e)
      {
      LoggingUtil.getLog().error("", e);
      }
    }

  /**
   * Returns 1 for the delete forms; otherwise returns the result of the element, record or save
   * operation. Usage is marked before dispatching.
   */
  public Object doGlobal(GlobalFuncIDs globalFuncID, Object... args)
    {
    UsageHelper.setUsed(1);
    switch (globalFuncID)
      {
      case FN_GLOBAL:
      case FN_GLOBAL_INCR:
        if (args.length == 0) // => free the default global matrix
          {
          deleteMatrix(0);
          return 1;
          }
        return doGlobalCalcs(globalFuncID, 0, 0, args);

      case FN_GLOBALN:
      case FN_GLOBALN_INCR:
        // GlobalN with no arguments clears every numbered matrix, unlike Global(), which deletes
        // only matrix 0.
        if (args.length == 0)
          {
          clearAll();
          return 1;
          }
        else if (args.length == 1)
          {
          // A single numeric argument is a matrix ID to delete; negative IDs are rejected before
          // the cache is touched.
          int matrixID = checkedCast((Number) args[0]);
          checkNonNegative(matrixID);
          deleteMatrix(matrixID);
          return 1;
          }
        else
          {
          // With two or more arguments the first is the matrix ID, and offset 1 lines the rest up
          // with the Global forms; e.g. GlobalN(4, 2, 3) reads row 2, column 3 of matrix 4.
          int matrixID = checkedCast((Number) args[0]);
          checkNonNegative(matrixID);
          return doGlobalCalcs(globalFuncID, matrixID, 1, args);
          }

      case FN_GLOBAL_RECORD_SET:
      case FN_GLOBAL_RECORD_GET:
      case FN_RECORDS_EXPORT:
        return doRecordCalcs(globalFuncID, args);

      default:
        throw new EvaluationException("The function " + globalFuncID.funcName + " is not supported yet");
      }
    }

  /**
   * args[0] is the record name and args[1] the property name; an EvaluationException is thrown
   * when no record matches.
   */
  private Object doRecordCalcs(GlobalFuncIDs globalFuncID, Object... args)
    {
    EList<GlobalRecord> list = treeDocument.getGlobalRecords();
    String recordName = (String) args[0];
    Optional<GlobalRecord> gr = Iterables.tryFind(list, r -> r.getName().equalsIgnoreCase(recordName));
    if (!gr.isPresent())
      {
      throw new EvaluationException("The record " + recordName + " does not exist");
      }
    GlobalRecord r = gr.get();
    Matrix mtx = getRecord(r.getName());
    if (globalFuncID == GlobalFuncIDs.FN_GLOBAL_RECORD_SET)
      {
      // Property positions become 1-based matrix columns, so the first property is column 1.
      int prop = 1 + getPropIndex(r, (String) args[1]);
      int recordID;
      double value;
      // Four arguments carry an explicit record number; with three, the value goes to record 1.
      // Example: ("Costs", "Drug", 5) sets row 1 of Drug's column to 5.
      if (args.length > 3)
        {
        recordID = checkedCast((Number) args[2]);
        value = ((Number) args[3]).doubleValue();
        }
      else
        {
        recordID = 1;
        value = ((Number) args[2]).doubleValue();
        }
      mtx.setElement(recordID, prop, value);
      return value;
      }
    else if (globalFuncID == GlobalFuncIDs.FN_GLOBAL_RECORD_GET)
      {
      int prop = 1 + getPropIndex(r, (String) args[1]);
      // Without a record number, the read comes from record 1.
      int recordID = args.length > 2 ? checkedCast((Number) args[2]) : 1;
      return mtx.getElement(recordID, prop);
      }
    else if (globalFuncID == GlobalFuncIDs.FN_RECORDS_EXPORT)
      {
      saveRecordToText(r);
      return 0;
      }
    return 0;
    }

  /**
   * Matching ignores case; the 0-based position of the matched property in the record's list is
   * returned.
   */
  private int getPropIndex(GlobalRecord r, String propName)
    {
    Optional<String> prop = Iterables.tryFind(r.getProperties(), p -> p.equalsIgnoreCase(propName));
    if (!prop.isPresent())
      {
      throw new EvaluationException("The property " + propName + " does not exist in the \"" + r.getName() + "\" record");
      }
    return r.getProperties().indexOf(prop.get());
    }

  /**
   * offset is how many leading arguments were used for the matrix ID (0 for Global, 1 for
   * GlobalN); the remaining count picks the operation.
   */
  private Object doGlobalCalcs(GlobalFuncIDs globalFuncID, int matrixID, int offset, Object... args)
    {
    switch (args.length - offset)
      {
      // One remaining argument saves the matrix as a report: a String picks the file extension,
      // and a Number is passed on as the source value.
      case 1:
        Matrix mtx = getMatrix(matrixID);
        Object arg = args[offset];
        if (arg instanceof String)
          {
          saveGlobalToText(globalFuncID.funcName, mtx, (String) arg);
          }
        else
          {
          int src = MathUtils.checkedCast((Number) arg);
          saveGlobalToText(globalFuncID.funcName, mtx, src);
          }
        return 0;

      case 2: //read or increment a single element, like Global(2,3) or GlobalN(<ID>, 2, 3)
        int row = checkedCast((Number) args[offset]);
        int column = checkedCast((Number) args[offset + 1]);
        checkPositive(row, column);
        // Plain forms read an existing matrix and fail if it was never created; increment forms
        // add 1 and return what incrElement returns.
        if (globalFuncID == GlobalFuncIDs.FN_GLOBAL || globalFuncID == GlobalFuncIDs.FN_GLOBALN)
          {
          return getMatrixIfPresent(matrixID).getElement(row, column);
          }
        return getMatrix(matrixID).incrElement(row, column, 1);

      // Three remaining arguments are row, column and value; zero is allowed here to address a
      // whole row, column or matrix.
      case 3:
        row = checkedCast((Number) args[offset]);
        column = checkedCast((Number) args[offset + 1]);
        Object value = args[offset + 2];
        checkNonNegative(row, column);
        mtx = getMatrix(matrixID);
        // When both indices are positive, one element is addressed: plain forms set it, and
        // increment forms add the value to it.
        if (row > 0 && column > 0)
          {
          if (globalFuncID == GlobalFuncIDs.FN_GLOBAL || globalFuncID == GlobalFuncIDs.FN_GLOBALN)
            {
            return mtx.setElement(row, column, ((Number) value).doubleValue());
            }
          return mtx.incrElement(row, column, ((Number) value).doubleValue());
          }
        else
          {
          // A zero index is accepted only by the plain forms; the increment forms fail here
          // through checkPositive.
          if (globalFuncID == GlobalFuncIDs.FN_GLOBAL_INCR || globalFuncID == GlobalFuncIDs.FN_GLOBALN_INCR)
            {
            checkPositive(row, column);
            }
          }
        // Example: Global(0, 2, 7) fills column 2 of matrix 0 with 7 and returns 7.
        return fillMatrix(mtx, row, column, value);
      }
    // Reached when the remaining count is not 1 to 3; the count reported is the full argument
    // list, including any matrix ID.
    throw EvaluationHelper.newWrongNumberOfArgumentsException(globalFuncID.funcName, args.length, 1, 2, 3);
    }

  /**
   * Creates a text report from a matrix.
   *
   * @param text Additional text
   * @param matrix The data matrix.
   * @param report The report header.
   * @param fTxt Filepath to save report to.
   */
  private void fillAndSaveReport(String text, Matrix matrix, TextReport report, File fTxt)
    {
    report.notes.add(text);
    // Reading the size and labels and attaching the matrix happen under the matrix's monitor, so
    // other code that synchronizes on the matrix cannot change it midway.
    synchronized (matrix)
      {
      int rows = matrix.getRows();
      int columns = matrix.getCols();

      // An empty matrix yields a report with the notes but no headers or data.
      if (rows > 0 && columns > 0)
        {
        List<String> headers = matrix.getColumnLabels();
        // Without stored labels, columns are named C1 to Cn.
        if (headers.isEmpty())
          {
          for (int i = 1; i <= columns; ++i)
            {
            report.hdrs.add("C" + i);
            }
          }
        else
          {
          report.hdrs.addAll(headers);
          }
        report.setdMatrix(matrix);
        }
      }
    report.saveToFile(fTxt, 0, 0);
    // Only the file location is shown in the debug pane, since fLink is true.
    if (showResultsInDebugPane)
      {
      displayInDebugPane(report, text + "\n Full report saved in:", fTxt.getPath(), true);
      }
    }

  private static Object fillMatrix(Matrix mtx, int row, int column, Object value)
    {
    Number no = (Number) value;
    double d = no.doubleValue();
    if (row == 0 && column == 0)
      mtx.fill(d);
    else if (row == 0)
      mtx.fillCol(d, column);
    else if (column == 0)
      mtx.fillRow(d, row);
    return value;
    }

  /**
   * Displays a report in the debug pane.
   *
   * @param textReport - the report.
   * @param prefix - the message displayed before the report.
   * @param path - the path of the report's file.
   * @param fLink - true to display only the location of the report, not its contents.
   */
  public static void displayInDebugPane(TextReport textReport, String prefix, String path, boolean fLink)
    {
    // Uses a maximum length of 10000.
    displayInDebugPane(textReport, prefix, path, fLink, 10000);
    }

  /**
   * Displays a report in the debug pane.
   *
   * @param textReport - the report.
   * @param prefix - the message displayed before the report.
   * @param path - the path of the report's file.
   * @param fLink - <code>true</code> to display only the location of the report, not its contents.
   * @param maxLength - maximum length of report to display
   */
  public static void displayInDebugPane(TextReport textReport, String prefix, String path, boolean fLink, int maxLength)
    {
    DebugPaneConsole.displayAnyInDebugPane(prefix, path, false);
    // The report body is shown only when fLink is false and toSingleString returns text.
    if (!fLink)
      {
      String text = textReport.toSingleString(true, maxLength);
      if (text != null)
        {
        DebugPaneConsole.displayAnyInDebugPane("", text, false);
        }
      }
    }

  /**
   * Returns the {@code File} that is appropriate for this evaluation session.
   *
   * @return {@code File} pointing to tree document.
   */
  public File getFile()
    {
    return treePath;
    }

  /**
   * Returns report containing contents of matrix.
   *
   * @param m Matrix data to be displayed.
   * @param matrixID Index of matrix.
   * @param name Name of matrix (or empty string)
   * @param treeDocument Tree document the report is created for.
   * @return Report of matrix contents.
   */
  public TextReport getTextReport(Matrix m, int matrixID, String name, TreeDocument treeDocument)
    {
    TextReport report = new TextReport(treeDocument);
    // An empty name is replaced; e.g. matrix 3 of Model.trex gives Global(3) -- Model.trex.
    if (name.isEmpty())
      {
      name = "Global(" + matrixID + ") -- " + getFile().getName();
      }
    report.notes.add(name);

    int rows = m.getRows();
    int cols = m.getCols();
    List<String> headers = m.getColumnLabels();

    if (cols > 0)
      {
      for (int i = 1; i <= cols; ++i)
        {
        // A stored label is used when one exists for that column and is not empty; e.g. labels
        // [Cost, ""] with 3 columns give Cost, C2, C3.
        String hid = headers.size() >= i && !headers.get(i - 1).isEmpty() ? headers.get(i - 1) : "C" + i;
        report.hdrs.add(hid);
        }

      // Headers are added for a matrix that has columns but no rows; the data is attached only
      // when there are rows too.
      if (rows > 0)
        {
        report.setdMatrix(m);
        }
      }
    return report;
    }

  /**
   * Used for matrix IDs, which may be 0.
   */
  public static void checkNonNegative(int matrixID)
    {
    if (matrixID < 0)
      {
      throw new EvaluationException("Matrix index was negative: " + matrixID);
      }
    }

  /**
   * Rows are checked before columns, so only the first failing index is reported.
   */
  public static void checkNonNegative(int rowID, int columnID)
    {
    if (rowID < 0)
      {
      throw new EvaluationException("Row index was negative: " + rowID);
      }
    else if (columnID < 0)
      {
      throw new EvaluationException("Column index was negative: " + columnID);
      }
    }

  /**
   * Like checkNonNegative, but zero is rejected too, as single-element access requires.
   */
  public static void checkPositive(int rowID, int columnID)
    {
    if (rowID <= 0)
      {
      throw new EvaluationException("Row index was nonpositive: " + rowID);
      }
    else if (columnID <= 0)
      {
      throw new EvaluationException("Column index was nonpositive: " + columnID);
      }
    }
  }
