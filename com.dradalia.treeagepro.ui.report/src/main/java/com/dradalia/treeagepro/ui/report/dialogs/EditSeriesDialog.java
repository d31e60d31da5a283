/*
 * Edits a list of series, each a flag (left) and a label (right), shown as rows of a checkbox and
 * a wrapping text field inside a vertically scrolling area. Rows match the list entries by index,
 * and on OK the list is rebuilt from the widgets with new lines removed from the labels. Every
 * text field and checkbox is registered with addValidatingControls; validateInput requires
 * non-blank labels and at least one checked row. adjustSize grows each text field to fit its
 * wrapped text and resizes the scrolled content.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.google.common.collect.Collections2;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditSeriesDialog extends ReportParametersDialog {
    /**
     * Holds the input list until OK, then a new list read from the widgets, so getEditedSeries
     * returns the unchanged input after Cancel.
     */
    private List<Pair<Boolean, String>> seriesNames;
    /**
     * One checkbox/text pair per series, in the same order as seriesNames.
     */
    private List<Pair<Button,Text>> tableElements;
    
    
    
    public EditSeriesDialog(List<Pair<Boolean, String>> seriesNames) {
        this.seriesNames = seriesNames;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Edit series");
        newShell.setMinimumSize(240, 380);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
    
    @Override
    protected Control createContents(Composite parent) {
        // Validates once the controls exist, so an initial error, such as no series checked, shows
        // at once.
        Control result = super.createContents(parent);
        validateInput();
        return result;
    }
    
    /**
     * Estimates wrapped lines as the text's preferred width divided by its client width: width 450
     * in a 200-wide area gives 2 extra lines, so with line height 15 the hint is 45; the result is
     * never below the preferred height. It expects the nesting text, row, table composite,
     * ScrolledComposite.
     */
    private void adjustSize(Text text) {
        Point tSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Rectangle clientArea = text.getClientArea();                
        int lines = tSize.x / clientArea.width;
        int adjHeight = text.getLineHeight();
        if (lines >= 1) {                        
            adjHeight += lines*adjHeight;
        }  
        
        adjHeight = Math.max(adjHeight, tSize.y);
        
        GridDataFactory.fillDefaults().grab(true, true)
			.hint(clientArea.width, adjHeight).applyTo(text);
        text.getParent().getParent().pack(true);
        
        Point newSize = text.getParent().getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT);        
        ScrolledComposite scrolledComp = (ScrolledComposite) text.getParent().getParent().getParent();        
        // The new minimum height lets the scrolled area show a scrollbar once the rows outgrow it.
        scrolledComp.setMinHeight(newSize.y);           
        text.getParent().getParent().getParent().requestLayout();        
    }
    
    @Override
	protected Control createDialogArea(Composite parent) {
    	Composite composite = WidgetFactory.composite(SWT.NONE)
				.layout(GridLayoutFactory.swtDefaults().create())
				.layoutData(new GridData(GridData.FILL_BOTH))
				.create(parent);
		applyDialogFont(composite);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutHelper.onGridLayout(composite).marginTop(4).marginBottom(4);
				
		// Only vertical scrolling; expandHorizontal below makes the rows follow the dialog's
		// width.
		var scrolledArea = new ScrolledComposite(composite, SWT.V_SCROLL);
		GridLayoutHelper.onGridLayout(scrolledArea).marginWidth(0).marginHeight(0);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledArea);
		
		
		var tableComposite = new Composite(scrolledArea, SWT.NONE);
		GridLayoutHelper.onGridLayout(tableComposite)
			.marginWidth(8).marginHeight(8).verticalSpacing(8);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);
		
        Stream.Builder<Pair<Button,Text>> tableElementsB = Stream.builder();
                 		
		seriesNames.forEach((item) -> {
			var rowComp = new Composite(tableComposite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(rowComp);
			GridLayoutHelper.onGridLayout(rowComp).numColumns(2).horizontalSpacing(8);
			
			Button checkbox = DialogUtilities.createCheckBox(rowComp, "", item.left(), 1);
			GridDataFactory.fillDefaults().applyTo(checkbox);						
									
			
			var textField = new Text(rowComp, SWT.MULTI | SWT.WRAP | SWT.BORDER);
			// Labels are capped at 255 characters.
			textField.setTextLimit(255);
            GridDataFactory.fillDefaults().grab(true, true).minSize(SWT.DEFAULT, 16).applyTo(textField);
            textField.setText(item.right());
            // Every edit resizes the field, since typing can change how many lines it wraps to.
            textField.addModifyListener((ModifyEvent e) -> { adjustSize(textField); });                            
			                       
            tableElementsB.add(new Pair<Button,Text>(checkbox, textField));
		});
		tableElements = tableElementsB.build().toList();
		// Initial sizing runs later on the UI thread, so the client widths used are those after
		// the dialog has been laid out.
		EditorsUtil.asyncExec(() -> {
            tableElements.forEach((p) -> { adjustSize(p.right()); });
        });
		
		scrolledArea.setExpandVertical(true);
		scrolledArea.setExpandHorizontal(true);
		scrolledArea.setContent(tableComposite);
		// Gives the content its preferred size before the first layout.
		tableComposite.setSize(tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		
		createErrorArea(composite);
		
		// Both texts and checkboxes are registered, so editing a label or toggling a box can
		// trigger validation.
		Control[] texts = IterableUtil.mapList(tableElements, i -> i.right()).toArray(Text[]::new);
		addValidatingControls(texts);
		Control[] checkboxes = IterableUtil.mapList(tableElements, i -> i.left()).toArray(Button[]::new);
		addValidatingControls(checkboxes);		
				
		return parent;
	}    
	
    public List<Pair<Boolean, String>> getEditedSeries() {
    	return seriesNames;
    }

    @Override
    protected void okPressed() {
    	// The list is rebuilt before super.okPressed, while the widgets still exist; new lines are
    	// removed because the fields are multi-line.
    	seriesNames = IterableUtil.mapList(tableElements, 
    			(e) -> new Pair<Boolean,String>(e.left().getSelection(), StringUtil.removeNewLines(e.right().getText())));
        super.okPressed();
    }
    
    @Override
    public ReportParameters getReportParameters() {
        return null;
    }

    @Override
    protected void validateInput() {    	    	
        // The blank-label check comes first, so a blank label is reported even when no row is
        // checked.
        if (Collections2.filter(tableElements, (e) -> e.right().getText().isBlank()).size() > 0) {
        	setErrorMessage("Empty series labels are not allowed");
        	return;
        }
        if (Collections2.filter(tableElements, (e) -> e.left().getSelection()).size() == 0) {
        	setErrorMessage("At least one must be selected");
        	return;
        }                        
        setErrorMessage(null);
    }
    
}
