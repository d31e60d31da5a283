package com.dradalia.treeagepro.analysis.reports;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.model.internal.DistributionsReportDataManager;
import com.dradalia.treeagepro.analysis.reports.model.internal.TablesReportDataManager;
import com.dradalia.treeagepro.analysis.reports.model.internal.TrackersReportDataManager;
import com.dradalia.treeagepro.analysis.reports.model.internal.VariablesReportDataManager;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.sql.SQLException;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Base class for the concrete tree element data managers, which build and fill
 * the output tables of a report from the tree's elements.
 *
 */
public abstract class TreeElementReportDataManager extends DatabaseManager {
	
	public final static String TREE_NODE_NAME_ID =  "treeNodeNameID";
	public final static String TREE_NODE_LABEL = "treeNodeLabel";
	/**
	 * This is the simple name of the base class, so every subclass reports the same name through
	 * getSubClassName unless it overrides that method.
	 */
	public final static String PACKAGED_REPORT_NAME = TreeElementReportDataManager.class.getSimpleName();
	
	protected TreeDocumentImpl tree;
	protected AnalysisBase.CalcRequirements cr;
	protected ParserBag bag;
	protected IAnalysisNodeProxy node;
	protected IReportContextInput<?> reportDataContext;
	
	/**
	 * The names of all of the output tables used for generating the report's datasets. 
	 */
	public static class OutputTables {
		
		/**
		 * The table of variables
		 */
		public final static String VARIABLES_TABLE = "Variables";
		
		/**
		 * The table of trackers 
		 */
		public final static String TRACKERS_TABLE = "Trackers";
		
		/**
		 * The table of tables
		 */
		public final static String TABLES_TABLE = "Tables";
		
		/**
		 * The table name for distributions
		 */
		public final static String DISTS_TABLE = "Distributions";
		
		/**
		 * The ID of the table of variables
		 */
		public final static String VARIABLES_TABLE_ID = "treeVariables";
		
		/**
		 * The ID of the table of trackers
		 */
		public final static String TRACKERS_TABLE_ID = "treeTrackers";
		
		/**
		 * The ID of the table of tables
		 */
		public final static String TABLES_TABLE_ID = "treeTables";
		
		/**
		 * The ID of the table of distributions
		 */
		public final static String DISTS_TABLE_ID = "treeDistributions";
	}
	
	/**
	 * A list of columns for each table used by the report
	 */
	public static class OutputTableColumns {
		
		/**
		 * Headers for the "Variables" table. 
		 */
		public final static String VARIABLES_COLUMNS = "(Name VARCHAR, Description VARCHAR, Category VARCHAR " +
												", Unused VARCHAR,  DefinedAt VARCHAR, Formula VARCHAR, Val VARCHAR" +
												", DefinitionInfo VARCHAR,  Low DOUBLE, High DOUBLE, Comment VARCHAR)";
		
		/**
		 * Headers for the "Trackers" table.
		 */
		public final static String TRACKERS_COLUMNS = "(Name VARCHAR, Description VARCHAR, Unused VARCHAR" +
												", InitialValue VARCHAR,  DefinedAt VARCHAR, Formula VARCHAR, Val VARCHAR" +
												", DefinitionInfo VARCHAR,  Comment VARCHAR)";
		
		/**
		 * Headers for the "Tables" table.
		 */
		public final static String TABLES_COLUMNS = "(Name VARCHAR, Description VARCHAR, Unused VARCHAR" +
												", Missing VARCHAR, Comment VARCHAR)";
		
		/**
		 * Headers for the "Distributions" table.
		 */
		public final static String DISTS_COLUMNS = "(Index INT, Name VARCHAR, Type VARCHAR, Mean VARCHAR" +
												", Range VARCHAR, Sampling_Rate VARCHAR, Parameters VARCHAR" + 
												", Description VARCHAR, Comment VARCHAR, Unused VARCHAR)";
	}
	
	/**
	 * Creates the tree element data manager matching the given report name
	 * (variables, tables, trackers or distributions).
	 *
	 * @param tree
	 *			The current tree.
	 * @param reportDataContext
	 *			The tree element report object
	 * @param reportName
	 *			The name of the report.
	 * @param variablesOnly
	 * 			Passed on to the variables data manager.
	 * @return
	 *  The tree element data manager, or null if the report name is not known.
	 */
	public static TreeElementReportDataManager create(TreeDocument tree, IReportContextInput<?> reportDataContext, String reportName, boolean variablesOnly){
		// This stays null when reportName matches none of the cases, and null is then returned to
		// the caller.
		TreeElementReportDataManager manager = null;
		
		try{
		// Every manager created here uses the "VALUES." prefix and an empty suffix, which are
		// passed on to the DatabaseManager constructor.
		String tablePrefix = "VALUES.";
		String tableSuffix = "";
		
			// instantiate a concrete implementation of TreeElementReportDataManager for the requested report
			switch (reportName){
			
              			
                			// A null reportName makes the string switch throw
                			// NullPointerException, and the catch below wraps it like any other
                			// failure.
                			case TreeElementReportDataManager.OutputTables.VARIABLES_TABLE:
                		
                				manager = new VariablesReportDataManager(tree, reportDataContext, tablePrefix, tableSuffix, variablesOnly);
                				//table name is Variables, make variables report
                				break;
                				
                			case TreeElementReportDataManager.OutputTables.TABLES_TABLE:
                				
                				manager = new TablesReportDataManager(tree, reportDataContext, tablePrefix, tableSuffix);
                				//table name is Tables, report all the tables in the tree
                				break;
                				
                			case TreeElementReportDataManager.OutputTables.TRACKERS_TABLE:
                			
                				//table name is Trackers, make trackers report
                				manager = new TrackersReportDataManager(tree, reportDataContext, tablePrefix, tableSuffix);
                				break;
                				
                			case TreeElementReportDataManager.OutputTables.DISTS_TABLE:
                			
                				//table name is Distributions, report the tree's distributions
                				manager = new DistributionsReportDataManager(tree, reportDataContext, tablePrefix, tableSuffix);
                				break;
					
			}
				
			
		}catch (Exception e){
			// Any failure, including one from a subclass constructor, is rethrown through
			// ErrorHandler.wrap, so this method declares no checked exceptions.
			throw ErrorHandler.wrap(e);
		}
		
		return manager;
	}
	
	/**
	 * This constructor leaves reportDataContext null and relies on the no-argument DatabaseManager
	 * constructor.
	 */
	public TreeElementReportDataManager(TreeDocument tree) {
		
		// The cast requires a TreeDocumentImpl; any other TreeDocument causes a
		// ClassCastException.
		this.tree = (TreeDocumentImpl) tree;		
		setNodeContext();
	}
	
	public TreeElementReportDataManager(TreeDocument tree, IReportContextInput<?> reportDataContext, String tablePrefix,
			String tableSuffix) throws Exception{
		super(tablePrefix, tableSuffix);
		this.tree = (TreeDocumentImpl) tree;		
		this.reportDataContext = reportDataContext;
		setNodeContext();
	}
	
	/**
	 * This runs from the constructors, so an override in a subclass runs before that subclass's
	 * own fields are initialised. With no active root node, node, cr and bag all stay null.
	 */
	protected void setNodeContext(){
		TreeNode rootNode = tree.getActiveRootNode();
		
		if (rootNode != null) {
			node = TreeNodeProxyUtilities.getAnalysisNode(rootNode);
			// The anonymous AnalysisBase only supplies the root's analysis node so that
			// createCalcRequirements can be called. The proxy must be an AnalysisNode.
			cr = new AnalysisBase() {
				@Override
				public AnalysisNode getAnalysisNode() {
					return (AnalysisNode)node;
				}
			}.createCalcRequirements(node.getTreeDocumentProxy(), (AnalysisNode)node);
	
			// When no calculation requirements are produced, bag stays null.
			if (cr == null) return;
			
			bag = ParserBagFactory.getParserBag(node, cr, "Parseables");
		}
	}
	
	/**
	 * Creates the output tables and populates them with model data.
	 *  
	 * @throws SQLException
	 */
	public void createTables(ReportParameters params) throws SQLException {
		// The tables must exist before fillTables writes into them.
		createTables();
		fillTables(params);
	}
	
	/**
	 * Populates the tables managed by this instance
	 * @throws SQLException
	 */
	protected void fillTables(ReportParameters params) throws SQLException {}
	
	/**
	 * Creates the output tables managed by this instance
	 * @throws SQLException
	 */
	protected void createTables() throws SQLException {}
	
	/**
	 * saveParams and loadParams only delegate, so their behaviour is exactly that of
	 * DatabaseManager.
	 */
	@Override
	public void saveParams(Map<String, Object> params) {	
		super.saveParams(params);
	}
	
	@Override
	public void loadParams(IAdapterFactory adapterFactory, Map<String, Object> params) {
		super.loadParams(adapterFactory, params);
	}
	
	public String getSubClassName() {
		
		return PACKAGED_REPORT_NAME;
	}
}
