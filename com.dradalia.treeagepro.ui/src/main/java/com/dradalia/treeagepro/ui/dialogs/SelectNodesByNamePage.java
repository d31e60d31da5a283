/*
 * Selection page that filters tree nodes either by label text or by node ID, according to three
 * radio buttons. The case-sensitivity checkbox is enabled only while one of the two text modes is
 * selected. getNodeFilter reads the widgets each time a node is tested, so the current choices
 * apply.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class SelectNodesByNamePage extends SelectNodesBasePage
{
    private Button radioContains, radioStartWith, radioNameID, caseSensitive;

    private Text text;

    public SelectNodesByNamePage()
    {
        super(Messages.dlg_SelectNodesByNamePage_NodeName);
    }

    // ------------------------------------------------------------------------

    @Override
    protected Control createContents(Composite parent)
    {
        // The page shows no Restore Defaults or Apply buttons.
        super.noDefaultAndApplyButton();
        Composite comp = DialogUtilities.createComposite(parent);
        radioStartWith = DialogUtilities.createRadioButton(comp, Messages.dlg_SelectNodesByNamePage_NodeNameContains, true);
        radioContains = DialogUtilities.createRadioButton(comp, Messages.dlg_SelectNodesByNamePage_NodeNameStartWith, false);
        radioNameID = DialogUtilities.createRadioButton(comp, "Node ID (number)", false);

        text = new Text(comp, SWT.BORDER);
        text.setLayoutData(GridDataFactory.swtDefaults().hint(200, SWT.DEFAULT).indent(20, 0).create());

        caseSensitive = DialogUtilities.createCheckBox(comp, Messages.dlg_SelectNodesByNamePage_CaseSensitive, false);
        caseSensitive.setLayoutData(GridDataFactory.swtDefaults().indent(20, 0).create());

        SimpleSelectionListener listener = () -> caseSensitive.setEnabled(radioStartWith.getSelection() || radioContains.getSelection());
        radioContains.addSelectionListener(listener);
        radioStartWith.addSelectionListener(listener);
        radioNameID.addSelectionListener(listener);
        // Run once so the checkbox state matches the initially selected radio button.
        listener.widgetSelected();

        return comp;
    }

    @Override
    protected TreeNodeFilter getNodeFilter()
    {
        return new TreeNodeFilter()
        {
            @Override
            public boolean test(TreeNodeEditPart item)
            {
                if (radioStartWith.getSelection() || radioContains.getSelection())
                {
                    String name = text.getText();
                    String label = item.getSemanticNode().getLabel();
                    // A node without a label, or an empty search text, never matches in the text
                    // modes.
                    if (label == null || name.isEmpty())
                        return false;

                    if (!caseSensitive.getSelection())
                    {
                        name = name.toLowerCase();
                        label = label.toLowerCase();
                    }

                    // The radioStartWith selection tests contains and the radioContains selection
                    // tests startsWith. For example, text "ab" against label "cab" matches only
                    // through radioStartWith.
                    if ((radioStartWith.getSelection() && label.contains(name)) || (radioContains.getSelection() && label.startsWith(name)))
                        return true;

                    return false;
                }

                // ID mode compares exactly against "Node" plus the raw text, so typing "12"
                // matches only nameID "Node12".
                return item.getSemanticNode().getNameID().equals("Node" + text.getText());
            }
        };
    }
}
