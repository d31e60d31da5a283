/*
 * Runs a long-priority, user-visible Eclipse job that exports sensitivity results to an Excel
 * workbook. The constructor only stores its inputs. `run` takes the file behind the active tree
 * diagram editor and asks `FileDialogs` for the target Excel file, using that file and
 * "ModelExport". It then builds a `WorkbookExcelWriter` from every stored input, writes the model
 * and stores it. `getFile` and `openInExcel` delegate to the writer that `run` creates, so they
 * work only after `run` has got that far.
 */
package com.dradalia.treeagepro.ui.report.excel.sensitivity;

import com.dradalia.treeagepro.analysis.sensitivity.EVs;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.ui.util.WorkbookExcelWriter;
import com.dradalia.treeagepro.util.Pair;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IFileEditorInput;

/**
 * Async job to open a FileDialog box and write the model to a workbook.
 */
public class WorkbookExportJob extends Job {
    /**
     * Required input: `run` returns cancel status without opening any dialog when this or
     * `valuesMatrix` is null.
     */
    private final int[][] indexMatrix;
    private final EVs[] valuesMatrix;
    private final List<String> strategies;
    private final Map<String, List<Double>> inputValues;
    /**
     * This and the other Optional inputs are handed unchanged to the writer, so absent parts are
     * decided there.
     */
    private final Optional<List<Pair<String, Double>>> additionalValues;
    private final Optional<String> modelDescription;
    private final Optional<byte[]> modelImage;
    private final Optional<List<String>> strategiesDescription;
    private final Optional<Function<String, String>> variableDescriptionSupplier;
    /**
     * Not final because it is assigned only inside `run`; it stays null until then.
     */
    private WorkbookExcelWriter wbWriter;
    private final Optional<Double> wtp;
    private final TreePreferencesCache treePrefsCache;
    public WorkbookExportJob(TreePreferencesCache treePrefsCache,
                             int[][] indexMatrix,
                             EVs[] valuesMatrix,
                             List<String> strategies,
                             Map<String, List<Double>> inputValues,
                             Optional<List<Pair<String, Double>>> additionalValues,
                             Optional<String> modelDescription,
                             Optional<List<String>> strategiesDescription,
                             Optional<byte[]> modelImage,
                             Optional<Double> wtp,
                             Optional<Function<String, String>> variableDescriptionSupplier) {
        super("Workbook Export Job");
        // `LONG` priority lets the scheduler run shorter jobs ahead of this export.
        this.setPriority(Job.LONG);
        // Marks the job as started by the user, so the workbench shows its progress.
        this.setUser(true);
        this.indexMatrix = indexMatrix;
        this.valuesMatrix = valuesMatrix;
        this.strategies = strategies;
        this.inputValues = inputValues;
        this.additionalValues = additionalValues;
        this.treePrefsCache = treePrefsCache;
        this.modelDescription = modelDescription;
        this.strategiesDescription = strategiesDescription;
        this.modelImage = modelImage;
        this.variableDescriptionSupplier = variableDescriptionSupplier;
        this.wtp = wtp;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (indexMatrix == null || valuesMatrix == null) {
            return Status.CANCEL_STATUS;
        }
        try {
            // If no tree diagram editor is active or its input is not a file input, the resulting
            // exception is caught below and the job ends with cancel status.
            final IFile file = ((IFileEditorInput) EditorsUtil.getActiveTreeDiagramEditor().getEditorInput()).getFile();
            final var excelFile = FileDialogs.getExcelFile(file, "ModelExport");
            wbWriter = new WorkbookExcelWriter(treePrefsCache,
                                               excelFile,
                                               indexMatrix,
                                               valuesMatrix,
                                               strategies,
                                               inputValues,
                                               additionalValues,
                                               modelDescription,
                                               strategiesDescription,
                                               modelImage,
                                               wtp,
                                               variableDescriptionSupplier);
            // `writeModel` runs before `store`, and the writer is kept in a field so the getters
            // below can reach the written file.
            wbWriter.writeModel();
            wbWriter.store();
        } catch (Exception e) {
            // Any failure, including one from the file dialog step, is logged and reported as
            // `CANCEL_STATUS` rather than an error status.
            LoggingUtil.getLog().error("", e);
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * @return
     *         Return workbook file if exists.
     */
    public Optional<File> getFile() {
        // Depends on `run` having assigned `wbWriter`; before that the field is null.
        return wbWriter.getFile();
    }

    public void openInExcel() {
        // Uses the same writer as `getFile`, so the same precondition on `run` applies.
        wbWriter.openInExcel();
    }
}
