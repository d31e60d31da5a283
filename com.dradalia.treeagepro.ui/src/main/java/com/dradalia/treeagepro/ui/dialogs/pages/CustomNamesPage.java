/*
 * Edits the tree preferences set's custom payoff names: a check box turns the feature on, and a
 * payoffs editor holds one name per payoff. fillFields copies the "useCustomPayoffNames" flag and
 * the "customPayoffName" list into the controls, and saveFields writes both back under the same
 * keys. refreshControls keeps the editor's enabled state in step with the check box, and the clear
 * button empties the editor's list.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Preferences page for custom payoffs names tab.
 */
public class CustomNamesPage extends TreePreferencesPage
{
    // --- Controls
    private Button buttonClear;
    private PayoffsEditor payoffsEditor;
    private Button checkUse;

    // --- Constructions
    /**
     * Constructor.
     */
    public CustomNamesPage()
    {
        super(Messages.dlg_CustomNamesPage_customNames);
    }
    
    // --- UI Overrides
    @Override
    protected Control createControls(Composite parent)
    {
        parent.setLayout(new GridLayout(1, false));
        checkUse = DialogUtilities.createCheckBox(parent, Messages.dlg_CustomNamesPage_useCustomPayoffsNames, false);
        payoffsEditor = new PayoffsEditor(parent, Messages.dlg_CustomNamesPage_payoff, Messages.dlg_CustomNamesPage_customName, false, null)
        {
            @Override
            protected CellLabelProvider getNameLabelProvider()
            {
                // The name column shows the payoff's index instead of a label, converted to int
                // before printing, so a payoff with index 3 reads "3" beside its editable custom
                // name.
                return ColumnLabelProvider.createTextProvider(obj -> Integer.toString((int) ((PayoffsData) obj).getIndex()));
            }
        };

        // Buttons
        buttonClear = DialogUtilities.createButton(parent, Messages.dlg_CustomNamesPage_clearNames);

        // Listeners
        buttonClear.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> payoffsEditor.clear()));

        // The controls are added straight into parent, so parent itself is the returned control.
        return parent;
    }

    @Override
    protected void relateControls()
    {
        DialogUtilities.relate(checkUse, payoffsEditor);
        DialogUtilities.relate(checkUse, buttonClear);
    }

    @Override
    protected void refreshControls()
    {
        // Editing is possible only while the check box is selected; pack and the parent's layout
        // then resize the editor and move the clear button below it.
        payoffsEditor.setEnabled(checkUse.getSelection());
        payoffsEditor.pack();

        payoffsEditor.getParent().layout();
    }

    @Override
    protected void fillFields()
    {
        fill("useCustomPayoffNames", checkUse);
        payoffsEditor.applyNumberOfEnabledPayoffs(TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet()));
        payoffsEditor.setPayoffsList(loadPayoffs("customPayoffName"));
    }

    @Override
    protected void saveFields()
    {
        set("useCustomPayoffNames", checkUse);

        savePayoffs("customPayoffName", payoffsEditor.getPayoffsList());
    }

    @Override
    public String getNextPage()
    {
        // Id of the page that follows this one in the preferences sequence.
        return "TreePreferences_NumerForm";
    }

    @Override
    public String getDescription2()
    {
        return "Assign custom names for each payoff set as needed.";
    }
}
