/*
 * Lets the user give a model its number formatting, either by picking a locale or by entering
 * custom decimal and thousands separators and a currency symbol, and shows sample values formatted
 * with the current choice. fillFields copies the stored preferences into the widgets and
 * saveFields writes them back. isValid checks the currency symbol and thousands separator against
 * each other and against the decimal separator. refreshControls enables either the locale combo or
 * the custom fields, depending on the custom checkbox, and then calls refreshExamples.
 * refreshExamples builds a NumericFormatting from whichever source is active. A button opens
 * ReplaceRegionalSettingsDialog to rewrite separators inside the document's parseable strings.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.RegionalSettingsPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegionalSettingsPage extends TreePreferencesPage
{
	private ComboViewer locale;
	private Text currEx, negEx;
	private Group groupDecSep;
	private Button checkCustom, replaceSep;
	private Text text1000;
	private Label label1000;
	private Text textCur;
	private Label labelCur;
	private Button checkLeft;
	private Button radio1, radio2;
	private final TreeDocument treeDocument;

	/**
	 * Builds the locale list shown in the combo and maps stored identifiers and display text to
	 * and from Locale objects.
	 */
	private static final class LocaleUtils
	{
		/**
		 * The explicit Function casts let the compiler infer Locale as the key source once
		 * thenComparing is chained; locales with the same display language are ordered by display
		 * country.
		 */
		private static final Comparator<Locale> comparator = Comparator
			.comparing((Function<Locale, String> ) Locale::getDisplayLanguage)
			.thenComparing((Function<Locale, String> ) Locale::getDisplayCountry);

		public static List<Locale> getLocales()
		{
			// Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
			// reject the add and removeIf calls below.
			ArrayList<Locale> list = new ArrayList<>(Arrays.asList(Locale.getAvailableLocales()));

			// The JVM default locale is appended if the platform does not list it, but the filter
			// below can still drop it.
			Locale defaultLocale = Locale.getDefault();
			if (!list.contains(defaultLocale))
				list.add(defaultLocale);

			// Drop locales that have an empty name or do not format the
			// number 123 as "123".
			list.removeIf(l -> l.toString().isEmpty()
				|| !(NumberFormat.getNumberInstance(l).format(123L))
				.equals("123"));

			list.sort(comparator);

			return list;
		}

		/**
		 * The list is rebuilt on each call; an identifier whose locale is not in the filtered list
		 * falls back to the default locale.
		 */
		public static Locale findLocale(String localeIdentifier)
		{
			Locale l = RegionalSettingsPrefs.parseLocale(localeIdentifier);
			return getLocales().contains(l) ? l : Locale.getDefault();
		}

		/**
		 * With English display names, Locale.FRANCE gives "French, France (fr_FR)"; a
		 * language-only locale gives, for example, "German (de)", with no country part.
		 */
		public static String getDisplayString(Locale locale)
		{
			return locale.getDisplayLanguage() + (locale.getCountry().isEmpty() ? "" : ", " + locale.getDisplayCountry()) + " (" + locale + ")";
		}
	}

	/**
	 * The document is kept only so the replace-separators button can hand it to the dialog.
	 */
	public RegionalSettingsPage(TreeDocument treeDocument)
	{
		super(Messages.dlg_RegionalSettingsPage_RegionalSettings);
		this.treeDocument = treeDocument;
	}

	@Override
	protected Control createControls(Composite parent)
	{
		parent.setLayout(new GridLayout(2, false));

		locale = new ComboViewer(DialogUtilities.createDropDownBoxAndLabel(
			parent, Messages.dlg_RegionalSettingsPage_Locale + ": "));
		locale.setContentProvider(new ArrayContentProvider());
		locale.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return LocaleUtils.getDisplayString((Locale) element);
			}
		});
		// The locale list is computed once, when the page is built.
		locale.setInput(LocaleUtils.getLocales());

		checkCustom = DialogUtilities.createCheckBox(
			parent, Messages.dlg_RegionalSettingsPage_UseCustomRegionalNumericSettings, false);

		// An indented two-column composite holds the custom settings, which refreshControls
		// enables or disables together.
		Composite comp = DialogUtilities
				.createComposite(parent, 2, 2, 0, true, false);
		DialogUtilities.makeIndent(comp);

		groupDecSep = DialogUtilities.createLittleGroup(comp, Messages.dlg_RegionalSettingsPage_DecimalSeparator);
		radio1 = DialogUtilities.createRadioButton(groupDecSep, Messages.dlg_RegionalSettingsPage_PeriodFulSstop, true, 1);
		radio1.addSelectionListener((SimpleSelectionListener) () -> {
			refreshExamples();
            getContainer().updateButtons();
        });
		// Each radio button's data carries the decimal separator it stands for.
		radio1.setData("."); //$NON-NLS-1$

		radio2 = DialogUtilities.createRadioButton(groupDecSep, Messages.dlg_RegionalSettingsPage_Comma, false, 1);
		radio2.setData(","); //$NON-NLS-1$
		radio2.addSelectionListener((SimpleSelectionListener) () -> {
			refreshExamples();
            getContainer().updateButtons();
        });

		label1000 = new Label(comp, SWT.NONE);
		label1000.setText(Messages.dlg_RegionalSettingsPage_ThousandsSeparator + ": "); //$NON-NLS-1$

		text1000 = new Text(comp, SWT.SINGLE | SWT.BORDER);
		// The thousands separator is one character; refreshExamples also reads only the first
		// character.
		text1000.setTextLimit(1);

		text1000.setLayoutData(
			GridDataFactory.swtDefaults().hint(60, SWT.DEFAULT).create());

		labelCur = new Label(comp, SWT.NONE);
		labelCur.setText(Messages.dlg_RegionalSettingsPage_Currencysymbol + ": "); //$NON-NLS-1$

		textCur = new Text(comp, SWT.SINGLE | SWT.BORDER);
		textCur.setTextLimit(10);
		textCur.setLayoutData(
			GridDataFactory.copyData((GridData) text1000.getLayoutData()));

		checkLeft = DialogUtilities.createCheckBox(comp, Messages.dlg_RegionalSettingsPage_Symboltotheleftofthenumber, true);

		// group box for Example
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = false;

		GridData d = new GridData(SWT.FILL, SWT.FILL, true, false);
		d.horizontalSpan = 2;
		d.verticalIndent = 10;

		Group g = new Group(parent, SWT.NONE);
		g.setLayoutData(d);
		g.setLayout(layout);
		g.setText(Messages.dlg_RegionalSettingsPage_Example);

		currEx = DialogUtilities.createNonEditableTextBoxAndLabel(g, Messages.dlg_RegionalSettingsPage_Currency + ": "); //$NON-NLS-1$

		negEx = DialogUtilities.createNonEditableTextBoxAndLabel(g, Messages.dlg_RegionalSettingsPage_Negative + ": "); //$NON-NLS-1$

		locale.addSelectionChangedListener(event -> refreshExamples());

		comp = DialogUtilities.createComposite(parent, 1, 2, 30, true, false);
		replaceSep = DialogUtilities.createButton(comp, Messages.dlg_RegionalSettingsPage_ReplaceSeparators);
		replaceSep.addSelectionListener((SimpleSelectionListener) () -> {
			// The dialog takes the implementation class, so the page's document must be a
			// TreeDocumentImpl for this cast to succeed.
			ReplaceRegionalSettingsDialog dialog = new ReplaceRegionalSettingsDialog(getShell(), (TreeDocumentImpl) treeDocument);
			dialog.open();
		});

		// Shared handler for the thousands field, the currency field and the left-symbol checkbox.
		// When the input is invalid, the examples are not refreshed and keep showing the last
		// valid formatting; the buttons are updated in both cases.
		Consumer<Object> textModify = o -> {
			boolean b = isValid();
			setValid(b);
			if (b)
				refreshExamples();
			getContainer().updateButtons();
		};

		text1000.addModifyListener(textModify::accept);
		textCur.addModifyListener(textModify::accept);
		// widgetSelectedAdapter wraps the Consumer so that it receives only selection events.
		checkLeft.addSelectionListener(SelectionListener.widgetSelectedAdapter(textModify::accept));

		return parent;
	}

	@Override
	protected void fillFields()
	{
		// A missing or unknown stored identifier ends up selecting the default locale, through
		// findLocale.
		locale.setSelection(new StructuredSelection(LocaleUtils.findLocale(get("locale"))));

		fill("useCustomRegionalNumericSettings", checkCustom);
		fill("decimalSeparator", groupDecSep);
		fill("currencySymbolLeft", checkLeft);

		// Read directly with an empty default, so an absent preference shows as an empty field.
		String s = TreePreferencesUtils.getPref(
			getPrefSet(), "thousandsSeparator", ""); //$NON-NLS-1$ //$NON-NLS-2$

		text1000.setText(s);

		fill("currencySymbol", textCur);
	}

	@Override
	protected void saveFields()
	{
		// Stores Locale.toString(), such as "fr_FR", which parseLocale reads back in fillFields.
		setValue("locale", ((StructuredSelection) locale.getSelection()).getFirstElement().toString());

		set("useCustomRegionalNumericSettings", checkCustom);
		set("decimalSeparator", groupDecSep);
		set("currencySymbolLeft", checkLeft);

		String s = text1000.getText().replace(' ', (char) 160);
		TreePreferencesUtils.setPref(getPrefSet(), "thousandsSeparator", s); //$NON-NLS-1$

		set("currencySymbol", textCur);
	}

	@Override
	public boolean isValid()
	{
		// The currency checks run only when a symbol has been entered; an empty symbol passes.
		String s = textCur.getText();
		if (!s.isEmpty())
		{
			if (text1000.getText().equals(s))
			{
				setErrorMessage(Messages.dlg_RegionalSettingsPage_SeparatorAndCurrencyDifferent);
				return false;
			}

			// Rejects digits, space and the characters + - * = ; % / [ ] ( ) \ | ^ & < > !, so
			// "US$" passes while "1$" fails, reporting "1". Only a plain space gets the whitespace
			// message.
			Pattern p = Pattern.compile("[0-9 +\\-*=;%*/\\[\\]()\\\\|^&<>!]"); //$NON-NLS-1$
			Matcher m = p.matcher(s);
			if (m.find())
			{
				String ss = m.group();

				String msg;
				if (ss.equals(" ")) //$NON-NLS-1$
					msg = "The currency should not contain whitespace characters";
				else
					msg = "The currency contains illegal character: \"" + //$NON-NLS-1$
							ss + '\"';

				setErrorMessage(msg);
				return false;
			}
		}

		// s is reused for the chosen decimal separator and stays null if neither radio button is
		// selected.
		s = null;
		if (radio1.getSelection())
			s = "."; //$NON-NLS-1$
		else if (radio2.getSelection())
			s = ","; //$NON-NLS-1$

		// now check that the 1000 separator is different from the decimal
		// separator
		if (s != null && text1000.getText().equals(s))
		{
			setErrorMessage(Messages.dlg_RegionalSettingsPage_DecAnd1000Separators0);
			return false;
		}

		// The title is refreshed only on the success path; each failure has already set its own
		// error message.
		getContainer().updateTitle();

		return true;
	}

	@Override
	protected void refreshControls()
	{
		// With custom settings on, the locale combo is disabled and the custom fields are enabled;
		// with them off, the reverse.
		boolean b = checkCustom.getSelection();

		locale.getControl().setEnabled(!b);
		text1000.setEnabled(b);
		label1000.setEnabled(b);
		textCur.setEnabled(b);
		labelCur.setEnabled(b);
		radio1.setEnabled(b);
		radio2.setEnabled(b);
		checkLeft.setEnabled(b);

		refreshExamples();
	}

	private void refreshExamples()
	{
		NumericFormatting f = null;
		if (!checkCustom.getSelection())
		{
			// An empty combo selection leaves f null, which blanks both example fields.
			Locale l = (Locale) ((StructuredSelection) locale.getSelection()).getFirstElement();
			if (l != null)
				f = new NumericFormatting(new RegionalSettings(l));
		}
		else
		{
			String s = text1000.getText().isEmpty()
				? "" //$NON-NLS-1$
				: text1000.getText().substring(0, 1);

			// Any state other than the period button being selected falls back to a comma.
			String decimalSeparator;
			if (radio1.getSelection())
				decimalSeparator = "."; //$NON-NLS-1$
			else
				decimalSeparator = ","; //$NON-NLS-1$

			String currency = textCur.getText();
			boolean currencyFirst = checkLeft.getSelection();

			f = new NumericFormatting(new RegionalSettings(s, decimalSeparator, currency, currencyFirst));
		}

		if (f == null)
		{
			currEx.setText("");
			negEx.setText("");
		} else
		{
			// A fixed large value with two decimals is shown in the currency format, and its
			// negative in the default format, so that both separators and the currency placement
			// are visible.
			currEx.setText(f.formatNumber(
				123456789.99, 2, true, true, null, NumericFormatPrefs.V_CURRENCY, null));

			negEx.setText(f.formatNumber(
				-123456789.99, 2, true, true, null, null, null));
		}
	}

	@Override
	protected void relateControls()
	{
		// Toggling the custom checkbox re-runs the enablement logic and, through it, the examples.
		checkCustom.addSelectionListener((SimpleSelectionListener) () -> refreshControls());

	}

	@Override
	public String getDescription2()
	{
		return "Define the regional settings to apply to this model, either via a locale or via custom settings."; //$NON-NLS-1$
	}
}
