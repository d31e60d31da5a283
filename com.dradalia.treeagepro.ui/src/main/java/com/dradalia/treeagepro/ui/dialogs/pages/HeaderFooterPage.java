/*
 * Preference page for printed page headers and footers. Each of the two gets a text field, a font
 * button with a sample box that previews the font, and a group of left, center and right radio
 * buttons. createControls builds both groups, presets header alignment to left and footer
 * alignment to right, applies any stored fonts to the samples, and wires each font button through
 * changeFont to its preference key. fillFields then loads alignment, text and fonts from the
 * stored values. saveFields writes them back, storing each font as the string form of the
 * FontDataEx held as the sample's data.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Provides an UI representation of the header/footer preference
 */
public class HeaderFooterPage extends TreePreferencesPage
{

	/**
	 * These groups are kept so fill and set can reach the alignment radio buttons through them.
	 */
	private Group groupHeadAl;
	private Group groupFootAl;

	private Text textHeader;
	private Text textFooter;

	private Button buttonHeadFont;
	private Button buttonFooterFont;

	private Text textHeaderSample;
	private Text textFooterSample;

	public HeaderFooterPage ()
	{
		super (Messages.dlg_HeaderFooterPage_PageHeaderFooter);
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#createControls
	 *      (org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createControls (Composite panel)
	{
		// Two columns on the panel place the header and footer groups next to each other.
		panel.setLayout (new GridLayout (2, false));

		// Header part
		Group group3 = DialogUtilities.createBigGroup (panel,
				Messages.dlg_HeaderFooterPage_Header);
		((GridLayout) group3.getLayout ()).numColumns = 2;

		textHeader = new Text (group3, SWT.BORDER);
		GridData data1 = new GridData (SWT.FILL, SWT.FILL, true, false);
		GridData data2 = new GridData (SWT.FILL, SWT.FILL, true, true);
		data1.horizontalSpan = 2;
		textHeader.setLayoutData (data1);

		buttonHeadFont = DialogUtilities.createButton (group3,
				Messages.dlg_HeaderFooterPage_Font);

		textHeaderSample = new Text (group3, SWT.MULTI | SWT.V_SCROLL);
		textHeaderSample.setText (Messages.dlg_HeaderFooterPage_Sample);
		textHeaderSample.setLayoutData (data2);
		// The stored header font is applied here only when present. A null value leaves the sample
		// in its default font, with no data, until fillFields runs.
		String fontS = get ("fontHeader_1_0_0");
		if (fontS != null) {
			FontDataEx font = new FontDataEx (fontS);
			textHeaderSample.setData (font);
			setOwnedFont (textHeaderSample, new Font (getFont ().getDevice (),
					font.getFontData ()));
			textHeaderSample.setForeground (font.getColor ());
		}

		groupHeadAl = DialogUtilities.createLittleGroup (group3,
				Messages.dlg_HeaderFooterPage_Align);
		groupHeadAl.setLayout (new GridLayout (3, false));
		final Button button1 = new Button (groupHeadAl, SWT.RADIO);
		button1.setText (Messages.dlg_HeaderFooterPage_Left);
		button1.setSelection (true);
		// Each radio button's data holds its alignment value, which is what tells the three
		// buttons apart. The header starts on left.
		button1.setData (PrefConst.V_LEFT);
		button1.setParent (groupHeadAl);

		final Button button2 = new Button (groupHeadAl, SWT.RADIO);
		button2.setText (Messages.dlg_HeaderFooterPage_Center);
		button2.setSelection (false);
		button2.setData ("centerAlign");
		button2.setParent (groupHeadAl);

		final Button button3 = new Button (groupHeadAl, SWT.RADIO);
		button3.setText (Messages.dlg_HeaderFooterPage_Right);
		button3.setSelection (false);
		button3.setData (PrefConst.V_RIGHT);
		button3.setParent (groupHeadAl);

		// Footer part
		Group group4 = DialogUtilities.createBigGroup (panel,
				Messages.dlg_HeaderFooterPage_Footer);

		textFooter = new Text (group4, SWT.BORDER);
		GridData data3 = new GridData (SWT.FILL, SWT.FILL, true, false);
		data3.horizontalSpan = 2;
		textFooter.setLayoutData (data3);
		GridData data4 = new GridData (SWT.FILL, SWT.FILL, true, true);
		textFooter.setLayoutData (data3);

		buttonFooterFont = DialogUtilities.createButton (group4,
				Messages.dlg_HeaderFooterPage_Font);
		textFooterSample = new Text (group4, SWT.MULTI | SWT.V_SCROLL);
		textFooterSample.setText (Messages.dlg_HeaderFooterPage_Sample);
		textFooterSample.setLayoutData (data4);
		// This uses the same null guard as the header font, reading the footer key instead.
		String fontF = get ("fontFooter_1_0_0");
		if (fontF != null) {
			FontDataEx font = new FontDataEx (fontF);
			textFooterSample.setData (font);
			setOwnedFont (textFooterSample, new Font (getFont ().getDevice (),
					font.getFontData ()));
			textFooterSample.setForeground (font.getColor ());
		}

		groupFootAl = DialogUtilities.createLittleGroup (group4,
				Messages.dlg_HeaderFooterPage_Align);
		groupFootAl.setLayout (new GridLayout (3, false));

		final Button footerLeftButton = new Button (groupFootAl, SWT.RADIO);
		footerLeftButton.setText (Messages.dlg_HeaderFooterPage_Left);
		footerLeftButton.setSelection (false);
		footerLeftButton.setData (PrefConst.V_LEFT);
		final Button footerCenterButton = new Button (groupFootAl, SWT.RADIO);
		footerCenterButton.setText (Messages.dlg_HeaderFooterPage_Center);
		footerCenterButton.setSelection (false);
		footerCenterButton.setData ("centerAlign");
		final Button footerRightButton = new Button (groupFootAl, SWT.RADIO);
		footerRightButton.setText (Messages.dlg_HeaderFooterPage_Right);
		// The footer starts right-aligned, unlike the header's left default, until fillFields
		// applies the stored alignment.
		footerRightButton.setSelection (true);
		footerRightButton.setData (PrefConst.V_RIGHT);


        // Each font button is bound to its own sample and key, so swapping the arguments would
        // store a header font under the footer key.
        changeFont (buttonFooterFont, textFooterSample, "fontFooter_1_0_0");
		changeFont (buttonHeadFont, textHeaderSample, "fontHeader_1_0_0");

		return panel;
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#fillFields()
	 */
	@Override
	protected void fillFields ()
	{
		fill ("alignHeader", groupHeadAl);
		fill ("alignFooter", groupFootAl);

		fill ("headerText", textHeader);
		fill ("footerText", textFooter);

		// Both fonts are read without a null check, and each sample gets a new FontDataEx and
		// Font, replacing any set in createControls.
		String fontN = get ("fontHeader_1_0_0");
		FontDataEx fd = new FontDataEx (fontN);
		textHeaderSample.setData (fd);
		setOwnedFont (textHeaderSample, new Font (getFont ().getDevice (),
				fd.getFontData ()));

		fontN = get ("fontFooter_1_0_0");
		fd = new FontDataEx (fontN);
		textFooterSample.setData (fd);
		setOwnedFont (textFooterSample, new Font (getFont ().getDevice (),
				fd.getFontData ()));
	}

	/**
	 * @see com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage#saveFields()
	 */
	@Override
	protected void saveFields ()
	{
		set ("alignHeader", groupHeadAl);
		set ("alignFooter", groupFootAl);

		set ("headerText", textHeader);
		set ("footerText", textFooter);

		// This relies on each sample's data having been set, as fillFields does. The toString form
		// is what the FontDataEx constructor parses on the next load.
		setValue ("fontHeader_1_0_0", textHeaderSample.getData ().toString ());
		setValue ("fontFooter_1_0_0", textFooterSample.getData ().toString ());
	}

	@Override
	public String getDescription2 () {
		return "Set header/footer for pages when printing the model.";
	}

}
