package com.dradalia.treeagepro.util;

import com.dradalia.model.tree.TreeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to keep track of items to be highlighted in the tree browser and property displays.
 */
public final class HighlightInfo
{
    /** Highlight group for highlighting distributions. */
    public static final String DISTRIBUTIONS = "distributions";

    /** Highlight group for highlighting variables. */
    public static final String VARIABLES = "variables";

    /** Highlight group for highlighting trackers. */
    public static final String TRACKERS = "trackers";

    /** Highlight group for highlighting trackers inside a state variable editor. */
    public static final String TRACKERS_IV = "trackersIV";

    /** Highlight group for highlighting markov items. */
    public static final String MARKOV = "markov";

    /** Highlight group for highlighting bindings. */
    public static final String BINDINGS = "bindings";

    /** Map of key Strings to List&lt;int[2]>. */
    private Map<String, List<int[]>> highlightGroups;

    private final TreeElement object;

    /**
     * A null element gives a null matcher rather than one matching nothing.
     */
    public static SearchTextMatcher getSearchTextMatcher(TreeElement ie)
    {
        if (ie == null)
            return null;
        else
            return new SearchTextMatcher(ie.getNameID(), true, true);
    }

    /**
     * Adds a highlight range to a given key.
     * 
     * @param key
     *            String key of the highlight group
     * @param pos
     *            int[2] start [0] and end [1] positions in a document or piece of text to highlight
     */
    public void addHighlightPos(String key, int[] pos)
    {
        // The map is created on first add; null means no positions, the same state
        // clearHighlightPositions leaves.
        if (highlightGroups == null)
            highlightGroups = new HashMap<>();
        if (highlightGroups.get(key) == null)
            highlightGroups.put(key, new ArrayList<>());
        // The array is stored, not copied, so addOffset also shifts the caller's array.
        highlightGroups.get(key).add(pos);
    }

    /**
     * Constructs an object with the given Object as value.
     * 
     * @param obj
     *            Object associated with the new object
     */
    public HighlightInfo(TreeElement obj)
    {
        this.object = obj;
    }

    /**
     * @return the object
     */
    public TreeElement getTreeElement()
    {
        return object;
    }

    /**
     * Adds an offset to all positions in a highlight group.
     * 
     * @param key
     *            String key
     * @param offset
     *            int offset to add to all positions
     */
    public void addOffset(String key, int offset)
    {
        if (highlightGroups == null)
            return;
        List<int[]> posList = highlightGroups.get(key);
        if (posList == null)
            return;
        for (int[] pos : posList)
        {
            // E.g. [3, 7] with offset 10 becomes [13, 17]; an unknown key does nothing, and an
            // array added twice is shifted twice.
            pos[0] += offset;
            pos[1] += offset;
        }
    }

    /**
     * Clears all highlight positions.
     */
    public void clearHighlightPositions()
    {
        highlightGroups = null;
    }

    /**
     * Returns the highlight areas of all groups.
     * 
     * @return the list of int[2] arrays [start, end] that represent start and endpoints to highlight
     */
    public List<int[]> toList()
    {
        // Group order follows HashMap iteration, not insertion; the stored arrays are returned,
        // not copies.
        List<int[]> result = new ArrayList<>();
        if (highlightGroups == null)
            return result;
        for (String key : highlightGroups.keySet())
            result.addAll(highlightGroups.get(key));
        return result;
    }

}
