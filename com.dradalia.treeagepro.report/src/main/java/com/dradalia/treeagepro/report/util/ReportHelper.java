package com.dradalia.treeagepro.report.util;

import com.google.common.base.Strings;
import com.dradalia.h2.ConnectionFactory;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.BiLinksReportWriter;
import com.dradalia.treeagepro.report.ICustomResourceHelper;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.PackagedReportInput;
import com.dradalia.treeagepro.report.ReportConfig;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.ReportPlugin;
import com.dradalia.treeagepro.report.l10n.Messages;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloDistributionsReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloEVPIDetailReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloEVPISummaryReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloExtraPayoffsReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloIdentifiersReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloPeriodicalTimeReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloProbDistChart;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloSimpleReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloStrategySelectionWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloSummaryReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloTimeAllDataReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloTrackersReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MCAcceptabilityTextReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloCEEVPIDetailReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloCEEVPISummaryReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloCEReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloCEScatterReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloEVPIVsWTPReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloICEScatterReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloICETextReportWriter;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCarloPredictionIntervalsReportWriter;
import com.dradalia.treeagepro.report.probdist.ProbDistTextBarsReportWriter;
import com.dradalia.treeagepro.report.probdist.ProbDistTextRawReportWriter;
import com.dradalia.treeagepro.report.rankings.CERankingsReportWriter;
import com.dradalia.treeagepro.report.rankings.CostEffectivenessReportWriter;
import com.dradalia.treeagepro.report.rankings.RankingsReportWriter;
import com.dradalia.treeagepro.report.sensitivity.SensitivityOneWayThresholdsReportWriter;
import com.dradalia.treeagepro.report.simulationbatch.SimulationBatchIncrementalReportWriter;
import com.dradalia.treeagepro.report.simulationbatch.SimulationBatchSummaryReportWriter;
import com.dradalia.treeagepro.report.tree.NodeIDReportWriter;
import com.dradalia.treeagepro.report.tree.TreeDistributionsReportWriter;
import com.dradalia.treeagepro.report.tree.TreeTablesReportWriter;
import com.dradalia.treeagepro.report.tree.TreeTrackersReportWriter;
import com.dradalia.treeagepro.report.tree.TreeVariablesReportWriter;
import com.dradalia.treeagepro.report.util.csv.CSVWriter;
import com.dradalia.treeagepro.report.util.csv.GlobalTrackersFilteredCSVWriter;
import com.dradalia.treeagepro.report.util.csv.MarkovCohortReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.MarkovCohortSummaryReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.MonteCarloAllReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.MonteCarloStatsReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.MonteCarloTimeCohortSummaryReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.MonteCarloTimeTrialReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.PartSAStateReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.PartSATimeReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.PriceThresholdCSVWriter;
import com.dradalia.treeagepro.report.util.csv.PriceThresholdVariablesCSVWriter;
import com.dradalia.treeagepro.report.util.csv.SensitivityMetadataReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.SensitivityOneWayTextReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.SensitivityThreeWayTextReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.SensitivityTwoWayTextReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.SimpleCSVWriter;
import com.dradalia.treeagepro.report.util.csv.SimpleJDBCCSVWriter;
import com.dradalia.treeagepro.report.util.csv.TornadoReportCSVWriter;
import com.dradalia.treeagepro.report.util.csv.VariableSetDiffsCSVWriter;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.IOUtils;
import com.dradalia.treeagepro.analysis.oda.impl.AnalysisDataDriver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.report.data.adapter.api.DataRequestSession;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IDataIterator;
import org.eclipse.birt.report.engine.api.IDatasetPreviewTask;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.engine.api.impl.ReportEngine;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.mozilla.javascript.Scriptable;

/**
 * Implementation of ICustomResourceHelper for a generic report.
 * 
 */
public class ReportHelper implements ICustomResourceHelper {
	public static final String CFG_FILE = "config.properties";
	public static final String DATA_PARAMS_FILE = "dataparams.map";
	public static final String DESIGN_PARAMS_FILE = "designparams.map";
	public static final String DATASOURCE_DATA_FILE = "datasource";
	public static final String DATASOURCE_H2_EXT_MV = ".mv.db";
	public static final String DATASOURCE_DATA_FILE_EXT_MV = DATASOURCE_DATA_FILE + DATASOURCE_H2_EXT_MV;
	public static final String DATA_CONTEXT_INPUT = "DATA_CONTEXT_INPUT";
	public static final String DATABASE_PATH = "databasePath";
	public static final String NO_DATABASE = "noDatabase";
	public static final String DESIGN_FILE = "report.rptdesign";

	/**
	 * Config object
	 */
	private final ReportConfig config;
	/**
	 * Provider of data for the report
	 */
	private IReportContextInput<?> dataContextInput;
	/**
	 * Dirty for edited report
	 */
	private boolean dirty;
	/**
	 * Firing events support
	 */
	private final PropertyChangeSupport propertyChangeSupport;

	/**
	 * Filter for packaged report
	 */
	private IPackagedReportFilterItem.IPackagedReportFilter packagedReportFilter;

	/**
	 * Constructor
	 * 
	 * @param aInput
	 *            data provider
	 */
	public ReportHelper(IReportContextInput<?> aInput) {
		dataContextInput = aInput;
		// Without a report id there is no config and no change support. Label, title, CSV,
		// listener and dirty methods then require a helper built with an id.
		if (aInput.getReportId() == null) {
			config = null;
			propertyChangeSupport = null;
		} else {
			config = ReportPlugin.getDefault().getReportConfig(aInput.getReportId());
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
	}

	/**
	 * The BIRT engine and this report's design opened on it ({@link #openReportDesign}); a
	 * {@link ReportHelperTask} runs and renders them.
	 */
	ReportEngine engine;
	IReportRunnable report;
	/** The last run of the design ({@link #refresh()}): its charts and report context. */
	private ReportHelperTask run;
	/** The engine of the reports whose design no engine was handed to ({@link #openReportDesign}). */
	private static IReportEngine programEngine;

	/**
	 * Opens this report's design on the engine, after the substitutions of {@link ReportHtmlContentParser}
	 * (database path, packaged-report data driver, design variables); its chart's axes get the model's number formats.
	 */
	public IReportRunnable openReportDesign(IReportEngine aEngine) throws IOException, EngineException {
		engine = (ReportEngine) aEngine;
		try (InputStream design = new ReportHtmlContentParser(this).doSubsitutions()) {
			report = engine.openReportDesign(design);
		}
		// the chart's axis labels in the model's number formats (by the chart item's name)
		ExtendedItemHandle chart = findChart(report.getDesignHandle());
		if (chart != null && dataContextInput.getReportParameters() != null) {
			BIRTNumberFormatSpecifier.setAxisLabelFormatters(chart.getName(), chart, getTreePreferences(),
					dataContextInput.getReportParameters());
		}
		return report;
	}

	/** The design opened on the engine; on the program's engine (started here once) when none was given. */
	private IReportRunnable openedReport() {
		try {
			synchronized (ReportHelper.class) {
				if (report == null && programEngine == null) {
					EngineConfig engineConfig = new EngineConfig();
					Platform.startup(engineConfig);
					programEngine = ((IReportEngineFactory) Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY))
							.createReportEngine(engineConfig);
				}
			}
			return report != null ? report : openReportDesign(programEngine);
		} catch (IOException | BirtException e) {
			throw ErrorHandler.wrap(e);
		}
	}

	/** The rows of the report's data set (ReportConfig dataset, else the design's first data set). */
	public IResultIterator extractData() {
		String dataSet = config == null ? null : config.getDataset();
		return extractData(dataSet != null ? dataSet
				: ((DataSetHandle) openedReport().getDesignHandle().getModuleHandle().getAllDataSets().get(0)).getName());
	}

	/**
	 * The rows of the design's data set, by the data set's column names, read with the report's application context;
	 * the data set's params[...] are the current report design parameters.
	 */
	public IResultIterator extractData(String dataSet) {
		ModuleHandle design = openedReport().getDesignHandle().getModuleHandle();
		try {
			Map<String, Object> values = dataContextInput.getReportParameters() == null ? Map.of()
					: dataContextInput.getReportParameters().getReportDesignParameters();
			for (Object parameter : design.getAllParameters()) {
				if (parameter instanceof ScalarParameterHandle scalar && values.get(scalar.getName()) != null) {
					scalar.setDefaultValue(values.get(scalar.getName()).toString());
				}
			}
			Map<String, Object> appContext = getApplicationContext();
			DataSessionContext context = new DataSessionContext(DataSessionContext.MODE_DIRECT_PRESENTATION, design);
			context.setAppContext(appContext);
			DataRequestSession session = DataRequestSession.newSession(context);
			DataSetHandle handle = design.findDataSet(dataSet);
			session.defineDataSource(session.getModelAdaptor().adaptDataSource(handle.getDataSource()));
			session.defineDataSet(session.getModelAdaptor().adaptDataSet(handle));
			QueryDefinition query = new QueryDefinition();
			query.setDataSetName(dataSet);
			IResultMetaData columns = session.getDataSetMetaData(handle, false);
			for (int i = 1; i <= columns.getColumnCount(); i++) {
				String column = columns.getColumnName(i);
				query.addBinding(new Binding(column, new ScriptExpression("dataSetRow[\"" + column + "\"]"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return session.prepare(query, appContext).execute((Scriptable) null).getResultIterator();
		} catch (BirtException e) {
			throw ErrorHandler.wrap(e);
		}
	}

	/** The names of the design's data sets, in the design's order. */
	public List<String> getDataSetNames() {
		List<String> names = new ArrayList<>();
		for (Object dataSet : openedReport().getDesignHandle().getModuleHandle().getAllDataSets()) {
			names.add(((DataSetHandle) dataSet).getName());
		}
		return names;
	}

	/**
	 * The rows of the design's data set as the report engine reads them, running the design's scripts, with the
	 * report's application context and the current report design parameters.
	 */
	public IDataIterator extractDataScripted(String dataSet) {
		IReportRunnable design = openedReport();
		try {
			IDatasetPreviewTask task = design.getReportEngine().createDatasetPreviewTask();
			task.setAppContext(getApplicationContext());
			if (dataContextInput.getReportParameters() != null) {
				task.setParameterValues(dataContextInput.getReportParameters().getReportDesignParameters());
			}
			task.setDataSet(design.getDesignHandle().getModuleHandle().findDataSet(dataSet));
			return task.execute().nextResultIterator();
		} catch (BirtException e) {
			throw ErrorHandler.wrap(e);
		}
	}

	/** Runs the design again (after its parameters changed): {@link #getDefaultChart()} then shows this run. */
	public void refresh() {
		openedReport();
		if (run != null) {
			run.close();
		}
		run = new ReportHelperTask(this);
		run.run();
	}

	/** The design's chart item (the first), or null. */
	public ExtendedItemHandle getChartDesign() {
		return findChart(openedReport().getDesignHandle());
	}

	private static ExtendedItemHandle findChart(DesignElementHandle element) {
		if (element instanceof ExtendedItemHandle item && "Chart".equals(item.getExtensionName())) { //$NON-NLS-1$
			return item;
		}
		for (Iterator<SlotHandle> slots = element.slotsIterator(); slots.hasNext();) {
			for (Object content : slots.next().getContents()) {
				ExtendedItemHandle chart = findChart((DesignElementHandle) content);
				if (chart != null) {
					return chart;
				}
			}
		}
		return null;
	}

	/** The chart model of the design's chart item as the last run built it with its data; null without a chart. */
	public Chart getDefaultChart() {
		ExtendedItemHandle chart = getChartDesign();
		if (chart == null) {
			return null;
		}
		if (run == null) {
			refresh();
		}
		return run.getChart(chart.getName());
	}

	/** The report context of the last run of the design. */
	public IReportContext getReportContext() {
		if (run == null) {
			refresh();
		}
		return run.getReportContext();
	}

	/**
	 * The report's design: the one a packaged report carries, else rpt/&lt;report id&gt;.rptdesign of this bundle.
	 */
	public InputStream getReportDesignContent() throws IOException {
		if (dataContextInput.getContextObject() instanceof ZipFile zip && zip.getEntry(DESIGN_FILE) != null) {
			return zip.getInputStream(zip.getEntry(DESIGN_FILE));
		}
		return FileLocator.openStream(ReportPlugin.getDefault().getBundle(),
				new Path("rpt/" + dataContextInput.getReportId() + ".rptdesign"), false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The application context of this report's BIRT tasks: the data provider parameters, each also under its own
	 * key (a packaged report's zip under DATA_CONTEXT_INPUT, for its data driver), and the scripting helper
	 * {@link ReportProcedures} the designs call.
	 */
	public Map<String, Object> getApplicationContext() {
		Map<String, Object> context = new HashMap<>();
		ReportParameters parameters = dataContextInput.getReportParameters();
		Map<String, Object> providerParameters = parameters == null ? new HashMap<>() : parameters.getDataProviderParameters();
		context.putAll(providerParameters);
		context.put(AnalysisDataDriver.DATA_PROVIDER_PARAMETERS, providerParameters);
		Object input = providerParameters.get(DATA_CONTEXT_INPUT);
		if (input instanceof IReportContextInput<?> packaged) {
			input = packaged.getContextObject();
		}
		if (!(input instanceof ZipFile) && dataContextInput.getContextObject() instanceof ZipFile zip) {
			input = zip;
		}
		if (input instanceof ZipFile) {
			context.put(DATA_CONTEXT_INPUT, input);
		}
		context.put(ReportProcedures.APP_CONTEXT_KEY, new ReportProcedures());
		return context;
	}

	/**
	 * @return tree properties
	 */
	public TreePreferencesCache getTreePreferences() {
		return getDataContextInput().getTreePreferences();
	}

	/**
	 * Add property change listener
	 * 
	 * @param property
	 *            to listen
	 * @param listener
	 *            to add
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(property, listener);
	}

	/**
	 * Sets the filter for packaged report
	 * 
	 * @param aFilter
	 *            - filter for packaged report
	 */
	public void setPackagedReportFilter(IPackagedReportFilterItem.IPackagedReportFilter aFilter) {
		packagedReportFilter = aFilter;
	}

	/**
	 * @return filter for packaged report
	 */
	public IPackagedReportFilterItem.IPackagedReportFilter getPackagedReportFilter() {
		return packagedReportFilter;
	}

	/**
	 * Dispose helper
	 * 
	 * @param aDeleteDatabase
	 *            flag for closing the database connection
	 */
	public void dispose(boolean aDeleteDatabase) {
		if (aDeleteDatabase) {
			// The connection is looked up by the databasePath stored in the report parameters, so
			// that key must be present when a database is to be closed.
			ConnectionFactory.closeByURL(dataContextInput.getReportParameters().getStringParam(DATABASE_PATH));
		}
		if (run != null) {
			run.close();
		}
		disposeInput();
	}

	/**
	 * dispose input
	 */
	private void disposeInput() {
		// Only packaged inputs own resources that need releasing here. Other inputs are left as
		// they are.
		if (dataContextInput instanceof PackagedReportInput) {
			((PackagedReportInput) dataContextInput).dispose();
		}
	}

	/**
	 * get config name
	 * 
	 * @return config name
	 */
	public String getLabel() {
		return config.getName();
	}

	/**
	 * get label with model name
	 * 
	 * @return string with report type and the model name
	 */
	public String getFullLabel() {
		String modelName = getDataContextInput().getModelName();
		// For example, label "Rankings" and model "Tree1" give "Rankings (Tree1)". An empty or
		// null model name yields the label alone.
		return Strings.isNullOrEmpty(modelName) ? getLabel() : getLabel() + " (" + modelName + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return short name or full name if there is no short name
	 */
	public String getTitle() {
		// Falls back to the full name when there is no short name. If both are null,
		// requireNonNullElse throws NullPointerException.
		return Objects.requireNonNullElse(config.getShortName(), config.getName());
	}

	/**
	 * get document name if any
	 * 
	 * @return name whithout extension
	 */
	public Optional<String> getDocumentName() {
		IFile documentFile = IOUtils.retrieveDocumentFile(dataContextInput.getReportParameters());
		if (documentFile == null) {
			return Optional.empty();
		}
		IPath fullPath = documentFile.getFullPath();
		// Strips the extension and the dot before it, so "model.trex" becomes "model". Empty when
		// no document file is associated with the parameters.
		return Optional.ofNullable(fullPath.lastSegment())
				.map(e -> fullPath.getFileExtension() == null ? e
						: e.substring(0, e.lastIndexOf(fullPath.getFileExtension()) - 1));
	}

	/**
	 * @return flag if report is dirty or not
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * sets dirty
	 * 
	 * @param isDirty
	 *            flag for dirty
	 */
	protected void setDirty(boolean isDirty) {
		boolean old = dirty;
		dirty = isDirty;
		// PropertyChangeSupport fires only when the old and new values differ. Listeners must
		// register under the same Messages.ReportHelper_dirty string.
		propertyChangeSupport.firePropertyChange(Messages.ReportHelper_dirty, old, isDirty);
	}

	/**
	 * save report
	 * 
	 * @param aFile
	 *            file to save
	 * @param aMonitor
	 *            report progress monitor
	 * @param aSelectedOnly
	 *            flag if only selection the strategies
	 */
	public void save(IFile aFile, IProgressMonitor aMonitor, boolean aSelectedOnly) {
		getDataContextInput().save(aFile, this, aMonitor, aSelectedOnly);
		// The dirty flag is cleared only after save returns normally. A thrown exception leaves
		// the report dirty.
		setDirty(false);
	}

	/**
	 * export the csv content into specified file
	 * 
	 * @param outputFile
	 *            - output file to export content into
	 * @param exportType
	 *            - type of export
	 */
	public void exportAs(String outputFile, ExportType exportType) {
		try {
			// Other types than TAB are rendered by the design into the file. IO failures are logged and rethrown.
			if (exportType != ExportType.TAB) {
				try (OutputStream out = new FileOutputStream(outputFile)) {
					exportAs(out, exportType);
				}
				return;
			}
			writeTAB(outputFile);
		} catch (IOException aException) {
			LoggingUtil.getLog().error("", aException); //$NON-NLS-1$
			throw ErrorHandler.wrap(aException);
		}
	}

	/**
	 * Writes the report to the stream: TAB as its rows, the other types rendered from the design in the type's format.
	 */
	public void exportAs(OutputStream out, ExportType exportType) {
		if (exportType == ExportType.TAB) {
			PrintWriter writer = new PrintWriter(out);
			getCSV().forEach(writer::println);
			writer.flush();
			return;
		}
		openedReport();
		RenderOption option = exportType == ExportType.HTML ? new HTMLRenderOption() : new RenderOption();
		option.setOutputFormat(exportType.getFileType());
		option.setOutputStream(out);
		ReportHelperTask task = new ReportHelperTask(this, option);
		try {
			task.run();
		} finally {
			task.close();
		}
	}

	/**
	 * write tab delimited report
	 * 
	 * @param outputFile
	 *            - full absolute path to output file
	 * @throws IOException
	 */
	private void writeTAB(String outputFile) throws IOException {
		// The rows are obtained before the output file is opened. A failing writer lookup
		// therefore leaves any existing file untouched instead of truncating it.
		Iterable<String> csv = getCSV();
		try (FileOutputStream fos = new FileOutputStream(new File(outputFile));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintWriter out = new PrintWriter(bos);) {
			for (String line : csv) {
				// Each row is followed by the platform line separator. An existing file at
				// outputFile is overwritten.
				out.append(line)
				.println();
			}
		}
	}

	/**
	 * @return report data provider
	 */
	@SuppressWarnings("unchecked")
	public <T> IReportContextInput<T> getDataContextInput() {
		// Unchecked cast: the caller picks T, and a wrong choice surfaces later as a
		// ClassCastException at the point of use.
		return (IReportContextInput<T>) dataContextInput;
	}

	/**
	 * sets report data provider
	 * 
	 * @param aInput
	 *            report data provider
	 */
	public void setDataContextInput(IReportContextInput<?> aInput) {
		// The previous input is disposed before it is replaced, so callers must not keep using it
		// afterwards.
		disposeInput();
		dataContextInput = aInput;
	}

	/**
	 * @return report config
	 */
	public ReportConfig getConfig() {
		return config;
	}

	/**
	 * calculation method based on preferences
	 * 
	 * @return calculation method
	 */
	public String getCalculationMethod() {
		return dataContextInput.getTreePreferences().get("calcType"); //$NON-NLS-1$
	}

	/**
	 * @return true if the calculation mode is cost effectiveness
	 */
	public boolean isCostEffectivenessCalcMethod() {
		return TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(dataContextInput.getTreePreferences());
	}

	/**
	 * @return true if current mode is WCE
	 */
	public boolean isWeightedCostEffectiveness() {
		return TreeCalcPreferencesUtils.isWeightedCostEffectiveness(dataContextInput.getTreePreferences());
	}

	/**
	 * @return true if calculation mode is simple
	 */
	public boolean isSimpleCalcMethod() {
		return TreeCalcPreferencesUtils.isSimpleCalculationMethod(dataContextInput.getTreePreferences());
	}

	/**
	 * @return true if the calculation mode is WCC
	 */
	public boolean isWCCMethod() {
		return dataContextInput.getTreePreferences().isWCCMethod();
	}

	/**
	 * get report parameters
	 *
	 * @return map of parameters
	 */
	public Map<String, Object> getParameters() {
		// Returns the live design parameter map, so edits to it change the input. Returns null
		// when the input has no parameters yet.
		if (getDataContextInput().getReportParameters() != null) {
			return getDataContextInput().getReportParameters().getReportDesignParameters();
		}
		return null;
	}

	/**
	 * set report parameter
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            parameter value
	 */
	public void setParameter(String name, String value) {
		// Parameters are created on demand, so setting a value never requires an earlier setup
		// call.
		if (getDataContextInput().getReportParameters() == null) {
			getDataContextInput().setReportParameters(new ReportParameters());
		}
		getDataContextInput().getReportParameters().getReportDesignParameters().put(name, value);
	}

	@Override
	public String toZipContent(String id) {
		try {
			// Returns the absolute path of a new temporary zip holding the database (when
			// present), config.properties and the two serialized parameter maps. IO and resource
			// failures are rethrown unchecked.
			String reportFileName = ResourcesManager.getInstance().getNewTempFileAbsolutePath("zip", null, null); //$NON-NLS-1$
			try (OutputStream os = Files.newOutputStream(Paths.get(reportFileName));
					BufferedOutputStream outputStream = new BufferedOutputStream(os);
					ZipOutputStream zos = new ZipOutputStream(outputStream);) {
				LoggingUtil.getLog()
				.info("Saving " + reportFileName); //$NON-NLS-1$
				// The parameters are copied into a fresh ReportParameters so the packaged report
				// filter edits only the copy. The input's own parameters stay untouched, except
				// for the noDatabase removal done by zipDB.
				ReportParameters reportParameters = new ReportParameters();
				Map<String, Object> dataParams = reportParameters.getDataProviderParameters();
				dataParams.putAll(getDataContextInput().getReportParameters()
						.getDataProviderParameters());
				Map<String, Object> designParams = reportParameters.getReportDesignParameters();
				designParams.putAll(getDataContextInput().getReportParameters()
						.getReportDesignParameters());

				// If the filter throws, the error is logged and null is returned instead of a
				// path. Callers must treat null as "nothing packaged".
				try {
					getPackagedReportFilter().filterOutputParameters(reportParameters);
				} catch (Exception e) {
					LoggingUtil.getLog().error("", e); //$NON-NLS-1$
					return null;
				}

				// This runs before dataparams.map is written because zipDB may remove the
				// noDatabase key from dataParams. Moving it after serialization would store the
				// stale flag in the archive.
				zipDB(zos, dataParams);

				// cfg file
				zos.putNextEntry(new ZipEntry(CFG_FILE));
				// The given id is written first. A tree preference named "id" is skipped below, so
				// the file holds exactly one id line. Text is encoded with the platform default
				// charset, one name=value pair per line, for example "calcType=...".
				zos.write(("id=" + id +
						"\n").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
				for (String name : getDataContextInput().getTreePreferences()
						.getAllPreferenceNames()) {
					if (name.equals("id")) { //$NON-NLS-1$
						continue;
					}
					zos.write((name + "=" + getDataContextInput().getTreePreferences() //$NON-NLS-1$
					.get(name) + "\n").getBytes()); //$NON-NLS-1$
				}

				zos.closeEntry();

				// serialize dataParams map
				if (!dataParams.isEmpty()) {
					zos.putNextEntry(new ZipEntry(DATA_PARAMS_FILE));
					// The ObjectOutputStream is flushed but not closed, because closing it would
					// also close the zip stream before the remaining entries are written. Without
					// the flush, buffered bytes could land outside this entry.
					ObjectOutputStream oo = new ObjectOutputStream(zos);
					// Only non-null Serializable values survive. Other entries are silently left
					// out of the archive rather than failing the whole save.
					oo.writeObject(serializableFilter(dataParams));
					oo.flush();
					zos.closeEntry();
				}

				// serialize designParams map
				if (!designParams.isEmpty()) {
					// The same rule applies here as for the data map: flush, then close only the
					// entry. An empty map produces no entry at all.
					zos.putNextEntry(new ZipEntry(DESIGN_PARAMS_FILE));
					ObjectOutputStream oo = new ObjectOutputStream(zos);
					oo.writeObject(filterDesignParams(designParams));
					oo.flush();
					zos.closeEntry();
				}
				return reportFileName;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} catch (IOException | CoreException io) {
			throw new RuntimeException(io);
		}
	}

	/**
	 * Keeps only design parameters whose value is Serializable, so ObjectOutputStream does not
	 * fail on them. Null values are dropped because null is not an instance of Serializable.
	 */
	private static Map<String, Object> filterDesignParams(Map<String, Object> designParams) {
		HashMap<String, Object> retval = new HashMap<>();

		for (Map.Entry<String, Object> next : designParams.entrySet()) {
			if (next.getValue() instanceof Serializable) {
				retval.put(next.getKey(), next.getValue());
			}
		}
		return retval;
	}

	/**
	 * add db file into provided zip stream
	 * 
	 * @param aZos
	 *            zip stream
	 * @param aDataParams
	 *            data provider parameters
	 * @throws IOException
	 *             on fail
	 */
	private void zipDB(ZipOutputStream aZos, Map<String, Object> aDataParams) throws IOException {
		boolean databasePathExist = aDataParams != null && aDataParams.containsKey(ReportHelper.DATABASE_PATH);
		// A database whose path contains "~work~" is zipped even when the noDatabase flag is set.
		// The flag is removed from this copy and from the live input's data provider parameters,
		// so later saves of the same input also include the database.
		boolean noDatabase = aDataParams.containsKey(ReportHelper.NO_DATABASE);
		if (databasePathExist && noDatabase) {
			String dbpath = (String) aDataParams.get(ReportHelper.DATABASE_PATH);
			if (dbpath.contains("~work~")) { //$NON-NLS-1$
				aDataParams.remove(ReportHelper.NO_DATABASE);
				getDataContextInput().getReportParameters()
						.getDataProviderParameters()
						.remove(ReportHelper.NO_DATABASE);
				noDatabase = false;
			}
		}
		if (databasePathExist && !noDatabase) {
			String dbPath = (String) aDataParams.get(ReportHelper.DATABASE_PATH);
			addDatabaseToZip(dbPath, aZos);
		}
	}

	/**
	 * Create database backup and add it to provided zip
	 * 
	 * @param dbpath
	 *            path to database
	 * @param zos
	 *            zip output stream for output
	 * @throws IOException
	 */
	public static void addDatabaseToZip(String dbpath, ZipOutputStream zos) throws IOException {
		// The backup is itself a zip. Its first entry is taken as the database and stored under
		// datasource.mv.db, whatever its original name was.
		String temporaryBackupDbPath = ConnectionFactory.backup(dbpath);

		try (ZipFile bkDbZipFile = new ZipFile(temporaryBackupDbPath);) {
			ZipEntry jarredDb = bkDbZipFile.entries().nextElement();
			zos.putNextEntry(new ZipEntry(DATASOURCE_DATA_FILE_EXT_MV));
			try (InputStream dbIn = bkDbZipFile.getInputStream(jarredDb);) {
				dbIn.transferTo(zos);
			}
			zos.closeEntry();
		}
		// The temporary backup is deleted only after the ZipFile above is closed, so the file is
		// no longer held open when deletion is attempted.
		new File(temporaryBackupDbPath).delete();
	}

	/**
	 * remove non serializable objects from params
	 * 
	 * @param params
	 *            origin object
	 * @return cleaned map without non serializable objects
	 */
	private static Map<String, Object> serializableFilter(Map<String, Object> params) {
		// Builds a new map and never modifies the one passed in. Null values and values that are
		// not Serializable are omitted.
		Map<String, Object> retval = new HashMap<>();
		for (String key : params.keySet()) {
			Object obj = params.get(key);
			if (obj != null && (obj.getClass().isPrimitive() || obj instanceof Serializable)) {
				retval.put(key, obj);
			}
		}

		return retval;
	}

	/**
	 * get report writer for given id
	 * 
	 * @param id
	 *            report identifier
	 * @return report writer
	 */
	public CSVWriter getCSVWriterById(String id) {
		// Maps a report config id to the writer that produces its rows. Several ids share a
		// writer; for example, each tornado Text/Chart pair uses the same attribute. An unknown id
		// throws IllegalArgumentException, and a null id fails in the switch with
		// NullPointerException.
		switch (id) {
		case "bilinks-html": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new BiLinksReportWriter(this));
		case "treeTrackers": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new TreeTrackersReportWriter(this));
		case "treeVariables": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new TreeVariablesReportWriter(this));
		case "treeTables": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new TreeTablesReportWriter(this));
		case "treeDistributions": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new TreeDistributionsReportWriter(this));
		case "cost-effect": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new CostEffectivenessReportWriter(this));
		case "node-id": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new NodeIDReportWriter(this));
		case "ranks": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new RankingsReportWriter(this));
		case "probdist-txt-bars": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new ProbDistTextBarsReportWriter(this));
		case "probdist-txt-raw": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new ProbDistTextRawReportWriter(this));
		case "calibration-text": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, "SELECT * FROM calibration_data ORDER BY iteration");  //$NON-NLS-1$
		case "cohort": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, "SELECT * FROM Cohort"); //$NON-NLS-1$
		case "markov-cohort-basic": //$NON-NLS-1$
		case "markov-cohort-basic-WCC": //$NON-NLS-1$
		case "markov-cohort-basic-CE-WCC": //$NON-NLS-1$
		case "markov-cohort-basic-CE": //$NON-NLS-1$
		case "markov-cohort-extended": //$NON-NLS-1$
		case "markov-cohort-extended-WCC": //$NON-NLS-1$
		case "markov-cohort-extended-CE-WCC": //$NON-NLS-1$
		case "markov-cohort-extended-CE": //$NON-NLS-1$
			return new MarkovCohortReportCSVWriter(this);
		case "markov-cohort-summary": //$NON-NLS-1$
			return new MarkovCohortSummaryReportCSVWriter(this);
		case "montecarlo-main-text-simple": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloSimpleReportWriter(this));
		case "montecarlo-strategy-selection": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloStrategySelectionWriter(this));
		case "montecarlo-all-stats-union-text": //$NON-NLS-1$
		case "montecarlo-all-stats-union-expand": //$NON-NLS-1$
			return new MonteCarloStatsReportCSVWriter(this);
		case "montecarlo-all-values-union-text": //$NON-NLS-1$
			return new MonteCarloAllReportCSVWriter(this);
		case "montecarlo-probdist-text": //$NON-NLS-1$
			// These three queries are built from the current report parameters when the writer is
			// created, so parameter changes made afterwards are not picked up by it.
			return new SimpleJDBCCSVWriter(this, MonteCarloProbDistChart.getProbDistBarsQuery(getDataContextInput().getReportParameters()));
		case "montecarlo-probdist-text-raw": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, MonteCarloProbDistChart.getProbDistRawQuery(getDataContextInput().getReportParameters()));
		case "montecarlo-probdist-stats": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, MonteCarloProbDistChart.getProbDistStatsQuery(getDataContextInput().getReportParameters()));
		case "montecarlo-ranks": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new RankingsReportWriter(this));
		case "montecarlo-trackers-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloTrackersReportWriter(this));
		case "montecarlo-summary-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloSummaryReportWriter(this));
		case "montecarlo-EVPI-summary-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloEVPISummaryReportWriter(this));
		case "montecarlo-EVPI-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloEVPIDetailReportWriter(this));
		case "montecarlo-extras-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloExtraPayoffsReportWriter(this));
		case "montecarlo-identifiers-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloIdentifiersReportWriter(this));
		case "montecarlo-distsamplers-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloDistributionsReportWriter(this));
		case "cost-effect-rankings": //$NON-NLS-1$
		case "montecarlo-cost-effect-rankings": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new CERankingsReportWriter(this));
		case "montecarlo-ICE-scatter-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloICEScatterReportWriter(this));
		case "montecarlo-ICE-report-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloICETextReportWriter(this));
		case "montecarlo-icer-stats": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, "SELECT STATISTIC, VAL FROM evstats");  //$NON-NLS-1$
		case "montecarlo-main-text-CE": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloCEReportWriter(this));
		case "montecarlo-CE-scatter-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloCEScatterReportWriter(this));
		case "montecarlo-prediction-intervals-ce": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloPredictionIntervalsReportWriter(this));
		case "montecarlo-EVPI-summary-text-CE": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloCEEVPISummaryReportWriter(this));
		case "montecarlo-EVPI-text-CE": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloCEEVPIDetailReportWriter(this));
		case "montecarlo-evpi-vs-wtp-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloEVPIVsWTPReportWriter(this));
		case "montecarlo-CEAC-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MCAcceptabilityTextReportWriter(this));
		case "montecarlo-time-data-periodical-text": //$NON-NLS-1$
		case "montecarlo-time-trials-periodical-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloPeriodicalTimeReportWriter(this));
		case "montecarlo-time-cohort-summary": //$NON-NLS-1$
			return new MonteCarloTimeCohortSummaryReportCSVWriter(this);
		case "montecarlo-time-cohort-extended": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, "SELECT * FROM TimeDataCohort ORDER BY Stage NULLS LAST, NodeIndex");//$NON-NLS-1$
		case "montecarlo-time-cohort-basic": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, MarkovCohortSummaryReportCommon.getTimeQuery());
		case "montecarlo-time-trial": //$NON-NLS-1$
			return new MonteCarloTimeTrialReportCSVWriter(this);
		case "montecarlo-time-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new MonteCarloTimeAllDataReportWriter(this));
		case "montecarlo-time-globaltrackers": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, "SELECT * FROM GlobalTrackersTimeDataVariCol ORDER BY strategy, stage");//$NON-NLS-1$
		case "simulation-batch-summary": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new SimulationBatchSummaryReportWriter(this));
		case "simulation-batch-incremental-text": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new SimulationBatchIncrementalReportWriter(this));
		case "price-threshold": //$NON-NLS-1$
			return new PriceThresholdCSVWriter(this);
		case "price-threshold-variables": //$NON-NLS-1$
			return new PriceThresholdVariablesCSVWriter(this);
		case "tornadoChart": //$NON-NLS-1$
		case "tornadoText": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.EV);
		case "tornadoICERText": //$NON-NLS-1$
		case "tornadoICERChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.ICE);
		case "tornadoINMBText": //$NON-NLS-1$
		case "tornadoINMBChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.INMB);
		case "tornadoIncrCostText": //$NON-NLS-1$
		case "tornadoIncrCostChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.INCRCOST);
		case "tornadoCostText": //$NON-NLS-1$
		case "tornadoCostChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.COST);
		case "tornadoEffText": //$NON-NLS-1$
		case "tornadoEffChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.EFF);
		case "tornadoIncrEffText": //$NON-NLS-1$
		case "tornadoIncrEffChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.INCREFF);
		case "tornadoNMBText": //$NON-NLS-1$
		case "tornadoNMBChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.NMB);
		case "tornadoIncrText": //$NON-NLS-1$
		case "tornadoIncrChart": //$NON-NLS-1$
			return new TornadoReportCSVWriter(this, PrefConst.Attributes.INCR);
		case "sensitivity-text-1way": //$NON-NLS-1$
		case "sensitivity-1way-NMB-chart": //$NON-NLS-1$
		case "sensitivity-1way-CE-text": //$NON-NLS-1$
			return new SensitivityOneWayTextReportCSVWriter(this);
		case "sensitivity-text-1way-thresholds": //$NON-NLS-1$
			return new SimpleCSVWriter(this, new SensitivityOneWayThresholdsReportWriter(this));
		case "sensitivity-text-2way": //$NON-NLS-1$
			return new SensitivityTwoWayTextReportCSVWriter(this);
		case "sensitivity-text-3way": //$NON-NLS-1$
			return new SensitivityThreeWayTextReportCSVWriter(this);
		case "sensitivity-metadata": //$NON-NLS-1$
			return new SensitivityMetadataReportCSVWriter(this);
		case "partsa-time": //$NON-NLS-1$
			return new PartSATimeReportCSVWriter(this);
		case "partsa-state": //$NON-NLS-1$
			return new PartSAStateReportCSVWriter(this);
		case "partsa-crossover": //$NON-NLS-1$
			return new SimpleJDBCCSVWriter(this, "SELECT * FROM Crossovers ORDER BY StartTime, EndTime"); //$NON-NLS-1$
		case "montecarlo-globaltrackers-filtered-text": //$NON-NLS-1$
			return new GlobalTrackersFilteredCSVWriter(this);
		case "variable-set-diffs": //$NON-NLS-1$
			return new VariableSetDiffsCSVWriter(this);
		default:
			throw new IllegalArgumentException("CSV writer for " + id + " not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @return all report rows into list of strings
	 */
	public Iterable<String> getCSV() {
		// A new writer is created on every call, so each call recomputes the rows from the current
		// input.
		CSVWriter csvWriter = getCSVWriterById(config.getId());
		return csvWriter.getCSV();
	}

	/**
	 * get rows data from report
	 * 
	 * @return report rows
	 */
	public List<List<String>> getCSVRows() {
		CSVWriter csvWriter = getCSVWriterById(config.getId());
		return csvWriter.getRows();
	}

	/**
	 * format WTP value according its currency settings
	 * 
	 * @param valueK
	 *            WTP value represented in current currency units
	 * @return formatted WTP in tree currency
	 */
	public String formatWTP(double valueK) {
		return TreePreferencesUtils.formatWTP(getDataContextInput().getTreePreferences(), valueK);
	}

	/**
	 * @return database manager
	 * @throws SQLException
	 *             on fail
	 */
	public DatabaseManager getDatabaseManager() throws SQLException {
		// Each call returns a new manager for the databasePath data provider parameter.
		return new DatabaseManager(((String) getDataContextInput().getReportParameters()
				.getDataProviderParameters()
				.get(DATABASE_PATH)));
	}
}
