/*
 * Variable standing for one spreadsheet output link, named from the link's index. It caches the
 * link's data in a matrix with a validity flag that callers set, and it records which variable is
 * being pushed. It reaches the shared link preferences and the provider through its owning table.
 */
package com.dradalia.treeagepro.identifiers;

import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.util.math.Matrix;

import java.util.List;

public final class TreeDynamicLink extends Variable {
    private final TreeDynamicLinkTable table;
    private final DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet link;
    private final int index;
    /**
     * Changed only through setCacheValid; neither reset nor setCache touches it.
     */
    private boolean cacheValid;
    private Matrix cache;
    private String pushVarInProcess;
    private double valueRawDouble;

    public String getPushVarInProcess() {
        return pushVarInProcess;
    }

    public void notePushVarInProcess(String s) {
        pushVarInProcess = s;
    }

    // Clears the note of which variable is currently being pushed.
    public void clearPushVarInProcess() {
        pushVarInProcess = "";
    }

    public TreeDynamicLink(TreeDynamicLinkTable table, DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet link) {
        // For example, a link with index 3 is named "dynamicLinkOutputLinkedTo3".
        super("dynamicLinkOutputLinkedTo" + link.getIndex());

        this.table = table;
        this.link = link;
        index = link.getIndex();

        cache = new Matrix();
    }

    public List<DynamicLinkPrefs.DynamicLinkInputToSpreadsheet> getLinkInputs() {
        return table.getDynamicLinkPrefs().getLinkInputs();
    }

    public List<DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet> getLinkOutputs() {
        return table.getDynamicLinkPrefs().getLinkOutputs();
    }

    /**
     * Other coordinates go to the matrix unchanged, so (-1, -1) reads element (1, 1).
     */
    public Object getData(int r, int c) { // -1 selects row/column 1
        if (r == -1) {
            r = 1;
        }

        if (c == -1) {
            c = 1;
        }

        return cache.getElement(r, c);
    }

    /**
     * Clears whichever matrix is current, including one set through setCache, and leaves the
     * validity flag as it was.
     */
    void reset() {
        cache.clear();
    }

    @Override
    public Double getValue() {
        return valueRawDouble;
    }

    public int getIndex() {
        return index;
    }

    public DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet getLink() {
        return link;
    }

    public void setCacheValid(boolean b) {
        cacheValid = b;
    }

    public boolean isCacheValid() {
        return cacheValid;
    }

    /**
     * Replaces the matrix reference itself, so a later reset clears this new matrix.
     */
    public void setCache(Matrix m) {
        cache = m;
    }

    public Matrix getCache() {
        return cache;
    }

    public DynamicLinksProvider getProvider() {
        return table.getDlinkProvider();
    }
}
