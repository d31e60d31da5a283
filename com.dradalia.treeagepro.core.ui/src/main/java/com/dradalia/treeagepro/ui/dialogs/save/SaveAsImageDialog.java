package com.dradalia.treeagepro.ui.dialogs.save;

import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;

import org.eclipse.core.runtime.IPath;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog associated with the "Save As Image" action.
 * 
 */
public class SaveAsImageDialog extends AbstractSaveDialog {
    private Label qualityLabel;

    /**
     * Its range is 1..100, which okPressed maps to a quality of 0.01..1.0.
     */
    private Scale qualityScale;

    /** check button and if selected indicates an HTML image map file should be generated. */
    private Button htmlButton;

    /** The text of the image width. */
    private Text widthText;

    /** The text of the image height.*/
    private Text heightText;

    /** The composite of image size. */
    private Composite sizeComposite;

    /** The composite of quality. */
    private Composite qualityComposite;

    // the actual image width and height to save
    private int imageWidth;

    private int imageHeight;

    // If true, html output will be exported.
    private boolean exportToHTML = false;

    // the format of the image
    private ImageFileFormat imageFormat = null;

    /** Supported output formats. */
    public static final String[] FORMATS = { ImageFileFormat.GIF.getName(), ImageFileFormat.BMP.getName(), ImageFileFormat.JPEG.getName(),
            "TIFF", ImageFileFormat.PNG.getName(), ImageFileFormat.SVG.getName(), ImageFileFormat.PDF.getName(), };

    /** Corresponding pretty (sometimes) descriptions of the Supported output formats. */
    private static final String[] ITEMS = { ImageFileFormat.GIF.getName(), ImageFileFormat.BMP.getName(), ImageFileFormat.JPEG.getName(), "TIFF",
            ImageFileFormat.PNG.getName(), ImageFileFormat.SVG.getName() + " (vector)", ImageFileFormat.PDF.getName() + " (vector)", };

    /**
     * @param parentShell
     * @param filePath
     * @param fileName
     */
    public SaveAsImageDialog(Shell parentShell, IPath filePath, String fileName) {
        super(parentShell, filePath, fileName);
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#getFormatList()
     */
    @Override
    protected String[] getFormatList() {
        // The combo lists ITEMS but its selection index is read against FORMATS, so both arrays
        // must keep the same length and order.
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
     * This only updates the percent label; it never moves the scale.
     */
    private void setQuality(int theNewQuality) {
        qualityLabel.setText(String.valueOf(theNewQuality) + "%");
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.SaveAsImageDialog_SaveAsImage);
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
        widthLabel.setText(Messages.SaveAsImageDialog_ImageWidth);
        widthLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        widthText = new Text(sizeComposite, SWT.BORDER);

        Label heightLabel = new Label(sizeComposite, SWT.NONE);
        heightLabel.setText(Messages.SaveAsImageDialog_ImageHeight);
        heightLabel.setLayoutData(GridDataFactory.copyData(textData));
        heightText = new Text(sizeComposite, SWT.BORDER);

        // The fields are filled from imageWidth/imageHeight when the controls are built, so
        // setWidth/setHeight must be called before the dialog opens.
        widthText.setText(String.valueOf(imageWidth));
        // Each control gets its own GridData copy, because SWT layout data must not be shared
        // between controls. The text fields use 80 while the height label keeps 120.
        textData = GridDataFactory.copyData(textData);
        textData.widthHint = 80;
        widthText.setLayoutData(textData);
        heightText.setText(String.valueOf(imageHeight));
        heightText.setLayoutData(GridDataFactory.copyData(textData));

        qualityComposite = createComposite(fileForm, 3, 0);
        qualityScale = DialogUtilities.createScaleAndLabel(qualityComposite, Messages.SaveAsImageDialog_Quality + ": "); //$NON-NLS-1$
        qualityLabel = new Label(qualityComposite, SWT.NONE);
        qualityLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Defaults to full quality, so the label shows "100%".
        int quality = 100;
        setQuality(quality);
        // A minimum of 1 keeps the quality above 0.
        qualityScale.setMinimum(1);
        qualityScale.setMaximum(100);
        qualityScale.setSelection(quality);
        qualityScale.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                setQuality(qualityScale.getSelection());
            }

        });

        htmlButton = new Button(fileForm, SWT.CHECK | SWT.LEFT);
        htmlButton.setText(DiagramUIMessages.CopyToImageDialog_exportToHTML_label);
        GridData data1 = new GridData(GridData.FILL_HORIZONTAL);
        htmlButton.setLayoutData(data1);
        htmlButton.setSelection(exportToHTML);
        htmlButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The size fields are disabled while HTML is checked, but okPressed still parses
                // them.
                setSizeCompositeEnabled(!htmlButton.getSelection());
            }
        });
    }

    private void setSizeCompositeEnabled(boolean enabled) {
        widthText.setEnabled(enabled);
        heightText.setEnabled(enabled);
    }

    /**
     * @return the image format
     */
    public ImageFileFormat getImageFormat() {
        return imageFormat;
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // On empty or non-numeric text the previous width or height is kept.
        try {
            imageWidth = Integer.parseInt(widthText.getText());
        } catch (NumberFormatException e) {
            // keep the previous width
        }
        try {
            imageHeight = Integer.parseInt(heightText.getText());
        } catch (NumberFormatException e) {
            // keep the previous height
        }
        // no image format is resolved while TIFF is selected
        if (imageFormat != null) {
            // The scale value (1..100) is the quality, as image compression takes it.
            imageFormat.setQuality(qualityScale.getSelection());
        }
        // exportToHTML changes only here, so before OK getFormat returns the combo's format.
        exportToHTML = htmlButton.getSelection();
        super.okPressed();
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#handleFormatSwitching()
     */
    @Override
    protected void handleFormatSwitching() {
        selectedFormatNumber = formatCombo.getSelectionIndex();

        // Index 3 is "TIFF" in FORMATS, so reordering FORMATS breaks this check. This branch
        // leaves imageFormat unchanged.
        if (selectedFormatNumber == 3) {
            // setSelection(false) fires no selection event, so the size fields must be re-enabled
            // by hand.
            htmlButton.setSelection(false);
            htmlButton.setEnabled(false);
            setSizeCompositeEnabled(true);
        } else {
            htmlButton.setEnabled(true);
            // Every format except TIFF is resolved from its FORMATS entry.
            imageFormat = ImageFileFormat.resolveImageFormat(FORMATS[selectedFormatNumber]);
            if (getFormat().equalsIgnoreCase(ImageFileFormat.JPEG.getName())) {
                // A heightHint of -1 (SWT.DEFAULT) restores the natural height, while 0 collapses
                // the hidden composite so pack leaves no gap.
                qualityComposite.setVisible(true);
                ((GridData) qualityComposite.getLayoutData()).heightHint = SWT.DEFAULT;
            } else {
                qualityComposite.setVisible(false);
                ((GridData) qualityComposite.getLayoutData()).heightHint = 0;
            }

            // The HTML option is hidden for the vector formats PDF and SVG.
            if (getFormat().equalsIgnoreCase("PDF") || getFormat().equalsIgnoreCase("SVG")) {
                htmlButton.setVisible(false);
                ((GridData) htmlButton.getLayoutData()).heightHint = 0;
            } else {
                htmlButton.setVisible(true);
                ((GridData) htmlButton.getLayoutData()).heightHint = SWT.DEFAULT;
            }
        }
        updateFileNameText(true);
        // Resizes the shell to fit controls that were just shown or collapsed.
        getShell().pack();
    }

    /**
     * @return true if an HTML image map should be exported
     */
    public boolean exportToHTML() {
        return exportToHTML;
    }

    /**
     * @see com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog#getFormat()
     */
    @Override
    public String getFormat() {
        // Once OK has been pressed with HTML checked, "HTML" replaces the image format chosen in
        // the combo.
        if (exportToHTML) {
            return "HTML";//$NON-NLS-1$
        }
        return super.getFormat();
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
