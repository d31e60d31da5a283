/*
 * Callback that returns the password for a connection, given the prompt text to show.
 */
package com.dradalia.treeagepro.tables.sql;

public interface IAuthProvider {
	
	public String getPasswordForConnection(final String message);

}
