/*
 * Read-only string accessors for one imported variable definition.
 */
package com.dradalia.treeagepro.v200x.importing;

public interface IVariableDefinitionImporter {

	String getName();

	String getFixedTrackerName();

	String getFixedUserFunctionName();

	String getValue();

	String getDefComment();
}
