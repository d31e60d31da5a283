/*
 * Collects the settings for saving a diagram as an image: size, JPEG quality, HTML export and
 * grayscale. The constructor maps the SaveFormat to a GMF ImageFileFormat. createDialogArea builds
 * the controls and then calls handleFormatSwitching to hide the options that do not apply to the
 * format. okPressed copies the checkbox states and the quality into fields, so exportToHTML and
 * isGrayscale stay false if the dialog is cancelled. Subclasses can add controls through
 * createScaleGroup and drop the size fields through hasImageDimensions.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.saveimage.ImageDimensionsComposite;
import com.dradalia.treeagepro.ui.saveimage.QualityComposite;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SaveAsImageDialog extends Dialog {
    private final int initialWidth;
    private final int initialHeight;
    private final SaveFormat format;
    private final ImageFileFormat imageFormat;

    protected Button htmlButton;
    protected Button grayscaleButton;
    private ImageDimensionsComposite dimensionsComposite;
    private QualityComposite qualityComposite;
    private boolean exportToHTML = false;
    private boolean grayscale = false;

    /**
     * Constructor for the SaveAsImageDialog
     *
     * @param parentShell
     *        the parent shell
     */
    public SaveAsImageDialog(Shell parentShell, SaveFormat format, int initialWidth, int initialHeight) {
        super(parentShell);
        this.format = format;
        // TIFF gets no ImageFileFormat, so okPressed sets no quality and getImageFormat returns
        // null.
        if (format == SaveFormat.TIFF) {
            imageFormat = null;
        } else {
            // The format is looked up by its enum name, and a JPEG result is replaced with the JPG
            // constant.
            ImageFileFormat temp = ImageFileFormat.resolveImageFormat(format.name());
            imageFormat = temp == ImageFileFormat.JPEG ? ImageFileFormat.JPG : temp;
        }
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
    }

    /**
     * @see org.eclipse.jface.window.Window#isResizable()
     */
    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Save Configuration");
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        Composite dialogArea = (Composite) super.createDialogArea(parent);

        if (hasImageDimensions()) {
            // Only built when hasImageDimensions is true; otherwise getWidth and getHeight fall
            // back to fixed values.
            dimensionsComposite = ImageDimensionsComposite.createForDiagram(dialogArea, initialWidth, initialHeight);
            dimensionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }

        createScaleGroup(dialogArea);

        qualityComposite = new QualityComposite(dialogArea);
        qualityComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        htmlButton = new Button(dialogArea, SWT.LEFT | SWT.CHECK);
        htmlButton.setText(DiagramUIMessages.CopyToImageDialog_exportToHTML_label);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        htmlButton.setLayoutData(data);
        htmlButton.setSelection(exportToHTML);
        // Checking HTML disables the size fields. The null check covers dialogs built without
        // them.
        htmlButton.addSelectionListener((SimpleSelectionListener) () -> {
            if (dimensionsComposite != null) {
                dimensionsComposite.setEnabled(!htmlButton.getSelection());
            }
        });

        // The grayscale box gets no layout data of its own and is never touched by
        // handleFormatSwitching, so it shows for every format.
        grayscaleButton = new Button(dialogArea, SWT.LEFT | SWT.CHECK);
        grayscaleButton.setText("Save in grayscale");

        // Must run after htmlButton and qualityComposite exist and have GridData, because it casts
        // their layout data.
        handleFormatSwitching();

        return dialogArea;
    }

    /**
     * Empty hook for subclasses. It runs between the size fields and the quality controls, which
     * sets where its widgets appear.
     */
    protected void createScaleGroup(Composite dialogArea){}

    protected boolean hasImageDimensions() {
        return true;
    }

    /**
     * Both spacings are set from verticalSpan and the margins are zeroed, so the returned
     * composite sits flush with its parent.
     */
    protected Composite createComposite(Composite parent, int horizontalSpan, int verticalSpan) {
        Composite composite = DialogUtilities.createComposite(parent, horizontalSpan);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.verticalSpacing = verticalSpan;
        layout.horizontalSpacing = verticalSpan;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return composite;
    }

    /**
     * First resets everything to shown, then hides by format. exclude = true also removes the
     * control from the GridLayout so no gap remains. For example, PNG keeps HTML and hides
     * quality; TIFF unchecks, disables and hides HTML; SVG and PDF only hide HTML.
     */
    protected void handleFormatSwitching() {
        htmlButton.setEnabled(true);
        htmlButton.setVisible(true);
        ((GridData)htmlButton.getLayoutData()).exclude = false;

        qualityComposite.setVisible(true);
        ((GridData)qualityComposite.getLayoutData()).exclude = false;

        if (format == SaveFormat.TIFF) {
            // lets force HTML to false and disable
            htmlButton.setSelection(false);
            htmlButton.setEnabled(false);
            htmlButton.setVisible(false);
            ((GridData)htmlButton.getLayoutData()).exclude = true;
        }

        if (format != SaveFormat.JPEG) {
            qualityComposite.setVisible(false);
            ((GridData)qualityComposite.getLayoutData()).exclude = true;
        }

        if (format == SaveFormat.SVG || format == SaveFormat.PDF) {
            htmlButton.setVisible(false);
            ((GridData)htmlButton.getLayoutData()).exclude = true;
        }
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        if (imageFormat != null) {
            // Applied even when the quality controls are hidden for a format other than JPEG; a
            // value of 0.75 becomes 75.
            imageFormat.setQuality(Math.round(qualityComposite.getQuality() * 100)); // the format takes a percentage
        }
        exportToHTML = htmlButton.getSelection();
        grayscale = grayscaleButton.getSelection();
        super.okPressed();
    }

    /**
     * Gets the image format that the diagram should be saved as.
     *
     * @return image format
     */
    public ImageFileFormat getImageFormat() {
        return imageFormat;
    }

    /**
     * Gets whether to export image to HTML.
     *
     * @return true to export, false otherwise
     */
    public boolean exportToHTML() {
        return exportToHTML;
    }

    /**
     * Gets whether to save the image in grayscale.
     *
     * @return true for grayscale, false otherwise
     */
    public boolean isGrayscale() {
        return grayscale;
    }

    /**
     * Gets the width of the image being saved.
     *
     * @return image width
     */
    public int getWidth() {
        // Returns 50 when the dialog has no size fields.
        if (dimensionsComposite != null) {
            return dimensionsComposite.getWidth();
        }
        return 50;
    }

    /**
     * Gets the height of the image being saved.
     *
     * @return image height
     */
    public int getHeight() {
        if (dimensionsComposite != null) {
            return dimensionsComposite.getHeight();
        }
        return 50;
    }
}
