/*
 * Routes keyboard input in the tree diagram viewer: when a tree node has focus, Tab is consumed
 * and arrows and Home go to a navigation strategy; when the document part has focus, a navigation
 * key jumps to its first tree node. The strategy is picked from a viewer property when the handler
 * is built and replaced whenever that property changes. Every strategy derives from
 * TreeNavigation, which maps keys to parent, sibling, cousin and root moves; subclasses change
 * only how Right, or Left and Right, behave. Any key a strategy returns false for falls through to
 * the inherited GEF handler, and every move ends in navigateTo, which applies the Shift and Ctrl
 * modifiers and reveals the target.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.internal.parts.DiagramGraphicalViewerKeyHandler;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.PlatformUI;

public class TreeDiagramViewerKeyHandler extends DiagramGraphicalViewerKeyHandler {

    /**
     * Viewer property whose value selects the strategy; it must be null or one of the three
     * navigation constants below.
     */
    public static final String PROPERTY_KEYBOARD_NAVIGATION_TYPE = "tree$keyboardNavigation";
    public static final String NAVIGATION_TOP_BRANCH = "topBranch";
    public static final String NAVIGATION_BOTTOM_BRANCH = "bottomBranch";
    public static final String NAVIGATION_CLOSEST_BRANCH = "closestBranch";

    /**
     * Returns true when the key was handled, so keyPressed stops there instead of calling the
     * inherited handler.
     */
    private interface KeyHandleStrategy {
        boolean keyPressed(KeyEvent event);
    }

    /**
     * Replaced by updateNavigationStrategy; keyPressed reads it whenever a tree node has focus.
     */
    private KeyHandleStrategy navigation;

    public TreeDiagramViewerKeyHandler(GraphicalViewer graphicalViewer) {
        super(graphicalViewer);

        // Reads the current value first so the strategy is set before any key arrives; the
        // listener then follows later changes.
        updateNavigationStrategy(graphicalViewer.getProperty(PROPERTY_KEYBOARD_NAVIGATION_TYPE));
        graphicalViewer.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (PROPERTY_KEYBOARD_NAVIGATION_TYPE.equals(evt.getPropertyName())) {
                    updateNavigationStrategy(evt.getNewValue());
                }
            }
        });
    }

    public boolean keyPressed(KeyEvent event) {
        GraphicalEditPart focusEditPart = getFocusEditPart();

        if (focusEditPart instanceof TreeNodeEditPart) { // Branch/node edit
            // part focused
            if (event.keyCode == SWT.TAB) {
                // Tab alone is swallowed without action; Shift+Tab asks the focused node to switch
                // its primary child.
                if ((event.stateMask & SWT.SHIFT) != 0) {
                    focusEditPart.performRequest(new Request("switch_primary_child"));
                }
                return true;
            } else if (navigation.keyPressed(event)) {
                return true;
            }
        } else if (focusEditPart instanceof TreeDocumentEditPart) { // tree
            // document
            // edit
            // part
            // focused
            boolean navigationKeyPressed = false;

            switch (event.keyCode) {
            case SWT.ARROW_LEFT:
            case SWT.ARROW_RIGHT:
            case SWT.ARROW_UP:
            case SWT.ARROW_DOWN:
            case SWT.HOME:
                navigationKeyPressed = true;
                break;
            }
            ;

            // Any arrow or Home moves to the first node of the document's tree part, whatever the
            // direction; the key is consumed even when the tree has no nodes.
            if (navigationKeyPressed) {
                List<?> children = ((TreeDocumentTreeEditPart) ((TreeDocumentEditPart) focusEditPart)
                        .getPrimaryChildEditPart()).getChildren();

                if (children.size() > 0) {
                    navigateTo((TreeNodeEditPart) children.get(0), event);
                }
                return true;
            }
            // Other keys on the document part return unhandled without reaching the inherited
            // handler.
            return false;
        }

        return super.keyPressed(event);
    }

    protected void navigateTo(final EditPart target, KeyEvent event) {
        if (target == null) {
            return;
        }

        // Visibility is read before the selection changes and decides whether the reveal runs now
        // or later.
        boolean toBeRevealed = ((Node) target.getModel()).isVisible();
        // Shift adds the target to the selection and moves focus, Ctrl moves focus only, and no
        // modifier replaces the selection with the target.
        if ((event.stateMask & SWT.SHIFT) != 0) {
            getViewer().appendSelection(target);
            getViewer().setFocus(target);
        } else if ((event.stateMask & SWT.CTRL) != 0) {
            getViewer().setFocus(target);
        } else {
            getViewer().select(target);
        }

        // When the node is not visible, the reveal is posted with asyncExec so it runs after
        // pending relayout, once the node has bounds.
        if (toBeRevealed) {
            // node is already visible
            getViewer().reveal(target);
        } else {
            // a collapse was made. Reveal must be called after all outstanding
            // re-layouting is done
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                public void run() {
                    getViewer().reveal(target);
                }
            });
        }
    }

    private void updateNavigationStrategy(Object property) {
        // A missing property means top-branch navigation; any other unknown value throws
        // AssertionError, from the constructor or the listener.
        if (property == null || NAVIGATION_TOP_BRANCH.equals(property)) {
            navigation = getTopBranchNavigaton();
        } else if (NAVIGATION_BOTTOM_BRANCH.equals(property)) {
            navigation = getBottomBranchNavigaton();
        } else if (NAVIGATION_CLOSEST_BRANCH.equals(property)) {
            navigation = getClosestBranchNavigaton();
        } else {
            throw new AssertionError("Unknown keyboard navigation type " + property);
        }
    }

    private KeyHandleStrategy getTopBranchNavigaton() {
        return new TreeNavigation() {

            // Right goes to the first child; when no child parts are shown but the semantic node
            // has children, it also opens the collapser.
            protected TreeNodeEditPart getNodeRight(TreeNodeEditPart node) {
                List<?> children = node.getSemantic().getChildren();

                if (children.isEmpty() && !node.getSemanticNode().getChildren().isEmpty()) {
                    node.performCollapserOpen();
                }

                return children.isEmpty() ? null : (TreeNodeEditPart) children.get(0);
            }
        };
    }

    private KeyHandleStrategy getBottomBranchNavigaton() {
        return new TreeNavigation() {

            protected TreeNodeEditPart getNodeRight(TreeNodeEditPart node) {
                List<?> children = node.getSemantic().getChildren();
                // Right goes to the last child instead of the first.
                return children.isEmpty() ? null : (TreeNodeEditPart) children.get(children.size() - 1);
            }
        };
    }

    private KeyHandleStrategy getClosestBranchNavigaton() {
        return new TreeNavigation() {

            // Left moves only when the parent is the top of the tree, that is, the parent has no
            // parent; otherwise it returns false and the inherited handler takes the key.
            protected boolean navigateToLeft(KeyEvent event) {
                TreeNodeEditPart node = (TreeNodeEditPart) getFocusEditPart();
                if (node != null) {
                    TreeNodeEditPart left = getNodeLeft(node);
                    if (left != null && getNodeLeft(left) == null) {
                        navigateTo(left, event);
                        return true;
                    }
                }
                return false;
            }

            // Right is never handled here, so it always reaches the inherited handler.
            protected boolean navigateToRight(KeyEvent event) {
                return false;
            }
        };
    }

    /**
     * Base strategy: Up and Down walk siblings and cousins, Left goes to the parent, Home goes to
     * the root, and Right goes nowhere unless a subclass overrides getNodeRight.
     */
    private class TreeNavigation implements KeyHandleStrategy {

        public boolean keyPressed(KeyEvent event) {
            switch (event.keyCode) {
            case SWT.ARROW_UP:
                return navigateUp(event);
            case SWT.ARROW_DOWN:
                return navigateDown(event);
            case SWT.ARROW_LEFT:
                return navigateToLeft(event);
            case SWT.ARROW_RIGHT:
                return navigateToRight(event);
            case SWT.HOME:
                return navigateToRoot(event);
            }

            // Keys other than the four arrows and Home are left to the caller.
            return false;
        }

        protected boolean navigateToRoot(KeyEvent event) {
            TreeNodeEditPart node = (TreeNodeEditPart) getFocusEditPart();
            navigateTo(getRootNode(node), event);
            return true;
        }

        protected TreeNodeEditPart getRootNode(TreeNodeEditPart node) {
            // The root is the first child of the node's document, whatever node has focus.
            return (TreeNodeEditPart) node.getSemantic().getDocument().getChildren().get(0);
        }

        /**
         * Left and Right always report handled, even when there is no target; navigateTo ignores a
         * null target, so the key is simply consumed.
         */
        protected boolean navigateToLeft(KeyEvent event) {
            TreeNodeEditPart node = (TreeNodeEditPart) getFocusEditPart();
            navigateTo(getNodeLeft(node), event);
            return true;
        }

        protected TreeNodeEditPart getNodeLeft(TreeNodeEditPart node) {
            return node.getSemantic().getParent();
        }

        protected boolean navigateToRight(KeyEvent event) {
            TreeNodeEditPart node = (TreeNodeEditPart) getFocusEditPart();
            navigateTo(getNodeRight(node), event);
            return true;
        }

        protected TreeNodeEditPart getNodeRight(TreeNodeEditPart node) {
            return null;
        }

        protected boolean navigateUp(KeyEvent event) {
            TreeNodeEditPart node = (TreeNodeEditPart) getFocusEditPart();
            TreeNodeEditPart prev = getNodeUp(node);

            // Returning false when no other node is found lets the inherited handler try the key.
            if (prev == null || prev == node) {
                return false;
            }

            navigateTo(prev, event);
            return true;
        }

        /**
         * Falls back to the last child of the parent's previous sibling. Example: P has children
         * [A, B] and its previous sibling Q has [X, Y]; Up from A gives Y. Returns the node itself
         * when neither step finds one.
         */
        protected TreeNodeEditPart getNodeUp(TreeNodeEditPart node) {
            TreeNodeEditPart prev = prevSibling(node);

            if (prev != null) {
                return prev;
            }

            TreeNodeEditPart p = node.getSemantic().getParent();
            if (p != null) {
                prev = prevSibling(p);
                if (prev != null) {
                    List<?> children = prev.getSemantic().getChildren();
                    int size = children.size();
                    if (size > 0) {
                        return (TreeNodeEditPart) children.get(size - 1);
                    }
                }
            }

            return node;
        }

        protected boolean navigateDown(KeyEvent event) {
            TreeNodeEditPart node = (TreeNodeEditPart) getFocusEditPart();
            TreeNodeEditPart next = getNodeDown(node);

            if (next == null || next == node) {
                return false;
            }

            navigateTo(next, event);
            return true;

        }

        /**
         * Mirror of getNodeUp: next sibling, else the first child of the parent's next sibling,
         * else the node itself.
         */
        protected TreeNodeEditPart getNodeDown(TreeNodeEditPart node) {
            TreeNodeEditPart next = nextSibling(node);

            if (next != null) {
                return next;
            }

            TreeNodeEditPart p = node.getSemantic().getParent();
            if (p != null) {
                next = nextSibling(p);
                if (next != null) {
                    List<?> children = next.getSemantic().getChildren();
                    if (children.size() > 0) {
                        return (TreeNodeEditPart) children.get(0);
                    }
                }
            }

            return node;
        }

        public TreeNodeEditPart prevSibling(TreeNodeEditPart n) {
            TreeNodeEditPart psem = n.getSemantic().getParent();
            if (psem == null) {
                return null;
            } else {
                List<?> children = psem.getSemantic().getChildren();
                int idx = children.indexOf(n);
                // The first child has no previous sibling, so null is returned.
                if (idx != 0) {
                    return (TreeNodeEditPart) children.get(idx - 1);
                }
            }
            return null;
        }

        public TreeNodeEditPart nextSibling(TreeNodeEditPart n) {
            TreeNodeEditPart psem = n.getSemantic().getParent();
            if (psem == null) {
                return null;
            } else {
                List<?> children = psem.getSemantic().getChildren();
                int idx = children.indexOf(n);
                // The last child has no next sibling, so null is returned.
                if (idx < children.size() - 1) {
                    return (TreeNodeEditPart) children.get(idx + 1);
                }
            }
            return null;
        }

    }
}
