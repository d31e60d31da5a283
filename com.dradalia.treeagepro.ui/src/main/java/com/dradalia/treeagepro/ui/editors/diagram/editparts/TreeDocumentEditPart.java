/*
 * Acts as the root edit part of a tree document diagram. The constructor installs the views
 * resolver and connects or disconnects clone copies according to the "hideSuppressCloneCopies"
 * preference; deactivate removes the resolver again. Preference listeners are kept in one list.
 * Every add or remove first detaches all of them, changes the list, sorts it and then attaches
 * them again, so the attach order always follows the listeners' natural ordering. The built-in "*"
 * listener refreshes the expected-values column in rollback mode and refreshes the rulers on every
 * notification. Each command request is traced before and after it is resolved.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferenceListener;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.Trace;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;

public class TreeDocumentEditPart extends LayeredDiagramEditPart {
    /**
     * Sorted in place before each reattach; it can hold listeners even while no preference set is
     * available, in which case none of them are attached.
     */
    ArrayList<TreePreferenceListener> listenersOrdered = new ArrayList<>();
    /**
     * Registered under the key "*"; the second constructor argument takes part in the ordering
     * used by Collections.sort.
     */
    private final TreePreferenceListener allPreferenceChangeListener = new TreePreferenceListener("*", 2) {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            TreePreferences source = (TreePreferences) evt.getSource();

            // The terminal-column visibility is pushed to the expected-values part only while the
            // tree is in rollback mode.
            if (getTreeDocumentEditPart().isRollbackMode()) {
                boolean showTerminalColumn = source.getBoolean("showTerminalColumn");
                getTreeExpectedValuesEditPart().refreshExpectedValuesVisibility(showTerminalColumn);
            }
            // Every notification builds and runs a ruler refresh command through getCommand, so it
            // is also traced.
            getTreeDocumentEditPart().getCommand(new RefreshRulersRequest(null)).execute();

        }

    };
    private boolean layoutPaused;
    private static final Trace TRACE = Trace.getInstance("TreeDocumentEditPart");

    public TreeDocumentEditPart(View view) {
        super(view);

        // The cast requires the notation view to be a Diagram.
        Diagram diagram = (Diagram) view;

        layoutPaused = false;
        TreeViewUtil.putViewsResolver(diagram);

        // The preference is read from the document's active preference set, because no edit part
        // hierarchy exists yet during construction.
        boolean disconnectClones = TreePreferencesUtils.getBoolean(
                ((TreeDocument) view.getElement()).getActivePreferencesSet(),
                "hideSuppressCloneCopies");
        TreeViewUtil.switchClones(diagram, !disconnectClones);
    }

    @Override
    public void activate() {
        super.activate();

        addPreferenceChangeListener(allPreferenceChangeListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // Balances the putViewsResolver call made in the constructor.
        TreeViewUtil.removeViewsResolver(getDiagramView());
        removePreferenceChangeListener(allPreferenceChangeListener);
    }

    @Override
    public Command getCommand(Request request) {
        TRACE.log("before request:\n{0}\n", new Object[]{request});
        Command command = super.getCommand(request);

        TRACE.log("after request:\n{0}\ncommand:\n{1}", new Object[]{request.toString(), command});
        return command;
    }

    public TreeDocumentTreeEditPart getTreeDocumentEditPart() {
        // The child is looked up by semantic hint, so the result is null when no child with that
        // hint exists.
        return (TreeDocumentTreeEditPart) this.getChildBySemanticHint("TreeDocument_Tree");
    }

    public TreeExpectedValuesEditPart getTreeExpectedValuesEditPart() {
        return (TreeExpectedValuesEditPart) this.getChildBySemanticHint("TreeExpectedValues");
    }

    public TreeDocument getTreeDocument() {
        return (TreeDocument) this.getNotationView().getElement();
    }

    public void addPreferenceChangeListener(TreePreferenceListener preferenceListener) {
        // Detaching before the change uses the old list, so every listener attached earlier is
        // removed before the new order is attached.
        removeAllPreferenceListeners();
        listenersOrdered.add(preferenceListener);
        addAllPreferenceListeners();
    }

    public void removePreferenceChangeListener(TreePreferenceListener preferenceListener) {
        removeAllPreferenceListeners();
        listenersOrdered.remove(preferenceListener);
        addAllPreferenceListeners();
    }

    private void removeAllPreferenceListeners() {
        TreePreferences prefs = EditorsUtil.getTreePreferences(this);

        if (prefs != null) {
            for (TreePreferenceListener prefListener : listenersOrdered) {
                // Each listener is detached under the preference key it was attached with.
                prefs.detach(prefListener.preference, prefListener);
            }

            return;
        }
    }

    private void addAllPreferenceListeners() {
        TreePreferences prefs = EditorsUtil.getTreePreferences(this);

        if (prefs != null) {
            Collections.sort(listenersOrdered);

            for (TreePreferenceListener listener : listenersOrdered) {
                prefs.attach(listener.preference, listener);
            }

            return;
        }
    }

    /**
     * The flag is only stored here; other code reads it through isLayoutPaused.
     */
    public void setIsLayoutPaused(boolean isPaused) {
        layoutPaused = isPaused;
    }

    public boolean isLayoutPaused() {
        return layoutPaused;
    }

    public boolean isShowFormulasPreference() {
        // Assumes a preference set is available; unlike the listener helpers, it does no null
        // check.
        return EditorsUtil.getTreePreferences(this).getBoolean("rollbackDisplayFormulas");
    }
}
