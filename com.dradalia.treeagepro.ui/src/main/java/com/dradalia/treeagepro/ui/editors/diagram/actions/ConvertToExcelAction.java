/*
 * Converts a Markov tree into a spreadsheet workbook, starting from the selected Markov node or
 * from the root decision node. The action is enabled only when rollback is off, the license check
 * passes, a single element is selected and the document is a Markov tree. Running it first asks
 * for options in a dialog. It then schedules a validation job, whose completion listener either
 * reports unsupported features or schedules the conversion job. That job gets expected values from
 * getEV, fills an ExcelHelper, renders the tree diagram and one PNG per STD, writes the workbook
 * to the chosen file and offers to open it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.google.common.base.Function;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNodeCalculationData;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.diagram.editor.action.SaveDiagramAsImageHandler;
import com.dradalia.treeagepro.diagram.viewmodel.util.DiagramViewBuilder;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.stdx.conversion.MarkovToStdxConverter;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.ui.commands.SaveAsEntireImageHandler;
import com.dradalia.treeagepro.ui.dialogs.MarkovToExcelConversionDialog;
import com.dradalia.treeagepro.ui.dialogs.StrategyDescription;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.saveimage.DiagramGenerator;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.TreeModelExcelWriter;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.ExcelHelper;
import com.dradalia.treeagepro.validation.IValidationListener;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationJob;
import com.dradalia.treeagepro.validation.ValidationStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class ConvertToExcelAction extends TreeDiagramAction {
    public static final String ID = "markovToExcelConversion";
    /**
     * The evaluator is built with an empty Optional. The evaluator and the identifier-table
     * supplier are created once per action instance and handed to every ExcelHelper this action
     * creates.
     */
    private final Function<String, Object> evaluator = TreeEditUtil.getCurrentNodeEvaluatorFunction(Optional.empty());
    private final Function<TreeNode, ParserIdentifierTables> idTablesSupplier = TreeEditUtil.getParserIdentifierTablesSupplier();

    public ConvertToExcelAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
        setText("Convert Markov Tree to Excel Model...");
    }

    @Override
    public void refresh() {
        super.refresh();
        // The tooltip names why the action is disabled, testing rollback first and then the
        // license, in the same order as calculateEnabled. Every remaining cause (selection count,
        // missing document, non-Markov tree or wrong node type) falls through to the node-type
        // hint.
        if (isEnabled()) {
            setToolTipText(getText());
        } else if (getWorkbenchPart() instanceof TreeDiagramEditor
                && ((TreeDiagramEditor)getWorkbenchPart()).isRollback()) {
            setToolTipText("Disabled when Rollback is on");
        } else if (!(Boolean) LicenseManager.get(496844354, new Object[0])){
            setToolTipText("Your license does not authorize this function");
        } else {
            setToolTipText("Enabled only for Markov nodes or Decision nodes with Markov subtrees");
        }
    }

    @Override
    protected boolean calculateEnabled() {
        IWorkbenchPart part = getWorkbenchPart();
        if ((part instanceof TreeDiagramEditor) && ((TreeDiagramEditor) part).isRollback()) return false;

        boolean licensed = (Boolean) LicenseManager.get(496844354, new Object[0]);
        if (!licensed) return false;

        // Exactly one selected element is required; an empty selection or one with several
        // elements disables the action.
        if (getStructuredSelection().isEmpty() || getStructuredSelection().size() > 1) return false;

        TreeDocument doc = getTreeDocument();
        if (doc == null) return false;

        if (!SemanticUtil.isMarkovTree(doc)) return false;

        // getTreeNodeEditPart falls back to the diagram's root node edit part when the selected
        // element is not a tree node. Selecting something other than a node can therefore still
        // enable the action through the root decision node.
        TreeNodeEditPart editPart = getTreeNodeEditPart();
        if (editPart == null) return false;

        TreeNode node = editPart.getSemanticNode();
        // A Markov node qualifies anywhere in the tree, but a decision node qualifies only when it
        // is the root. A non-root decision node, or a node of any other type, disables the action.
        if ((node.isRoot() && node.getNodeType() == NodeType.DECISION_NODE)
                || (node.getNodeType() == NodeType.MARKOV_NODE)) return true;
        return false;
    }

    /**
     * Computes the expected values of the strategies below the edit part's node, as a map keyed
     * first by a string and then by an integer. On a calculation error it shows an error dialog,
     * writes to the report console and the log, and returns null. The conversion job treats null
     * as an abort that has already been reported.
     */
    private Map<String, Map<Integer, Double>> getEV(TreeNodeEditPart editPart) {
        // The analysis node is located from the semantic node together with the tree path built
        // from the edit part.
        AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(editPart.getSemanticNode(), TreeEditUtil.getTreePath(editPart, true));
        // The same requirements object is passed to getStrategiesEV and then checked with isError,
        // so the error test reflects the calculation that produced evMap.
        AnalysisBase.CalcRequirements calcRequirement = analysisNode.setCalcReq(null);
        Map<String, Map<Integer, Double>> evMap = DisplayExpectedValueAction.getStrategiesEV(analysisNode, calcRequirement);
        AnalysisNodeCalculationData analysisData = analysisNode.getAnalysisData();
        if (analysisData != null) {
            // prepareGC runs before the error check, so it is called whether or not the
            // calculation failed.
            analysisData.prepareGC();
        }

        if (calcRequirement.isError()) {
            String text = "DradaLia Pro cannot successfully analyze this model, so the conversion was aborted. \nPlease run the Rankings analysis in DradaLia Pro to determine the cause of the error and make the necessary corrections prior to exporting the model.";
            DialogApplicationUtilities.errorDialog("Markov To Excel Conversion Error", text);
            ConsoleManager.getInstance().getReportConsole().write("Error when creating Excel model: unable to get expected values", true);
            LoggingUtil.getLog().error("Error when creating Excel model: unable to get expected values");
            return null;
        }
        return evMap;
    }

    @Override
    protected void doRun(IProgressMonitor monitor2) {
        final Dialog cond = new MarkovToExcelConversionDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
        // Cancelling the options dialog ends the action without validating or converting anything.
        if (cond.open() != Window.OK) return;
        // The edit part, editor input and tree preferences are captured here, before any job is
        // scheduled. The background job therefore works with the editor that was active when the
        // dialog closed.
        final TreeNodeEditPart editPart = getTreeNodeEditPart();
        final IEditorInput activeInput = EditorsUtil.getActiveTreeDiagramEditor().getEditorInput();
        final TreePreferences activePrefs = EditorsUtil.getActiveTreeDiagramEditor().getTreePreferences();

        Job j = new Job("Markov to Excel conversion") {

            {
                // LONG priority plus setUser(true) marks this as a long-running job started by the
                // user, so the platform shows its progress.
                setPriority(Job.LONG);
                setUser(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                UsageHelper.incrUsage(13);
                try {
                    final Map<String, Map<Integer, Double>> evMap = getEV(editPart);
                    // A null map means getEV has already shown the error, so the job ends quietly
                    // with OK status.
                    if (evMap == null) return Status.OK_STATUS;

                    Deque<Integer> treePath = TreeEditUtil.getTreePath(editPart, true);
                    final TreeNode modelTreeNode = editPart.getSemanticNode();
                    ExcelHelper excelHelper = new ExcelHelper(modelTreeNode, treePath, evaluator, idTablesSupplier);
                    // A positive value under useSingleSheet in the workbench preference store
                    // turns on one sheet per strategy. Zero, or a missing key (which reads as 0),
                    // leaves it off.
                    excelHelper.setSingleSheetPerStrategy(PlatformUI.getPreferenceStore().getInt("useSingleSheet")>0);

                    // The cast assumes a file-based editor input. Any other input type throws a
                    // ClassCastException, which the catch below reports with its message.
                    final IFileEditorInput editorInput = (IFileEditorInput) activeInput;
                    excelHelper.setPathToTrex(editorInput.getFile().getLocation().toOSString());
                    excelHelper.setEvMap(evMap);
                    TreePreferences treePrefs = activePrefs;
                    // The model description defaults to an empty string when the preference set
                    // lacks it. Strategy descriptions keep the order in which
                    // StrategyDescription.load returns them.
                    excelHelper.setModelDescription(TreePreferencesUtils.getPref(treePrefs.getPrefsSet(), "WorkbookExportModelDescription", ""));
                    excelHelper.setStrategiesDescriptions(StrategyDescription.load(treePrefs.getPrefsCache(), modelTreeNode).stream()
                            .map(StrategyDescription::getDescription).collect(Collectors.toList()));
                    // convert runs before any image is rendered or the workbook is written. The
                    // same helper instance is then passed to saveSTDsToImages and
                    // TreeModelExcelWriter.
                    excelHelper.convert();
                    // Save diagram image
                    byte[] imageData = saveModelToImage();
                    // Get diagram name
                    Optional<IFile> file = CommonEditorsUtil.getDiagramFolderAndFile().right();
                    // diagramName stays null when the folder-and-file lookup yields no file, and
                    // the writer receives that null as is.
                    String diagramName = file.isPresent() ? file.get().getLocation().lastSegment() : null;
                    // Save image of each STD
                    AtomicReference<List<byte[]>> stdImagesWrapper = new AtomicReference<>();
                    // The STD images must be rendered on the display thread. The reference carries the
                    // result out of the lambda, and syncExec has already returned by the time
                    // get() runs.
                    PlatformUI.getWorkbench().getDisplay().syncExec(() -> stdImagesWrapper.set(saveSTDsToImages(excelHelper, modelTreeNode)));
                    // Resolve the target Excel file
                    File targetFile = FileDialogs.getExcelFile(editorInput.getFile(), "TreeModel");
                    // The writer gets the diagram PNG, the diagram name and the list of STD
                    // images. Any of these can be null when its rendering or lookup failed.
                    final TreeModelExcelWriter treeModelWriter = new TreeModelExcelWriter(excelHelper, targetFile, imageData, diagramName, stdImagesWrapper.get());
                    // writeModel fills the workbook and store writes it to targetFile. The console
                    // message is written only after store returns without throwing.
                    treeModelWriter.writeModel();
                    treeModelWriter.store();
                    ConsoleManager.getInstance().getReportConsole().write(String.format("Saved Excel document: %s", targetFile.getAbsolutePath()), true);
                    // The question dialog must be shown on the display thread, hence syncExec.
                    // Answering yes opens the written file through the writer.
                    PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                        if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                            "Success",
                            "Excel model created at " + targetFile.getAbsolutePath()
                                    + "\nDo you want to open it now?"))
                            treeModelWriter.openInExcel();
                    });
                } catch (Exception e) {
                    // A RuntimeException's message is shown to the user unchanged, while a checked
                    // exception shows the generic text. The console always gets e.getMessage(),
                    // and the log gets the full exception.
                    String text = e instanceof RuntimeException ? e.getMessage() : "Conversion failed";
                    DialogApplicationUtilities.errorDialog("Markov To Excel Conversion Error", text);
                    ConsoleManager.getInstance().getReportConsole().write("Error when creating Excel model: " + e.getMessage(), true);
                    LoggingUtil.getLog().error("", e);
                }
                // OK status is returned on failure too, because errors are already reported
                // through the dialog, the console and the log.
                return Status.OK_STATUS;
            }
        };

        // Validate the model first of unsupported features
        List<String> errors = new ArrayList<>();
        // Collects only VALIDATION_ERROR messages; results of other severities do not block the
        // conversion.
        IValidationListener errorsOnlyListener = (val, sta) -> {
            if (sta.getSeverity() == ValidationStatus.Status.VALIDATION_ERROR)
                errors.add(sta.getMessage());
        };
        // A single validation configuration is used, naming the processor class that checks for
        // features this conversion cannot handle.
        ValidationConfig markovExcelConversionConfig = new ValidationConfig("Markov to Excel Conversion Validation",
                "com.dradalia.treeagepro.validation.processors.ExcelConversionValidationProcessor",
                new String[]{"trex"}, "Tree Node");
        ValidationJob vj = new ValidationJob(getTreeDocument(), List.of(markovExcelConversionConfig));
        vj.addValidationListener(errorsOnlyListener);
        // done fires after the validation job has finished, so the errors list is complete when it
        // is read here. Only an empty list lets the conversion job start.
        vj.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                super.done(event);
                if (errors.isEmpty()) {
                    j.schedule();
                } else {
                    // Each message becomes an indented bullet line. For example, the messages a
                    // and b produce "  - a" and "  - b" joined by a newline.
                    String errString = errors.stream().map(e -> String.format("  - %s", e))
                            .collect(Collectors.joining("\n"));
                    DialogApplicationUtilities.errorDialog("Markov To Excel Conversion Error",
                            String.format("DradaLia Pro model contains features not supported by the conversion process, so the conversion failed: \n%s\n\nPlease remove unsupported features if you want to convert this model to Excel.", errString));
                }
            }
        });
        // Scheduling validation is the last step: doRun returns at once, and everything else
        // happens in the two jobs.
        vj.schedule();
    }

    private TreeDocument getTreeDocument() {
        // Returns the diagram view's semantic element when it is a TreeDocument, and null when
        // there is no view or the element has another type. calculateEnabled treats null as
        // disabled.
        Diagram diagram = getDiagramEditPart().getDiagramView();
        if (diagram == null || !(diagram.getElement() instanceof TreeDocument doc)) {
            return null;
        }
        return doc;
    }

    private TreeNodeEditPart getTreeNodeEditPart() {
        // Uses the first selected element when it is a TreeNodeEditPart, otherwise the root node
        // edit part of the workbench part. That fallback casts the part to TreeDiagramEditor.
        return getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart nodeEditPart
                ? nodeEditPart : EditorsUtil.getTreeDiagramRootNodeEditPart((TreeDiagramEditor) getWorkbenchPart());
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    protected Request createTargetRequest() {
        return null;
    }

    /**
     * Renders the whole active tree diagram to PNG bytes. The rendering runs in a UIJob on the
     * display thread while the caller blocks in join for up to 60000 ms, and the bytes come back
     * through the AtomicReference. Returns null if the wait is interrupted or cancelled, or if the
     * job set no value (after an OutOfMemoryError, or if the wait times out first).
     */
    public static byte[] saveModelToImage() {
        AtomicReference<byte[]> reference = new AtomicReference<>();
        UIJob uiJob = UIJob.create("Saving Model Image", (ICoreRunnable) pm -> {
            try {
                DiagramEditPart diagramEP = EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart();
                List<?> elementsToExport = new SaveAsEntireImageHandler().getElements(diagramEP);
                // The image width and height come from the bounds of the exported elements, so the
                // PNG is sized to those elements.
                Rectangle imageRectangle = CopyToImageAction.getImageBounds((List) elementsToExport);
                byte[] data = new CopyToImageUtil().copyToImageByteArray(diagramEP, elementsToExport, imageRectangle.width, imageRectangle.height, ImageFileFormat.PNG, new NullProgressMonitor(), false);
                reference.set(data);
            } catch (OutOfMemoryError e) {
                LoggingUtil.getLog().error(e.getMessage(), e);
            }
        });
        uiJob.schedule();
        try {
            uiJob.join(60000, new NullProgressMonitor());
        } catch (OperationCanceledException | InterruptedException e) {
            return null;
        }
        return reference.get();
    }

    /**
     * For each Markov node the helper finds under modelTreeNode: builds an STD container, saves it
     * to a new temp .stdx file, opens it in the STD editor, paints its graphical parts into a PNG
     * and closes the editor unsaved. It opens editors, so it must run on the display thread; doRun
     * calls it through syncExec. Any Exception or OutOfMemoryError is logged, and the whole result
     * becomes null.
     */
    private static List<byte[]> saveSTDsToImages(ExcelHelper excelHelper, TreeNode modelTreeNode) {
        try {
            Stream.Builder<byte[]> dataList = Stream.builder();
            // Create each STD diagram one at a time
            for (TreeNode markovNode : excelHelper.getMarkovNodes(modelTreeNode)) {
                StdxContainer container = new MarkovToStdxConverter(markovNode).getContainer();
                // Each Markov node gets its own temp file name, with the .stdx extension that the
                // STD editor input uses.
                IFile file = ResourcesManager.getInstance().createTempFile(ResourcesManager.getInstance().getTempFileName() + ".stdx", null);
                // Create the Diagram object
                DiagramViewBuilder builder2 = new DiagramViewBuilder(container);
                builder2.build();
                // Write the diagram to the file system
                builder2.save(file.getLocationURI().toString());
                // Open the STD in an editor
                IEditorInput input = new FileEditorInput(file);
                String editorId = "com.dradalia.treeagepro.stdx.editor.editorID";
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // Passing false opens the editor without activating it; the editor exists only
                // long enough to render its image.
                IEditorPart editorPart = page.openEditor(input, editorId, false);
                try {
                    // An editor that is not a GraphicalEditor, or has no GraphicalEditPart
                    // adapter, contributes no image. The list can therefore be shorter than the
                    // number of Markov nodes.
                    if (editorPart instanceof GraphicalEditor) {
                        GraphicalEditPart part = (GraphicalEditPart) ((GraphicalEditor) editorPart).getAdapter(EditPart.class);
                        if (part != null) {
                            IFigure figure = part.getFigure();
                            // validate lays out the figure, so the parts' bounds are current
                            // before the image rectangle is computed from them.
                            figure.validate();
                            List<GraphicalEditPart> gefList = new SaveDiagramAsImageHandler().getAllParts(part);
                            // get image rectangle
                            Rectangle imageRect = DiagramGenerator.calculateImageRectangle(gefList, 0.0, new Dimension(100, 100));
                            // create Diagram Generator
                            DiagramGenerator generator = new DiagramGenerator(SaveFormat.PNG, imageRect.width, imageRect.height, part);
                            // generate image
                            generator.paintToGraphics(gefList);
                            dataList.add(generator.saveToBytes(SWT.IMAGE_PNG));
                        }
                    }
                } finally {
                    // The finally block closes the editor without saving even when painting
                    // throws, before the exception reaches the outer catch.
                    if (editorPart != null)
                        page.closeEditor(editorPart, false);

                }
            }
            // Images follow the order of getMarkovNodes, and the returned list is unmodifiable.
            return dataList.build().toList();
        } catch (Exception | OutOfMemoryError e) {
            LoggingUtil.getLog().error(e.getMessage(), e);
            return null;
        }
    }

}
