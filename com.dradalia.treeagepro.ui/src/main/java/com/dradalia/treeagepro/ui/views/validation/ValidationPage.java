/*
 * Runs model validation on the document of a diagram editor and lists the results in a sortable
 * table. The validate button calls runValidation, which builds a ValidationJob for the editor's
 * active preferences set and attaches a listener that collects each status into a list for that
 * run. When the job finishes, the UI thread moves that list into the shared elements field, fills
 * the table, updates the OK, error and warning counters and shows the status row. Clicking a
 * header sorts a copy of elements. Opening a row takes the user to its source: a tree node is
 * selected, or a ValidationContext opens a matching properties view or dialog.
 */
package com.dradalia.treeagepro.ui.views.validation;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.PayoffsDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.PropertiesBrowserPageEx;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.MarkovSubtreeNodePropsSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsSection;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeTablesSection;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.PropertySheet;
import com.dradalia.treeagepro.validation.IValidationListener;
import com.dradalia.treeagepro.validation.ModelValidation;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationJob;
import com.dradalia.treeagepro.validation.ValidationStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.Page;

class ValidationPage extends Page {

    /**
     * One table row, built from a ValidationStatus plus the name of the config that produced it.
     * The lists given to the viewer's ArrayContentProvider hold these items, so each row's column
     * label provider receives one.
     */
    static class ValidationTableItem {

        ValidationStatus.Status status;
        String name;
        String message;
        String description;
        /**
         * The status's extended data. The open listener acts on it only when it is a TreeNode or a
         * ValidationContext, and ignores null.
         */
        Object source;

    }

    private class ViewValidationListener implements IValidationListener {

        private final List<ValidationTableItem> results;

        ViewValidationListener(List<ValidationTableItem> results) {
            this.results = results;
        }

        /**
         * START and FINISH markers return before any field is copied, so they never become rows
         * and never appear in the counters.
         */
        @Override
        public void statusReceived(ValidationConfig config, ValidationStatus status) {
            ValidationTableItem item = new ValidationTableItem();
            if (status.getSeverity() == ValidationStatus.Status.START) {
                return;
            } else if (status.getSeverity() == ValidationStatus.Status.FINISH) {
                return;
            }

            item.description = status.getDescription();
            item.status = status.getSeverity();
            item.name = config.getName();
            item.message = status.getMessage();
            item.source = status.getExtendedData();
            // Appends to the list that runValidation created for this run just before scheduling
            // the job. Each run therefore starts from an empty list of its own.
            results.add(item);
        }

    }

    private Composite pgComp;
    private TableViewer viewer;

    /**
     * The editor this page belongs to. The document, its file type and its tree document are
     * looked up from it again each time they are needed.
     */
    private final IWorkbenchPart part;

    /**
     * Results of the last finished run, in arrival order. It is null before the first run and
     * becomes a new empty list when a run starts, so export and sorting see no rows until the
     * job's done callback replaces it.
     */
    private List<ValidationTableItem> elements;

    private Label information;
    private Button exportToExcel;
    /**
     * Cycles UP, DOWN, NONE for the column in sortColumn. A sortColumn of -1 means no header has
     * been clicked yet.
     */
    private int sortOrder = SWT.NONE;
    private int sortColumn = -1;

    /**
     * The done callback finds children by position: child 0 is OK, 1 is errors and 2 is warnings.
     * In each child, label 1 holds the text, so the order of creation in createControl must stay
     * as it is.
     */
    private Composite statusComposite;

    public ValidationPage(IWorkbenchPart part) {
        this.part = part;
    }

    /**
     * Goes from the editor's GraphicalViewer to the model of the root edit part's contents. It
     * returns null for any part that is not a GraphicalEditor, or when that model is not an
     * EObject. handleSourceOpening casts the result to DiagramImpl.
     */
    private static EObject getDocument(IWorkbenchPart part) {
        if (part instanceof GraphicalEditor) {
            GraphicalEditor editor = (GraphicalEditor) part;
            GraphicalViewer viewer = (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
            Object model = viewer.getRootEditPart().getContents().getModel();
            if (model instanceof EObject) {
                return (EObject) model;
            }
        }
        return null;
    }

    /**
     * Precondition: the editor input must be an IFileEditorInput, or the cast throws. The file
     * extension returned is passed to createValidationJob as the document type.
     */
    private static String getType(IWorkbenchPart part) {
        if (part instanceof GraphicalEditor) {
            GraphicalEditor editor = (GraphicalEditor) part;
            return ((IFileEditorInput) editor.getEditorInput()).getFile().getFileExtension();
        }
        return null;
    }

    @Override
    public void createControl(Composite parent) {
        pgComp = new Composite(parent, SWT.NONE);
        pgComp.setLayout(new GridLayout());
        pgComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        Composite buttonsComp = new Composite(pgComp, SWT.NONE);
        buttonsComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Four columns: validate, the information label that takes the spare width, preferences,
        // and the export button when it exists.
        buttonsComp.setLayout(DialogUtilities.createNoMarginLayout(4, false));

        int style = SWT.NONE;
        if (Platform.getOS().equals(Platform.OS_MACOSX)) {
            style = SWT.FLAT;
        }
        Button validate = new Button(buttonsComp, style);
        validate.setToolTipText(Messages.ValidationPage_validate);
        validate.setImage(Activator.getDefault().getImage("icons/etool16/validate.png"));
        // A hint of 50 wide and -1 high gives a fixed width and the default height. The other
        // buttons use the same hint.
        validate.setLayoutData(GridDataFactory.swtDefaults().hint(50, -1).create());

        information = new Label(buttonsComp, SWT.NONE);
        information.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button preferences = new Button(buttonsComp, style);
        preferences.setToolTipText(Messages.ValidationPage_preferences);
        preferences.setImage(Activator.getDefault().getImage("icons/etool16/properties.gif"));
        preferences.setLayoutData(GridDataFactory.swtDefaults().hint(50, -1).create());
        preferences.addSelectionListener((SimpleSelectionListener) () -> openPreferencesDialog());

        // The export button is created only when this license query returns true. Otherwise
        // exportToExcel stays null, and setExportToExcelAccessibility checks for that.
        if ((boolean) LicenseManager.get(492833477, new Object[0])) {
            exportToExcel = new Button(buttonsComp, style);
            exportToExcel.setToolTipText(Messages.ValidationPage_exportToExcel);
            exportToExcel.setImage(Activator.getDefault().getImage("icons/etool16/to_excel.png"));
            exportToExcel.setLayoutData(GridDataFactory.swtDefaults().hint(50, -1).create());
            // Starts disabled because there are no results yet. The done callback enables it once
            // a run has produced at least one row.
            setExportToExcelAccessibility(false);
            exportToExcel.addSelectionListener((SimpleSelectionListener) this::exportToExcel);
        }
        validate.addSelectionListener((SimpleSelectionListener) this::runValidation);

        // Hidden until the first validation run completes
        statusComposite = new Composite(pgComp, SWT.NONE);
        // exclude(true) keeps the row out of the layout so it takes no space. The done callback
        // clears the flag and lays out the parent again.
        statusComposite.setLayoutData(
                GridDataFactory.fillDefaults().grab(false, false).exclude(true).create());
        statusComposite
                .setLayout(GridLayoutFactory.swtDefaults().numColumns(3).spacing(20, 0).margins(0, 0).create());

        Composite okComposite = new Composite(statusComposite, SWT.NONE);
        okComposite.setLayout(new GridLayout(2, false));
        // Each counter is an icon label followed by an empty text label, which the done callback
        // fills in.
        new Label(okComposite, SWT.NONE)
                .setImage(ValidationTableColumnProvider.getImage(ValidationStatus.Status.SUCCESS));
        new Label(okComposite, SWT.NONE);

        Composite errorsComposite = new Composite(statusComposite, SWT.NONE);
        errorsComposite.setLayout(new GridLayout(2, false));
        new Label(errorsComposite, SWT.NONE)
                .setImage(ValidationTableColumnProvider.getImage(ValidationStatus.Status.VALIDATION_ERROR));
        new Label(errorsComposite, SWT.NONE);

        Composite warningComposite = new Composite(statusComposite, SWT.NONE);
        warningComposite.setLayout(new GridLayout(2, false));
        new Label(warningComposite, SWT.NONE)
                .setImage(ValidationTableColumnProvider.getImage(ValidationStatus.Status.WARNING));
        new Label(warningComposite, SWT.NONE);

        // The table is created after the status row, so it sits below it and its GridData lets it
        // take the rest of the height.
        createTable();
    }

    /**
     * Writes elements, which holds the last finished run, to the spreadsheet writer. Any exception
     * is logged with an empty message and not shown to the user.
     */
    private void exportToExcel() {
        try {
            ValidationExcelWriter validationExcelWriter = new ValidationExcelWriter();
            validationExcelWriter.vriteValidationResults(elements);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Does something only for a TreeDiagramEditor. create() must come before setCommandStack and
     * getTreeViewer, because a JFace dialog builds its controls in create. Expanding two levels
     * makes the page with the validation preferences id reachable before it is selected.
     */
    private void openPreferencesDialog() {
        if (part instanceof TreeDiagramEditor) {
            TreeDiagramEditor editor = (TreeDiagramEditor) part;
            TreeDocument treeDocument = ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocument();
            TreePreferencesDialog dialog = new TreePreferencesDialog(editor.getSite().getShell(),
                    treeDocument);
            dialog.create();
            dialog.setCommandStack((DiagramCommandStack) part.getAdapter(CommandStack.class));
            dialog.getTreeViewer().expandToLevel(2);
            dialog.setCurrentPageId("TreePreferences_ValidationPreferences"); //$NON-NLS-1$

            dialog.open();
        }
    }

    /**
     * Changes the enabled state and swaps the tooltip to match. It does nothing when the license
     * check left the button uncreated.
     */
    private void setExportToExcelAccessibility(boolean accessibility) {
        if (exportToExcel == null) {
            return;
        }
        exportToExcel.setEnabled(accessibility);
        exportToExcel.setToolTipText(accessibility
                ? Messages.ValidationPage_exportToExcel
                : Messages.ValidationPage_nothingToExportToExcel);
    }

    private void createTable() {
        Table table = new Table(pgComp, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // widths and names are read at the same index, so both arrays must keep the same length
        // and order: status icon, validator name, message, source.
        int[] widths = new int[] {
                30,
                200,
                400,
                150
        };
        String[] names = new String[] {
                "",
                Messages.ValidationPage_validatorName,
                Messages.ValidationPage_message,
                Messages.ValidationPage_source
        };
        viewer = new TableViewer(table);
        TableColumn[] columns = new TableColumn[names.length];
        for (int i = 0; i < columns.length; i++) {
            final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
            // Each column's label provider is built with its index, which ties the provider to the
            // matching entry in widths and names.
            viewerColumn.setLabelProvider(new ValidationTableColumnProvider(i));
            columns[i] = viewerColumn.getColumn();

            columns[i].setWidth(widths[i]);
            columns[i].setText(names[i]);

            // Only columns 0 (status) and 1 (validator name) get sort listeners, which matches the
            // two cases refreshSorting handles.
            if (i < 2) {
                columns[i].addSelectionListener(getHeaderListener(i));
            }
        }
        columns[0].setResizable(false);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        // Rows without a source are ignored. Any exception thrown while opening the source is
        // dropped, so a lookup that fails leaves the workbench as it was.
        viewer.addOpenListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            ValidationTableItem element = (ValidationTableItem) selection.getFirstElement();
            if (element != null && element.source != null) {
                try {
                    handleSourceOpening(element.source);
                } catch (Exception e) {
                    // NO-OP
                }
            }
        });
        // Lets the column label providers show tooltips on cells.
        ColumnViewerToolTipSupport.enableFor(viewer);
    }

    /**
     * A repeat click on the same column cycles UP, then DOWN, then NONE, then UP again. A click on
     * a different column always starts at UP. For example, three clicks on the name header give
     * ascending, descending, then arrival order.
     */
    private SelectionListener getHeaderListener(int column) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TableColumn col = (TableColumn) e.widget;
                if (sortColumn == column) {
                    sortOrder = sortOrder == SWT.UP ? SWT.DOWN : sortOrder == SWT.DOWN ? SWT.NONE : SWT.UP;
                } else {
                    sortColumn = column;
                    sortOrder = SWT.UP;
                }
                // With NONE as the direction, SWT removes the sort arrow from the header.
                viewer.getTable().setSortColumn(col);
                viewer.getTable().setSortDirection(sortOrder);
                refreshSorting();
            }
        };
    }

    private void refreshSorting() {
        // With no results there is nothing to reorder, and the sort state stays stored for later
        // clicks.
        if (elements == null || elements.isEmpty()) {
            return;
        }
        if (sortOrder == SWT.NONE) {
            viewer.setInput(elements);
            return;
        }
        Comparator<ValidationTableItem> comparator = null;
        if (sortColumn == 0) {
            // Ascending order follows the positions in this list, so SUCCESS comes before INFO,
            // WARNING, VALIDATION_ERROR and PROCESSOR_ERROR. DOWN puts the most severe rows first.
            // A status missing from the list gets index -1 and sorts ahead of the others.
            final List<ValidationStatus.Status> statuses = List.of(
                    ValidationStatus.Status.FINISH,
                    ValidationStatus.Status.START,
                    ValidationStatus.Status.SUCCESS,
                    ValidationStatus.Status.INFO,
                    ValidationStatus.Status.WARNING,
                    ValidationStatus.Status.VALIDATION_ERROR,
                    ValidationStatus.Status.PROCESSOR_ERROR);
            comparator = Comparator.comparing(v -> statuses.indexOf(v.status));
        } else if (sortColumn == 1) {
            comparator = Comparator.comparing(v -> v.name);
        }
        if (comparator != null) {
            if (sortOrder == SWT.DOWN) {
                comparator = comparator.reversed();
            }
            // The sort works on a copy, so elements keeps its arrival order for NONE and for
            // export. Collections.sort is stable, so rows with equal keys keep their arrival
            // order.
            List<ValidationTableItem> copy = new ArrayList<>(elements);
            Collections.sort(copy, comparator);
            viewer.setInput(copy);
        } else {
            viewer.setInput(elements);
        }
    }

    /**
     * Does nothing when there is no document. For a GraphicalEditor that is not a
     * TreeDiagramEditor, elements is cleared but no job is scheduled.
     */
    private void runValidation() {
        EObject document = getDocument(part);
        if (document == null) {
            return;
        }

        elements = new ArrayList<>();
        // The listener fills this list of its own, not elements. Only the done callback moves it
        // into elements, so the table never shows part of a run.
        final List<ValidationTableItem> runElements = new ArrayList<>();
        // Taken on the UI thread so the job's done callback, which can run on another thread, has
        // a display to post to.
        final Display display = information.getDisplay();
        final ModelValidation validation = new ModelValidation();

        if (part instanceof TreeDiagramEditor) {
            TreeDiagramEditor editor = (TreeDiagramEditor) part;
            TreePreferencesSet preferencesSet = null;
            preferencesSet = ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocument()
                    .getActivePreferencesSet();
            final ValidationJob validationJob = validation.createValidationJob(getType(part),
                    document,
                    preferencesSet);
            validationJob.addValidationListener(new ViewValidationListener(runElements));
            validationJob.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    // Stops the post when the display is gone, and the inner check stops it when
                    // the page's widgets have been disposed.
                    if (display.isDisposed()) {
                        return;
                    }
                    display.syncExec(() -> {
                        if (information.isDisposed()) {
                            return;
                        }
                        elements = runElements;
                        // For example, a duration of 0.25 shows as "0.250 seconds". Durations of
                        // 0.001 or less show the plain message.
                        if (validationJob.getDuration() > 0.001) {
                            information.setText(String.format("Validation finished after %.3f seconds",
                                    validationJob.getDuration()));
                        } else {
                            information.setText("Validation finished");
                        }
                        viewer.setInput(elements);
                        // Errors count both VALIDATION_ERROR and PROCESSOR_ERROR, and INFO rows
                        // are counted nowhere. For example, 3 SUCCESS, 2 VALIDATION_ERROR, 1
                        // PROCESSOR_ERROR and 1 INFO show OK: 3, Errors: 3, Warnings: 0.
                        int countOfSuccessRecords = (int) elements.stream().filter(e -> e.status == ValidationStatus.Status.SUCCESS).count();
                        Composite okComposite = (Composite) statusComposite.getChildren()[0];
                        ((Label) okComposite.getChildren()[1]).setText("OK: " + countOfSuccessRecords);
                        int countOfErrorRecords = (int) elements.stream()
                                .filter(e -> e.status == ValidationStatus.Status.VALIDATION_ERROR || e.status == ValidationStatus.Status.PROCESSOR_ERROR).count();
                        Composite errorComposite = (Composite) statusComposite.getChildren()[1];
                        ((Label) errorComposite.getChildren()[1]).setText("Errors: " + countOfErrorRecords);
                        int countOfWarningRecords = (int) elements.stream().filter(e -> e.status == ValidationStatus.Status.WARNING).count();
                        Composite warningComposite = (Composite) statusComposite.getChildren()[2];

                        ((Label) warningComposite.getChildren()[1]).setText("Warnings: " + countOfWarningRecords);

                        GridData layoutData = (GridData) statusComposite.getLayoutData();
                        layoutData.exclude = false;

                        statusComposite.getParent().layout();

                        // Export is enabled only when this run produced at least one row.
                        setExportToExcelAccessibility(!elements.isEmpty());
                    });
                }
            });
            validationJob.schedule();
            // runValidation runs on the UI thread, and done posts its update there with syncExec,
            // so the finished text is applied only after this line. The in-progress message
            // therefore never overwrites it.
            information.setText(Messages.ValidationPage_validationInProgress);
        }
    }

    /**
     * A TreeNode is selected in the active tree edit part. A ValidationContext selects the element
     * by its context kind, and any other source is ignored. The tree document is read from the
     * diagram of this page's editor.
     */
    private void handleSourceOpening(Object source) throws Exception {
        if (source instanceof TreeNode) {
            TreeNode node = (TreeNode) source;
            DiagramUtil.selectTreeNodes(EditorsUtil.getActiveTreeEditPart(), node);
        } else if (source instanceof ValidationContext) {
            ValidationContext ctx = (ValidationContext) source;
            ValidationContext.Context context = ctx.getValidationContext();
            TreeDocument treeDocument = (TreeDocument) ((DiagramImpl) getDocument(part)).getElement();
            switch (context) {
                case VARIABLE:
                case DISTRIBUTION:
                case TRACKER:
                case GLOBAL_TRACKER:
                    // Maps each of the four contexts to the id of its properties view.
                    String viewId = context == ValidationContext.Context.VARIABLE
                            ? "com.dradalia.treeagepro.ui.views.VariableProperties"
                            : context == ValidationContext.Context.DISTRIBUTION
                                    ? "com.dradalia.treeagepro.ui.views.DistributionProperties"
                                    : context == ValidationContext.Context.TRACKER
                                            ? "com.dradalia.treeagepro.ui.views.TrackerProperties"
                                            : context == ValidationContext.Context.GLOBAL_TRACKER
                                                    ? "com.dradalia.treeagepro.ui.views.GlobalTrackerProperties"
                                                    : null;
                    if (viewId == null) {
                        break;
                    }
                    // showView opens or brings forward the view. Section 0 of its current tab is
                    // used to select the element found by name. Trackers and global trackers are
                    // both looked up with findTracker.
                    PropertySheet sheet = (PropertySheet) PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getActivePage().showView(viewId);
                    AbstractTreeElementsSection section = (AbstractTreeElementsSection) ((PropertiesBrowserPageEx) sheet
                            .getCurrentPage()).getCurrentTab().getSectionAtIndex(0);
                    if (context == ValidationContext.Context.VARIABLE) {
                        section.selectTreeElement(treeDocument.findVariable(ctx.getName()));
                    } else if (context == ValidationContext.Context.DISTRIBUTION) {
                        section.selectTreeElement(treeDocument.findDistribution(ctx.getName()));
                    } else if (context == ValidationContext.Context.TRACKER
                            || context == ValidationContext.Context.GLOBAL_TRACKER) {
                        section.selectTreeElement(treeDocument.findTracker(ctx.getName()));
                    }
                    break;
                case TABLE:
                    // Opens the table properties view and selects the table found by name in its
                    // first section.
                    sheet = (PropertySheet) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView("com.dradalia.treeagepro.ui.views.TableProperties");
                    TreeTablesSection tableSection = (TreeTablesSection) ((PropertiesBrowserPageEx) sheet
                            .getCurrentPage()).getCurrentTab().getSectionAtIndex(0);
                    tableSection.selectTable(treeDocument.findTable(ctx.getName()));
                    break;
                case DISCOUNT_INCONSISTENCY_PAYOFF:
                    // Selects the node, then opens the payoffs dialog for that node and payoff
                    // set. The dialog is read-only when the active editor is locked.
                    TreeNode selectedNode = ctx.getNode();
                    DiagramUtil.selectTreeNodes(EditorsUtil.getActiveTreeEditPart(), selectedNode);
                    boolean readOnly = EditorsUtil.getActiveTreeDiagramEditor().isLocked();
                    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    new PayoffsDialog(shell, ctx.getNode(), readOnly, ctx.getPayoffSet()).open();
                    break;
                case DISCOUNT_INCONSISTENCY_REWARD:
                    // Selects the node and opens the Markov info view. The reward field for the
                    // payoff set is chosen by expression type: incremental, final or transition.
                    // Any other type selects no field.
                    selectedNode = ctx.getNode();
                    int payoffSet = ctx.getPayoffSet();
                    DiagramUtil.selectTreeNodes(EditorsUtil.getActiveTreeEditPart(), selectedNode);
                    sheet = (PropertySheet) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView("com.dradalia.treeagepro.ui.views.MarkovInfo");
                    MarkovSubtreeNodePropsSection markovSection = (MarkovSubtreeNodePropsSection) ((PropertiesBrowserPageEx) sheet
                            .getCurrentPage()).getCurrentTab().getSectionAtIndex(0);
                    ValidationContext.ExpressionType type = ctx.getExpressionType();
                    if (type == ValidationContext.ExpressionType.INCREMENTAL_REWARD) {
                        markovSection.selectReward(payoffSet, "MarkovSubtreeNodePropsSection_IncrementalReward");
                    } else if (type == ValidationContext.ExpressionType.FINAL_REWARD) {
                        markovSection.selectReward(payoffSet, "MarkovSubtreeNodePropsSection_FinalReward");
                    } else if (type == ValidationContext.ExpressionType.TRANSITIONAL_REWARD) {
                        markovSection.selectReward(payoffSet, "MarkovSubtreeNodePropsSection_TransitionReward");
                    }
                    break;
                case HALF_CYCLE_CORRECTION:
                    // Same steps as the reward case, but always selects the initial reward field
                    // for the payoff set.
                    selectedNode = ctx.getNode();
                    payoffSet = ctx.getPayoffSet();
                    DiagramUtil.selectTreeNodes(EditorsUtil.getActiveTreeEditPart(), selectedNode);
                    sheet = (PropertySheet) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView("com.dradalia.treeagepro.ui.views.MarkovInfo");
                    markovSection = (MarkovSubtreeNodePropsSection) ((PropertiesBrowserPageEx) sheet
                            .getCurrentPage()).getCurrentTab().getSectionAtIndex(0);
                    markovSection.selectReward(payoffSet, "MarkovSubtreeNodePropsSection_InitialReward");
                    break;
                // Any other context causes no navigation.
                default:
                    break;
            }
        }
    }

    /**
     * Returns null before createControl has run.
     */
    @Override
    public Control getControl() {
        return pgComp;
    }

    @Override
    public void setFocus() {
        pgComp.setFocus();
    }

}
