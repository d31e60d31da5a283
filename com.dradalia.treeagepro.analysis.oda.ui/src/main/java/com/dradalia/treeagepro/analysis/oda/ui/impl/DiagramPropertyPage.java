/*
 * A data source editor page that hands its form to DiagramPageHelper. The form is filled from the
 * profile properties when created, and its field values are written back into them when collected.
 * Before the controls exist, the properties pass through unchanged.
 */
package com.dradalia.treeagepro.analysis.oda.ui.impl;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSourceEditorPage;
import org.eclipse.swt.widgets.Composite;

public class DiagramPropertyPage extends DataSourceEditorPage {

    private DiagramPageHelper helper;

    @Override
    protected void createAndInitCustomControl(Composite parent, Properties profileProps) {
        helper = new DiagramPageHelper(this);
        helper.createControls(parent);
        helper.init(profileProps);
    }

    @Override
    public Properties collectCustomProperties(Properties profileProps) {
        return helper != null ? helper.collectCustomProperties(profileProps) : profileProps;
    }
}
