/*
 * Loads table rows from a SQL query, using a JDBC driver found in files under a folder in the
 * user's home directory. Drivers are discovered once with ServiceLoader and cached by class name.
 * getConnection looks up the configured data source and connects with the configured database and
 * user, plus the password that checkPassword resolved. Each setConfigProperties override runs
 * checkPassword after the superclass has taken the properties, so the password is resolved before
 * any connection is made. getTableRows turns each result row into a TableRow with an index and
 * numeric values, and handles SQL nulls according to the configured mode.
 */
package com.dradalia.treeagepro.tables.sql;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.tables.AbstractTableProvider;
import com.dradalia.treeagepro.tables.sql.l10n.Messages;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.dialogs.MessageDialog;

public final class TableProvider extends AbstractTableProvider {

	/**
	 * Extension point id searched for an IAuthProvider when a password must be asked for.
	 */
	private static final String EXT_AUTH_KEY = "com.dradalia.treeagepro.tables.ext.auth";
	
	private static final String CFG_DATASOURCE = "datasource";
	private static final String CFG_DATABASE = "database";
	private static final String CFG_USER = "user";
	private static final String CFG_PASSSWORD = "passsword"; 
	private static final String CFG_SAVE_PASSSWORD = "save_passsword";
	private static final String CFG_QUERY = "query";
	private static final String CFG_GEN_IDX = "gen_idx";
	private static final String CFG_IDX = "idx";
	private static final String CFG_INC = "inc";
	private static final String CFG_NULL_VALUES = "null_values";
	private static final String CFG_SUBSTITUTE_EXPN = "substitute_expression";
	private static final String CFG_WARN_TO_SUBSTITUTING = "warn_to_substituting";
	
	/**
	 * Driver cache keyed by driver class name; null until getDataSources first runs.
	 */
	private HashMap<String,JdbcDataSource> dataSources;
	
	/**
	 * Password for the next connection, set by checkPassword or setPassword and written back to
	 * the table on connect.
	 */
	private String password;
	

	@Override
	public void setConfigProperties(final Map<String,String> props) {
		super.setConfigProperties(props);
		
		checkPassword();
	}
	
	@Override
	public void setConfigProperties( final EMap<String,String> props ) {
		super.setConfigProperties( props );
		
		checkPassword();
	}
	
	@Override
	public void setConfigProperties( final Table table ) {
		super.setConfigProperties( table );
		
		checkPassword();
	}
		
	/**
	 * Takes the passsword property, else the table's password. The auth extension is asked only
	 * when a user is set, no password was found and save_passsword is not true.
	 */
	private void checkPassword() {		
		String pwd = props.get( CFG_PASSSWORD );
		if ( pwd == null ) {
			pwd = table.getPassword();
		}
		String uname = props.get( CFG_USER );
		if ( !StringUtil.isEmpty( uname ) && StringUtil.isEmpty( pwd ) && 
				!Boolean.parseBoolean( props.get( CFG_SAVE_PASSSWORD ) ) ) {
			// no password set and password is not saved in the model
			// get password from UI extension
			IConfigurationElement[] configurationElementsFor;
			IAuthProvider authProvider = null;
			if ( ( configurationElementsFor = 
					Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_AUTH_KEY) ).length != 0 ) {
				// Only the first contributed extension is used; if it cannot be created, the error
				// is logged and the password stays empty.
				IConfigurationElement configurationElement = configurationElementsFor[0];  
				try {
					authProvider = (IAuthProvider)configurationElement.createExecutableExtension( "class" );
				} 
				catch ( CoreException e ) {
					LoggingUtil.getLog().error( "", e );
				}
			}
			if ( authProvider != null ) {
				pwd = authProvider.getPasswordForConnection( MessageFormat.format( 
						Messages.TableProvider_EnterPasswordForUser, uname, props.get( CFG_DATABASE ) ) );
			}
		}
		
		// Whatever was found, possibly null, replaces any earlier password.
		password = pwd;
	}
	
	/**
	 * Runs the query property and builds one TableRow per result row. With gen_idx true, indexes
	 * start at idx and step by inc, e.g. idx 0 and inc 0.5 give 0, 0.5, 1; otherwise column 1 is
	 * the index and values start at column 2. Result set, statement and connection are closed in
	 * that order by nested finally blocks.
	 */
	public List<TableRow> getTableRows() throws Exception {
		final List<TableRow> rows = new ArrayList<>(); 
		final Connection con = getConnection();
		StringBuilder sb = null; 
		try {
			Statement sts = con.createStatement();
			try {
				ResultSet rs = sts.executeQuery( props.get(CFG_QUERY) );
				try {
					int columnSize = rs.getMetaData().getColumnCount();
					// A query with no columns is rejected before any row is read.
					if ( columnSize == 0 ) {
						throw new SQLException( Messages.TableProvider_ResultSetIsEmpty );
					}
					double genIdx = getDoubleProperty(CFG_IDX); 
					double inc = getDoubleProperty(CFG_INC);
					while ( rs.next() ) {
						final TableRow row = TreeFactory.eINSTANCE.createTableRow();
						int firstColumnIdx = 1;
						if ( getBooleanProperty(CFG_GEN_IDX) ) {
							row.setIndex(genIdx);
							genIdx += inc;
						}
						else {
							row.setIndex( rs.getDouble(1) );
							firstColumnIdx = 2;
						}
						for ( int colnum = firstColumnIdx; colnum <= columnSize; colnum ++ ) {

							double val = rs.getDouble( colnum );
							
							// getDouble returns 0 for SQL NULL, so wasNull decides; in any mode
							// other than error or substitute the 0 is kept.
							if ( rs.wasNull() ) {
								// The error mode aborts the whole load, naming the column label
								// and row number.
								if ( CfgNullValMode.error.toString().equals(props.get(CFG_NULL_VALUES)) ) {
									
									throw new Exception( MessageFormat.format( Messages.TableProvider_NullValueInColumn, 
											rs.getMetaData().getColumnLabel(colnum), rs.getRow() ) ); 
								}
								if ( CfgNullValMode.substitute.toString().equals(props.get(CFG_NULL_VALUES)) ) {
									// substitute with expression
									final AnalysisNode node = TreeNodeProxyUtilities.getAnalysisNode( EditorsUtil.getActiveTreeDiagramRootTreeNode() );	
									Evaluator eval = Evaluator.create( node.getTreeNodeFacade(), 
									        node.getTreeDocumentProxy().getNumericFormatting() );
									final String expn = props.get( CFG_SUBSTITUTE_EXPN );
									if ( expn == null || expn.isEmpty() ) {
										throw new Exception( Messages.TableProvider_SubstituteExpressionShuldntBeEmpty );										
									}
									val = eval.evaluateNumeric( expn );
									
									// Warnings are collected here and shown once after the
									// connection closes, not once per cell.
									if ( getBooleanProperty( CFG_WARN_TO_SUBSTITUTING ) ) {
										if ( sb == null ) {
											sb = new StringBuilder();
										}
										sb.append( MessageFormat.format( Messages.TableProvider_NullValueInColumn, 
												rs.getMetaData().getColumnLabel(colnum), rs.getRow() ) ).append( "\n" ); 
									}
								}
							}
							
							row.getValues().add( val );
						}
						rows.add(row);
					}
				}
				finally {
					rs.close();
				}
			}
			finally {
				sts.close();
			}
		}
		finally {
			con.close();
			// Runs in finally, so collected warnings are logged and shown even when an exception
			// is propagating.
			if ( sb != null && !sb.isEmpty() ) {
				Platform.getLog( getClass() ).log(
						new Status( Status.WARNING, getClass().getName(), sb.toString() ) );
				MessageDialog.openWarning( null , Messages.TableProvider_Warning, sb.toString() );
			}
		}
		return rows;
	}
	

	public String getDataSourceLibLocation() {
		return System.getProperty( "user.home" ) + File.separator + ".dradalia-jdbc";
	}
	
	public List<JdbcDataSource> getDataSources() {
		// Drivers are scanned only on the first call, and later calls reuse the map even if files
		// are added. A repeated driver class name overwrites the earlier entry, and an exception
		// stops the scan while keeping what was found.
		if ( dataSources == null ) {
			dataSources = new HashMap<>();
			try {
				ServiceLoader<Driver> driverLoader = ServiceLoader.load(Driver.class, getClassLoader());
				for ( Driver driver : driverLoader ) {
					JdbcDataSource dataSource = new JdbcDataSource( driver.getClass().getName(), driver );
					dataSources.put( dataSource.getId(), dataSource );
				}
			} 
			catch ( Exception e ) {
				LoggingUtil.getLog().error( "", e );
			}
		}
		// A new list is returned, so changes to it do not touch the cache; order follows HashMap
		// iteration.
		return new ArrayList<JdbcDataSource>(dataSources.values());
	}
	
	public void testConnection() throws Exception {
		// Opens and closes a connection, so any failure reaches the caller as the exception.
		getConnection().close();
	}
	
	/**
	 * Every file in the folder is put on the path of a new loader. A missing folder gives a loader
	 * with no URLs, which only delegates to its parent.
	 */
	private URLClassLoader getClassLoader() throws MalformedURLException {
		final List<URL> jars = new ArrayList<>();
		
		final File dsLocation = new File(getDataSourceLibLocation());
		if ( dsLocation.exists() && dsLocation.isDirectory()  ) {
			for ( File f : dsLocation.listFiles() ) {
				jars.add( f.toURI().toURL() );
			}
		} 
		return new URLClassLoader( jars.toArray( new URL[jars.size()] ) );
	}
	
	private Connection getConnection() throws SQLException {		
		getDataSources();
		// The lookup needs the cache, which the call above fills if it is still empty.
		final JdbcDataSource dataSource = dataSources.get( props.get( CFG_DATASOURCE) );
		if ( dataSource == null ) {
			throw new SQLException( "Data source not found: " + props.get( CFG_DATASOURCE) );
		}
		final Connection con = dataSource.connect( 
				props.get( CFG_DATABASE), props.get(CFG_USER), password );
		if ( con == null ) {
			throw new SQLException( "The driver did not accept the database: " + props.get( CFG_DATABASE) );
		}
		// The password is stored on the table only after a successful connect, where checkPassword
		// can find it later.
		if ( this.table != null ) {
			table.setPassword(password);
		}
		return con;
	}

	public void setPassword( final String newPassword) {
		password = newPassword;
	}
	
	public String getPassword() {
		return password;
	}
}
