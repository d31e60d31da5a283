/*
 * Editor input for a packaged report file. The wrapped workbench file input supplies the file to
 * the packaged report base class and answers the editor-input queries: existence, image, tooltip,
 * persistence and adapters.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.PackagedReportDataParamsFilter;
import com.dradalia.treeagepro.report.PackagedReportInput;

import java.util.zip.ZipFile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PackagedReportEditorInput extends PackagedReportInput implements IReportContextEditorInput<ZipFile> {

    private final IFileEditorInput input;

    public PackagedReportEditorInput(IFileEditorInput input) {
        super(input.getFile());
        this.input = input;
    }

    @Override
    protected void createReportParameters() {
        // Parameters that already exist are passed through PackagedReportDataParamsFilter instead
        // of being rebuilt; the superclass creates them only when there are none yet.
        if (getReportParameters() != null) {
            new PackagedReportDataParamsFilter().filterInputParameters(getReportParameters());
        } else {
            super.createReportParameters();
        }
    }

    public boolean exists () {
        return input.exists();
    }

    public ImageDescriptor getImageDescriptor() {
        return input.getImageDescriptor();
    }

    public IPersistableElement getPersistable() {
        return input.getPersistable();
    }

    public String getToolTipText() {
        return input.getToolTipText();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object getAdapter(Class adapter) {
        return input.getAdapter(adapter);
    }

    public IFileEditorInput getInput() {
        return input;
    }
}
