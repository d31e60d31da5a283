/*
 * Builds the annotation box border preferences page: a two-column page with one group of three
 * radio choices (solid, dashed or none). createControls must run first, because it assigns the
 * group that fillFields and saveFields then pass to the inherited fill and set helpers under the
 * key annotationBoxBorder.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class NotesPage extends TreePreferencesPage
{
    /**
     * Holds the border radio buttons. It stays null until createControls runs, and both field
     * methods rely on it.
     */
    private Group groupAnnot;

    public NotesPage ()
    {
        super(Messages.dlg_NotesPage_Notes);
    }

    @Override
    protected Control createControls (Composite composite)
    {
    	composite.setLayout(new GridLayout(2, false));
    	
        groupAnnot =
        	DialogUtilities.createLittleGroup(composite, Messages.dlg_NotesPage_AnnotationBoxBorder);

        groupAnnot.setLayout(new GridLayout(3, false));

        Button solid =
            DialogUtilities.createRadioButton(groupAnnot, Messages.dlg_NotesPage_Solid, true, 1);

        Button dashed =
            DialogUtilities.createRadioButton (groupAnnot, Messages.dlg_NotesPage_Dashed, false, 1);

        Button none =
            DialogUtilities.createRadioButton (groupAnnot, Messages.dlg_NotesPage_None, false, 1);

        // Each radio stores its preference constant as widget data, and that data is what ties a
        // selected button to a stored value.
        solid.setData(PrefConst.V_SOLID);
        dashed.setData(PrefConst.V_DASHED);
        none.setData(PrefConst.V_NO_LINE);

        return composite;
    }

    @Override
    protected void fillFields ()
    {
        fill("annotationBoxBorder", groupAnnot);
    }

    @Override
    protected void saveFields ()
    {
        set("annotationBoxBorder", groupAnnot);
    }
}
