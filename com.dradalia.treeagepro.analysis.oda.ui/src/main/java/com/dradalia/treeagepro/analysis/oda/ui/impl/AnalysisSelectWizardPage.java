/*
 * Lets the user pick one analysis name from a read-only combo and saves it as the data set's query
 * text. The combo is filled from AnalysisDataDriver.getAnalysisList(), preselected from the
 * initialization design's query, and page completion is recomputed on every selection change. When
 * the framework collects the design, a valid selection is written as the query. A connection is
 * then opened with the data source's effective properties, the query is prepared, and its result
 * set and parameter metadata are copied into the design. An OdaException along that path clears
 * the affected design parts instead of stopping collection.
 */
package com.dradalia.treeagepro.analysis.oda.ui.impl;

import com.dradalia.treeagepro.analysis.oda.impl.AnalysisDataDriver;
import com.dradalia.treeagepro.analysis.oda.ui.l10n.Messages;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSetParameters;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.ResultSetDefinition;
import org.eclipse.datatools.connectivity.oda.design.ui.designsession.DesignSessionUtil;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.LoggerFactory;

/**
 * Page to select the analysis to be used as the data set query.
 */
public class AnalysisSelectWizardPage extends DataSetWizardPage {
  /**
   * Null until createPageControl runs; validateData treats a null combo as complete.
   */
  private Combo analysisSelect;

  public AnalysisSelectWizardPage(String pageName) {
    this(pageName, pageName, null);
  }

  public AnalysisSelectWizardPage(String pageName, String title, ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
    setMessage(Messages.AnalysisSelectWizardPage_select_analysis_message);
    // Starts incomplete, so the wizard cannot move on until an analysis is selected.
    setPageComplete(false);
  }

  @Override
  public void createPageCustomControl(Composite parent) {
    // The control must exist before initializeControl, which reads and selects in the combo built
    // by createPageControl.
    setControl(createPageControl(parent));
    initializeControl();
  }

  /**
   * Creates the control holding the read-only combo listing the available analyses.
   *
   * @param parent the parent composite
   * @return the created Composite control
   */
  private Control createPageControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

    analysisSelect = new Combo(composite, SWT.READ_ONLY);
    analysisSelect.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        validateData();
      }
    });

    // Items keep the order of the returned list, so a selection index is a position in that list.
    for (String analysis : AnalysisDataDriver.getAnalysisList()) {
      analysisSelect.add(analysis);
    }
      
    return composite;
  }

  /**
   * Attempts to select the previously specified analysis, falling back to the
   * first entry if it is not in the list.
   */
  private void initializeControl() {
    DataSetDesign dataSetDesign = getInitializationDesign();

    if (dataSetDesign == null) {
      // With no design or no saved query the combo stays unselected and the page stays incomplete.
      return;
    }

    String query = dataSetDesign.getQueryText();
    if (query == null) {
      return;
    }

    // On a read-only combo, setText selects only an exact item match; otherwise the index stays -1
    // and the first item is chosen. With an empty list, select(0) is ignored and the page stays
    // incomplete.
    analysisSelect.setText(query);
    if (analysisSelect.getSelectionIndex() == -1) {
      analysisSelect.select(0);
    }
    validateData();
    setMessage(Messages.AnalysisSelectWizardPage_select_analysis_message);
  }

  @Override
  protected DataSetDesign collectDataSetDesign(DataSetDesign design) {
    // Without a selection the design is returned unchanged.
    if (hasValidData()) {
      savePage(design);
    }
    return design;
  }

  @Override
  protected boolean canLeave() {
    // Leaving the page is allowed exactly when the page is complete.
    return isPageComplete();
  }

  private void validateData() {
    // Index -1 means no item is selected.
    setPageComplete(analysisSelect == null || analysisSelect.getSelectionIndex() != -1);
  }

  /**
   * @return true if the analysis selection is valid
   */
  private boolean hasValidData() {
    // Completion is recomputed first so the answer reflects the combo's current state.
    validateData();
    return canLeave();
  }

  /**
   * Saves the selection state in this page to the specified design.
   *
   * @param design the data set design to update
   */
  private void savePage(DataSetDesign design) {
    String selectedAnalysis = analysisSelect.getText();
    // The query text is set before any connection work, so it is kept even when the metadata
    // update fails.
    design.setQueryText(selectedAnalysis);

    // Attempts to update the available output columns
    IConnection conn = null;
    // If opening the connection or preparing the query throws OdaException, both result sets and
    // parameters are cleared so no stale metadata from an earlier analysis remains. conn stays
    // null when opening fails, and closeConnection allows that.
    try {
      conn = openConnection();
      updateDesign(design, conn, selectedAnalysis);
    } catch (OdaException ex) {
      // ignore
      design.setResultSets(null);
      design.setParameters(null);
    } finally {
      closeConnection(conn);
    }
  }


  private void updateDesign(DataSetDesign dataSetDesign, IConnection conn, String queryText) throws OdaException {
    IQuery query = conn.newQuery(null);
    try {
      // Prepares the analysis name as the query; both metadata reads below depend on this.
      query.prepare(queryText);

      // try and set ResultSet metadata
      try {
        // Result set and parameter metadata are read in separate try blocks, so a failure in one
        // still lets the other be saved.
        updateResultSetDesign(query.getMetaData(), dataSetDesign);
      } catch (OdaException ex) {
        dataSetDesign.setResultSets(null);
        LoggerFactory.getLogger(AnalysisSelectWizardPage.class).error("", ex);
      }

      // also set ParameterMetaData
      try {
        updateParameterDesign(query.getParameterMetaData(), dataSetDesign);
      }
      catch (OdaException ex1) {
        dataSetDesign.setParameters(null);
        LoggerFactory.getLogger(AnalysisSelectWizardPage.class).error("", ex1);
      }
    } finally {
      try {
        // A close failure is ignored so it cannot replace the outcome of the metadata update.
        query.close();
      } catch (OdaException ex2) {
        // ignore
      }
    }
  }


  /**
   * Builds a new definition from the query's column metadata and sets it as the design's primary
   * result set.
   */
  private void updateResultSetDesign(IResultSetMetaData md, DataSetDesign dataSetDesign) throws OdaException {
    ResultSetColumns columns = DesignSessionUtil.toResultSetColumnsDesign(md);
    ResultSetDefinition resultSetDefn = DesignFactory.eINSTANCE.createResultSetDefinition();
    resultSetDefn.setResultSetColumns(columns);

    // save the result set definition in the data set design
    dataSetDesign.setPrimaryResultSet(resultSetDefn);

    // design classes marked as derived to allow user overrides
    dataSetDesign.getResultSets().setDerivedMetaData(true);
  }

  /**
   * Parameters are converted with input mode as the default mode.
   */
  private void updateParameterDesign(IParameterMetaData md, DataSetDesign dataSetDesign) throws OdaException {
    DataSetParameters dataSetParamDesign = DesignSessionUtil.toDataSetParametersDesign(md,
      DesignSessionUtil.toParameterModeDesign(IParameterMetaData.parameterModeIn));
    // Set even when null, which clears any earlier parameter definition.
    dataSetDesign.setParameters(dataSetParamDesign);

    if (dataSetParamDesign == null) { // no parameter definition
      return;
    }

    // design classes marked as derived to allow user overrides
    dataSetParamDesign.setDerivedMetaData(true);
  }


  /**
   * Uses a new AnalysisDataDriver on each call. The initialization design and its data source
   * design must be present to derive the connection properties.
   */
  private IConnection openConnection() throws OdaException {
    IDriver driver = new AnalysisDataDriver();
    IConnection conn = driver.getConnection(null);
    DataSetDesign dataSetDesign = getInitializationDesign();
    Properties connProps = DesignSessionUtil.getEffectiveDataSourceProperties(dataSetDesign.getDataSourceDesign());
    conn.open(connProps);
    return conn;
  }

  private void closeConnection(IConnection conn) {
    try {
      // The isOpen check skips closing a connection that never opened.
      if (conn != null && conn.isOpen()) {
        conn.close();
      }
    } catch (OdaException ex) {
      // ignore
    }
  }

}
