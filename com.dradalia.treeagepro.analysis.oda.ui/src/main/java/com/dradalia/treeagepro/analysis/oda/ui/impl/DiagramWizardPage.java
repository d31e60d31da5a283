/*
 * A new data source wizard page that uses DiagramPageHelper for its form. Initial properties may
 * arrive before or after the controls are created, so they are stored and applied whichever comes
 * second. Collection merges the field values into those stored properties, or into new Properties
 * when none were given, and returns them unchanged if the controls were never created.
 */
package com.dradalia.treeagepro.analysis.oda.ui.impl;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

public class DiagramWizardPage extends DataSourceWizardPage {
    
    private DiagramPageHelper helper;
    private Properties initialProperties;

    public DiagramWizardPage(String pageName) {
        super( pageName );
    }
    
    public DiagramWizardPage(String pageName, String title, ImageDescriptor titleIcon) {
        super(pageName, title, titleIcon);
    }

    @Override
    public void createPageCustomControl(Composite parent) {
        helper = new DiagramPageHelper(this);
        helper.createControls(parent);
        
        if (initialProperties != null) {
            helper.init(initialProperties);
        }
    }

    @Override
    public void setInitialProperties(Properties dataSourceProps) {
        initialProperties = dataSourceProps;
        if (helper != null) {
            helper.init(dataSourceProps);
        }
    }

    @Override
    public Properties collectCustomProperties() {
        return helper != null ? helper.collectCustomProperties(initialProperties) : initialProperties;
    }
}
