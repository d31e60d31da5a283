package com.dradalia.treeagepro.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EMap;

/**
 * Base class for all table providers.
 */
public abstract class AbstractTableProvider
{
    /**
     * When a table's rows are refreshed. TableUpdate compares a constant's name with the "update"
     * option text, so the constant's spelling is what stored options must match.
     */
    public enum CfgUpdateMode
    {
        manually,
        once_per_session,
        once_per_analysis
    }

    public enum CfgNullValMode
    {
        error, substitute
    }

    public static final String CFG_UPDATE = "update";

    protected Table table;
    protected Map<String, String> props = new HashMap<String, String>();

    /**
     * Overwrite the format and configuration properties of the table provider.
     * 
     * @param props
     *            new properties
     */
    public void setConfigProperties(Map<String, String> props)
    {
        // Replaces every entry, so keys missing from the new map are dropped; the entries are
        // copied into this provider's own map.
        this.props.clear();
        this.props.putAll(props);
    }

    public void setConfigProperties(EMap<String, String> props)
    {
        this.props.clear();
        for (Iterator<Map.Entry<String, String>> i = props.iterator(); i.hasNext();)
        {
            Map.Entry<String, String> entry = i.next();
            this.props.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Overwrite the format and configuration properties of the table provider.
     * 
     * @param tab
     *            new properties
     */
    public void setConfigProperties(Table tab)
    {
        setTable(tab);
        props.clear();
        for (Iterator<Map.Entry<String, String>> i = tab.getDataProviderOptions().iterator(); i.hasNext();)
        {
            Map.Entry<String, String> entry = i.next();
            props.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Get the rows of table.
     * 
     * @return
     * @throws Exception
     */
    public abstract List<TableRow> getTableRows()
        throws Exception;

    /**
     * Try to fetch a named property as a double.
     * 
     * @param key
     * @return
     */
    protected double getDoubleProperty(String key)
    {
        // A missing key and unparsable text both give 0.0, e.g. "abc" yields 0.0, the same as an
        // explicit "0".
        double result = 0.0;
        if (props.containsKey(key))
        {
            try
            {
                result = Double.parseDouble(props.get(key));
            }
            catch (NumberFormatException ex)
            {
            }
        }
        return result;
    }

    /**
     * Try to fetch a named property as a boolean.
     * 
     * @param key
     * @return
     */
    protected boolean getBooleanProperty(String key)
    {
        if (props.containsKey(key))
        {
            // Only the exact text "true" counts; "TRUE" or "yes" give false.
            return Boolean.TRUE.toString().equals(props.get(key));
        }
        return false;
    }

    public void setTable(Table table)
    {
        this.table = table;
    }

    public Table getTable()
    {
        return table;
    }
}
