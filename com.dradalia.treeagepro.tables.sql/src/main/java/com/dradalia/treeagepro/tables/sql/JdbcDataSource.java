/*
 * Wraps a JDBC Driver with an id, a display name and a URL subprotocol guessed from the driver
 * class's package name. The constructor takes the first package segment that is not a generic word
 * as the subprotocol. It then derives the name from that subprotocol, and connect builds
 * "jdbc:<subprotocol>:<database>" with it.
 */
package com.dradalia.treeagepro.tables.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

/**
 * Container class for JDBC Data Source. 
 */
public final class JdbcDataSource {
	
	/**
	 * Package segments skipped while guessing the subprotocol, e.g. a driver in net.foo.jdbc
	 * yields foo.
	 */
	private static final Set<String> BLANK_PACKAGE_PARTS = Set.of( "jdbc", "com", "org", "net", "sun", "apache", "driver" );
		
	private final String id;
	private final String name;
	private final Driver driver;
	private String subprot;
	
	JdbcDataSource( final String id, final Driver driver ) {
		this.id = id;
		this.driver = driver;
		
		// trying to determine the subprotocol of connection URL
		for ( String part : driver.getClass().getPackage().getName().split("\\.") ) {
			if ( BLANK_PACKAGE_PARTS.contains(part) ) {
				continue;
			}
			subprot = part;
			break;
		}
		
		// Reached when every segment is in the skip set, e.g. a driver in package com.jdbc.
		if ( subprot == null ) {
			throw new RuntimeException( "Unknown JDBC Driver " + driver.getClass().getCanonicalName() );
		}
			
		// Capitalizes the subprotocol and appends the driver version, e.g. foo with version 4.2
		// gives "Foo 4.2"; built before the oracle remap, so the name keeps that word.
		name = Character.toUpperCase(subprot.charAt(0)) + subprot.substring( 1 ) + " " + 
				driver.getMajorVersion() + "." + driver.getMinorVersion();
		

		if ( "oracle".equals( subprot ) ) {
			// Oracle drivers use the OCI subprotocol
			subprot = "oci";
		}
	}

	public String getId() {
		return id;
	}
	
	public String getName() {		
		return name;
	}
	
	Driver getDriver() {
		return driver;
	}
	
	Connection connect( final String database, final String user, final String password ) throws SQLException {
		Properties connectionProps = new Properties();
		// Null or empty credentials are left out of the properties rather than passed as empty
		// strings.
		if ( user != null && !user.isEmpty() ) {
			connectionProps.put( "user", user );
		}
		if ( password != null && !password.isEmpty() ) {
			connectionProps.put( "password", password );
		}
				
		// Driver.connect returns null when the driver does not accept the URL; getConnection in
		// TableProvider turns that into an SQLException.
		return driver.connect("jdbc:" + subprot + ":" + database, connectionProps);
	}
}
