/*
 * Save-as dialog for charts whose format combo lists a report format, RPTX, ahead of five image
 * formats, or only the image formats after setImageOnly(true). Choosing an entry runs
 * handleFormatSwitching, which hides the image dimension controls for RPTX and otherwise resolves
 * the ImageFileFormat that getImageFormat returns.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.ui.dialogs.save.AbstractSaveDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.saveimage.ImageDimensionsComposite;

import org.eclipse.core.runtime.IPath;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SaveChartDialog extends AbstractSaveDialog {
	
	private ImageFileFormat imageFormat = null;
	private boolean imageOnly = false;    // show only image export formats (no report format)
	/**
	 * Combo positions index straight into this array or IMAGE_VALUES, so labels from
	 * getFormatItems must stay in the same order.
	 */
	public static final String[] VALUES = new String[] {
    	"RPTX",  //$NON-NLS-1$
    	ImageFileFormat.PNG.getName(),
    	ImageFileFormat.JPEG.getName(),
    	ImageFileFormat.SVG.getName(),
    	ImageFileFormat.BMP.getName(),
    	ImageFileFormat.PDF.getName()
    	};
	private static final String[] IMAGE_VALUES = new String[] {
		ImageFileFormat.PNG.getName(),
		ImageFileFormat.JPEG.getName(),
		ImageFileFormat.SVG.getName(),
		ImageFileFormat.BMP.getName(),
		ImageFileFormat.PDF.getName()
		};
	private ImageDimensionsComposite formatPropertyGroup;
	public SaveChartDialog(Shell parentShell, final IPath fileName,
			String formatKey) {
		super(parentShell, fileName, formatKey);
	}
	public SaveChartDialog(Shell parentShell, final IPath fileName,
			String formatKey, boolean isTemplate) {
		super(parentShell, fileName, formatKey, isTemplate);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.dlg_ChartFileUtil_SaveChartAs);
	}
	
	protected void createFormatPropertiesGroup(Composite c) {
		formatPropertyGroup = new ImageDimensionsComposite(c);
	}		
	
	protected String[] getFormatList() {
		    	
		return isImageOnly() ? IMAGE_VALUES : VALUES;
	}
	
	public boolean isImageOnly() {
		return imageOnly;
	}


	public void setImageOnly(boolean imageOnly) {
		this.imageOnly = imageOnly;
	}


	/**
	 * Builds labels in getFormatList order, appending a vector marker only to the SVG and PDF
	 * entries; PNG, for example, keeps its plain name.
	 */
	protected String[] getFormatItems() {
    	String[] items = new String[getFormatList().length];
    	for(int i = 0; i < getFormatList().length; i++) {
    		String name = getFormatList()[i];
    		if(name.equals(ImageFileFormat.SVG.getName()) 
    				|| name.equals(ImageFileFormat.PDF.getName())) {
    			name = name + " (vector)"; //$NON-NLS-1$
    		}
    		items[i] = name;
    	}                   
		return items;
	}
	
	public ImageFileFormat getImageFormat() {
		return imageFormat;
	}

	public ImageDimensionsComposite getImageDimensionsComposite() {
		return formatPropertyGroup;
	}
	
	/**
	 * When RPTX is chosen, imageFormat keeps whatever image format was picked before.
	 */
	protected void handleFormatSwitching() {
		int index = formatCombo.getSelectionIndex();
		selectedFormatNumber = index;
    	String format = getFormatList()[index];
    	if("RPTX".equals(format)) { //$NON-NLS-1$
    		// Hiding alone leaves the row's space in a GridLayout, so the height hint is zeroed
    		// too; the image branch installs fresh GridData to restore it.
    		formatPropertyGroup.setVisible(false);
    		((GridData)formatPropertyGroup.getLayoutData()).heightHint = 0;
    	} else {
    		imageFormat = ImageFileFormat.resolveImageFormat(format);
    		formatPropertyGroup.setVisible(true);
    		formatPropertyGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	}
    	updateFileNameText(true);
    	// Packing resizes the shell to the shown or removed dimension controls.
    	getShell().pack();
	}
	@Override
	public boolean exportToHTML() {

		
		return false;
	}
}
