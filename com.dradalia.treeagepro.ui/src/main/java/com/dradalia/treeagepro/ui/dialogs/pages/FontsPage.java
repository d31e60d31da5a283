/*
 * Preference page with one bordered section per model text font, each pairing a font button with a
 * sample text box that previews the font. The prefs keys and the messages labels run in parallel:
 * section i uses prefs[i], messages[i*2] for its font button and messages[i*2+1] for its color
 * button. fillFields parses each stored font string into a FontDataEx, which is kept as the
 * sample's data and applied to it. saveFields writes that data's string form back under the same
 * key.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Provides an UI representation of the font preferences
 */
public class FontsPage extends TreePreferencesPage
{
    
	/**
	 * These arrays are indexed like prefs. colorButtons entries are filled only on Linux and stay
	 * null otherwise.
	 */
	private Button textButtons[];
	private Text sampleTexts[];
    private Button colorButtons[];

	/**
	 * Creates a new instance
	 */
	public FontsPage ()
	{
		super (Messages.dlg_FontsPage_Fonts);
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#createControls
	 *      (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControls (Composite panel)
	{

		Composite container = new Composite (panel, SWT.NONE);
		container.setLayout (DialogUtilities.createNoSpaceLayout ());

        // All three arrays take their length from prefs, which has six entries, so adding a key to
        // prefs also needs two more labels in messages.
        int size = prefs.length;
        textButtons = new Button[size];
        sampleTexts = new Text[size];
        colorButtons = new Button[size];


        for (int i = 0; i < size; i++) {

            createFontSection (container, i, prefs[i]);

        }

		// A height hint of -1 equals SWT.DEFAULT, which leaves the height to the content, while
		// the width hint is fixed at 400 pixels.
		container.setLayoutData (new GridData (GridData.FILL_BOTH));
		((GridData) container.getLayoutData ()).heightHint = -1;
		((GridData) container.getLayoutData ()).widthHint = 400;

        // Font and color buttons are gathered into one array and handed to wideLevelControls
        // together.
        List<Control> controls =new ArrayList<Control>();
        controls.addAll(Arrays.asList(textButtons));
        controls.addAll(Arrays.asList(colorButtons));
        DialogUtilities.wideLevelControls(controls.toArray(new Control[0]));

		return panel;
	}


    private void createFontSection(final Composite container, int i, final String preference) {
        Composite cc = new Composite (container, SWT.BORDER);
        cc.setLayout (new GridLayout (2, false));
        cc.setLayoutData (new GridData (GridData.FILL_BOTH));
        ((GridData) cc.getLayoutData ()).heightHint = 70;

        // For i = 2 this uses messages[4], the EV font label, alongside prefs[2], fontEV_1_0_0.
        textButtons[i] = DialogUtilities.createButton (cc, messages[i * 2]);

        sampleTexts[i] = new Text(cc, SWT.BORDER | SWT.MULTI);
        // The sample spans two rows, so it sits beside both the font button and, on Linux, the
        // color button placed below that button.
        sampleTexts[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ((GridData) sampleTexts[i].getLayoutData ()).verticalSpan = 2;

        // A color button is created and wired to the same preference only when Platform.getOS()
        // reports linux.
        if("linux".equals(Platform.getOS()))
          {
          colorButtons[i] = DialogUtilities.createButton (cc, messages[i * 2 + 1]);
          changeFontColor (colorButtons[i], sampleTexts[i], preference);
          }

        changeFont (textButtons[i], sampleTexts[i], preference);



    }


    /**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#fillFields()
	 */
	@Override
	protected void fillFields ()
	{
        for (int i = 0; i < prefs.length; i++) {
			String fontString = get (prefs[i]);
			FontDataEx font = new FontDataEx (fontString);

			Text sampleText = sampleTexts[i];
			sampleText.setData (font);
			setOwnedFont (sampleText, new Font (getFont ().getDevice (),
					font.getFontData ()));
			sampleText.setForeground (font.getColor ());
		}
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#saveFields()
	 */
	@Override
	protected void saveFields ()
	{
        for (int i = 0; i < prefs.length; i++) {
			// This expects each sample's data to have been set, as fillFields does. The FontDataEx
			// toString form is what its constructor parses when the page is next filled.
			setValue (prefs[i], sampleTexts[i].getData ().toString ());
		}
	}

    private final String[] prefs = { "fontNode_1_0_0", "fontProbability_1_0_0", "fontEV_1_0_0", "fontVariable_1_0_0",
            "fontComment_1_0_0", "fontNote_1_0_0" };

	@Override
	public String getDescription2 () {
		return "Set the default fonts for text display within the model.";
	}

    private final String[] messages = { Messages.dlg_FontsPage_NodeFont, Messages.FontsPage_NodeColor,
							Messages.dlg_FontsPage_ProbFont,Messages.FontsPage_ProbColor,
							Messages.dlg_FontsPage_EVFont, Messages.FontsPage_EVColor,
							Messages.dlg_FontsPage_VarFont, Messages.FontsPage_VarColor,
							Messages.dlg_FontsPage_CommentFont, Messages.FontsPage_CommentsColor,
							Messages.dlg_FontsPage_NotesFont, Messages.FontsPage_NotesColor};
}
