/*
 * Holds the matches of one SearchQuery as a list of EditorResults, one per editor, and notifies
 * registered listeners when a run finishes. The query clears and fills the results list and then
 * calls fireDone. Views read the list, count the matches for the label, and can build a filtered
 * copy holding only the selected entries with getSelection. The listener list is guarded by its
 * own lock, while the results list is returned directly without synchronization.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.search.EditorResults.ResultEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.ui.IWorkbenchPart;

@SuppressWarnings("nls")
public final class SearchResult implements ISearchResult {

    private final SearchQuery fQuery;
    private final List<EditorResults> results;
    /**
     * Guarded by synchronizing on the list itself in add, remove and fireChange.
     */
    private final List<ISearchResultListener> listeners = new ArrayList<>();

    public SearchResult(SearchQuery query) {
        this.fQuery = query;
        this.results = new ArrayList<>();
    }

    public void addListener(ISearchResultListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * Copies the listeners under the lock and calls them outside it, so a callback can add or
     * remove listeners without disturbing the loop. Copying into a HashSet means a listener
     * registered twice is called only once.
     */
    private void fireChange(SearchResultEvent e) {
        Set<ISearchResultListener> set = null;

        synchronized (listeners) {
            set = new HashSet<>(listeners);
        }

        for (ISearchResultListener l : set) {
            l.searchResultChanged(e);
        }
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getLabel() {
        // Combines the query's cached search string with the current match count.
        return NLS.bind(Messages.dlg_SearchResult_SearchResultLabel,
                ((SearchQuery) getQuery()).getSearchString(), getNumberOfMatches());
    }

    /**
     * Sums the sizes of the four document-level lists and every node entry's match list, counting
     * a null list as zero. For example, 2 variables, 1 table, and node entries holding 3 and 0
     * matches give 6.
     */
    public int getNumberOfMatches() {
        int count = 0;
        for (EditorResults editorRes : getResults()) {
            count += editorRes.getVariables().size();
            count += editorRes.getTrackers().size();
            count += editorRes.getTables().size();
            count += editorRes.getDistributions().size();
            List<ResultEntry> nodeResults = editorRes.getAllNodesResults();
            for (EditorResults.ResultEntry node : nodeResults) {
                count += node.getValue() == null ? 0 : node.getValue().size();
            }
        }

        return count;
    }

    public ISearchQuery getQuery() {
        return this.fQuery;
    }

    public String getTooltip() {
        return null;
    }

    public void removeListener(ISearchResultListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public List<EditorResults> getResults() {
        return results;
    }

    /**
     * The empty anonymous subclass is needed because SearchResultEvent cannot be instantiated
     * directly.
     */
    public void fireDone() {
        fireChange(new SearchResultEvent(this) {
        });
    }

    /**
     * Builds a new result for the same query with one EditorResults per original editor, in the
     * same order, even when nothing in that editor is selected. Document-level matches are kept if
     * the selection contains them, compared with SearchResultData.equals. A selected node entry is
     * copied whole. Otherwise only its selected matches are kept, and the entry is dropped when
     * none remain.
     */
    public SearchResult getSelection(Object[] selections) {
        List<Object> selectionsList = Arrays.asList(selections);
        SearchResult selectionSearchResult = new SearchResult(fQuery);
        EditorResults selectedEditors[] = new EditorResults[results.size()];
        for (int i = 0; i < selectedEditors.length; i++) {
            selectedEditors[i] = new EditorResults();
            EditorResults selectedEditorRes = selectedEditors[i];
            selectionSearchResult.getResults().add(selectedEditorRes);
            EditorResults editorRes = results.get(i);
            selectedEditorRes.setDiagram(editorRes.getDiagram());
            selectedEditorRes.setEditor(editorRes.getEditor());
            selectedEditorRes.setPath(editorRes.getPath());

            List<SearchResultData> selectedVariables = new ArrayList<>();
            for (SearchResultData varResultData : editorRes.getVariables().getValue()) {
                if (selectionsList.contains(varResultData)) {
                    selectedVariables.add(varResultData);
                }
            }
            selectedEditorRes.setVariables(selectedVariables);

            List<SearchResultData> selectedDistributions = new ArrayList<>();
            for (SearchResultData distResultData : editorRes.getDistributions().getValue()) {
                if (selectionsList.contains(distResultData)) {
                    selectedDistributions.add(distResultData);
                }
            }
            selectedEditorRes.setDistributions(selectedDistributions);

            List<SearchResultData> selectedTables = new ArrayList<>();
            for (SearchResultData tblResultData : editorRes.getTables().getValue()) {
                if (selectionsList.contains(tblResultData)) {
                    selectedTables.add(tblResultData);
                }
            }
            selectedEditorRes.setTables(selectedTables);

            List<SearchResultData> selectedTrackers = new ArrayList<>();
            for (SearchResultData trackerResultData : editorRes.getTrackers().getValue()) {
                if (selectionsList.contains(trackerResultData)) {
                    selectedTrackers.add(trackerResultData);
                }
            }
            selectedEditorRes.setTrackers(selectedTrackers);

            List<SearchResultData> selectedNodeResults;
            List<ResultEntry> selectedNodeEntries = new ArrayList<>();
            List<ResultEntry> nodeResults = editorRes.getAllNodesResults();
            for (EditorResults.ResultEntry node : nodeResults) {
                // A whole node entry in the selection takes precedence over checking its
                // individual matches.
                if (selectionsList.contains(node)) {
                    ResultEntry result = new ResultEntry(node.getKey(), node.getValue());
                    selectedNodeEntries.add(result);
                } else {
                    selectedNodeResults = new ArrayList<>();
                    if (node.getValue() != null) {
                        for (SearchResultData resData : node.getValue()) {
                            if (selectionsList.contains(resData)) {
                                selectedNodeResults.add(resData);
                            }
                        }
                    }
                    if (!selectedNodeResults.isEmpty()) {
                        ResultEntry result = new ResultEntry(node.getKey(), selectedNodeResults);
                        selectedNodeEntries.add(result);
                    }
                }
            }
            selectedEditorRes.setNodesResults(selectedNodeEntries);
        }

        return selectionSearchResult;
    }

    /**
     * Removes only the first entry whose editor equals the given part. Breaking right after the
     * removal keeps the for-each iterator from stepping through a list that has just been
     * modified.
     */
    public void removeEditorResults(IWorkbenchPart editor) {
        for (EditorResults editorRes : getResults()) {
            if (editorRes.getEditor().equals(editor)) {
                getResults().remove(editorRes);
                break;
            }
        }

    }
}
