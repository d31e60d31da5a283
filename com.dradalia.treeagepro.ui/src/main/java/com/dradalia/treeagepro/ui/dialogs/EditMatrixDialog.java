/*
 * Modal dialog that edits a square matrix of string cells in a NatTable grid. In the multinormal
 * case it also shows one-row mean and SD tables under the grid. A spinner sets the order and radio
 * buttons set the matrix type, and each change runs one rebuild routine. That routine disposes the
 * tables, resizes the Matrix models while keeping the cells they share, fills in the fixed cells
 * and builds new grids. A shared isEditable rule decides which cells can be edited, and the same
 * rule decides which cells get the gray NON_EDITABLE style. A Show Cholesky toggle swaps in a
 * read-only decomposed copy of the matrix and puts the original back when pressed again. In the
 * other mode the column headers are combo boxes over the model's distributions, and okPressed
 * rejects missing, unsupported or duplicate picks.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter.MatrixType;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.distributions.DistMultiNormal;
import com.dradalia.treeagepro.util.math.distributions.DistributionUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SequencedMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.columnRename.DisplayColumnRenameDialogCommandHandler;
import org.eclipse.nebula.widgets.nattable.columnRename.RenameColumnHeaderCommand;
import org.eclipse.nebula.widgets.nattable.columnRename.RenameColumnHeaderCommandHandler;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.EditableRule;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultGridLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultColumnHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultRowHeaderLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.config.DefaultRowHeaderStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.painter.cell.ComboBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellEditorMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Provides a modal window to edit a correlation matrix.
 * It is intended to edit either Variance/Covariance or Correlation matrix.
 */
public final class EditMatrixDialog extends Dialog {
	/**
	 * Config label that the viewport's label accumulator adds to cells isCellEditable rejects;
	 * createConfigRegistry maps it to the gray background in NORMAL mode.
	 */
	private static final String NON_EDITABLE = "NonEditable";
	/**
	 * State markers kept as the Show Cholesky button's data. CHOLESKY_PREVIEW_OFF is also the id
	 * passed to createButton, and JFace stores that id as the button's data, so the toggle starts
	 * in the OFF state.
	 */
	private static final int CHOLESKY_PREVIEW_OFF = 2019;
	private static final int CHOLESKY_PREVIEW_ON = 666;
	/**
	 * Recreated by each rebuild; the mean and SD tables stay null unless multiNormal is set.
	 */
	private NatTable natTableMatrix;
	private NatTable natTableMean;
	private NatTable natTableSD;
	private final TreeDocument document;
	private final boolean multiNormal;
	/**
	 * Main square matrix. While the Cholesky preview is shown it holds a copy with the decomposed
	 * values, and the original waits in the toggle listener.
	 */
	private Matrix matrix;
	/**
	 * One-row matrices with one column per variate. They are null when the adapter supplied no SD
	 * or mean list and none has been created yet.
	 */
	private Matrix sdMatrix;
	private Matrix meanMatrix;
	/**
	 * Overwritten in the constructor with the adapter's type; radio changes update it through
	 * modifyListener.
	 */
	private MatrixType matrixType = MultiNormalAdapter.MatrixType.COVARIANCE;
	/**
	 * Assigned in createDialogArea before the first table or preFill call. It reads matrixType at
	 * each call, so a type change alters which cells are editable without being reassigned.
	 */
	private BiFunction<Integer, Integer, Boolean> isEditable; 
	/**
	 * Header names for both axes of the main grid and for the columns of the mean and SD tables.
	 * The header providers hold this list by reference, so header edits write straight into it.
	 * initVariatesNames may replace the list object, and the tables built after that read the new
	 * one.
	 */
	private List<String> variatesNames;
	/**
	 * Set only when multiNormal is false. Supported distributions come first in index order with a
	 * null error. After them come names from the adapter that were missing or unsupported, with
	 * that word as their error.
	 */
	private final SequencedMap<String, String> distNameToErrorMap;
	/**
	 * Turns a cell expression into a value. choleskyDecomposition treats a null result as failure
	 * and casts any other result to double.
	 */
	private final Function<String, Object> evaluator;
	private Button showCholesky;
	/**
	 * Built in createDialogArea and attached in createButtonsForButtonBar; JFace creates the
	 * dialog area before the button bar, so the listener exists by then.
	 */
	private SelectionListener showCholeskySelectionListener;

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().spacing(0, 0).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		Composite countComposite = DialogUtilities.createComposite(container, 2, 1, 0, true, false);
		Spinner spinner = DialogUtilities.createSpinnerAndLabel(countComposite, "Variate Count:"); 
		spinner.setMinimum(2);
		// In the distribution mode the count cannot exceed the number of entries in
		// distNameToErrorMap, which counts missing and unsupported names as well as supported
		// ones.
		spinner.setMaximum(multiNormal ? 100 : distNameToErrorMap.size());
		// Set before the modify listener is added, so this initial value does not trigger a
		// rebuild.
		spinner.setSelection(matrix.getRowsNum());
        GridDataFactory.swtDefaults().indent(4, 0).applyTo(countComposite);

		Group group = DialogUtilities.createLittleGroup(container, "Matrix Type:");
		group.setLayout(new GridLayout());
        GridDataFactory.fillDefaults().grab(false, false).indent(0, 5).applyTo(group);
		// Covariance-based buttons exist only in multinormal mode; they are null otherwise, so
		// each later use checks for null.
		Button covarianceButton = multiNormal ? DialogUtilities.createRadioButton(group, "Variance/Covariance Matrix", false): null;
		Button correlationButton = DialogUtilities.createRadioButton(group, "Correlation Matrix", false);
		Button choleskyCovButton = multiNormal ? DialogUtilities.createRadioButton(group, "Cholesky (Var/CoVar) Matrix", false) : null;
		Button choleskyCorButton = DialogUtilities.createRadioButton(group, "Cholesky (Correlation) Matrix", false);
		// In the distribution mode the two remaining buttons are shown but disabled, so the user
		// cannot change the type there.
		if (!multiNormal) {
			correlationButton.setEnabled(false);
			choleskyCorButton.setEnabled(false);
		}
		// When the current type's button is null, as with COVARIANCE outside multinormal mode, no
		// button starts selected.
		switch (matrixType) {
		case COVARIANCE:
			if (covarianceButton != null)
				covarianceButton.setSelection(true);
			break;
		case CORRELATION:
			correlationButton.setSelection(true);
			break;
		case CHOLESKY_COVARIANCE:
			if (choleskyCovButton != null)
				choleskyCovButton.setSelection(true);
			break;
		case CHOLESKY_CORRELATION:
			choleskyCorButton.setSelection(true);
			break;
		default:
			break;
		}

		ToolBar bar = DialogUtilities.createToolBar(container);
		GridDataFactory.fillDefaults().indent(4, 4).applyTo(bar);
		ToolItem copyItem = DialogApplicationUtilities.createCopyToolItem(bar);
		ToolItem pasteItem = DialogApplicationUtilities.createPasteToolItem(bar);
		Composite matrixComposite = new Composite(container, SWT.NONE);
		matrixComposite.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(matrixComposite);
		((GridData) matrixComposite.getLayoutData()).minimumHeight= 40;
		// Correlation leaves only cells strictly below the diagonal editable, because its diagonal
		// is fixed at 1; the other types also allow the diagonal. For a 3×3 correlation matrix the
		// editable cells are (row 1, col 0), (2, 0) and (2, 1); covariance adds (0, 0), (1, 1) and
		// (2, 2).
		isEditable = (column, row) -> {
					if (matrixType == MatrixType.CORRELATION) {
						if (column < row)
							return true;
					} else if (column <= row) {
						return true;
					}
					return false;
				};
				// Calls isCellEditable on every query, so the rule follows the current matrixType
				// rather than the type at creation.
				EditableRule editableRule = new EditableRule(){
					@Override
					public boolean isEditable(int columnIndex, int rowIndex) {
						return EditMatrixDialog.this.isCellEditable(columnIndex, rowIndex); 
					}
				
				};
				Composite meanComposite = new Composite(container, SWT.NONE);
				meanComposite.setLayout(new GridLayout());
				GridDataFactory.fillDefaults().grab(true, false).applyTo(meanComposite);
				Composite sdComposite = new Composite(container, SWT.NONE);
				GridLayout layout = new GridLayout();
				layout.marginHeight = 0;
				layout.verticalSpacing = 0;
				sdComposite.setLayout(layout);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(sdComposite);
				// Rebuild routine. Orders below 2 do nothing. Old grids are disposed first so that
				// each composite holds only one table. The matrix is replaced only when the order
				// changes, and SquareMatrix copies the cells both sizes share: going from 3 to 4
				// keeps the 3×3 block and leaves the new row and column blank.
				final Consumer<CreateTableConfig> consumer = config -> {
					if (config.order() > 1) {
						if (natTableMatrix != null && !natTableMatrix.isDisposed()) {
							natTableMatrix.dispose();
						}
						if (natTableMean != null && !natTableMean.isDisposed()) {
							natTableMean.dispose();
						}
						if (natTableSD != null && !natTableSD.isDisposed()) {
							natTableSD.dispose();
						}
						if (matrix == null || matrix.getRowsNum() != config.order()) {
							matrix = new SquareMatrix(config.order(), matrix);
						}
						// Runs before the tables are built, because the header providers size
						// themselves from variatesNames.
						preFill();
						initVariatesNames();
						natTableMatrix = EditMatrixDialog.this.createNatTable(matrixComposite, matrix, variatesNames, editableRule,
								Optional.empty(), Optional.empty(), config.readOnly(), true, true);
						GridDataFactory.fillDefaults().grab(true, true).applyTo(natTableMatrix);
						int preferredWidth = natTableMatrix.getPreferredWidth();
						((GridData) natTableMatrix.getLayoutData()).widthHint = Math.min(preferredWidth, 640);
						((GridData) natTableMatrix.getLayoutData()).heightHint = Math.min(natTableMatrix.getPreferredHeight(), 140) - natTableMatrix.getHorizontalBar().getSize().y;
						// Distribution mode has no mean or SD tables, so it only autosizes the
						// columns, with adjustSize as the callback, and stops here.
						if (!multiNormal) {
							NatTableUtil.autosizeColumns(natTableMatrix, EditMatrixDialog.this::adjustSize);
							return;
						}
						if (meanMatrix == null || meanMatrix.getColsNum() != matrix.getColsNum()) {
							meanMatrix = new Matrix(1, matrix.getColsNum(), meanMatrix);
						}
						// The correlation type labels the SD row "SD" and keeps the default
						// row-header layout; the other types use "SD Scaling" and left-align the
						// header text.
						boolean correlationFlag = matrixType == MatrixType.CORRELATION;
						// Only blank cells become "0": the filter keeps a value only when it is
						// empty, and non-blank cells map to an empty Optional, so preFill leaves
						// them alone.
						meanMatrix.preFill((row, col) -> meanMatrix.get(row, col).filter((x) -> x.isEmpty())
								.map((x) -> String.valueOf(0)));
						natTableMean = EditMatrixDialog.this.createNatTable(meanComposite, meanMatrix, variatesNames,
								IEditableRule.ALWAYS_EDITABLE, Optional.of(createCustomDataProvider("Mean")),
								correlationFlag ? Optional.empty() : Optional.of(HorizontalAlignmentEnum.LEFT),
								config.readOnly(), true, false);
						GridDataFactory.fillDefaults().grab(true, true).applyTo(natTableMean);
						((GridData) natTableMean.getLayoutData()).widthHint = Math.min(natTableMean.getPreferredWidth(),
								640);
						((GridData) natTableMean.getLayoutData()).heightHint = Math.max(natTableMean.getPreferredHeight(),
								45);
						// Resized only when the variate count changed, keeping any SD values whose
						// columns still exist.
						if (sdMatrix == null || sdMatrix.getColsNum() != matrix.getColsNum()) {
							sdMatrix = new Matrix(1, matrix.getColsNum(), sdMatrix);
						}
						// Blank SD cells default to "1", the same way blank mean cells default to
						// "0" above.
						sdMatrix.preFill((row, col) -> sdMatrix.get(row, col).filter((x) -> x.isEmpty())
								.map((x) -> String.valueOf(1)));
						natTableSD = EditMatrixDialog.this.createNatTable(sdComposite, sdMatrix, variatesNames,
								IEditableRule.ALWAYS_EDITABLE,
								Optional.of(createCustomDataProvider(correlationFlag ? "SD" : "SD Scaling")),
								correlationFlag ? Optional.empty() : Optional.of(HorizontalAlignmentEnum.LEFT),
								config.readOnly(), true, false);
						GridDataFactory.fillDefaults().grab(true, true).applyTo(natTableSD);
						((GridData) natTableSD.getLayoutData()).widthHint = Math.min(natTableSD.getPreferredWidth(), 640);
						((GridData) natTableSD.getLayoutData()).heightHint = Math.max(natTableSD.getPreferredHeight(), 45);
					}
				};
				// First build, always editable, using the adapter's order or 2 when no matrix
				// exists.
				consumer.accept(new CreateTableConfig(matrix != null ? matrix.getRowsNum() : 2, false));
				// The Boolean is the read-only flag. Only the Cholesky preview passes true; the
				// spinner and radio paths pass false.
				final Consumer<Boolean> modifyListener = b -> {
					try {
						// Unparsable spinner text throws and is swallowed by the catch below, and
						// values under 2 return early, so neither reaches the rebuild.
						int parseInt = Integer.parseInt(spinner.getText());
						if (parseInt < 2)
							return;
						// The type is read from the radio buttons. If none of the first three is
						// selected, the type falls through to CHOLESKY_CORRELATION.
						if (covarianceButton != null && covarianceButton.getSelection())
							matrixType = MatrixType.COVARIANCE;
						else if (correlationButton.getSelection())
							matrixType = MatrixType.CORRELATION;
						else if (choleskyCovButton != null && choleskyCovButton.getSelection())
							matrixType = MatrixType.CHOLESKY_COVARIANCE;
						else 
							matrixType = MatrixType.CHOLESKY_CORRELATION;
						// Redraw stays off while the tables are disposed and rebuilt, then the
						// shell is packed and laid out before painting resumes.
						getShell().setRedraw(false);
						consumer.accept(new CreateTableConfig(parseInt, b));
						getShell().pack(true);
						getShell().layout(true, true);
						getShell().setRedraw(true);
						getShell().update();
						adjustSize();
						// Runs after the type change so that the Show Cholesky button and OK
						// reflect the new type.
						choleskyEnablement();
					} catch (Exception e) {
						// invalid spinner input is ignored
					}
				};
				// One listener serves all four radio buttons; it always rebuilds in editable mode.
				SelectionListener listener = SelectionListener.widgetSelectedAdapter(event -> modifyListener.accept(false));
				// Attached only when the covariance buttons exist, which is multinormal mode; in
				// the other mode the remaining radios are disabled.
				if (covarianceButton != null) {
					covarianceButton.addSelectionListener(listener);
					correlationButton.addSelectionListener(listener);
					choleskyCovButton.addSelectionListener(listener);
					choleskyCorButton.addSelectionListener(listener);
				}
				spinner.addModifyListener(event -> modifyListener.accept(false));
				copyItem.addSelectionListener((SimpleSelectionListener) this::copy);
				pasteItem.addSelectionListener((SimpleSelectionListener) EditMatrixDialog.this::paste);
				// Show Cholesky toggle. Its state is the button's data, CHOLESKY_PREVIEW_OFF or
				// CHOLESKY_PREVIEW_ON. The work is queued with asyncExec on the UI thread.
				showCholeskySelectionListener = new SimpleSelectionListener() {
					// Hold the matrices that the preview displaced, so the ON branch can put them
					// back.
					private Matrix originalMatrix, originalSdMatrix; 
					@Override
					public void widgetSelected() {
						Display.getDefault().asyncExec(() -> {
							switch ((int) showCholesky.getData()) {
							// Leaving the preview. During the preview modifyListener set
							// matrixType from the Cholesky radio, so CHOLESKY_CORRELATION here
							// means the user started from the correlation type.
							case CHOLESKY_PREVIEW_ON:
								EditMatrixDialog.this.matrix = originalMatrix;
								EditMatrixDialog.this.sdMatrix = originalSdMatrix;
								if (matrixType == MatrixType.CHOLESKY_CORRELATION) {
									correlationButton.setSelection(true);
									choleskyCorButton.setSelection(false);
								} else {
									if (covarianceButton != null) {
										covarianceButton.setSelection(true);
										choleskyCovButton.setSelection(false);
									}
								}
								if (covarianceButton != null) {
									Stream.of(correlationButton, covarianceButton, choleskyCorButton, choleskyCovButton)
									.forEach(b -> b.setEnabled(true));
								}
								showCholesky.setText("Show Cholesky");
								setButtonLayoutData(showCholesky);
								showCholesky.getParent().layout(true);
								EditMatrixDialog.this.showCholesky.setData(CHOLESKY_PREVIEW_OFF);
								// Spinner, paste and all radios come back, and the references are
								// cleared before the editable rebuild, which also re-derives
								// matrixType from the radios.
								spinner.setEnabled(true);
								originalMatrix = null;
								originalSdMatrix = null;
								pasteItem.setEnabled(true);
								modifyListener.accept(false);
								break;
							// Entering the preview. The Matrix(List) constructor copies every row,
							// so the values written below never reach the saved originals.
							case CHOLESKY_PREVIEW_OFF:
								originalMatrix = EditMatrixDialog.this.matrix;
								originalSdMatrix = EditMatrixDialog.this.sdMatrix;
								matrix = new Matrix(originalMatrix.getList());
								if (sdMatrix != null)
									sdMatrix = new Matrix(sdMatrix.getList());
								// When evaluation fails this returns null; nothing else changes,
								// and the state stays OFF.
								double[][] ds = EditMatrixDialog.this.choleskyDecomposition();
								if (ds != null) {
									TreePreferencesCache prefsCache = EditorsUtil.getActiveTreeDiagramEditor().getTreePreferences().getPrefsCache();
									// Each decomposed entry is written back as text using the
									// active tree's regional compact number format.
									for (int r = 0; r < ds.length; r++) {
										for (int c = 0; c < ds[0].length; c++) {
											matrix.set(r, c, prefsCache.formatRegionalCompact(ds[r][c]));
										}
									}
									if (matrixType == MatrixType.CORRELATION) {
										correlationButton.setSelection(false);
										choleskyCorButton.setSelection(true);
									} else {
										if (covarianceButton != null) {
											covarianceButton.setSelection(false);
											choleskyCovButton.setSelection(true);
										}
									}
									// Radios, spinner and paste are disabled so the preview's size
									// and type cannot change while the original is set aside.
									if (covarianceButton != null) {
										Stream.of(correlationButton, covarianceButton, choleskyCorButton, choleskyCovButton)
										.forEach(b -> b.setEnabled(false));
									}

									showCholesky.setText(matrixType == MatrixType.CORRELATION? "Show Correlation": "Show Var/Covar");
									setButtonLayoutData(showCholesky);
									showCholesky.getParent().layout(true);
									EditMatrixDialog.this.showCholesky.setData(CHOLESKY_PREVIEW_ON);
									spinner.setEnabled(false);
									pasteItem.setEnabled(false);
									// SD cells all become "1" in the preview; for the correlation
									// type the SD values were already folded into the decomposed
									// matrix through toCovariance.
									if (sdMatrix != null) {
										sdMatrix.preFill((row, col) -> Optional.of("1"));
									}
									// Rebuilds read-only; the radio now selected makes matrixType
									// the matching Cholesky type.
									modifyListener.accept(true);
								}
								break;
							}
							choleskyEnablement();
						});
					}
				};

				return container;
			}

			private void initVariatesNames() {
				// Keeps existing names and fits them to the column count. In distribution mode a
				// list that is too short takes unused distribution names in map order, and a list
				// that is too long is cut from the end. For example, with map A, B, C, D, names
				// [A, C] and 3 columns, the unused names are [B, D], reversed to [D, B], and
				// removeLast adds B, giving [A, C, B]. Multinormal mode merges the names with the
				// numeric defaults, and a null or empty list gets the defaults outright.
				if (variatesNames != null && !variatesNames.isEmpty()) {
					if (!multiNormal) {
						List<String> defaultNames = getDefaultVariatesNames(distNameToErrorMap.size());
						if (variatesNames.size() < matrix.getColsNum()) {
							defaultNames.removeAll(variatesNames);
							Collections.reverse(defaultNames);
							while (variatesNames.size() < matrix.getColsNum()) {
								variatesNames.add(defaultNames.removeLast());
							}
						} else {
							while (variatesNames.size() > matrix.getColsNum()) {
								variatesNames.removeLast();
							}
						}
					} else
						variatesNames = IterableUtil.copy(variatesNames, getDefaultVariatesNames(matrix.getColsNum()));
				} else
					variatesNames = getDefaultVariatesNames(matrix.getColsNum());
			}

			/**
			 * Multinormal names are "1" to count. Distribution names come from map order, with any
			 * error suffix, limited to count. Both come back as mutable ArrayLists because
			 * initVariatesNames edits them.
			 */
			private List<String> getDefaultVariatesNames(int count) {
				if (multiNormal) {
					return IntStream.rangeClosed(1, count).mapToObj(Integer::toString)
							.collect(Collectors.toCollection(ArrayList::new));
				} else {
					return distNameToErrorMap.entrySet().stream()
							.map(entry -> getDistVariateName(entry.getKey(), entry.getValue())).limit(count)
							.collect(Collectors.toCollection(ArrayList::new));
				}
			}

			/**
			 * For example, ("Beta", "missing") gives "Beta (missing)", and a null error gives just
			 * "Beta".
			 */
			private static String getDistVariateName(String name, String error) {
				return name + (error == null ? "" : " (" + error + ")");
			}

			/**
			 * Queued on the UI thread. Takes the widest preferred width of the three tables. If
			 * that width is at most 640, all tables get it as their width hint so their columns
			 * line up; otherwise the hints stay as they are. The shell is packed in both cases.
			 */
			private void adjustSize() {
				getShell().getDisplay().asyncExec(() -> {
					int preferredWidth = natTableMatrix.getPreferredWidth();
					int sdWidth = natTableSD == null ? 0 : natTableSD.getPreferredWidth();
					int meanWidth = natTableMean == null ? 0 : natTableMean.getPreferredWidth();
					int maxWidth = Collections.max(List.of(preferredWidth, sdWidth, meanWidth));

					if (maxWidth <= 640) {
						((GridData) natTableMatrix.getLayoutData()).widthHint = maxWidth;
						if (natTableSD != null && !natTableSD.isDisposed())
							((GridData) natTableSD.getLayoutData()).widthHint = maxWidth;
						if (natTableMean != null && !natTableMean.isDisposed())
							((GridData) natTableMean.getLayoutData()).widthHint = maxWidth;
					}
					getShell().pack(true);
				});
			}

			/**
			 * While the preview is shown, OK is disabled and only the toggle stays active.
			 * Otherwise the toggle is enabled only for the plain correlation and covariance types.
			 */
			private void choleskyEnablement() {
				switch ((int) showCholesky.getData()) {
				case CHOLESKY_PREVIEW_ON:
					showCholesky.setEnabled(true);
					getButton(Dialog.OK).setEnabled(false);
					break;
				case CHOLESKY_PREVIEW_OFF:
					showCholesky.setEnabled(matrixType == MatrixType.CORRELATION || matrixType == MatrixType.COVARIANCE);
					getButton(Dialog.OK).setEnabled(true);
					break;
				}
			}

			/**
			 * Each cell is evaluated. Blank cells, such as the locked upper triangle, count as 0,
			 * and any null result aborts with null. The correlation type then scales the matrix by
			 * the SD row, or by all ones when there is no SD matrix, to get a covariance matrix
			 * before decomposing.
			 */
			private double[][] choleskyDecomposition() {
				double[][] ds = new double[matrix.getRowsNum()][matrix.getColsNum()];
				for (int row = 0; row < matrix.getRowsNum(); row++) {
					for (int col = 0; col < matrix.getColsNum(); col++) {
						String value = matrix.getList().get(row).get(col);
						Object results = value.isEmpty() ? 0. : evaluator.apply(value);
						if (results == null)
							return null;
						ds[row][col] = (double) results;
					}
				}
				if (matrixType == MatrixType.CORRELATION) {
					double[] sd = new double[matrix.getColsNum()];
					if (sdMatrix != null) {
						for (int col = 0; col < sdMatrix.getColsNum(); col++) {
							String value = sdMatrix.getList().get(0).get(col);
							Object results = value.isEmpty() ? 0. : evaluator.apply(value);
							if (results == null)
								return null;
							sd[col] = (double) results;
						}
					} else
						Arrays.fill(sd, 1);
					ds = DistMultiNormal.toCovariance(ds, sd);
				}
				return MathUtils.cholesky(ds);
			}

			/**
			 * Validator for column-header edits; it passes the new text and column index to
			 * validateColumnName.
			 */
			private IDataValidator getDataValidator() {
				return new DataValidator() {
					@Override
					public boolean validate(int columnIndex, int rowIndex, Object newValue) {
						return EditMatrixDialog.this.validateColumnName((String) newValue, columnIndex);
					}
				};
	}

	/**
	 * Keeping the current name is always accepted, and so is any pick in distribution mode, where
	 * the combo limits the choices. In multinormal mode a new name must match the column-name
	 * pattern and must not equal another name after trimming. For example, with names [1, 2, 3],
	 * renaming column 0 to "2" is rejected.
	 */
	private boolean validateColumnName(String name, int idx) {
		if (variatesNames.get(idx).equals(name))
			return true;
		else if (!multiNormal) {
			return true;
		}

		if (!StringUtil.VALID_COLUMN_NAME_PATTERN.matcher(name).matches() || variatesNames.contains(name.trim())) {
			return false;
		}

		return true;
	}

	/**
	 * Puts the matrix rows, then the mean row, then the SD row on the clipboard as one text block,
	 * using the delimiter from the active document's tree preferences.
	 */
	private void copy() {
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		String delimiter = StringUtil
				.getDataDelimiter(TreePreferencesRegistry.getTreePreferences(EditorsUtil.getActiveTreeDiagramDocument()));
		StringBuilder builder = new StringBuilder();
		builder.append(StringUtil.toClipboardText(matrix.getList(), delimiter, "0"));
		if (meanMatrix != null) {
			builder.append(StringUtil.toClipboardText(meanMatrix.getList(), delimiter, "0"));
		}
		if (sdMatrix != null) {
			builder.append(StringUtil.toClipboardText(sdMatrix.getList(), delimiter, "0"));
		}
		String textData = builder.toString();

		clipboard.setContents(new Object[] { textData }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	/**
	 * Pasted rows fill the matrix by position. Cells outside the input and null entries keep their
	 * values. For a 3×3 matrix and 5 input rows, rows 0–2 go to the matrix, row 3 to the mean and
	 * row 4 to the SD. preFill runs right after the matrix fill so locked cells are blanked again
	 * and a correlation diagonal goes back to 1.
	 */
	private void paste() {
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		String textData = (String) clipboard.getContents(TextTransfer.getInstance());
		if (textData == null) {
			clipboard.dispose();
			return;
		}
		List<List<String>> input = StringUtil.parseClipboardInput(textData,
				StringUtil.getDataDelimiter(
						TreePreferencesRegistry.getTreePreferences(EditorsUtil.getActiveTreeDiagramDocument())));
		BiConsumer<List<List<String>>, Matrix> fillConsumer = (inp, mat) -> {
			mat.preFill((row, col) -> {
				if (row < inp.size() && col < inp.get(row).size()) {
					return Optional.ofNullable(inp.get(row).get(col));
				} else
					return Optional.empty();
			});
		};
		fillConsumer.accept(input, matrix);
		preFill();
		if (input.size() > matrix.getRowsNum() && meanMatrix != null) {
			fillConsumer.accept(input.subList(matrix.getRowsNum(), matrix.getRowsNum() + 1), meanMatrix);
		}
		if (input.size() > matrix.getRowsNum() + 1 && sdMatrix != null) {
			fillConsumer.accept(input.subList(matrix.getRowsNum() + 1, matrix.getRowsNum() + 2), sdMatrix);
		}
		natTableMatrix.redraw();
		if (natTableMean != null)
			natTableMean.redraw();
		if (natTableSD != null)
			natTableSD.redraw();
		adjustSize();
		clipboard.dispose();
	}

	/**
	 * Blanks every locked cell first, then writes 1 on the correlation diagonal. The order
	 * matters: the diagonal is locked for correlation, so doing this in the reverse order would
	 * blank it again.
	 */
	private void preFill() {
		matrix.preFill((row, col) -> {
			if (!isCellEditable(col, row))
				return Optional.of("");
			else 
				return Optional.empty();
		});
		if (matrixType == MatrixType.CORRELATION) {
			matrix.preFill((row, col) ->{
				String string = Objects.equals(row, col) ? String.valueOf(1) : null;
				return Optional.ofNullable(string);
			});
		}
	}

	EditMatrixDialog(Shell shell, TreeDocument document, boolean multiNormal, MultiNormalAdapter adapter,
			Function<String, Object> evaluator) {
		super(shell);

		this.document = document;
		this.multiNormal = multiNormal;
		matrixType = adapter.getMatrixType();
		matrix = new Matrix(adapter.getMatrix());
		if (adapter.getMean() != null) {
			boolean isValidList = !adapter.getMean().isEmpty() && adapter.getMean().get(0).size() == matrix.getRowsNum();
			meanMatrix = isValidList ? new Matrix(adapter.getMean()) : new Matrix(1, matrix.getColsNum());
		}
		if (adapter.getSD() != null) {
			boolean isValidList = !adapter.getSD().isEmpty() && adapter.getSD().get(0).size() == matrix.getRowsNum();
			sdMatrix = isValidList ? new Matrix(adapter.getSD()) : new Matrix(1, matrix.getColsNum());
		}
		// Must be set before getSupportedCorrelationDistributions runs, because that method
		// rewrites these names in place.
		variatesNames = adapter.getVariateNames() == null ? null : new ArrayList<>(adapter.getVariateNames());
		distNameToErrorMap = multiNormal ? null : getSupportedCorrelationDistributions(shell);
		this.evaluator = evaluator;
	}

	/**
	 * Builds the distribution choices and checks the adapter's names against them. Lookup ignores
	 * case, so "beta" resolves to a distribution named "Beta", and the name is rewritten to
	 * "Beta". Unknown names get a "missing" entry and suffix, and names of unsupported types get
	 * "unsupported".
	 */
	private SequencedMap<String, String> getSupportedCorrelationDistributions(Shell shell) {
		Map<String, DistributionSampler> samplersByName = document.getDistributions().stream()
				.collect(Collectors.toMap(d -> d.getNameID().toLowerCase(), Function.identity()));
		SequencedMap<String, String> nameToErrorMap = new LinkedHashMap<>();
		for (DistributionSampler d : document.getDistributions().stream()
				.sorted(Comparator.comparingInt(DistributionSampler::getIndex)).toList()) {
			if (isSupportedDistributionForCorrelation(d)) {
				nameToErrorMap.put(d.getNameID(), null);
			}
		}
		// With fewer than two supported distributions the user sees an error, and the exception
		// stops the dialog from being constructed.
		if (nameToErrorMap.size() < 2) {
			String msg = "For correlation, the model must have at least two univariate distributions"
					+ " with invertible CDFs";
			MessageDialog.openError(shell, "Error", msg);
			throw new RuntimeException(msg);
		}
		if (variatesNames != null) {
			for (int i = 0; i < variatesNames.size(); i++) {
				String distName = variatesNames.get(i);
				DistributionSampler sampler = samplersByName.get(distName.toLowerCase());
				String msg = null;
				if (sampler == null) {
					msg = "missing";
					nameToErrorMap.put(distName, msg);
					variatesNames.set(i, getDistVariateName(distName, msg));
				} else if (!isSupportedDistributionForCorrelation(sampler)) {
					msg = "unsupported";
					nameToErrorMap.put(sampler.getNameID(), msg);
					variatesNames.set(i, getDistVariateName(sampler.getNameID(), msg));
				} else {
					variatesNames.set(i, sampler.getNameID());
				}
			}
		}
		return nameToErrorMap;
	}

	/**
	 * A distribution is supported when its type is absent from the inverse-CDF unsupported set.
	 */
	private static boolean isSupportedDistributionForCorrelation(DistributionSampler sampler) {
		return !DistributionUtilities.INVERSE_CDF_UNSUPPORTED_TYPES.contains(sampler.getType());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		showCholesky = createButton(parent, CHOLESKY_PREVIEW_OFF, "Show Cholesky", false);
		showCholesky.addSelectionListener(showCholeskySelectionListener);
		choleskyEnablement();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Edit Matrix & Options");
		shell.setMinimumSize(250, 300);
	}

	private boolean isCellEditable(int columnIndex, int rowIndex) {
		return isEditable.apply(columnIndex, rowIndex);
	}
	
	/**
	 * Single-cell row header that shows a fixed label, such as "Mean", and ignores writes.
	 */
	private static IDataProvider createCustomDataProvider(String header) {
		return new IDataProvider() {

			@Override
			public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
				return;
			}

			@Override
			public int getRowCount() {
				return 1;
			}

			@Override
			public Object getDataValue(int columnIndex, int rowIndex) {
				return header;
			}

			@Override
			public int getColumnCount() {
				return 1;
			}
		};
	}

	/**
	 * Immutable copy of the SD row, or an empty list when there is no SD matrix.
	 */
	public List<String> getSDValues() {
		if (sdMatrix != null) {
			return List.copyOf(sdMatrix.getList().get(0));
		} else {
			return List.of();
		}
	}

	public List<String> getMeanValues() {
		if (meanMatrix != null) {
			return List.copyOf(meanMatrix.getList().get(0));
		} else {
			return List.of();
		}
	}

	public MatrixType getMatrixType() {
		return matrixType;
	}

	/**
	 * Returns the live list; the rename handler writes through it.
	 */
	public List<String> getColumnNames() {
		return variatesNames;
	}

	public int getNumOfVariates() {
		return matrix.getRowsNum();
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public Matrix getSdMatrix() {
		return sdMatrix;
	}

	public Matrix getMeanMatrix() {
		return meanMatrix;
	}

	/**
	 * The data provider wraps the Matrix's own row lists, so cell edits write straight into the
	 * model, and the accessor calls adjustSize after each write. The table is created without
	 * autoconfiguration, so configure() must come after every registry and configuration call.
	 * readOnly swaps the editable rule for NEVER_EDITABLE.
	 */
	private NatTable createNatTable(Composite parent, Matrix matrix, List<String> columnHeaderNames,
			IEditableRule editableRule, Optional<IDataProvider> rowHeaderProvider,
			Optional<HorizontalAlignmentEnum> cellAlignment, boolean readOnly, boolean hbar, boolean vbar) {
		IColumnAccessor<List<String>> columnAccessor = new NatTableColumnAccessor(matrix.getColsNum(),
				Optional.of(this::adjustSize));
		IDataProvider dataProvider = new ListDataProvider<List<String>>(matrix.getList(), columnAccessor);
		DataLayer bodyDataLayer = new DataLayer(dataProvider);
		bodyDataLayer.setColumnsResizableByDefault(true);
		bodyDataLayer.setRowsResizableByDefault(true);
		ILayer bodyLayer = createLayers(bodyDataLayer, columnHeaderNames, editableRule, rowHeaderProvider,
				cellAlignment, !readOnly, hbar, vbar);
		int style = SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE;
		if (vbar) {
			style  = style | SWT.V_SCROLL;
		}
		if (hbar) {
			style  = style | SWT.H_SCROLL;
		}	
		NatTable natTable = new NatTable(parent, style, bodyLayer, false);
		natTable.setConfigRegistry(createConfigRegistry(readOnly));
		natTable.addConfiguration(new EditMatrixHeaderMenuConfiguration(natTable));
		natTable.addConfiguration(new AbstractRegistryConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry registry) {
				registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
						readOnly ? IEditableRule.NEVER_EDITABLE : editableRule);
				registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new TextCellEditor(true, true, true),
						DisplayMode.NORMAL);
				registry.registerConfigAttribute(EditConfigAttributes.OPEN_ADJACENT_EDITOR, Boolean.TRUE,
						DisplayMode.EDIT);
				// the corner region gets no cell painter of its own
				registry.unregisterConfigAttribute(CellConfigAttributes.CELL_PAINTER, DisplayMode.NORMAL, "CORNER");
			}
		});
		natTable.configure();
		
		return natTable;
	}

	/**
	 * Refreshes whichever tables exist, then re-runs the width alignment.
	 */
	private void refresh() {
		if (natTableMatrix != null)
			natTableMatrix.refresh();
		if (natTableMean != null)
			natTableMean.refresh();
		if (natTableSD != null)
			natTableSD.refresh();
		adjustSize();
	}

	/**
	 * Matrix whose row and column counts are both the given order, copying the shared cells from
	 * the previous matrix.
	 */
	private static final class SquareMatrix extends Matrix {
		private SquareMatrix(int order, Matrix from) {
			super(order, order, from);
		}
	}

	/**
	 * Layer stack: data, then selection, then viewport, inside a grid with column header, row
	 * header and corner. The row header shows the variate names unless a provider is given, so the
	 * main grid carries the names on both axes. Only tables whose rule is not ALWAYS_EDITABLE,
	 * meaning the main matrix, label locked cells for the gray style.
	 */
	private ILayer createLayers(DataLayer dataLayer, List<String> columnHeaderNames, IEditableRule editableRule,
			Optional<IDataProvider> rowHeaderProvider, Optional<HorizontalAlignmentEnum> cellAlignment,
			boolean allowColumnEditing, boolean hbar, boolean vbar) {

		SelectionLayer selectionLayer = new SelectionLayer(dataLayer, false);
		selectionLayer.addConfiguration(new NatReportSelectionLayerConfiguration());

		ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
		viewportLayer.setHorizontalScrollbarEnabled(hbar);
		viewportLayer.setVerticalScrollbarEnabled(vbar);

		// column header layer
		IDataProvider columnDataProvider = new HeaderDataProvider(columnHeaderNames,
				Optional.of(EditMatrixDialog.this::refresh));
		DataLayer columnHeaderDataLayer = new DataLayer(columnDataProvider);
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, viewportLayer,
				selectionLayer, false);
		if (allowColumnEditing) {
			columnHeaderLayer.registerCommandHandler(new RenameColumnHeaderCommandHandler(columnHeaderLayer) {

				@Override
				protected boolean doCommand(RenameColumnHeaderCommand command) {
					// The command carries a position, which the viewport maps to a model index
					// because scrolling shifts positions. Rejected names are dropped, but the
					// command still counts as handled.
					int idx = viewportLayer.getColumnIndexByPosition(command.getColumnPosition());
					if (EditMatrixDialog.this.validateColumnName(command.getCustomColumnName(), idx)) {
						EditMatrixDialog.this.getColumnNames().set(idx, command.getCustomColumnName().trim());
						EditMatrixDialog.this.refresh();
					}
					return true;
				}

			});
			columnHeaderLayer
					.registerCommandHandler(new DisplayColumnRenameDialogCommandHandler(columnHeaderLayer));
		}
		columnHeaderLayer.addConfiguration(new NatReportColumnHeaderLayerConfiguration(allowColumnEditing));

		// row header layer
		IDataProvider actualRowHeaderProvider = rowHeaderProvider
				.orElse(new RowHeaderDataProvider(columnHeaderNames));
		DataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(actualRowHeaderProvider);
		// Row-header column width is fixed at 75 pixels.
		rowHeaderDataLayer.setColumnWidthByPosition(0, 75);
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, viewportLayer, selectionLayer,
				cellAlignment.isEmpty());
		cellAlignment.ifPresent(alignment -> {
			rowHeaderLayer.addConfiguration(new DefaultRowHeaderLayerConfiguration() {
				@Override
				protected void addRowHeaderStyleConfig() {
					addConfiguration(new DefaultRowHeaderStyleConfiguration() {
						{
							hAlign = alignment;
						}
					});
				}
			});
		});

		if (editableRule != IEditableRule.ALWAYS_EDITABLE) {
			// The viewport maps positions back to model indexes, so the gray label stays on the
			// right cells after scrolling.
			viewportLayer.setConfigLabelAccumulator((config, columnPosition, rowPosition) -> {
				int columnIndex = viewportLayer.getColumnIndexByPosition(columnPosition);
				int rowIndex = viewportLayer.getRowIndexByPosition(rowPosition);
				if (!isCellEditable(columnIndex, rowIndex)) {
					config.addLabel(NON_EDITABLE);
				}
			});
		}

		DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(columnDataProvider,
				actualRowHeaderProvider);
		DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);
		CornerLayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, columnHeaderLayer);

		GridLayer gridLayer = new GridLayer(viewportLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer, false);
		// Alternate row coloring is suppressed by overriding its hook with an empty body.
		gridLayer.addConfiguration(new DefaultGridLayerConfiguration(gridLayer) {
			protected void addAlternateRowColoringConfig(CompositeLayer gridLayer) {
				return;
			}
		});
		return gridLayer;
	}

	/**
	 * Read-only tables get a light gray body, editable ones a white body; cells with the
	 * NON_EDITABLE label are gray in NORMAL mode either way.
	 */
	private static ConfigRegistry createConfigRegistry(boolean readOnly) {
		ConfigRegistry configRegistry = new ConfigRegistry();
		ICellPainter cellPainter = new PaddingDecorator(new TextPainter(false, true, 0, true), 0, 1, 0, 6);
		Color bg = GUIHelper.getColor(245, 245, 245);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
				createCellStyle(readOnly ? bg : GUIHelper.COLOR_WHITE));
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter);
		configRegistry.registerConfigAttribute(CellConfigAttributes.GRID_LINE_COLOR, GUIHelper.getColor(225, 225, 225));
		Style style = new Style();
		style.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, bg);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, NON_EDITABLE);
		return configRegistry;
	}

	private static Style createCellStyle(Color bg) {
		Style cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, VerticalAlignmentEnum.MIDDLE);
		cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, bg);
		cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_BLACK);
		return cellStyle;
	}

	/**
	 * Registers the UI bindings and move-selection handling, but the style hook adds nothing, so
	 * no selection style configuration is registered.
	 */
	private static final class NatReportSelectionLayerConfiguration extends DefaultSelectionLayerConfiguration {
		private NatReportSelectionLayerConfiguration() {
			addSelectionStyleConfig();
			addSelectionUIBindings();
			addMoveSelectionConfig();
		}

		@Override
		protected void addSelectionStyleConfig() {
			return;
		}
	}

	/**
	 * Makes the column header editable with a single click. Multinormal mode uses a text editor;
	 * the distribution mode uses a combo listing every distribution name with its error suffix.
	 * Header edits are checked by getDataValidator in EDIT mode.
	 */
	private class NatReportColumnHeaderLayerConfiguration extends DefaultColumnHeaderLayerConfiguration {
		private final boolean editable;

		private NatReportColumnHeaderLayerConfiguration(boolean allowColumnEditing) {
			this.editable = allowColumnEditing;
		}

		@Override
		protected void addColumnHeaderStyleConfig() {
			addConfiguration(new DefaultEditConfiguration());
			addConfiguration(new AbstractUiBindingConfiguration() {
				@Override
				public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
					uiBindingRegistry.registerSingleClickBinding(
							new CellEditorMouseEventMatcher(GridRegion.COLUMN_HEADER), new MouseEditAction());
				}
			});
			addConfiguration(new DefaultColumnHeaderStyleConfiguration() {

				@Override
				public void configureRegistry(IConfigRegistry configRegistry) {
					super.configureRegistry(configRegistry);
					configRegistry.registerConfigAttribute(CellConfigAttributes.RENDER_GRID_LINES, Boolean.TRUE,
							DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
					ICellPainter cellPainter = new PaddingDecorator(new TextPainter(false, false, 0, true), 0, 0, 0, 0,
							false);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, cellPainter,
							DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);

					Style cellStyle = new Style();
					cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_BACKGROUND_COLOR,
							GUIHelper.getColor(240, 244, 245));
					cellStyle.setAttributeValue(CellStyleAttributes.GRADIENT_FOREGROUND_COLOR,
							GUIHelper.getColor(250, 254, 255));
					cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, hAlign);
					cellStyle.setAttributeValue(CellStyleAttributes.VERTICAL_ALIGNMENT, vAlign);
					cellStyle.setAttributeValue(CellStyleAttributes.BORDER_STYLE, borderStyle);
					if (editable)
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE,
								IEditableRule.ALWAYS_EDITABLE, DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
					if (multiNormal)
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
								new TextCellEditor(false, false, true), DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
					else {
						ComboBoxCellEditor comboBoxCellEditor = new ComboBoxCellEditor(
								distNameToErrorMap.entrySet().stream()
										.map((e) -> getDistVariateName(e.getKey(), e.getValue())).toList());
						comboBoxCellEditor
								.setIconImage(Activator.getDefault().getImage("icons/full/combo_down.png"));
						configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, comboBoxCellEditor,
									DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
						configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
									new ComboBoxPainter(Activator.getDefault().getImage("icons/full/combo_down.png")),
									DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
					}
					configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getDataValidator(),
							DisplayMode.EDIT, GridRegion.COLUMN_HEADER);
				}
			});
		}

	}

	/**
	 * Row labels come from the names list by row index; the row count follows that list's current
	 * size.
	 */
	private static final class RowHeaderDataProvider implements IDataProvider {
		private final List<String> headerNames;

		private RowHeaderDataProvider(List<String> headerNames) {
			this.headerNames = headerNames;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			return headerNames.get(rowIndex);
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			//nothing to do
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			return headerNames.size();
		}

	}

	/**
	 * A right-click on a column header opens a menu holding the column rename dialog.
	 */
	private static class EditMatrixHeaderMenuConfiguration extends AbstractUiBindingConfiguration {
		private final Menu colHeaderMenu;

		@Override
		public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
			if (colHeaderMenu != null) {
				uiBindingRegistry.registerMouseDownBinding(
						new MouseEventMatcher(SWT.NONE, GridRegion.COLUMN_HEADER, MouseEventMatcher.RIGHT_BUTTON),
						new PopupMenuAction(colHeaderMenu));
			}
		}

		private static PopupMenuBuilder createColumnHeaderMenu(NatTable natTable) {
			return new PopupMenuBuilder(natTable).withColumnRenameDialog();
		}

		public EditMatrixHeaderMenuConfiguration(NatTable natTable) {
			this.colHeaderMenu = createColumnHeaderMenu(natTable).build();
		}
	}

	@Override
	protected void okPressed() {
		if (!multiNormal) {
			StringBuilder msgBuilder = new StringBuilder();
			boolean errors = false;
			Map<String, String> distNameToErrorMessage = distNameToErrorMap.entrySet().stream()
					.filter(e -> e.getValue() != null).collect(Collectors.toMap(entry -> {
						return getDistVariateName(entry.getKey(), entry.getValue());
					}, entry -> {
						return "The distribution '%s' is %s".formatted(entry.getKey(), entry.getValue());
					}));
			for (String name : variatesNames) {
				String errorMessage = distNameToErrorMessage.get(name);
				if (errorMessage != null) {
					errors = true;
					msgBuilder.append("\n• ").append(errorMessage);
				}
			}
			if (variatesNames.size() > new HashSet<>(variatesNames).size()) {
				errors = true;
				msgBuilder.append("\n• ").append("All distributions must be unique");
			}
			if (errors) {
				msgBuilder.insert(0, "Please fix the errors:\n");
				MessageDialog.openError(getShell(), "Error", msgBuilder.toString());
				return;
			}
		}
		super.okPressed();
	}

	/**
	 * Column header backed by the shared names list. An index outside the list shows "". Writes
	 * update the list and then run the refresh callback.
	 */
	private static class HeaderDataProvider implements IDataProvider {
		private final List<String> columns;
		private final Optional<Runnable> refresh;

		private HeaderDataProvider(List<String> columns, Optional<Runnable> refresh) {
			this.columns = columns;
			this.refresh = refresh;
		}

		@Override
		public int getColumnCount() {
			return columns.size();
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			try {
				return columns.get(columnIndex);
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			columns.set(columnIndex, (String) newValue);
			refresh.ifPresent(Runnable::run);
		}

	}

	/**
	 * The column count is fixed at construction. A row shorter than the requested column reads as
	 * null.
	 */
	private static final class NatTableColumnAccessor implements IColumnAccessor<List<String>> {
		private final int colCount;
		private final Optional<Runnable> action;

		private NatTableColumnAccessor(int columnCount, Optional<Runnable> setDataAction) {
			this.colCount = columnCount;
			this.action = setDataAction;
		}

		@Override
		public Object getDataValue(List<String> row, int columnIndex) {
			return row.size() - 1 < columnIndex ? null : row.get(columnIndex);
		}

		@Override
		public void setDataValue(List<String> row, int columnIndex, Object newValue) {
			row.set(columnIndex, (String) newValue);
			action.ifPresent(Runnable::run);
		}

		@Override
		public int getColumnCount() {
			return colCount;
		}
	}

	/**
	 * Grid of strings stored as a list of row lists. Its size stays as set at construction; set
	 * and get ignore out-of-range indexes.
	 */
	public static class Matrix {
		private int rowCount;
		private int colCount;
		private List<List<String>> rows;

		public Matrix(int rowCount, int colCount, Matrix from) {
			create(rowCount, colCount, from);
		}

		public Matrix(int rowCount, int colCount) {
			create(rowCount, colCount, null);
		}

		/**
		 * Each row is copied into a new list. An empty input, or any empty or null-holding row,
		 * gives a blank 2×2 matrix instead. The column count comes from the first row.
		 */
		public Matrix(List<List<String>> matrixList) {
			boolean hasNull = false;
			for (List<String> row : matrixList) {
				if (row.isEmpty() || row.contains(null)) {
					hasNull = true;
					break;
				}
			}

			boolean isValidInput = !hasNull && !matrixList.isEmpty();

			if (isValidInput) {
				rows = matrixList.stream().map(Lists::newArrayList).collect(Collectors.toList());
				rowCount = matrixList.size();
				colCount = matrixList.get(0).size();
			} else {
				create(2, 2, null);
			}
		}

		/**
		 * Fills every cell with "" and then copies each non-null cell that both sizes share from
		 * `from`. For example, a 2×2 `from` into a 3×3 matrix fills only the top-left 2×2 block.
		 */
		private void create(int rowCount, int colCount, Matrix from) {
			this.rowCount = rowCount;
			this.colCount = colCount;

			rows = new ArrayList<>(rowCount);
			for (int i = 0; i < rowCount; i++) {
				rows.add(new ArrayList<String>(colCount));
				Stream.<String>generate(() -> "")
						.limit(colCount)
						.forEach(rows.get(i)::add);
			}
			if (from != null) {
				for (int row = 0; row < rowCount; row++) {
					for (int col = 0; col < colCount; col++) {
						final int finalRow = row;
						final int finalCol = col;
						if (row < from.getRowsNum() && col < from.getColsNum()) {
							from.get(row, col).ifPresent((x) -> rows.get(finalRow).set(finalCol, x));
						}
					}
				}
			}
		}

		public int getRowsNum() {
			return rowCount;
		}

		public int getColsNum() {
			return colCount;
		}

		public List<List<String>> getList() {
			return rows;
		}

		private boolean validate(int row, int col) {
			if (row >= rowCount || col >= colCount || row < 0 || col < 0) {
				return false;
			}
			return true;
		}

		public void set(int row, int col, String x) {
			if (validate(row, col))
				rows.get(row).set(col, x);
		}

		/**
		 * Calls the action for each cell in row-major order, writes the values it returns and
		 * leaves cells alone when it returns empty.
		 */
		public void preFill(BiFunction<Integer, Integer, Optional<String>> action) {
			for (int row = 0; row < getRowsNum(); row++) {
				for (int col = 0; col < getColsNum(); col++) {
					final int finalRow = row;
					final int finalCol = col;
					action.apply(finalRow, finalCol).ifPresent((x) -> set(finalRow, finalCol, x));
				}
			}
		}

		/**
		 * Returns empty both for an index outside the grid and for a null cell.
		 */
		public Optional<String> get(int row, int col) {
			if (validate(row, col))
				return Optional.ofNullable(rows.get(row).get(col));
			return Optional.empty();
		}
	}
}
