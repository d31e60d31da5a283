/*
 * Preference page with one section per font preference, node and arc, each made of a button column
 * and a multi-line sample text in that font. Each entry's stored string is parsed into a
 * FontDataEx and kept as the sample text's data. The font and color dialogs replace that data, and
 * on OK saveFields writes its string form back into the properties map. Each sample text owns the
 * SWT Font it displays and disposes it when the font is replaced or the text is disposed. A
 * separate color button per section appears only on Linux.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.indx.editor.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InfluencePreferencesPage extends PreferencePage {

    /**
     * Parallel arrays indexed like prefs; colorButtons entries stay null except on Linux.
     */
    private Button[] textButtons;
    private Text[] sampleTexts;
    private Button[] colorButtons;

    private static final String SAMPLE_FONT_KEY = "sampleFont"; //$NON-NLS-1$
    
    protected Properties properties;
    
    private final String[] prefs = new String[] {
    		InfluencePreferencesManager.PREF_FONT_NODE,
    		InfluencePreferencesManager.PREF_FONT_ARC
         };
    /**
     * Two labels per preference: index*2 is the font button and index*2+1 the color button, so the
     * arc section (index 1) uses entries 2 and 3.
     */
    private final String[] messages = new String[] { "Node font...", "Node font color...", "Arc font...", "Arc font color..." };

    protected InfluencePreferencesPage(Properties properties) {
        super("Fonts");
        this.properties = properties;
        // With no Defaults or Apply button, the values are saved only through performOk.
        this.noDefaultAndApplyButton();
    }
    
    private void fillFields() {
        // Runs after every section exists because it reads sampleTexts; the data set here is what
        // the dialogs and saveFields later read.
        for (int i = 0; i < prefs.length; i++) {
            String s = get(prefs[i]);
            FontDataEx fontdata = new FontDataEx(s);
            Text label = sampleTexts[i];
            label.setData(fontdata);
            // Each call creates a new Font, which setSampleFont takes over.
            setSampleFont(label, new Font(getFont().getDevice(), fontdata.getFontData()));
            label.setForeground(fontdata.getColor());
        }
    }

    private void setSampleFont(final Text label, Font font) {
        // The displayed font is kept under its own data key, apart from the default data slot that
        // holds the FontDataEx. The first call registers one dispose listener; later calls dispose
        // the previous font only after the new one is set, so the text never shows a disposed font
        // and only one listener is ever added.
        Font old = (Font) label.getData(SAMPLE_FONT_KEY);
        label.setFont(font);
        label.setData(SAMPLE_FONT_KEY, font);
        if (old != null) {
            old.dispose();
        } else {
            label.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    Font f = (Font) label.getData(SAMPLE_FONT_KEY);
                    if (f != null) {
                        f.dispose();
                    }
                }
            });
        }
    }

    protected void saveFields() {
        for (int i = 0; i < prefs.length; i++) {
        	// Stores the toString form of each text's current FontDataEx under its key, directly
        	// in the diagram's properties map.
        	properties.getMap().put(prefs[i], sampleTexts[i].getData().toString());
        }
    }
    
    protected Control createContents(Composite parent) {
        parent.setLayout(new GridLayout(2, false));
        int items = prefs.length;
        textButtons = new Button[items];
        sampleTexts = new Text[items];
        colorButtons = new Button[items];
        for (int i = 0; i < items; i++) {
            createFontSection(parent, i, prefs[i]);
        }
        // An empty label that grabs spare space in both directions, keeping the sections at the
        // top left.
        new Label(parent, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fillFields();
        return parent;
    }
    
    private void createFontSection(Composite parent, int index, String entry) {
        Composite btns = new Composite(parent, SWT.NONE);
        btns.setLayout(new GridLayout(1, false));
        textButtons[index] = DialogUtilities.createButton(btns, messages[index * 2]);
        // Elsewhere there is no color button, and the color is chosen in the font dialog through
        // setRGB.
        if ("linux".equals(Platform.getOS())) { //$NON-NLS-1$
            colorButtons[index] = DialogUtilities.createButton(btns, messages[index * 2 + 1]);
        }
        sampleTexts[index] = new Text(parent, SWT.MULTI | SWT.V_SCROLL);
        sampleTexts[index].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ((GridData) sampleTexts[index].getLayoutData()).heightHint = 150;
        if ("linux".equals(Platform.getOS())) { //$NON-NLS-1$
            changeFontColor(colorButtons[index], sampleTexts[index], entry);
        }
        // Wires the font button and also sets the initial sample text for this entry.
        changeFont(textButtons[index], sampleTexts[index], entry);
    }
    
    protected void changeFont(Button button, final Text label, final String entry) {
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FontDialog fontDialog = new FontDialog(getShell());
                // Seeds the dialog with the current data so it opens on the shown font and color;
                // only the first entry of the returned font list is kept.
                FontDataEx fontdata = (FontDataEx) label.getData();
                fontDialog.setFontList(fontdata.getFontList());
                fontDialog.setRGB(fontdata.getColor().getRGB());
                if (fontDialog.open() != null) {
                    FontDataEx newfont = new FontDataEx(fontDialog.getFontList()[0], fontDialog.getRGB());
                    label.setData(newfont);
                    setSampleFont(label, new Font(getFont().getDevice(), newfont.getFontData()));
                    label.setForeground(newfont.getColor());
                    // The sample shows the font's string form without its last four characters,
                    // between the two localized sample messages.
                    label.setText(Messages.dlg_FontsPage_Sample + ":\n"
                            + newfont.toString().subSequence(0, newfont.toString().length() - 4) + "\n\n"
                            + Messages.dlg_FontsPage_Sample2);
                }
            }
        });
        // Initial sample text built from the stored string, cut by four characters the same way as
        // after a change.
        label.setText(Messages.dlg_FontsPage_Sample + ":\n"
                + get(entry).subSequence(0, get(entry).length() - 4) + "\n\n"
                + Messages.dlg_FontsPage_Sample2);
    }
    
    protected void changeFontColor(Button button, final Text label, final String entry) {
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ColorDialog colorDialog = new ColorDialog(getShell());
                FontDataEx fontdata = (FontDataEx) label.getData();
                colorDialog.setRGB(fontdata.getColor().getRGB());
                if (colorDialog.open() != null) {
                    // Keeps the current font and replaces only the color.
                    FontDataEx newfont = new FontDataEx(fontdata.getFontList()[0], colorDialog.getRGB());
                    label.setData(newfont);
                    setSampleFont(label, new Font(getFont().getDevice(), newfont.getFontData()));
                    label.setForeground(newfont.getColor());
                    label.setText(Messages.dlg_FontsPage_Sample + ":\n"
                            + newfont.toString().subSequence(0, newfont.toString().length() - 4) + "\n\n"
                            + Messages.dlg_FontsPage_Sample2);
                }
            }
        });
        label.setText(Messages.dlg_FontsPage_Sample + ":\n"
                + get(entry).subSequence(0, get(entry).length() - 4) + "\n\n"
                + Messages.dlg_FontsPage_Sample2);
    }
    
    protected String get(String key) {
        // A missing key reads as an empty string; stored values are cast to String.
        Object o = properties.getMap().get(key);
        if (o == null) {
            o = ""; //$NON-NLS-1$
        }
        return (String) o;
    }
    
    @Override
    public boolean performOk() {
        // Saves before calling the inherited performOk, so the map already holds the new strings
        // when the dialog's okPressed notifies the views.
        saveFields();
        return super.performOk();
    }
}
