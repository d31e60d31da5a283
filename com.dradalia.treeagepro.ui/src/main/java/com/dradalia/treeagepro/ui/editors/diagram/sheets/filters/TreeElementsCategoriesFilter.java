/*
 * Hides rows of a JFace tree of tree elements and their categories that do not match typed filter
 * text. setFilterText turns the text into two case-insensitive patterns. One is a whole-string
 * wildcard pattern for names; the other is a whole-word or literal-substring pattern for
 * expressions and descriptions. select consults both for each row. Elements match on name, label,
 * a variable's defined value, a distribution's type name or a category name. A category stays
 * visible if it, any subcategory, or any item of the current tree type filed under it matches, and
 * empty text shows every row.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.filters;

import com.google.common.base.Strings;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for tree elements and their categories
 *
 */
public class TreeElementsCategoriesFilter extends ViewerFilter {

    /**
     * Decides which document collection matchCategory searches once a category's own name fails:
     * trackers, distributions, or otherwise variables.
     */
    protected final TreeType treeType;

    private Pattern namePattern;
    private Pattern expressionOrDescriptionPattern;

    public TreeElementsCategoriesFilter(TreeType treeType) {
        this.treeType = treeType;
        // Empty text leaves both patterns null, so select shows everything until real text is set.
        setFilterText("");
    }

    public void setFilterText(String filterText) {
        // Both patterns are null together exactly when the text is empty, which lets select test
        // only namePattern before the match methods use the other one.
        this.namePattern = getNamePattern(filterText);
        this.expressionOrDescriptionPattern = getExpressionOrDescriptionPattern(filterText);
    }

    private static Pattern getNamePattern(String t) {
        if(t.isEmpty()) {
            return null;
        }
        // Only word characters and '*' give a wildcard pattern: each '*' becomes \w* and a
        // trailing \w* is added, so under matches() the text acts as a prefix, e.g. "ab*c" becomes
        // ab\w*c\w* and accepts "ABxcY" but not "xab"; any other text yields an empty pattern,
        // which accepts only an empty name.
        if (t.matches("(?i)[\\w*]+")) {
            if (t.contains("*")) {
                return Pattern.compile(t.replace("*", "\\w*") + "\\w*", Pattern.CASE_INSENSITIVE);
            } else {
                return Pattern.compile(t + "\\w*", Pattern.CASE_INSENSITIVE);
            }
        }
        // invalid characters detected
        return Pattern.compile("");
    }

    private static Pattern getExpressionOrDescriptionPattern(String t) {
        if(t.isEmpty()) {
            return null;
        }
        // Text made only of word characters must appear as a whole word, so "cost" finds "Cost +
        // 1" but not "costs".
        if(t.matches("(?i)\\w+")) {
            // whole words only
            return Pattern.compile("\\b" + t + "\\b", Pattern.CASE_INSENSITIVE);
        }

        // Text with a non-word character that StringUtil still reports as empty gets the anchor
        // pair "$^", which finds nothing in ordinary text; anything else, '*' included, is quoted
        // and searched as a literal substring with Unicode case folding.
        if(StringUtil.isEmpty(t)) {
            return Pattern.compile("$^");
        }
        // "*" and other non-word characters allowed
        // quote the string, to prevent interpreting significant characters
        return Pattern.compile(Pattern.quote(t).trim(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * A null pattern means no name filter, so every name passes; otherwise the whole name must
     * match, not just part of it.
     */
    boolean matchName(String name) {
        if(namePattern != null) {
            if(!namePattern.matcher(name).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or empty text never matches; the pattern is searched anywhere in the text and must be
     * non-null, which holds whenever select gets past its empty-filter check.
     */
    boolean matchExpression(String expression) {
        if(!Strings.isNullOrEmpty(expression)) {
            if(expressionOrDescriptionPattern.matcher(expression).find()) {
                return true;
            }
        }
        return false;
    }

    // in current implementation exactly the same
    boolean matchDescription(String description) {
        return matchExpression(description);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // With no filter text every row of any type is shown, which also keeps the null expression
        // pattern from being reached below.
        if(namePattern == null) {
            return true;
        }
        if (element instanceof TreeElement) {
            return matchElement((TreeElement) element);
        }
        if (element instanceof Category) {
            Category c = (Category) element;
            List<Category> l = c.getSubcategories();
            if (!l.isEmpty()) {
                boolean subCategoriesMatch = false; // no short-circuit, so all subcategories are still visited
                for (int i = 0; i < l.size(); ++i) {
                    // A category is kept when any subcategory is kept, so the path down to a
                    // matching descendant stays visible.
                    subCategoriesMatch |= select(viewer, element, l.get(i));
                }
                if (subCategoriesMatch) {
                    return true;
                }
            }
            return matchCategory((Category) element);
        }
        // Rows that are neither tree elements nor categories are hidden while a filter is active.
        return false;
    }

    private boolean matchCategory(Category category) {
        if (matchName(category.getName())) {
            return true;
        }
        // The category must sit inside a TreeDocument, since this loop has no other exit.
        EObject o = category;
        while (!(o instanceof TreeDocument)) {
            o = o.eContainer();
        }
        // The category also matches when an item of this tree's kind has a matching name and lists
        // it, e.g. filter "rate" keeps category "Costs" if "rateA" is filed under it.
        if (treeType == TreeType.TRACKERS_TREE) {
            for (Tracker e : ((TreeDocument) o).getTrackers()) {
                if (matchName(e.getNameID())) {
                    if (e.getCategories().contains(category)) {
                        return true;
                    }
                }
            }
            return false;
        } else if (treeType == TreeType.DISTRIBUTIONS_TREE) {
            for (DistributionSampler e : ((TreeDocument) o).getDistributions()) {
                if (matchName(e.getNameID())) {
                    if (e.getCategories().contains(category)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // Any tree type other than trackers and distributions is searched through the
            // document's variables.
            for (Variable v : ((TreeDocument) o).getVariables()) {
                if (matchName(v.getNameID())) {
                    if (v.getCategories().contains(category)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    boolean matchElement(TreeElement element) {
        // Checks return on the first hit, in order: name, label, a variable's definition, a
        // distribution's type name, then category names.
        if (matchName(element.getNameID())) {
            return true;
        }
        if (matchDescription(element.getLabel())) {
            return true;
        }
        if (element instanceof Variable) {
            Variable v = (Variable) element;
            // A variable's value is looked up only under the active root node; with none, the
            // expression check is skipped.
            if(v.getDocument().getActiveRootNode() != null) {
                VariableDefinition variableDefinition = SemanticUtil.findVariableDefinition(v.getDocument().getActiveRootNode(), v.getNameID());
                if (variableDefinition != null) {
                    if (matchExpression(variableDefinition.getValue())) {
                        return true;
                    }
                }
            }
        }
        if (element instanceof DistributionSampler) {
            DistributionSampler distributionSampler = (DistributionSampler) element;
            // The distribution type name uses the name pattern, so it must match whole like a
            // name.
            String name = distributionSampler.getType().getName();
            if (matchName(name)) {
                return true;
            }
        }
        // An element is also kept when one of its own categories matches by name.
        for (Category c : element.getCategories()) {
            if (matchName(c.getName())) {
                return true;
            }
        }
        return false;
    }
}
