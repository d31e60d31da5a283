/*
 * Keeps one shared record of which diagram text edit parts and which model elements are
 * highlighted, in two stored groups: tree-element highlighting and search results. highlight and
 * highlightText first clear what is shown, then walk the active tree document's edit part tree
 * recursively. Each text part whose label the matcher finds hits in gets the match indices and is
 * recorded in its group's list. Some elements are also highlighted with a HighlightNotification
 * carrying TRUE, and clearHighlight later sends FALSE to each recorded element and empties both
 * lists. The All group is never stored; it only merges or clears the two stored groups.
 */
package com.dradalia.treeagepro.ui.editors.util;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.event.HighlightNotification;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.DescriptionCompartmentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NodeLabelEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentNotesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.VariablesAndMarkovInfoEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.WrapLabelEditPart;
import com.dradalia.treeagepro.util.SearchTextMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart;

public class HighlightManager
{
    public enum HighlightGroup
    {
        TreeElements, SearchResults, All
    }

    /**
     * Shared instance; every constructed instance, including one made by a subclass, replaces it
     * in the constructor.
     */
    protected static HighlightManager instance;

    /**
     * Raw lists keyed by group; only SearchResults and TreeElements get entries, which is why the
     * getters build the All view themselves instead of calling get with All.
     */
    protected Map<HighlightGroup, List> highlightEditPartMap;
    protected Map<HighlightGroup, List> highlightElementsMap;

    protected HighlightManager()
    {
        instance = this;
        highlightEditPartMap = new HashMap<HighlightGroup, List>();
        // Both stored groups get a list up front, so lookups for them never return null.
        highlightEditPartMap.put(HighlightGroup.SearchResults, new ArrayList<EditPart>());
        highlightEditPartMap.put(HighlightGroup.TreeElements, new ArrayList<EditPart>());
        highlightElementsMap = new HashMap<HighlightGroup, List>();
        highlightElementsMap.put(HighlightGroup.SearchResults, new ArrayList<TreeElement>());
        highlightElementsMap.put(HighlightGroup.TreeElements, new ArrayList<TreeElement>());
    }

    public void clearHighlights()
    {
        clearHighlight(HighlightGroup.SearchResults);
        clearHighlight(HighlightGroup.TreeElements);
    }

    public void clearHighlight(HighlightGroup highlightType)
    {
        // All has no map entry, so it is turned into clearing each stored group in turn.
        if (highlightType == HighlightGroup.All)
        {
            clearHighlights();
            return;
        }
        // Passing null to highlightText removes a label's marking; recorded parts of other types
        // are only dropped from the list below.
        for (EditPart part : getHighlightEditPartList(highlightType))
        {
            if (part instanceof DescriptionCompartmentEditPart)
            {
                ((DescriptionCompartmentEditPart) part).highlightText(null);
            } else if (part instanceof WrapLabelEditPart)
            {
                ((WrapLabelEditPart) part).highlightText(null);
            }
        }
        // The list is emptied after the loop, so it is not changed while being iterated.
        getHighlightEditPartList(highlightType).clear();

        unhighlightSelections(highlightType);
    }

    public void highlight(TreeElement element)
    {
        // Search-result highlights are cleared as well, so only this element's occurrences stay
        // marked.
        clearHighlights();
        TreeDocumentEditPart treeDocument = EditorsUtil.getActiveTreeDocumentEditPart();
        if (treeDocument == null)
            return;
        SearchTextMatcher matcher = new SearchTextMatcher(element.getNameID(), true, true);
        // The check in traverseChildren compares exact classes, so a subclass of one of these is
        // still walked into.
        ArrayList<Class> filteredEditParts = new ArrayList<Class>(Arrays.asList(VariablesAndMarkovInfoEditPart.class,
                NodeLabelEditPart.class, TreeDocumentNotesEditPart.class));
        traverseChildren(HighlightGroup.TreeElements, treeDocument, matcher, filteredEditParts);
        // Only these four element kinds are recorded and notified; for any other element only
        // diagram text is marked.
        if (element instanceof Variable
                || element instanceof Tracker
                || element instanceof DistributionSampler
                || element instanceof Table)
        {
            addHiglightElement(element);
            element.eNotify(new HighlightNotification(element, null, Boolean.TRUE));
        }

    }

    protected void unhighlightSelections(HighlightGroup highlightType)
    {
        // Returns early when the group has no list in the map.
        if (getHighlightElementList(highlightType) == null)
            return;
        for (TreeElement element : getHighlightElementList(highlightType))
        {
            element.eNotify(new HighlightNotification(element, null, Boolean.FALSE));
        }
        getHighlightElementList(highlightType).clear();
    }

    protected void addHiglightElement(TreeElement element)
    {
        // Always records into TreeElements, the group that clearHighlight(TreeElements) later
        // notifies with FALSE.
        getHighlightElementList(HighlightGroup.TreeElements).add(element);
    }

    public void highlightText(SearchTextMatcher matcher)
    {
        clearHighlight(HighlightGroup.TreeElements);
        clearHighlight(HighlightGroup.SearchResults);
        TreeDocumentEditPart treeEP = EditorsUtil.getActiveTreeDocumentEditPart();
        if (treeEP == null)
            return;
        traverseChildren(HighlightGroup.SearchResults, treeEP, matcher);
    }

    /**
     * A text part is handed to highlightDelegate and its children are not visited; any other part
     * recurses into its children. The notes part is skipped by instanceof, so its subclasses are
     * skipped too.
     */
    private void traverseChildren(HighlightGroup highlightType, EditPart part, SearchTextMatcher matcher)
    {
        if (part instanceof TreeDocumentNotesEditPart)
        {
            //do not highlight the documentNotes
            return;
        }
        if (part instanceof WrapLabelEditPart || part instanceof TextCompartmentEditPart)
        {
            highlightDelegate(highlightType, part, matcher);
        } else
        {
            for (EditPart child : (List<EditPart>) part.getChildren())
            {
                traverseChildren(highlightType, child, matcher);
            }
        }
    }

    private void traverseChildren(HighlightGroup highlightType, EditPart part, SearchTextMatcher matcher,
                                  List<Class> filteredEditParts)
    {
        if (filteredEditParts.contains(part.getClass()))
        {
            return;
        }
        if (part instanceof WrapLabelEditPart || part instanceof TextCompartmentEditPart)
        {
            highlightDelegate(highlightType, part, matcher);
        } else
        {
            for (EditPart child : (List<EditPart>) part.getChildren())
            {
                traverseChildren(highlightType, child, matcher, filteredEditParts);
            }
        }
    }

    /**
     * Revisits only parts already recorded as search results, refreshing each to reset its label
     * before marking it with the new matcher; parts that did not match before are not searched
     * again.
     */
    public void redoHighlight(SearchTextMatcher matcher)
    {
        for (EditPart part : getHighlightEditPartList(HighlightGroup.SearchResults))
        {
            part.refresh(); //remove black highlighting
            highlightDelegate(HighlightGroup.SearchResults, part, matcher);
        }
        for (TreeElement element : getHighlightElementList(HighlightGroup.SearchResults))
        {
            element.eNotify(new HighlightNotification(element, null, Boolean.TRUE));
        }
    }

    /**
     * Example: a WrapLabelEditPart whose text yields a non-empty index list gets
     * highlightText(indices) and is recorded once. The contains check stops a second record when
     * redoHighlight runs this again on a recorded part. Text compartments of other types and parts
     * with no match are neither marked nor recorded.
     */
    private void highlightDelegate(HighlightGroup highlightType, EditPart part, SearchTextMatcher matcher)
    {
        if (!(part instanceof TextCompartmentEditPart))
        {
            return;
        }
        TextCompartmentEditPart textPart = (TextCompartmentEditPart) part;
        List searchStringInd = matcher.getSearchStringInd(textPart.getLabelDelegate().getText());
        if (searchStringInd.isEmpty())
        {
            return;
        }
        if (textPart instanceof WrapLabelEditPart)
        {
            ((WrapLabelEditPart) textPart).highlightText(searchStringInd);
        } else if (textPart instanceof DescriptionCompartmentEditPart)
        {
            ((DescriptionCompartmentEditPart) textPart).highlightText(searchStringInd);
        } else
        {
            return;
        }
        if (!getHighlightEditPartList(highlightType).contains(part))
        {
            getHighlightEditPartList(highlightType).add(part);
        }
    }

    /**
     * Creates the shared instance on the first call; later calls return whichever instance was
     * constructed last.
     */
    public static HighlightManager getHighlightManager()
    {
        if (instance == null)
            instance = new HighlightManager();
        return instance;
    }

    /**
     * For All, returns a new unmodifiable list of SearchResults then TreeElements parts, so
     * changing it throws UnsupportedOperationException; for a stored group, returns the live list
     * that the other methods add to and clear.
     */
    protected List<EditPart> getHighlightEditPartList(HighlightGroup highlightType)
    {
        if (highlightType == HighlightGroup.All)
        {
            List list = new ArrayList<EditPart>();
            list.addAll(highlightEditPartMap.get(HighlightGroup.SearchResults));
            list.addAll(highlightEditPartMap.get(HighlightGroup.TreeElements));
            return Collections.unmodifiableList(list);
        }
        return highlightEditPartMap.get(highlightType);
    }

    /**
     * Same as getHighlightEditPartList, but for the recorded model elements.
     */
    protected List<TreeElement> getHighlightElementList(HighlightGroup highlightType)
    {
        if (highlightType == HighlightGroup.All)
        {
            List list = new ArrayList<TreeElement>();
            list.addAll(highlightElementsMap.get(HighlightGroup.SearchResults));
            list.addAll(highlightElementsMap.get(HighlightGroup.TreeElements));
            return Collections.unmodifiableList(list);
        }
        return highlightElementsMap.get(highlightType);
    }

}
