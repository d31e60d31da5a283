package com.dradalia.treeagepro.ui.saveimage;

import com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog associated with the "Save As Image" action.
 * 
 */
public class SaveDiagramAsImageDialog extends AbstractSaveDialog {
    /** The text of the image width. */
    private Text widthText;

    /** The text of the image height.*/
    private Text heightText;

    /** The composite of image size. */
    private Composite sizeComposite;

    // the actual image width and height to save
    private int imageWidth;

    private int imageHeight;

    /** Supported output formats. */
    public static final String[] FORMATS = { "BMP", "GIF", "JPEG", "PNG", "TIFF", };

    /** Corresponding pretty (sometimes) descriptions of the Supported output formats. */
    private static final String[] ITEMS = { "BMP", "GIF", "JPEG", "PNG", "TIFF", };

    /**
     * @param parentShell
     * @param filePath
     * @param fileName
     */
    public SaveDiagramAsImageDialog(Shell parentShell, IPath filePath, String fileName) {
        super(parentShell, filePath, fileName);
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#getFormatList()
     */
    @Override
    protected String[] getFormatList() {
        // FORMATS and ITEMS are identical here, but the combo index is still read against FORMATS,
        // so both must keep the same order.
        return FORMATS;
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#getFormatItems()
     */
    @Override
    protected String[] getFormatItems() {
        return ITEMS;
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Save As Image");
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#createFormatPropertiesGroup(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createFormatPropertiesGroup(final Composite fileForm) {
        sizeComposite = createComposite(fileForm, 2, 5);

        // create both size Text controls to a common width
        GridData textData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        textData.widthHint = 120;

        Label widthLabel = new Label(sizeComposite, SWT.NONE);
        widthLabel.setText("Image Width");
        widthLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        widthText = new Text(sizeComposite, SWT.BORDER);

        Label heightLabel = new Label(sizeComposite, SWT.NONE);
        heightLabel.setText("Image Height");
        heightLabel.setLayoutData(GridDataFactory.copyData(textData));
        heightText = new Text(sizeComposite, SWT.BORDER);

        // The fields are filled from imageWidth/imageHeight at creation, so setWidth/setHeight
        // must be called before the dialog opens.
        widthText.setText(String.valueOf(imageWidth));
        // Each control gets its own GridData copy, because SWT layout data must not be shared
        // between controls. The text fields use 80.
        textData = GridDataFactory.copyData(textData);
        textData.widthHint = 80;
        widthText.setLayoutData(textData);
        heightText.setText(String.valueOf(imageHeight));
        heightText.setLayoutData(GridDataFactory.copyData(textData));
    }

    private void setSizeCompositeEnabled(boolean enabled) {
        widthText.setEnabled(enabled);
        heightText.setEnabled(enabled);
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // parseInt throws NumberFormatException on empty or non-numeric text; the user is
        // told and the dialog stays open.
        int width;
        int height;
        try {
            width = Integer.parseInt(widthText.getText());
            height = Integer.parseInt(heightText.getText());
        } catch (NumberFormatException e) {
            MessageDialog.openError(getShell(), "Save As Image",
                    "Image width and height must be whole numbers.");
            return;
        }
        imageWidth = width;
        imageHeight = height;
        super.okPressed();
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#handleFormatSwitching()
     */
    @Override
    protected void handleFormatSwitching() {
        // No format here has extra options, so a switch only records the index and refreshes the
        // name.
        selectedFormatNumber = formatCombo.getSelectionIndex();

        updateFileNameText(true);
        // Resizes the shell after the file name text is updated.
        getShell().pack();
    }

    /**
     * @return always false; this dialog does not export HTML
     */
    public boolean exportToHTML() {
        return false;
    }

    /**
     * Sets the image width.
     * @param width the image width
     */
    public void setWidth(int width) {
        // This takes effect in the text field only if it is called before the controls are
        // created.
        imageWidth = width;
    }

    /**
     * Sets the image height.
     * @param height image height
     */
    public void setHeight(int height) {
        imageHeight = height;
    }

    /**
     * @return Returns the image width.
     */
    public int getWidth() {
        return imageWidth;
    }

    /**
     * @return Returns the image height.
     */
    public int getheight() {
        // Returns the value parsed from the text field when OK was pressed.
        return imageHeight;
    }

}
