package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.google.common.collect.Maps;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public abstract class TreePreferencesPage extends AbstractPreferencesPage {

    private TreePreferencesSet prefSet = null;
    private EList<TreePreferencesSet> prefSets = null;

    protected TreePreferencesPage(String pageName) {
        super(pageName);
    }

    protected TreePreferencesPage() {
    }

    /**
     * Sets current preference value
     *
     * @param prefSet current preferences to display
     * @param prefSets preferences storage
     */
    public void setPreferencesSet(TreePreferencesSet prefSet, EList<TreePreferencesSet> prefSets) {
        this.prefSet = prefSet;
        this.prefSets = prefSets;
        // Before the control exists, only the references are stored; the fields are refilled only
        // when the page is already built.
        if (isControlCreated()) {
            fillFields();
            refreshControls();
        }
    }

    @Override
    public void applyData(Object data) {
        // Only the current set is replaced; prefSets and the displayed fields stay as they were.
        prefSet = (TreePreferencesSet) data;
    }

    /**
     * @return Preferences stored in the document
     */
    public EList<TreePreferencesSet> getPrefSets() {
        return prefSets;
    }

    /**
     * @return Current preferences that are on edit or view
     */
    public TreePreferencesSet getPrefSet() {
        return prefSet;
    }

    protected String getNoDefault(String id) {
        return TreePreferencesUtils.getPref(prefSet, id);
    }

    /**
     * Retrieves current value by id. If value does not exist it returns empty
     * string.
     *
     * @param id id of the parameter to get
     * @return current value of the parameter by its id or {@code ""}
     */
    protected String get(String id) {
        return get(id, "");
    }

    /**
     * Retrieves current value by id. If value does not exist it returns
     * defValue
     *
     * @param id id of the parameter to get
     * @return current value of the parameter by its id or {@code defValue}
     */
    protected String get(String id, String defValue) {
        return TreePreferencesUtils.getPrefOrDefault(prefSet, id, defValue);
    }

    /**
     * Saves current value in storage
     *
     * @param id id of the prefference
     * @param v value of the prefference
     */
    protected void setValue(String id, String v) {
        // Values are stored trimmed, so "  5 " is saved as "5". A null value is not accepted.
        TreePreferencesUtils.setPref(prefSet, id, v.trim());
    }

    /**
     * Saves current value in storage
     *
     * @param id id of the prefference
     * @param fromWidget control were new value came from
     */
    protected void set(String id, Object fromWidget) {
        // Widgets not matched below leave value as "", so an empty string is stored.
        Object value = "";
        if (fromWidget instanceof String) {
            value = (String) fromWidget;
        } else if (fromWidget instanceof Button) {
            value = ((Button) fromWidget).getSelection();
        } else if (fromWidget instanceof Spinner) {
            value = ((Spinner) fromWidget).getSelection();
        } else if (fromWidget instanceof Text) {
            value = ((Text) fromWidget).getText();
        } else if (fromWidget instanceof StyledText) {
            value = ((StyledText) fromWidget).getText();
        } else if (fromWidget instanceof ComboViewer) {
            StructuredSelection sel = (StructuredSelection) ((ComboViewer) fromWidget).getSelection();
            // With no selected element the value stays "".
            if (!sel.isEmpty()) {
                value = sel.getFirstElement();
            }
        } else if (fromWidget instanceof Combo) {
            // With no selected item the index is -1, and the value stays "".
            int index = ((Combo) fromWidget).getSelectionIndex();
            if (index >= 0) {
                value = ((Combo) fromWidget).getItem(index);
            }
        } else if (fromWidget instanceof StyledText) {
            value = ((StyledText) fromWidget).getText();
        } else if (fromWidget instanceof Composite) {
            // assume that it is group of radio buttons
            Control[] controls = ((Composite) fromWidget).getChildren();
            // The first child's data is the fallback even when that child is unselected, so the
            // loop starts at 1. The group must have at least one child.
            value = controls[0].getData();
            for (int i = 1; i < controls.length; i++) {
                if (controls[i] instanceof Button && ((Button) controls[i]).getSelection()) {
                    value = controls[i].getData();
                    break;
                }
            }
        }
        setValue(id, value.toString());
    }

    /**
     * Initiates specified widget with stored value
     *
     * @param key key of the prefference
     * @param widget widget to get data
     * @return current value of the parameter by its id or {@code ""}
     */
    protected String fill(String key, Object widget) {
        String value = "";
        if (widget instanceof Button) {
            // Boolean.valueOf checks the button only for "true", ignoring case; any other value,
            // even empty, unchecks it.
            value = get(key);
            ((Button) widget).setSelection(Boolean.valueOf(value));
        } else if (widget instanceof Spinner) {
            int val = 0;
            try {
                value = get(key);
                // A value that does not parse resets the Spinner to 0 and returns "" instead of
                // the stored text.
                val = Integer.parseInt(StringUtil.nz(value));
            } catch (NumberFormatException nfe) {
                value = "";
            }

            ((Spinner) widget).setSelection(val);
        } else if (widget instanceof StyledText) {
            value = get(key);
            ((StyledText) widget).setText(StringUtil.nz(value));
        } else if (widget instanceof Text) {
            value = get(key);
            ((Text) widget).setText(StringUtil.nz(value));
        } else if (widget instanceof ComboViewer) {
            value = get(key);
            ((ComboViewer) widget).setSelection(new StructuredSelection(StringUtil.nz(value, "0")));
        } else if (widget instanceof Combo) {
            value = get(key);
            // If no item equals the stored value, the current selection is left unchanged.
            for (int i = 0; i < ((Combo) widget).getItemCount(); i++) {
                if (((Combo) widget).getItem(i).equals(value)) {
                    ((Combo) widget).select(i);
                    break;
                }
            }
        } else if (widget instanceof Composite) {
            Control[] controls = ((Composite) widget).getChildren();
            value = get(key);
            boolean matched = false;
            if (value != null) {
                for (Control control : controls) {
                    if (control instanceof Button) {
                        boolean matchv = value.equals(control.getData());
                        matched |= matchv;
                        ((Button) control).setSelection(matchv);
                    }
                }
            }

            // If no radio data matches, the default from PrefConst is selected. If that also
            // matches nothing, the first Button child is selected so the group never shows with
            // nothing selected.
            if (!matched && controls.length > 0) {
                boolean found = false;
                String def = PrefConst.getDefault(key);

                for (Control control : controls) {
                    if (control instanceof Button && def.equals(control.getData())) {
                        ((Button) control).setSelection(true);
                        found = true;
                    }
                }
                if (!found) {
                    System.err.println("No default radio-button for " + key + "preference!");
                    for (Control control : controls) {
                        if (control instanceof Button) {
                            ((Button) control).setSelection(true);
                            break;
                        }
                    }
                }
            }
        }
        return value;
    }

    protected void removePreferences(String prefix) {
        TreePreferencesUtils.removePreferences(prefSet, prefix);
    }

    protected void savePayoffs(String prefix, List<PayoffsData> payoffs) {
        // Old entries under the prefix are removed first, so indexes missing from the new list do
        // not remain.
        removePreferences(prefix);
        for (PayoffsData var : payoffs) {
            // The key is the prefix followed by the integer index; index 3 gives prefix + "3".
            setValue(prefix + (int) var.getIndex(), var.getValue());
        }

    }

    public List<PayoffsData> loadPayoffs(String prefix) {
        // The lookup uses the set's case-insensitive map, with each value read from its
        // Preference.
        return TreePreferencesUtils.loadPayoffs(Maps.transformValues(prefSet.getMapIgnoreCase(), t -> t.getValue()), prefix);
    }

	/**
	 * A button that saves the page and moves the preferences dialog to the payoff names page.
	 */
	protected void getPayoffNamesButton(Composite parent, int colspan) {
		Button button = DialogUtilities.createButton(parent, Messages.dlg_AbstractPreferencesPage_payoffNames);
		GridData data = new GridData();
		data.horizontalSpan = colspan;
		button.setLayoutData(data);
		button.addSelectionListener((SimpleSelectionListener) () -> {
            saveFields();
            ((TreePreferencesDialog) getContainer()).setCurrentPageId(
                    "TreePreferences_Calc_PayoffNames");
        });
	}

    /**
     * The page's settings apply only while the tree preference key holds the page's value (for
     * example calcType holding the page's calculation method). When it holds another value, the user
     * is asked, with the given text, whether to switch to it.
     *
     * @return true when the preference holds the value (already or after the switch)
     */
    protected boolean offerChange(String key, String value, String question) {
        if (value.equals(get(key, null))) {
            return true;
        }
        if (MessageDialog.openQuestion(getShell(), getTitle(), question)) {
            setValue(key, value);
            return true;
        }
        return false;
    }

    private static String getFontDataString(String s) {
        // This drops the last four characters, e.g. "abcdefgh" becomes "abcd". Input shorter than
        // four characters throws.
        return s.substring(0, s.length() - 4);
    }

    private static final String OWNED_FONT = "ownedFont";

    /**
     * Shows f on t and makes t own it: the font t owned before is disposed, and the last one is
     * disposed with t.
     */
    protected static void setOwnedFont(Text t, Font f) {
        Font old = (Font) t.getData(OWNED_FONT);
        t.setFont(f);
        t.setData(OWNED_FONT, f);
        if (old != null) {
            old.dispose();
        } else {
            t.addDisposeListener(e -> ((Font) t.getData(OWNED_FONT)).dispose());
        }
    }

    protected void changeFont(Button button, final Text t, final String key) {
        button.addSelectionListener((SimpleSelectionListener) () -> {
            FontDialog dlg = new FontDialog(getShell());

            // The Text must already hold a FontDataEx as its data before the button is clicked.
            FontDataEx exem = (FontDataEx) t.getData();
            dlg.setFontList(exem.getFontList());
            dlg.setRGB(exem.getColor().getRGB());
            if (dlg.open() != null) {
                // Only the first font the dialog returns is kept.
                final FontDataEx ex = new FontDataEx(dlg.getFontList()[0], dlg.getRGB());

                t.setData(ex);
                Font f = new Font(getFont().getDevice(), ex.getFontData());
                setOwnedFont(t, f);
                t.setForeground(ex.getColor());
                t.setText(getFontDataString(ex.toString()) + "\n");
            }
        });

        // The initial text comes from the stored value, not from the widget's data.
        t.setText(getFontDataString(get(key)) + "\n");
    }

    protected void changeFontColor(Button button, final Text t, final String key) {
        button.addSelectionListener((SimpleSelectionListener) () -> {
            ColorDialog dlg = new ColorDialog(getShell());
            FontDataEx exem = (FontDataEx) t.getData();
            dlg.setRGB(exem.getColor().getRGB());

            if (dlg.open() != null) {
                // The font face from the existing data is kept, and only the colour changes.
                final FontDataEx ex = new FontDataEx(exem.getFontList()[0], dlg.getRGB());

                t.setData(ex);
                final Font f = new Font(getFont().getDevice(), ex.getFontData());

                setOwnedFont(t, f);
                t.setForeground(ex.getColor());
                t.setText(getFontDataString(ex.toString()) + "\n");
            }
        });

        t.setText(getFontDataString(get(key)) + "\n");
    }

    public String getPayoffName(int index) {
        // If no name is set, the index itself is returned as text, e.g. 2 gives "2".
        return new TreePreferencesCache(prefSet).getPayoffName(index, Integer.toString(index));
    }

}
