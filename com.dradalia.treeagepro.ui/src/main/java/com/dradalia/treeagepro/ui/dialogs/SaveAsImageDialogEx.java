/*
 * Variant of the save-as-image dialog that offers a resolution-scale drop-down and keeps the HTML
 * and grayscale options disabled. The selected scale factor is read back through
 * getResolutionScale.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;

import java.util.List;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SaveAsImageDialogEx extends SaveAsImageDialog {

    private Combo resScale;
    /**
     * Combo items are added in this order, so a combo index maps directly to a factor. resIndex 1
     * preselects 1.0.
     */
    private final List<Double> scaleValues = Lists.newArrayList(0.5, 1.0, 1.5, 2.0);
    private int resIndex = 1;

    public SaveAsImageDialogEx(Shell parentShell, SaveFormat format) {
        super(parentShell, format, 1, 1);
    }

    // ------------------------------------------------------------------------

    @Override
    protected Control createDialogArea(Composite parent) {
        Control countrol = super.createDialogArea(parent);
        // Disabled after the base dialog has created both buttons.
        htmlButton.setEnabled(false);
        grayscaleButton.setEnabled(false);
        return countrol;
    }

    @Override
    protected void handleFormatSwitching() {
        super.handleFormatSwitching();
        // Disabled again after each format switch so the HTML option stays off whatever format is
        // chosen.
        htmlButton.setEnabled(false);
    }

    @Override
    protected boolean hasImageDimensions() {
        return false;
    }

    @Override
    protected void createScaleGroup(Composite composite) {
        resScale = DialogUtilities.createDropDownBoxAndLabel(composite, "Resolution scale: ");
        scaleValues.stream()
                .map(d -> EditorsUtil.getActiveEditorTreePreferences().getPrefsCache().formatRegional(d) + "x")
                .forEach(resScale::add);

        resScale.select(resIndex);
        resScale.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> resIndex = resScale.getSelectionIndex()));
    }

    public double getResolutionScale() {
        // Returns the factor for the chosen item. For example, index 2 gives 1.5.
        return scaleValues.get(resIndex);
    }

}
