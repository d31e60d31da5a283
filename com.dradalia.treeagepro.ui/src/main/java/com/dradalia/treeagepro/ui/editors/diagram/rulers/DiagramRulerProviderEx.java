/*
 * Keeps the diagram's ruler guides, one per tree generation, in step with the tree nodes placed on
 * them. Each guide's node map holds the nodes aligned to it. skippedGuides records the guides
 * crossed by a node's generation gap, and hasClones marks the guides up to the deepest generation
 * found by walking the edit-part tree. updateGuides is the main entry: it widens generations that
 * are too narrow, reassigns each given node to its generation's guide (creating guides as needed),
 * then refreshes hasClones and releases guides that nothing uses. Move and delete commands shift
 * every later guide along with the one changed.
 */
package com.dradalia.treeagepro.ui.editors.diagram.rulers;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.CloneNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeLayout;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRuler;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.DiagramRulerProvider;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands.DeleteGuideCommand;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands.MoveGuideCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Alignment;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.gmf.runtime.notation.Node;

public class DiagramRulerProviderEx extends DiagramRulerProvider {

    private static final double INITIAL_GENERATION_RATIO = 1.6;

    private final TransactionalEditingDomain editingDomain;

    /**
     * Maps a guide to the nodes whose generation gap spans it. A guide with an entry here is not
     * free to release, and an entry is dropped once its set empties.
     */
    private final Map<Guide, Set<Node>> skippedGuides = new HashMap<Guide, Set<Node>>();

    private final TreeDiagramEditor editor;

    /**
     * Skipped guides are rebuilt from the stored node maps, so guides crossed by existing nodes
     * are not released on the first update.
     */
    public DiagramRulerProviderEx(TreeDiagramEditor editor, DiagramRuler ruler) {
        super(editor.getEditingDomain(), ruler,
            ((DiagramRootEditPart) editor.getDiagramGraphicalViewer().getRootEditPart()).getMapMode());
        this.editor = editor;
        this.editingDomain = editor.getEditingDomain();
        initSkippedGuides();
    }

    private void initSkippedGuides() {
        int i = 0;
        List guides = getGuides();
        for (Object object : guides) {
            Guide guide = (Guide) object;
            Set set = guide.getNodeMap().keySet();
            for (Object object2 : set) {
                Node node = (Node) object2;
                // Null keys and nodes whose element is not a TreeNode have no generation gap to
                // record.
                if (node == null || !(node.getElement() instanceof TreeNode))
                    continue;
                // i is the guide's index in the list.
                registerSkippedGuides(i, node);
            }
            i++;
        }
    }

    @Override
    public TransactionalEditingDomain getEditingDomain() {
        return editingDomain;
    }

    /**
     * Moves the guide and every guide to its right by distance, inside one composite with
     * transaction nesting disabled. A negative distance is clamped so the guide's own generation
     * keeps at least the minimum width.
     */
    public Command getMoveGuideCommand(Object guideObject, int distance) {
        CompositeTransactionalCommand command = new CompositeTransactionalCommand(editingDomain,
            Messages.cmd_DiagramRulerProviderEx_cmd_moveGuide);
        command.setTransactionNestingEnabled(false);
        addMoveCommands(command, (Guide) guideObject, distance, true);
        return new ICommandProxy(command.reduce());
    }

    public Command getDeleteGuideCommand(Object guideObject) {
        Guide guide = (Guide) guideObject;
        CompositeTransactionalCommand cmd = new CompositeTransactionalCommand(editingDomain,
            Messages.cmd_DiagramRulerProviderEx_cmd_deleteGuide);
        cmd.add(new DeleteGuideCommand(editingDomain, guide));
        // Example: width 200 and minimum 100. The clamp turns -200 into max(-200, -100) = -100, so
        // the later guides move left by 100.
        addMoveCommands(cmd, guide, -getGenerationWidth(guide), false);
        return new ICommandProxy(cmd.reduce());
    }

    /**
     * With inclusive false, only guides lying right of existingGuide move. The comparison is by
     * position, not by list index.
     */
    private void addMoveCommands(CompositeTransactionalCommand cmd, Guide existingGuide, int distance,
        boolean inclusive) {
        // never shrink a generation below the minimal width
        distance = Math.max(distance, -(getGenerationWidth(existingGuide) - getMinGenerationWidth()));
        int existingPosition = existingGuide.getPosition();
        List guides = getGuides();
        for (Object object : guides) {
            Guide guide = (Guide) object;
            int position = guide.getPosition();
            if (position > existingPosition || inclusive && guide == existingGuide)
                cmd.add(new MoveGuideCommand(editingDomain, guide, distance));
        }
    }

    /**
     * The preferred minimum generation width plus the horizontal spacing, both read from the
     * editor's tree preferences.
     */
    private int getMinGenerationWidth() {
        TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(editor);
        return TreeLayout.getPreferencesMinGenerationWidth(treePreferences) + TreeLayout
            .getPreferencesHorizontalSpacing(treePreferences);
    }

    /**
     * Measures the gap from the preceding guide in the list, or from 0 for the first, so the
     * result assumes guides are listed by increasing position. Example: positions 150 and 400 give
     * 250 for the second. A guide that is not listed throws IllegalArgumentException.
     */
    public int getGenerationWidth(Guide existingGuide) {
        int guidePosition = 0;
        List guides = getGuides();
        for (Object object : guides) {
            Guide guide = (Guide) object;
            int position = guide.getPosition();
            if (existingGuide == guide)
                return position - guidePosition;
            guidePosition = position;
        }
        throw new IllegalArgumentException("Guide not found: " + existingGuide);
    }

    // marks the guides spanned by the node's generation gap as in use
    private void registerSkippedGuides(int destinationIndex, Node node) {
        // Example: destination 3 with gap 2 gives source 1, so guides 1 and 2 record the node. A
        // gap of 0 records none.
        int sourceIndex = destinationIndex - TreeViewUtil.getGenerationGap(node);
        List guides = getGuides();
        for (int i = sourceIndex; i < destinationIndex; i++) {
            Guide guide = (Guide) guides.get(i);
            Set set = skippedGuides.get(guide);
            if (set == null) {
                set = new HashSet();
                skippedGuides.put(guide, set);
            }
            set.add(node);
        }
    }

    /**
     * Removes the node from every guide's set, and drops a guide's entry only when this removal
     * empties it.
     */
    private void unregisterSkippedGuides(Node node) {
        Iterator iterator = skippedGuides.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Set nodeSet = (Set) entry.getValue();
            boolean isNodeRemoved = nodeSet.remove(node);
            if (isNodeRemoved && nodeSet.isEmpty())
                iterator.remove();
        }
    }

    /**
     * With dontCreate, the given nodes are only cleared from their guides and not reassigned.
     * Clone marking and release still run at the end.
     */
    public void updateGuides(List<Node> nodes, boolean dontCreate) {
        int minWidth = getMinGenerationWidth();
        int initialWidth = (int) (minWidth * 1.6);

        List guides = getGuides();
        for (Object object : guides) {
            Guide guide = (Guide) object;
            int width = getGenerationWidth(guide);
            // A generation narrower than the minimum is widened at once, which pushes all
            // following guides right by the shortfall.
            if (width < minWidth) {
                getMoveGuideCommand(guide, minWidth - width).execute();
            }
        }

        for (Node node : nodes) {
            for (Object object : guides) {
                Guide guide = (Guide) object;
                // The search stops at the first guide that held the node, and the node's
                // skipped-guide records are removed with it.
                Object removedValue = guide.getNodeMap().removeKey(node);
                if (removedValue != null) {
                    unregisterSkippedGuides(node);
                    break;
                }
            }

            if (dontCreate || node.getElement() == null)
                continue;

            int onMoveGen = TreeViewUtil.getGenerationOnMove(node, 0);

            int guidesCount = guides.size();
            int lastIndex = guidesCount - 1;
            // Creates the missing guides after the last one, each initialWidth further on; the
            // first one instead reuses a width cached by a previous release. Example: two guides,
            // last at 400, minimum 100, onMoveGen 3: guides are added at 560 and 720. With no
            // guides, creation starts from 0.
            if (lastIndex < onMoveGen) {
                int newPosition = lastIndex < 0 ? 0 : ((Guide) guides.get(lastIndex)).getPosition();
                while (lastIndex++ < onMoveGen) {
                    newPosition += (cachedGuidePosition == -1 ? initialWidth : cachedGuidePosition);
                    cachedGuidePosition = -1;
                    getCreateGuideCommand(newPosition).execute();
                }
            }

            // Clone nodes get guides created for their generation, but are neither attached to a
            // guide nor recorded as spanning guides.
            if (node instanceof CloneNode)
                continue;

            ((Guide) guides.get(onMoveGen)).getNodeMap().put(node, Alignment.RIGHT_LITERAL);
            registerSkippedGuides(onMoveGen, node);
        }
        // Clone marking must come before release, because isFree treats marked guides as in use.
        updateForClones();
        releaseEmptyGuides();
    }

    /**
     * Guides from index 0 up to the deepest generation reached in the tree. The set is rebuilt on
     * each updateForClones, and isFree never releases these guides.
     */
    private final Set<Guide> hasClones = new HashSet();

    public void updateForClones() {
        List guides = getGuides();
        hasClones.clear();

        int initialWidth = (int) (getMinGenerationWidth() * 1.6);
        // The tree's first child edit part is the root, taken as generation 1. Creating a missing
        // guide reads the current last guide, so at least one guide must already exist.
        TreeNodeEditPart root = (TreeNodeEditPart) EditorsUtil.getTreeEditPart(editor).getChildren().get(0);
        int maxGen = getDeepestCloneGeneration(root, 1);
        for (int i = 0; i < maxGen; i++) {
            if (i >= guides.size()) {
                int newPosition = ((Guide) guides.get(guides.size() - 1)).getPosition() + initialWidth;
                getCreateGuideCommand(newPosition).execute();
            }
            hasClones.add((Guide) guides.get(i));
        }
    }

    private int getDeepestCloneGeneration(TreeNodeEditPart part, int currentGen) {
        int deepest = currentGen;
        List<TreeNodeEditPart> children = part.getSemantic().getChildren();
        for (TreeNodeEditPart child : children) {
            if (child.getNotationNode().getElement() == null)
                continue;
            // A child lies gap + 1 generations past its parent. Example: root 1, a child with gap
            // 0 is 2, and its child with gap 1 is 4, so guides 0 to 3 are marked. Children whose
            // notation node has no element are not descended.
            int childGen = currentGen + TreeViewUtil.getGenerationGap(child.getNotationNode()) + 1;
            int deepestForChild = getDeepestCloneGeneration(child, childGen);
            if (deepestForChild > deepest)
                deepest = deepestForChild;
        }
        return deepest;
    }

    /**
     * Width of a guide deleted by releaseEmptyGuides, used once as the spacing for the next
     * created guide in updateGuides; -1 means none is cached.
     */
    private int cachedGuidePosition = -1;

    private void releaseEmptyGuides() {
        int removedCount = 0;
        List guides = getGuides();
        int guidesCount = guides.size();
        for (int i = 0; i < guidesCount; i++) {
            Guide guide = (Guide) guides.get(i);
            // For each free guide, the assignments of the later guides are pulled one step left,
            // so the free slots gather at the end. The second loop then deletes up to removedCount
            // trailing guides that are still free, starting with the last.
            if (isFree(guide)) {
                shiftGuides(guide);
                removedCount++;
            }
        }

        for (int i = 1; i <= removedCount; i++) {
            Guide guide = (Guide) guides.get(guidesCount - i);
            if (isFree(guide)) {
                // Deletion runs from the end, so each deletion overwrites this value, leaving the
                // width of the lowest-index guide deleted.
                cachedGuidePosition = getGenerationWidth(guide);
                getDeleteGuideCommand(guide).execute();
            }
        }
    }

    /**
     * Free means no node is aligned to the guide, no node spans it through a generation gap, and
     * it lies beyond the marked clone depth.
     */
    private boolean isFree(Guide guide) {
        return guide.getNodeMap().isEmpty() && !skippedGuides.containsKey(guide) && !hasClones.contains(guide);
    }

    // moves the node assignments of all following guides one guide to the left
    private void shiftGuides(Guide guideToRemove) {
        List guides = getGuides();

        // rightGuide holds the guide just before the one being removed; leftGuide is the guide
        // that receives the next guide's nodes.
        Guide leftGuide = null;
        Guide rightGuide = null;
        int guideSize = 0;
        for (Object object : guides) {
            Guide guide = (Guide) object;
            if (leftGuide != null || guide == guideToRemove) {
                if (guide == guideToRemove) {
                    // guideSize is the removed guide's width. Example: for positions 100, 200 and
                    // 350 with the middle one removed, it is 100. The middle guide takes the last
                    // guide's nodes and moves to 350 - 100 = 250, and the last guide is left empty
                    // at 350.
                    guideSize = rightGuide == null ? guide.getPosition() : guide.getPosition()
                        - rightGuide.getPosition();
                    leftGuide = guide;
                } else if (leftGuide != null) {
                    leftGuide.getNodeMap().addAll(guide.getNodeMap());
                    leftGuide.setPosition(guide.getPosition() - guideSize);
                    guide.getNodeMap().clear();
                    leftGuide = guide;
                }
            } else
                rightGuide = guide;
        }
    }
}
