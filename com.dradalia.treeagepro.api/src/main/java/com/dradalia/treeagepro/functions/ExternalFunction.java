package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.evaluation.CustomOperation;

import java.util.List;
import java.util.Optional;

/**
 * Base class for functions contributed by a plugin. It carries the plugin id
 * together with the icon and documentation paths of the function.
 */
public abstract class ExternalFunction extends CustomOperation
{

    private final String pluginId;

    private final String iconPath;

    private final String docPath;

    /**
     * @param canonicalName
     *            the function name when notated in DradaLia
     * @param pluginId
     *            the identifier of the plugin that provides the function
     * @param iconPath
     *            the path of the function's icon
     * @param docPath
     *            the path of the function's documentation
     * @param argNames
     *            the names of the function's arguments
     * @param minArgc
     *            passed on to the operation together with the argument names
     */
    public ExternalFunction(String canonicalName, String pluginId, String iconPath,
            String docPath, List<String> argNames, Optional<Integer> minArgc)
    {
        // The argument names are wrapped as the only signature; a plugin function has a single
        // argument list.
        super(canonicalName, List.of(argNames), minArgc);

        this.pluginId = pluginId;
        this.iconPath = iconPath;
        this.docPath = docPath;
    }

    @Override
    public String getPluginId() {
        return pluginId;
    }

    /**
     * Unlike the plugin id and documentation path, the icon path is not an override.
     */
    public String getIconPath() {
        return iconPath;
    }

    @Override
    public String getDocPath() {
        return docPath;
    }

}
