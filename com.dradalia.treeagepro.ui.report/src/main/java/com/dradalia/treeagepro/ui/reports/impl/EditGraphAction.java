/*
 * Opens the BIRT chart builder dialog on the viewer's chart design, after first connecting that
 * design to the report's current data. run copies the report's parameter values into the defaults
 * of the design's scalar parameters. It then points each data source at the data. For analysis
 * inputs, JDBC sources get an H2 URL. Other sources get random keys, and the analysis parameters
 * and the selected node are stored under those keys in the Activator's shared map. For packaged
 * inputs, the source gets the zip file name. When the dialog closes with OK, the helper and viewer
 * are refreshed; in every case the shared map is cleared afterwards.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.datatools.enablement.oda.ecore.impl.EcoreOCLDriver;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.oda.impl.AnalysisDataDriver;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.DistributionParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.PackagedReportEditorInput;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.viewers.ChartViewer;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipFile;

import org.eclipse.birt.chart.reportitem.ui.ChartReportItemBuilderImpl;
import org.eclipse.birt.report.designer.core.model.SessionHandleAdapter;
import org.eclipse.birt.report.designer.ui.extensions.IReportItemBuilderUI;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.command.PropertyNameException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class EditGraphAction extends Action {

    /**
     * Created on first use by getReportItemBuilder and reused on later runs.
     */
    private IReportItemBuilderUI reportItemBuilder;
    private final ChartViewer viewer;

    public EditGraphAction(ChartViewer viewer) {
	super();
	setText(Messages.EditGraphAction_text);
	this.viewer = viewer;
    }

    public void run() {
	// The chart handle's module supplies both the parameters and the data sources that are edited
	// below.
	ExtendedItemHandle handle = viewer.getReportHelper().getChartDesign();
	IReportContextEditorInput dataContextInput = viewer.getReportHelper().getDataContextInput();
	Map parameterDesigns = dataContextInput.getReportParameters().getReportDesignParameters();

	List params = handle.getModuleHandle().getAllParameters();

	for (Object o : params) {
	    if (o instanceof ScalarParameterHandle)
		getOneParamDefn(parameterDesigns, (ScalarParameterHandle) o);
	    else if (o instanceof ParameterGroupHandle) {
		ParameterGroupHandle pgh = (ParameterGroupHandle) o;
		pgh.getDefn().getContents();
	    }
	}

	List<OdaDataSourceHandle> ds = handle.getModuleHandle().getAllDataSources();
	for (OdaDataSourceHandle dh : ds) {
	    if (dataContextInput instanceof AnalysisReportEditorInput) {
		try {
		    // For a JDBC source, the URL is built from the databasePath value p as "jdbc:h2:"
		    // followed by p.
		    if ("org.eclipse.birt.report.data.oda.jdbc".equals(dh.getExtensionID())) {
			Map dpp = dataContextInput.getReportParameters()
				.getDataProviderParameters();
			String dbname = (String) dpp.get("databasePath");
			dh.setProperty("odaURL", "jdbc:h2:" + dbname);
		    } else {

			// Two separate random longs serve as keys in the shared map. They are handed to the
			// data source below as private driver properties, which links the source to the stored
			// objects.
			String dbn = String.valueOf(new Random().nextLong());
			String parKey = String.valueOf(new Random().nextLong());
			AnalysisParams params1 = ((AnalysisReportEditorInput)dataContextInput).getContextObject();
			
			// The analysis parameters are stored under parKey even when they are null.
			Activator.getDefault().getMap().put(parKey, params1);
			
			if (!(params1 instanceof DistributionParams))
			{
			    if (params1 != null)
			    {
			// This requires a non-empty selection whose first element is an AnalysisNode;
			// otherwise the cast or get call throws.
			List selection = ((AnalysisReportEditorInput) dataContextInput).getContextObject().getSelection();			
			
			    Activator.getDefault().getMap()
				    .put(dbn, ((AnalysisNode) selection.get(0)).getTreeNodeMaster());
			    }
			}
			// Ecore sources receive only the node key, and analysis sources receive both keys. Any
			// other extension ID gets neither, although the map entries were still added.
			if (EcoreOCLDriver.DATA_SOURCE_ID.equals(dh.getExtensionID())) {
			    dh.setPrivateDriverProperty("BUNDLE_OBJECT_REF", dbn);
			} else if (AnalysisDataDriver.DATA_SOURCE_ID.equals(dh.getExtensionID())) {
			    dh.setPrivateDriverProperty("BUNDLE_NODE_REF", dbn);
			    dh.setPrivateDriverProperty("ANALYSIS_PARAMS", parKey);
			}
		    }
		} catch (SemanticException e) {
		    System.err.println(e.getMessage());
		    LoggingUtil.getLog().error("", e);
		    ErrorHandler.wrap(e);
		}
	    } else if (dataContextInput instanceof PackagedReportEditorInput) {
		IReportContextEditorInput rcei= viewer.getReportHelper().getDataContextInput();
		
		try {
		    // For packaged inputs, the context object is a ZipFile, and its path name is passed on
		    // as the data context.
		    dh.setProperty("DATA_CONTEXT_INPUT", ((ZipFile) rcei.getContextObject()).getName());
		} catch (PropertyNameException e) {
		} catch (SemanticException e) {
		    ErrorHandler.wrap(e);
		}
	    }
	}
	
	

	// The chart's module is made the current module of the designer session before the builder
	// opens.
	SessionHandleAdapter.getInstance().setModule(handle.getModuleHandle());

	int x = getReportItemBuilder().open(handle);

	// Only OK triggers a refresh. The helper is refreshed first, so the viewer then redraws from
	// the updated data.
	if (x == Dialog.OK) {
	    viewer.getReportHelper().refresh();
	    viewer.refresh();
	}
	
	// The whole shared map is cleared once the dialog closes, whatever its result, so the stored
	// entries last only for this edit.
	Activator.getDefault().getMap().clear();

    }

    /**
     * Looks up the parameter's name among the report's design parameters. If a value exists, its
     * toString becomes the design default; if not, the existing default is kept. A
     * SemanticException is logged rather than rethrown.
     */
    private void getOneParamDefn(Map parameterDesigns, ScalarParameterHandle handle) {
	String parName = handle.getName();
	Object defaultValueInDesign = handle.getDefaultValue();
	Object val = parameterDesigns.get(parName);
	if (val == null)
	    return;

	try {
	    handle.setDefaultValue(val.toString());
	} catch (SemanticException e) {
	    LoggingUtil.getLog().error("", e);
	}
    }
    
    private IReportItemBuilderUI getReportItemBuilder()
    {
	// Created lazily, so no builder exists until the first run.
	if (reportItemBuilder == null)
	    reportItemBuilder = new ChartReportItemBuilderImpl();
	
	return reportItemBuilder;
    }
}
