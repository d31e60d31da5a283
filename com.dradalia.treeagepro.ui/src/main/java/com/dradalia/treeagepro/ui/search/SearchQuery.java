/*
 * Runs a text search over the tree documents open in the given editors and collects the matches
 * into a SearchResult. run reads every option from the "NodeSearchPage" dialog settings, builds a
 * SearchTextMatcher, and then walks each diagram or external subtree editor. For diagram editors
 * it searches the document-level variables, distributions, tables and trackers. For both kinds it
 * searches every tree node in depth-first order. All walks go through searchContents, which
 * recurses over an EObject's features, and searchEObject, which checks each String feature against
 * the searchLocation option table before testing it with the matcher.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.SearchTextMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart3;

public class SearchQuery implements ISearchQuery {

    /**
     * Created lazily by getSearchResult and reused across reruns; run clears and refills it
     * without creating it, so getSearchResult has to be called before run.
     */
    private SearchResult currentResult;
    private final IEditorPart[] editors;
    /**
     * Rebuilt at the start of each run from the current settings; searchEObject reads it, so it is
     * only usable during or after run.
     */
    private SearchTextMatcher textMatcher;
    /**
     * Filled on the first getSearchString call and not reassigned afterwards, so later changes to
     * the setting do not reach it.
     */
    private String searchString;
    // maps EClass names to the search options that cover them
    static Map<String, List<String>> searchLocation = new HashMap<>();

    static {
        // Keys are compared with eClass().getName(), so the literal keys must equal the model's
        // EClass names exactly or those classes are never matched.
        searchLocation.put(DistributionSampler.class.getSimpleName(), List.of("Distributions"));
        searchLocation.put("DistSampParameter", List.of("Distributions"));
        searchLocation.put("MarkovJumpTransitionData", List.of("MarkovJumpBindings"));
        searchLocation.put("MarkovBinding", List.of("MarkovJumpBindings"));
        searchLocation.put("EStringToStringMapEntry", List.of("Tables"));
        searchLocation.put("Probability", List.of("Probs"));
        searchLocation.put("Payoff", List.of("PayoffMarkovVal"));
        searchLocation.put("StateRewards", List.of("PayoffMarkovVal"));
        searchLocation.put("StateReward", List.of("PayoffMarkovVal"));
        searchLocation.put("ArrayRow", List.of("PayoffMarkovVal"));
        searchLocation.put(Table.class.getSimpleName(), List.of("Tables"));
        searchLocation.put(TreeNode.class.getSimpleName(), List.of("NodeNames"));
        searchLocation.put("TerminationCondition", List.of("Probs"));
        // Tracker and Variable each map to two options, so their strings match under either the
        // combined "VarTrackerNames" option or their own specific option.
        searchLocation.put(Tracker.class.getSimpleName(), Arrays.asList("VarTrackerNames", "TrackersOnly"));
        searchLocation.put("TrackerModification", List.of("VarDefsTrackerMods"));
        searchLocation.put("TransitionReward", List.of("PayoffMarkovVal"));
        searchLocation.put(Variable.class.getSimpleName(), Arrays.asList("VarTrackerNames", "VariablesOnly"));
        searchLocation.put("VariableDefinition", List.of("VarDefsTrackerMods"));
    }

    /**
     * The array is kept as given; run casts each element to IWorkbenchPart3 before checking its
     * editor type.
     */
    public SearchQuery(IEditorPart[] editors) {
        this.editors = editors;
    }

    public boolean canRerun() {
        return true;
    }

    public boolean canRunInBackground() {
        return true;
    }

    public String getLabel() {
        return "Search Query Label";
    }

    public ISearchResult getSearchResult() {
        if (currentResult == null) {
            currentResult = new SearchResult(this);
        }
        return currentResult;
    }

    public SearchTextMatcher getTextMatcher() {
        return textMatcher;
    }

    /**
     * Recursively visits every structural feature of eObject and hands each single-valued String
     * feature to searchEObject together with the owning object. References named Parent, Document,
     * Container, Elements or Correlations (ignoring case) are never followed. Single EObject
     * values and EObjects inside lists are searched recursively. A child of the same EClass that
     * eObject directly contains is skipped, which stops the walk from descending into nested
     * objects of the same kind.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void searchContents(final List<SearchResultData> newSearchResults, EObject eObject,
            List<String> options, IDialogSettings dialogSettings) {
        EList<EStructuralFeature> features = eObject.eClass().getEAllStructuralFeatures();
        for (Iterator<EStructuralFeature> iterator = features.iterator(); iterator.hasNext();) {
            EStructuralFeature f = iterator.next();

            if ((f instanceof EReference
                    && (f.getName().equalsIgnoreCase("Parent")
                            || f.getName().equalsIgnoreCase("Document")
                            || f.getName().equalsIgnoreCase("Container")
                            || f.getName().equalsIgnoreCase("Elements")
                            || f.getName().equalsIgnoreCase("Correlations")))) {
                continue;
            } else {
                Object child = eObject.eGet(f);
                if (child instanceof EObject) {
                    // A same-class child directly contained by eObject is not searched; this is
                    // the same test as the list case below, but written positively.
                    if (((EObject) child).eContainer() != null
                            && (((EObject) child).eClass()).equals(eObject.eClass())
                            && ((EObject) child).eContainer().equals(eObject)) {
                        continue;
                    }
                    searchContents(newSearchResults, (EObject) child, options, dialogSettings);
                }
                // List elements that are not EObjects, such as values of multi-valued attributes,
                // are ignored, so only single-valued Strings reach the matcher.
                if (child instanceof List) {
                    for (Object o : (List) child) {
                        if (o instanceof EObject) {
                            if (((EObject) o).eContainer() == null
                                    || !(((EObject) o).eClass()).equals(eObject.eClass())
                                    || !((EObject) o).eContainer().equals(eObject)) {
                                searchContents(newSearchResults, (EObject) o, options, dialogSettings);
                            }
                        }
                    }
                }
                if (child instanceof String) {
                    searchEObject(newSearchResults, eObject, f, options, dialogSettings);
                }
            }
        }
    }

    /**
     * Chooses the search option a String feature belongs to, then records a match if the matcher
     * finds the text. The owner's EClass name selects the candidate options from searchLocation,
     * and classes absent from the map are skipped when options is given. The candidates are
     * intersected with options, and the first survivor in map order is used. For example, a
     * Variable searched with ["VariablesOnly"] gives ["VarTrackerNames","VariablesOnly"] ∩
     * ["VariablesOnly"] = "VariablesOnly". With no overlap nothing is recorded.
     */
    protected void searchEObject(final List<SearchResultData> newSearchResults, EObject eObject, EStructuralFeature f,
            List<String> options, IDialogSettings dialogSettings) {
        String eTyp = eObject.eClass().getName();
        List<String> l1 = searchLocation.get(eTyp);
        String option = "";
        if (options != null) {
            if (l1 == null) {
                return;
            }
            List<String> temp1 = new ArrayList<>(l1);
            temp1.retainAll(options);
            if (temp1.isEmpty()) {
                return;
            }
            option = temp1.get(0);
        } else if (!l1.isEmpty()) {
            option = l1.get(0);
        }
        // Non-changeable String features are never reported.
        if (f.isChangeable()) {
            String aStr = (String) eObject.eGet(f);
            if (textMatcher.findString(aStr)) {
                // Only the feature ID is stored; SearchResultData resolves it again against the
                // same object's class.
                newSearchResults.add(new SearchResultData(eObject, f.getFeatureID(), option));
            }
        }

    }

    /**
     * Builds the node-level option list from five checkboxes and searches the node's contents with
     * it. If none are ticked the list is empty, so every intersection in searchEObject is empty
     * and no match is recorded. Because Distributions, Tables and VarTrackerNames are not added,
     * objects of those kinds reached through a node are skipped. A null node yields an empty list.
     */
    private ArrayList<SearchResultData> testNode(TreeNode node, IDialogSettings dialogSettings) {
        ArrayList<SearchResultData> results = new ArrayList<>();
        if (node != null) {
            ArrayList<SearchResultData> nodesResults = new ArrayList<>();
            List<String> options = new ArrayList<>();
            if (dialogSettings.getBoolean("NodeNames"))
                options.add("NodeNames");
            if (dialogSettings.getBoolean("Probs"))
                options.add("Probs");
            if (dialogSettings.getBoolean("PayoffMarkovVal"))
                options.add("PayoffMarkovVal");
            if (dialogSettings.getBoolean("MarkovJumpBindings"))
                options.add("MarkovJumpBindings");
            if (dialogSettings.getBoolean("VarDefsTrackerMods"))
                options.add("VarDefsTrackerMods");
            searchContents(nodesResults, node, options, dialogSettings);
            results.addAll(nodesResults);
        }
        return results;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public IStatus run(final IProgressMonitor monitor) throws OperationCanceledException {
        // Every option, including the search text, comes from this one settings section; the text
        // is trimmed before it is matched.
        IDialogSettings dialogSettings = SearchPlugin.getDefault().getDialogSettingsSection("NodeSearchPage"); //$NON-NLS-1$
        boolean isWholeWord = dialogSettings.getBoolean("MatchWholeWord"); //$NON-NLS-1$
        boolean isCaseSensitive = dialogSettings.getBoolean("CaseSens"); //$NON-NLS-1$
        textMatcher = new SearchTextMatcher(dialogSettings.get("StringToSearch").trim(), isWholeWord, isCaseSensitive); //$NON-NLS-1$
        // Clearing first makes a rerun replace the earlier matches instead of adding to them.
        currentResult.getResults().clear();

        for (int i = 0; i < editors.length; i++) {
            IWorkbenchPart3 currentEditor = (IWorkbenchPart3) editors[i];
            // Editors of any other type get no entry at all.
            if (currentEditor instanceof TreeDiagramEditor || currentEditor instanceof ExternalSubtreeEditor) {
                EditorResults res = new EditorResults();
                res.setEditor(currentEditor);

                TreeDocument document = null;
                if (currentEditor instanceof TreeDiagramEditor) {
                    TreeDiagramEditor tdEditor = (TreeDiagramEditor) currentEditor;
                    // Editors without an input are skipped before any result is built.
                    if (tdEditor.getEditorInput() == null) {
                        continue;
                    }
                    // The document is the diagram's semantic element. Document-level lists are
                    // searched only for this editor type.
                    document = (TreeDocument) tdEditor.getDiagram().getElement();
                    res.setPath(tdEditor.getDiagram().eResource().getURI());
                    res.setDiagram(tdEditor.getDiagram());
                    res.setVariables(findVariables(document, dialogSettings));
                    res.setDistributions(findDistributions(document, dialogSettings));
                    res.setTables(findTables(document, dialogSettings));
                    res.setTrackers(findTrackers(document, dialogSettings));
                } else if (currentEditor instanceof ExternalSubtreeEditor) {
                    ExternalSubtreeEditor eEditor = (ExternalSubtreeEditor) currentEditor;
                    if (eEditor.getEditorInput() == null) {
                        continue;
                    }
                    document = eEditor.getTreeDocument();
                    // The file path becomes a platform resource URI when it lies inside the
                    // workspace, and a plain file URI otherwise. Only the variables list is set
                    // explicitly for subtree editors.
                    String s = eEditor.getTreeDocument().eResource().getURI().toFileString();
                    IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(s));
                    if (iFile != null) {
                        res.setPath(URI.createPlatformResourceURI(iFile.getFullPath().toString(), true));
                    } else {
                        res.setPath(URI.createFileURI(s));
                    }
                    res.setVariables(Collections.emptyList());
                }

                if (document != null) {
                    // The double cast through raw Iterable adapts the utility's element type to
                    // TreeNode.
                    Iterable<TreeNode> allNodes = (Iterable<TreeNode>) (Iterable) StructuralUtil.getAllNodesDFS(document);
                    for (TreeNode node : allNodes) {
                        List<SearchResultData> realNodeResults = testNode(node, dialogSettings);
                        if (realNodeResults.size() > 0) {
                            for (SearchResultData searchR : realNodeResults) {
                                // Matches on objects that are not TreeNodes have no node yet and
                                // are tagged with the node being visited. A match on the node
                                // itself already carries it from SearchResultData.
                                if (searchR.getNode() == null) {
                                    searchR.setNode(node);
                                }
                                res.addData(searchR);
                            }
                        }
                    }
                }
                // An editor is added to the result only if at least one of the five match lists is
                // non-empty.
                if (res.getTrackers().size() > 0 || res.getVariables().size() > 0 || res.getDistributions().size() > 0
                        || res.getNodesResults().size() > 0 || res.getTables().size() > 0) {
                    currentResult.getResults().add(res);
                }
            }
        }

        // Listeners are notified once, after all editors have been processed.
        currentResult.fireDone();

        return new Status(IStatus.OK, Messages.dlg_SearchQuery_PluginId,
                Messages.dlg_SearchQuery_RunCompletedMessage);
    }

    /**
     * Runs only when "VarTrackerNames" is on, and passes the single option "VariablesOnly". Only
     * classes whose searchLocation entry contains that option, here Variable, can produce matches.
     * Strings on nested objects mapped to other options are dropped.
     */
    protected ArrayList<SearchResultData> findVariables(TreeDocument treeDocument, IDialogSettings dialogSettings) {
        ArrayList<SearchResultData> res = new ArrayList<>();
        if (dialogSettings.getBoolean("VarTrackerNames")) {
            ArrayList<SearchResultData> variablesResults = new ArrayList<>();
            List<String> options = List.of("VariablesOnly");
            for (Variable v : treeDocument.getVariables()) {
                searchContents(variablesResults, v, options, dialogSettings);
            }
            res.addAll(variablesResults);
        }
        return res;
    }

    /**
     * Same scheme as findVariables, but with "TrackersOnly", so only Tracker strings are reported.
     */
    protected ArrayList<SearchResultData> findTrackers(TreeDocument treeDocument, IDialogSettings dialogSettings) {
        ArrayList<SearchResultData> res = new ArrayList<>();
        if (dialogSettings.getBoolean("VarTrackerNames")) {
            ArrayList<SearchResultData> trackerResults = new ArrayList<>();
            List<String> options = List.of("TrackersOnly");
            for (Tracker t : treeDocument.getTrackers()) {
                searchContents(trackerResults, t, options, dialogSettings);
            }
            res.addAll(trackerResults);
        }
        return res;
    }

    /**
     * The "Distributions" option covers both DistributionSampler and DistSampParameter objects.
     */
    protected ArrayList<SearchResultData> findDistributions(TreeDocument treeDocument, IDialogSettings dialogSettings) {
        ArrayList<SearchResultData> res = new ArrayList<>();
        if (dialogSettings.getBoolean("Distributions")) {
            ArrayList<SearchResultData> distResults = new ArrayList<>();
            List<String> options = List.of("Distributions");
            for (DistributionSampler d : treeDocument.getDistributions()) {
                searchContents(distResults, d, options, dialogSettings);
            }
            res.addAll(distResults);
        }
        return res;
    }

    /**
     * The "Tables" option covers Table objects and their EStringToStringMapEntry entries.
     */
    protected ArrayList<SearchResultData> findTables(TreeDocument treeDocument, IDialogSettings dialogSettings) {
        ArrayList<SearchResultData> res = new ArrayList<>();
        if (dialogSettings.getBoolean("Tables")) {
            ArrayList<SearchResultData> tableResults = new ArrayList<>();
            List<String> options = List.of("Tables");
            for (Table t : treeDocument.getTables()) {
                searchContents(tableResults, t, options, dialogSettings);
            }
            res.addAll(tableResults);
        }
        return res;
    }

    /**
     * Reads the same setting run uses, but only on the first call; every later call returns the
     * cached value.
     */
    public String getSearchString() {
        if (searchString == null) {
            searchString = SearchPlugin.getDefault().getDialogSettingsSection("NodeSearchPage") //$NON-NLS-1$
                    .get("StringToSearch").trim(); //$NON-NLS-1$
        }
        return searchString;
    }

}
