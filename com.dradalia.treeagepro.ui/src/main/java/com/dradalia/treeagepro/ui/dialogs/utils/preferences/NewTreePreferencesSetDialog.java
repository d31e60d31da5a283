/*
 * Asks for the name of a new tree preferences set and lets the user pick an existing set to copy
 * from. On OK it creates the set through TreeFactory, copies every preference of the chosen set if
 * one was selected, and appends the new set to the list given to the constructor before the dialog
 * closes. The validator passed in checks only the typed name.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NewTreePreferencesSetDialog extends InputDialog {
    
    /**
     * Shown in the copy-from combo and extended in place by okPressed.
     */
    private final EList<TreePreferencesSet> prefSets;
    /**
     * Set in createDialogArea, so it exists by the time okPressed reads its selection.
     */
    private ComboViewer viewer;
    
    protected NewTreePreferencesSetDialog(final Shell parentShell,
                                          final EList<TreePreferencesSet> prefSets,
                                          final IInputValidator validator) {
        super(parentShell, 
              Messages.dlg_NewTreePreferencesSetDialog_ANewTreePreferencesSet, 
              Messages.dlg_NewTreePreferencesSetDialog_TreePreferencesSetName + ": ", 
              Messages.dlg_NewTreePreferencesSetDialog_EnterAName, 
              validator);
        this.prefSets = prefSets;
        // Adds resizing to the inherited shell style.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite)super.createDialogArea(parent);
        Combo combo = DialogUtilities.createDropDownBoxAndLabel(comp, Messages.dlg_NewTreePreferencesSetDialog_CopyFrom + ": ");
        viewer = createComboViewer(combo);
        // ArrayContentProvider takes the list directly, and each entry is labelled by its name id.
        viewer.setInput(this.prefSets);
        return comp;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.dlg_NewTreePreferencesSetDialog_ANewTreePreferencesSet);
    }
    
    @Override
    protected void okPressed() {
        TreePreferencesSet newSet = TreeFactory.eINSTANCE.createTreePreferencesSet();
        newSet.setNameID(getValue());

        // With nothing selected, getFirstElement returns null and the new set starts with no
        // preferences.
        StructuredSelection sel = (StructuredSelection)viewer.getSelection();
        TreePreferencesSet origSet = (TreePreferencesSet)sel.getFirstElement();
        if (origSet != null) {
            copyPreferences(origSet, newSet);
        }
        // The set is added to the caller's list before super.okPressed closes the dialog with OK.
        prefSets.add(newSet);

        super.okPressed();
    }

    private ComboViewer createComboViewer(Combo combo) {
        ComboViewer viewer = new ComboViewer(combo);
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object e) {
                TreePreferencesSet set = (TreePreferencesSet)e;
                return set.getNameID();
            }
        });
        return viewer;
    }
    
    @SuppressWarnings("unchecked")
    private void copyPreferences(TreePreferencesSet origSet, TreePreferencesSet newSet) {
        // The map's values are cast through Collection<?> to Preference, and each one is copied
        // into the new set by name and value with setPref.
        for (Preference orig : (Collection<Preference>) (Collection<?>) origSet.getMapIgnoreCase().values()) {
            TreePreferencesUtils.setPref(newSet, orig.getName(), orig.getValue());
        }
    }
    
}
