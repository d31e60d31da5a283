/*
 * Abstract factory that builds a plugin function from its name, bundle id, icon and documentation
 * paths.
 */
package com.dradalia.treeagepro.functions;

public abstract class ExternalFunctionFactory
{

    public abstract ExternalFunction createFunction(String functionName, String bundleId,
            String iconPath, String docPath);
}
