package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.impl.TreePreferencesSetImpl;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Empty page for the Tree Preferences title in the left panel.
 * It has no settings to save; on OK it only sends a change notification for the preferences set.
 */
public class EmptyTreePreferencesTitlePage extends TreePreferencesPage
{
    public EmptyTreePreferencesTitlePage(String name)
    {
        super(name);
    }

    public EmptyTreePreferencesTitlePage()
    {
        super();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // The base contents come first; the hint label is added after them and returned.
        super.createContents(parent);

        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.dlg_BasePreferencesManager_selectPreferencesCategory);
        return label;
    }

    @Override
    protected Control createControls(Composite parent)
    {
        // Do nothing.
        return null;
    }

    @Override
    protected void fillFields()
    {
        // Do nothing.
    }

    @Override
    protected void saveFields()
    {
        // Do nothing.
    }

    @Override
    public boolean performOk()
    {
        TreePreferencesSetImpl prefSet = (TreePreferencesSetImpl) getPrefSet();
        if (prefSet.eNotificationRequired())
        {
            prefSet.eNotify(new ENotificationImpl(prefSet, Notification.SET, 16,
                    new Object(), new Object()));
        }
        return true;
    }
}
