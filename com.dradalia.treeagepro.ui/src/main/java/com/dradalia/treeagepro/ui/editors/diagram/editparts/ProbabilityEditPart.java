/*
 * Shows the probability-style label under a tree node in the diagram and lets the user edit it in
 * place. The text comes from the rollback text when that is set, otherwise from the parser's print
 * string of the semantic node taken from the parent in setParent. refreshLabel decides what is
 * shown from the parent node's type: it adds an "S: " or "H: " prefix for partitioned survival
 * parents, and it shows an "Enter ..." prompt when the text is empty. refreshFont draws that empty
 * state in the error colour and in italics. Direct editing is refused while the document proxy
 * reports rollback as on.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import java.util.function.Function;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;

public class ProbabilityEditPart extends WrapLabelEditPart {

    /**
     * Semantic node captured from the parent edit part; while it is null, getLabelText returns
     * null and refreshLabel does nothing.
     */
    private TreeNode treeNode;

    /**
     * When non-null, shown instead of the parsed text unless a caller passes disregardRollback as
     * true; null restores the parsed text.
     */
    private String rollbackText;

    /**
     * Static, so the first non-null parser obtained by any instance is returned to every instance
     * afterwards.
     */
    private static IParser parserShared;

    private static final Color ERRORTEXTCOLOR = ColorRegistry.getInstance().getColor(NodeStrings.ERRORCOLORRGB);

    public ProbabilityEditPart(View view) {
        super(view);
    }

    public void setRollbackText(String rollbackText) {
        this.rollbackText = rollbackText;

        refresh();
    }

    @Override
    protected boolean useWrapping() {
        // A null preference set, a missing figure or a hidden figure all turn wrapping off.
        TreePreferences treePreferences = EditorsUtil.getTreePreferences(getParent());

        if (figure != null && figure.isVisible() &&
                treePreferences != null && treePreferences.getBoolean("wrapProbability")) {
            return true;
        }

        return false;
    }

    @Override
    public void setParent(EditPart editPart) {
        super.setParent(editPart);

        // The cast requires the parent to be a TreeNodeEditPart; a null parent leaves the
        // previously captured node in place.
        if (editPart != null) {
            this.treeNode = ((TreeNodeEditPart) editPart).getSemanticNode();
        }
    }

    @Override
    public IParser getParser() {
        if (parserShared == null) {
            parserShared = super.getParser();
        }
        return parserShared;
    }

    /**
     * Returns null for a hidden figure, so a hidden label counts as empty text in isEmptyText and
     * refreshFont.
     */
    String getLabelText(boolean disregardRollback) {

        if (getFigure() == null || !getFigure().isVisible()) {
            return null;
        }

        if (!disregardRollback && rollbackText != null) {
            return rollbackText;
        }

        TreeNode treeNode = this.treeNode;
        return treeNode == null || getParser() == null
                ? null
                : getParser().getPrintString(new EObjectAdapter(treeNode), getParserOptions().intValue());
    }

    @Override
    protected String getLabelText() {
        return getLabelText(false);
    }

    /**
     * Whitespace-only text and a bare "..." count as empty, just like null.
     */
    private static boolean isEmptyText(String text) {
        return text == null || text.trim().isEmpty() ||
                text.trim().equalsIgnoreCase("...");
    }

    @Override
    protected void refreshLabel() {
        boolean needWrapping = useWrapping();
        getLabelDelegate().setTextWrapOn(needWrapping);

        String labelText = getLabelText();
        if (treeNode == null || treeNode.getParent() == null) {
            return;
        }

        // The prefix and the prompt depend on the parent's node type, not on this node's own type.
        NodeType nodeType = treeNode.getParent().getNodeType();
        if (!isEmptyText(labelText)) {
            if (nodeType == NodeType.PART_SA_NODE) {
                // For example, "0.3" under a parent whose state function is SURVIVAL is shown as
                // "S: 0.3".
                labelText = switch (PartSAPrefs.getStateFunctionType(treeNode)) {
                    case SURVIVAL -> "S: " + labelText;
                    case HAZARD -> "H: " + labelText;
                };
            }
            getLabelDelegate().setText(labelText);

        } else {
            // Empty text under any other parent type makes no setText call, so the previous label
            // text stays.
            if (nodeType == NodeType.LOGIC_NODE) {
                getLabelDelegate().setText("Enter condition");

            } else if (nodeType == NodeType.MARKOV_NODE || nodeType == NodeType.CHANCE_NODE) {
                getLabelDelegate().setText("Enter prob");

            } else if (nodeType == NodeType.TIME_NODE) {
                getLabelDelegate().setText("Enter time");

            } else if (nodeType == NodeType.PART_SA_NODE) {
                switch (PartSAPrefs.getStateFunctionType(treeNode)) {
                    case SURVIVAL -> getLabelDelegate().setText("Enter survival function");
                    case HAZARD -> getLabelDelegate().setText("Enter hazard function");
                }
            }
        }
    }


    @Override
    protected void refreshFont() {
        Color fontColor;
        FontData fd;

        FontStyle fontStyle = (FontStyle) getNotationView().getStyle(NotationPackage.eINSTANCE.getFontStyle());

        if (fontStyle != null) {
            fd = checkLibrary(fontStyle);
            fontColor = DiagramColorRegistry.getInstance().getColor(fontStyle.getFontColor());
        } else {
            FontDataEx fdEx = getPreferencesFontData(getFontPrefKey());
            fd = fdEx.getFontData();
            fontColor = fdEx.getColor();
        }

        // The style is replaced by SWT.ITALIC alone, so any bold is dropped, while the name and
        // height are kept.
        if (isEmptyText(getLabelText())) {
            fontColor = ERRORTEXTCOLOR;
            fd = new FontData(fd.getName(), fd.getHeight(), SWT.ITALIC);
        }

        setFontColor(fontColor);
        setFont(fd);
    }

    /**
     * Subclasses override this to read a different font preference.
     */
    protected Function<TreePreferences, String> getFontPrefKey() {
        return TreePreferences::getProbabilityFontData;
    }

    @Override
    protected void refreshVisibility() {
        // The label is visible only when its notation view is visible and StructuralUtil reports
        // that the node carries a probability.
        TreeNodeEditPart parent = (TreeNodeEditPart) getParent();
        boolean isVisible = ((View) getModel()).isVisible();

        if (isVisible) {
            TreeNode node = parent.getSemanticNode();
            isVisible = node != null && StructuralUtil.hasProbability(node);
        }

        setVisibility(isVisible);
    }

    @Override
    protected void performDirectEditRequest(Request request) {

        if (!isEditable()) {
            return;
        }

        TreeNode node = (TreeNode) ((View) getModel()).getElement();

        // While rollback is on, the label shows rollback text rather than an editable expression,
        // so editing is skipped.
        if (TreeDocumentProxy.getAdapter(node.getDocument()).isRollbackOn()) {
            return;
        }

        super.performDirectEditRequest(request);
    }

    /**
     * Writes the raw Parseable value straight to the figure, without the prefix or prompt logic of
     * refreshLabel; the cast requires the figure to be a WrappingLabelEx.
     */
    void probabilityChange() {
        if (treeNode == null) {
            return;
        }
        Parseable dt = treeNode.getProb();
        if (dt != null) {
            String prob = dt.getValue();
            ((WrappingLabelEx) getFigure()).setText(prob);
        }
    }

    @Override
    protected void directEditFinished() {
        // deselect everything, then reselect the parent node
        getViewer().deselectAll();
        // Moves the selection back to the owning node once editing ends.
        getViewer().select(this.getParent());
    }
}
