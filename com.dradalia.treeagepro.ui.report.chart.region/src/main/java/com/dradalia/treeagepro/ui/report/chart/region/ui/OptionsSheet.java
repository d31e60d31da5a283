/*
 * Provides the options page of a chart formatting wizard, which edits one text value, the
 * isocontours list, stored as a named extended property on the chart model. createControl builds
 * the page and loads the value from the chart, defaulting to "0;0"; onHide writes the edited text
 * back, so the chart holds the user's edit only after the page is hidden. Both steps act only when
 * the chart type equals the "Region Chart" string; for other charts the page is disabled and shows
 * a notice. The two property helpers share one rule: the first entry with a given name is the one
 * read and replaced.
 */
package com.dradalia.treeagepro.ui.report.chart.region.ui;

import java.util.Iterator;

import org.eclipse.birt.chart.model.attribute.AttributeFactory;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.ui.swt.composites.TextEditorComposite;
import org.eclipse.birt.chart.ui.swt.wizard.format.SubtaskSheetImpl;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Region Chart Options Sheet.
 *
 */
public class OptionsSheet extends SubtaskSheetImpl implements Listener   
{

    /**
     * Compared with the chart's type to decide whether the page offers any options.
     */
    private static final String REGION_CHART = "Region Chart";

    private Table table;
    private TableViewer tableViewer;

    private ToolItem itemRemove, itemAdd, itemCopy, itemPaste;
    /**
     * Holds the isocontours text; it is assigned only when createControl reaches the region chart
     * branch.
     */
    private TextEditorComposite list;


    /**
     * Replaces the first property with the same name at its own position, or inserts a new one at
     * the front; for example, with no "isocontoursList" entry the new one becomes index 0.
     */
    protected void setExtendedProperty(String propertyName, String propertyValue) {

        int index = -1;

        for (int i = 0; i < getChart().getExtendedProperties().size(); i++) {
            if (getChart().getExtendedProperties().get(
                    i).getName().equals(propertyName)) {
                index = i;
                break;
            }
        }

        ExtendedProperty ep = AttributeFactory.eINSTANCE
                .createExtendedProperty();
        ep.setName(propertyName);
        ep.setValue(propertyValue);

        if (index != -1) {
            getChart().getExtendedProperties().set(index, ep);
        }
        else {
            getChart().getExtendedProperties().add(0, ep);
        }


    }


    /**
     * Returns the value of the first property whose name matches, or null when none matches, which
     * createControl treats as the signal to use the default.
     */
    protected String getExtendedPropertyValue(String propertyName) {

        Iterator epIt = getChart().getExtendedProperties().iterator();
        while (epIt.hasNext()) {

            ExtendedProperty ep = (ExtendedProperty) epIt.next();

            if (ep.getName().equals(propertyName)) {
                return ep.getValue();
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.birt.chart.ui.swt.interfaces.ISubtaskSheet#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl( Composite parent )
    {
        super.createControl( parent );


        // The early return leaves list unset, and onHide repeats this type check before it reads
        // list.
        if (!getChart().getType().equals(REGION_CHART)) {

            getContext().setEnabled(getNodePath(), false);

            Label noOptions = new Label(cmpContent, SWT.NONE);
            noOptions.setText("(No options for active chart.)");
            return;
        }

        getContext().setEnabled(getNodePath(), true);

        Composite panel = new Composite( cmpContent, SWT.NONE );
        GridLayout grid = new GridLayout( );
        grid.numColumns = 1;
        grid.verticalSpacing = 6;

        panel.setLayout( grid );



        Composite panel1 = new Composite( panel, SWT.NONE );
        grid = new GridLayout( );
        grid.numColumns = 3;
        grid.horizontalSpacing = 10;
        panel1.setLayout( grid );
        new Label( panel1, SWT.NONE ).setText( "Isocontours list:" ); //$NON-NLS-1$


        list = new TextEditorComposite( panel1, SWT.BORDER | SWT.SINGLE )
        {

            public void modifyText( ModifyEvent e )
            {                                

                super.modifyText( e );

            }
        };

        list.addListener(this);

        String propertyValue = getExtendedPropertyValue("isocontoursList");

        if (propertyValue != null) {
            list.setText(propertyValue);    
        }
        else {
            // Default used when the chart has no stored list yet.
            list.setText("0;0");
        }

        GridData gd = new GridData(  );
        gd.widthHint = 200;
        list.setLayoutData( gd );


    }

    

    public Object onHide( ) 
    {
        if (getChart().getType().equals(REGION_CHART))  {

            // Saves before the superclass hides the page, so the edit reaches the chart model.
            setExtendedProperty("isocontoursList", list.getText());

        }

        return super.onHide( );
       
    }

	@Override
	public void handleEvent(Event event) {
	
		Object object=event.widget;
		
		if (object.equals(list)) {
			
			//Text list content will be saved when the OptionsSheet is closed anyway.
						
		}
	}
	
}
