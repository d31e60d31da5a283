package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.ui.Activator;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.eclipse.compare.Splitter;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.nebula.widgets.richtext.RichTextEditorConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

@SuppressWarnings("PMD.SingularField")
public final class DialogUtilities {

	/**
	 * The minimum width for text boxes.
	 */
	public static final int TEXT_BOX_LIMIT_MIN = 25;

	/**
	 * The horizontal indent for indented controls.
	 */
	public static final int HORIZONTAL_INDENT = 20;
	
	/**
	 * The width hint for spinner controls.
	 */
	public static final int SPINNER_WIDTH_HINT = 50;
	
	/**
	 * The width hint for spinner controls like the one in the Num Digits 
	 * number format dropdown.
	 */
	public static final int SPINNER_WIDTH_HINT_ONE = 20;
	
	/**
	 * Make this non-instantiable.
	 */
	private DialogUtilities() {
		// hide the constructor as it is only providing static utilities
	}
	
	/**
	 * <p>
	 * Create the margins and spacing you want for our standard dialogs.
	 * </p>
	 */
	public static GridData createGridData() {
		return new GridData(SWT.FILL, SWT.FILL, true, false);
	}
	
	/**
	 * <p>
	 * Use default label text alignment to label this
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text box
	 *
	 * @return the <code>Text</code> control 
	 */
	public static Text createTextBoxAndLabel(
			final Composite composite, final String labelString) {
		return createTextBoxAndLabel(composite, labelString, null, true);
	}

	/**
	 * <p>
	 * Use default label text alignment to label this
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text box
	 * @param toolTip the label to apply to the text box
	 *
	 * @return the <code>Text</code> control 
	 */
	public static Text createTextBoxAndLabel(
			final Composite composite, final String labelString, final String toolTip) {
		return createTextBoxAndLabel(composite, labelString, toolTip, true);
	}

	/**
	 * <p>
	 * Use default label text alignment to label this
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text box
	 * @param preferWide Whether the text box should grab excess horizontal space
	 *
	 * @return the <code>Text</code> control 
	 */
	public static Text createTextBoxAndLabel(
			final Composite composite, final String labelString, final boolean preferWide) {
		return createTextBoxAndLabel(composite, labelString, null, preferWide);
	}

	/**
	 * <p>
	 * Use default label text alignment to label this
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text box
	 * @param toolTip the label to apply to the text box
	 * @param preferWide Whether the text box should grab excess horizontal space
	 *
	 * @return the <code>Text</code> control 
	 */
	public static Text createTextBoxAndLabel(
			final Composite composite, final String labelString,
			final String toolTip, final boolean preferWide) {
		return createTextBoxAndLabelPair(composite, labelString, toolTip, preferWide).left();
	}

	/**
	 * <p>
	 * Use default label text alignment to label this
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text box
	 * @param toolTip the label to apply to the text box
	 * @param preferWide Whether the text box should grab excess horizontal space
	 *
	 * @return the <code>Text</code> control 
	 */
	public static Pair<Text, Label> createTextBoxAndLabelPair(
			final Composite composite, final String labelString,
			final String toolTip, final boolean preferWide) {
		final Label label = new Label(composite, SWT.NONE);
		final Text text = addText(composite);
		layoutControlAndLabel(text, label, labelString, toolTip, preferWide);
		return new Pair<>(text, label);
	}

	/**
	 * Puts control next to label, with the control grabbing excess horizontal space if preferWide is true.
	 *
	 * @param control
	 * @param label
	 * @param labelText
	 * @param toolTip
	 * @param preferWide
	 */
	public static void layoutControlAndLabel(Control control,
	                                         Label label,
	                                         final String labelText,
	                                         final String toolTip,
	                                         final boolean preferWide) {
		// With preferWide the control fills and grabs extra width. Otherwise it stays left-aligned
		// at its hint.
		final GridData data = new GridData(
				preferWide ? SWT.FILL : SWT.LEFT,
				SWT.FILL, preferWide, false);
		// Minimum width is 25 pixels and the preferred width hint is 50. The label itself gets no
		// layout data here.
		data.minimumWidth = TEXT_BOX_LIMIT_MIN;
		data.widthHint = TEXT_BOX_LIMIT_MIN * 2;

		label.setText(labelText);
		if (toolTip != null) {
			label.setToolTipText(toolTip);
		}

		control.setLayoutData(data);
	}

	// See if can be easily merged with createTextBoxAndLabel.
	private static Text addText(final Composite composite) {
		final Text text = createText(composite);
		// The result is cast to Boolean. A true result leaves the new text box disabled.
		if ((Boolean) LicenseManager.get(107055336, new Object[0])) {
			text.setEnabled(false);
		}
		return text;
	}

	public static Text createText(final Composite composite) {
		return createText(composite, SWT.BORDER);
	}

	public static Text createText(final Composite composite, final int style) {
		final Text text = new Text(composite, style);
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent event) {
				text.getDisplay().asyncExec(() -> {
					if (!text.isDisposed()) {
						text.selectAll();
					}
				});
			}
		});
		return text;
	}

	/**
	 * <p>
	 * Create another label to hold the text value you will set later
	 * </p>
	 * 
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text label
	 * 
	 * @return the <code>Label</code> control
	 */
	public static Label createLabelAndLabel(
			final Composite composite, final String labelString) {
		final GridData data = new GridData(SWT.LEFT, SWT.FILL, false, false);
		final Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(data);
		label.setText(labelString);
		final Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		return valueLabel;
	}

	/**
	 * <p>
	 * Create another label with the custom style to hold the text value you will set later
	 * </p>
	 *
	 * @param composite  the composite in which to create the controls
	 * @param labelString the label to apply to the text label
	 * @param valueAlign the style of the value label
	 *
	 * @return the <code>Label</code> control
	 */
	public static Label createLabelAndLabel(
			final Composite composite, final String labelString, final int valueAlign) {
		final GridData data = new GridData(SWT.LEFT, SWT.FILL, false, false);
		// The value label grabs excess width only when valueAlign is SWT.FILL.
		final GridData valueData = new GridData(SWT.LEFT, SWT.FILL, valueAlign == SWT.FILL, false);
		final Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(data);
		label.setText(labelString);
		final Label valueLabel = new Label(composite, valueAlign);
		valueLabel.setLayoutData(valueData);
		return valueLabel;
	}

	public static Label createLabelWithHelp(Composite composite, String labelText, String hintText) {
		Composite labelAndHelp = new Composite(composite, SWT.NONE);
		labelAndHelp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		Label label = new Label(labelAndHelp, SWT.NONE);
		label.setText(labelText);
		label.setToolTipText(hintText);

		ToolBar helpBar = new ToolBar(labelAndHelp, SWT.NONE);
		ToolItem helpItem = new ToolItem(helpBar, SWT.NONE);
		helpItem.setImage(JFaceResources.getImage(Dialog.DLG_IMG_HELP));
		// One tooltip is shown on each click. helpBar's bounds are relative to labelAndHelp,
		// the tooltip's own control, so the tip appears at the tool bar's bottom-right corner.
		DefaultToolTip tip = new DefaultToolTip(labelAndHelp, ToolTip.RECREATE, true);
		helpItem.addSelectionListener((SimpleSelectionListener)() -> {
			Rectangle rect = helpBar.getBounds();
			tip.setText(hintText);
			tip.activate();
			tip.show(new Point(rect.x + rect.width, rect.y + rect.height));
		});

		return label;
	}

	/**
	 * <p>
	 * Text box indented from the left side of the composite by horizontal indent
	 * </p>
	 * 
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text box 
	 * 
	 * @return the <code>Text</code> control
	 */
	public static Text createTextBoxWithIndent(
			final Composite composite, final String labelString) {
		final GridData data = createGridData();
		// A width hint of 0 keeps long text from widening the dialog. The field gets its width
		// from grabbing excess space instead.
		data.widthHint = 0;
		final GridData labelData = new GridData(SWT.NONE, SWT.NONE, false, false);
		labelData.horizontalIndent = HORIZONTAL_INDENT;
		labelData.verticalAlignment = SWT.CENTER;
		final Label label = new Label(composite, SWT.READ_ONLY);
		label.setText(labelString);
		final Text text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		label.setLayoutData(labelData);
		text.setLayoutData(data);
		return text;
	}
	
	/**
	 * Creates a text viewer for the given styles. For convenience, 
	 * this default viewer uses the font "org.eclipse.jface.textfont" as its text font.
	 * 
	 * @param composite Where to place this text viewer.
	 * @param style Style of viewer.
	 * @return TextViewer
	 */
	public static TextViewer createTextViewer(
			final Composite composite, final int style) {
		final TextViewer viewer = new TextViewer(composite, style);
		viewer.getTextWidget().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		viewer.setDocument(new Document());
		viewer.setTextDoubleClickStrategy(
				new DefaultTextDoubleClickStrategy(), 
				IDocument.DEFAULT_CONTENT_TYPE);
		// Called after the document and double-click strategy are set, so the strategy is
		// installed for the default content type.
		viewer.activatePlugins();
		return viewer;
	}
	
	/**
	 * Creates a Spinner and Label. 
	 * 
	 * @param composite Where to place this spinner.
	 * @param labelString what to display as the label for this spinner.
	 * 
	 * @return a spinner widget
	 */
	public static Spinner createSpinnerAndLabel(
			final Composite composite, 
			final String labelString) {
		
		final Label label = new Label(composite, SWT.NONE);
		label.setText(labelString);
	
		final Spinner spinner = new Spinner(composite, SWT.BORDER);
		
		final GridData spinnerData = new GridData(SWT.NONE, SWT.NONE, true, false);
		spinner.setLayoutData(spinnerData);
		return spinner;
	}
	
	/**
	 * Creates a Scale and Label. 
	 * 
	 * @param composite Where to place this scale.
	 * @param labelString what to display as the label for this scale.
	 * 
	 * @return a scale widget
	 */
	public static Scale createScaleAndLabel(
			final Composite composite, 
			final String labelString) {
		
		final Label label = new Label(composite, SWT.NONE);
		label.setText(labelString);
	
		final Scale scale = new Scale(composite, SWT.NONE);
		final GridData scaleData = new GridData(SWT.NONE, SWT.NONE, true, false);
		scale.setLayoutData(scaleData);
		return scale;
	}
	

	/**
	 * <p>
	 * Create another label to hold the text value you will set later
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text label
	 *
	 * @return the <code>Text</code> box control
	 */
	public static Text createNonEditableTextBoxAndLabel(
			final Composite composite, final String labelString) {
		return createNonEditableTextBoxAndLabelPair(composite, labelString).left();
	}

	/**
	 * <p>
	 * Create another label to hold the text value you will set later
	 * </p>
	 *
	 * @param composite the composite in which to create the controls
	 * @param labelString the label to apply to the text label
	 *
	 * @return the <code>Text</code> box control
	 */
	public static Pair<Text, Label> createNonEditableTextBoxAndLabelPair(
			final Composite composite, final String labelString) {
		final Pair<Text,Label> texts = createTextBoxAndLabelPair(composite, labelString, null, true);
		Text textBox = texts.left();
		// Read only rather than disabled, so the value can still be selected and copied. addText
		// may already have disabled it.
		textBox.setEditable(false);
		return texts;
	}
	
	/**
	 * Use default label alignment to label this. 
	 * 
	 * @param composite Where to create this text box.
	 * @param labelString Label for this text box.
	 * 
	 * @return a control which allows you to enter a password how you'd expect to.
	 */
	public static Text createPasswordBoxAndLabel(
			final Composite composite, 
			final String labelString) {
		final GridData data = createGridData();
		// Width hint 0: the field takes its width from the grid rather than its content. The label
		// gets no layout data here.
		data.widthHint = 0;
		final Label label = new Label(composite, SWT.READ_ONLY );
		label.setText(labelString);
		final Text text = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		text.setLayoutData(data);
		return text;
	}
	
	/**
	 * Creates a composite with the above characteristics.
	 * 
	 * @param composite Where to create this composite.
	 * 
	 * @return a good place to draw your controls
	 * @see #createComposite(Composite, int, int, int, boolean, boolean)
	 */
	public static Composite createComposite(final Composite composite) {
		return createComposite(composite, 1, 1, 0, true, true);
	}

	/**
	 * <p>
	 * Creates a composite with the above characteristics.
	 * </p>
	 * 
	 * <p>
	 * Also prevents the repeated creation of composites with no margins below the top form.
	 * </p>
	 * 
	 * @param composite Where to create this composite.
	 * @param numColumns How many columns your grid should have.
	 * @param spanHoriz How much the layout should consume horizontally.
	 * @param marginHeight Height of borders/margins.
	 * @param grabWeightHorizontal Excess horizontal space preference.
	 * @param grabWeightVertical Excess vertical space preference.
	 * 
	 * 
	 * @return a good place to draw your controls
	 */
	public static Composite createComposite(
			final Composite composite, 
			final int numColumns,
			final int spanHoriz, 
			final int marginHeight,
			final boolean grabWeightHorizontal,
			final boolean grabWeightVertical) {
		
		final Composite comp = new Composite(composite, SWT.NONE);
		final GridLayout layout;
		// GridLayout() has one column, so numColumns of 1, 0 or less all give a single column.
		if (numColumns < 2) {
			layout = new GridLayout();
		} else {
			layout = new GridLayout(numColumns, false);
		}
		layout.marginHeight = marginHeight;
		// No side margin, so nested content lines up with the parent's content.
		layout.marginWidth = 0;
		comp.setLayout(layout);
		comp.setLayoutData(
				new GridData(
							SWT.FILL, SWT.FILL, 
							grabWeightHorizontal, grabWeightVertical, 
							spanHoriz, 1 ));
		return comp;
	}

	
	/**
	 * <p> 
	 * Create a text control 
	 * </p>
	 *
	 * @param composite the composite in which to create the text area and label
	 * @param labelString the text content of the label to apply to the text box
	 * @return the <code>Text</code> control
	 */
	public static Text createTextAreaAndLabel(
			final Composite composite,  final String labelString) {
		return createTextAreaAndLabel(composite, labelString, 0);
	}
	
	
	/**
	 *
	 * @param composite the composite in which the area and label will appear
	 * @param labelString the text for the label
	 * @param heightHint height of the text area
	 * @return handle to the configured text control
	 */
	public static Text createTextAreaAndLabel(final Composite composite, final String labelString,
			final int heightHint) {
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);		 
		// Hints of 0 by default keep the text area's content from sizing the dialog. It grows by
		// grabbing space in both directions.
		data.widthHint = 0;
		data.heightHint = heightHint;
		final Label label = new Label(composite, SWT.READ_ONLY);
		label.setText(labelString);
		final Text text = new Text(composite, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.WRAP);
		text.setLayoutData (data);
		return text;
	}
	
	/**
	 * @param heightHint height of the text area
	 * @return handle to the configured text control
	 */
	public static Text createSimpleTextAreaAndLabel(final Composite composite, final String labelString,
			final int heightHint) {
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);		
		data.widthHint = 0;
		data.heightHint = heightHint;
		final Label label = new Label(composite, SWT.READ_ONLY);
		label.setText(labelString);
		final Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(data);
		return text;
	}
	
	/**
	 * <p>
	 * Explicit use of default label text alignment
	 * 
	 * @param composite the composite in which to create the combo and label
	 * @param labelString text for the label
	 * @return the combo control
	 * </p>
	 */
	public static Combo createDropDownBoxAndLabel(
			final Composite composite, final String labelString) {
		return createDropDownBoxAndLabel(composite, labelString, null);
	}

	/**
	 * <p>
	 * Explicit use of default label text alignment
	 * 
	 * @param composite the composite in which to create the combo and label
	 * @param labelString text for the label
	 * @param hintText tooltip for the label
	 * @return the combo control
	 * </p>
	 */
	public static Combo createDropDownBoxAndLabel(
			final Composite composite, final String labelString, String hintText) {
		final GridData data = createGridData();
		final Label label = new Label(composite, SWT.READ_ONLY );
		label.setText(labelString);
		label.setToolTipText(hintText);
		final Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(data);
		return combo;
	}
	
	/**
	 * <p>
	 * Explicit use of default label text alignment
	 * 
	 * @param composite the composite in which to create the list and label
	 * @param labelString text for the label
	 * @return the list control
	 * </p>
	 */
	public static List createListBoxAndLabel(
			final Composite composite, final String labelString) {
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		final Label label = new Label(composite, SWT.READ_ONLY );
		label.setText(labelString);
		final List list = new List(composite, SWT.SINGLE);
		list.setLayoutData(data);
		return list;
	}
	
	/**
	 * Just set the text for this, instead of having to do it later.
	 */
	public static Button createButton(
			final Composite composite, 
			final String text) {
		final Button button = new Button(composite, SWT.PUSH);
		button.setText(text);	
		return button;
	}

	/**
	 * Create the labels and the link to the Excel Add-In knowledge base
	 */
	public static void createAddinKnowledgeBaseMessage(final Composite composite, final boolean isException){
		new Label(composite, SWT.NONE); // skip

		if (!isException) {
			new Label(composite, SWT.NONE).setText("Ignore Add-In failure"); // header
			new Label(composite, SWT.NONE); // skip
		}

		final Link link = new Link(composite, SWT.WRAP);
		link.setBackground(composite.getBackground());
		final String urlExcelHelp = "https://knowledgebase.example/Excel-Addin";
		link.setText("For additional help with Excel Add-In installation, \nplease visit our knowledge base at <a>" + urlExcelHelp + "</a>.");
		link.addSelectionListener((SimpleSelectionListener)() -> Program.launch(urlExcelHelp));
	}
		
	/**
	 * Take controls, and set them to the max of their widthHint.
	 * 
	 * @param controlsInColumns The controls in the list.
	 */
	public static void setWidthEqual(final java.util.List<? extends Control> controlsInColumns) {
		// The first pass checks every control before any hint is changed. If one lacks GridData,
		// none are changed. An empty list changes nothing.
		int maxWidth = 0;
		for (final Control control : controlsInColumns) {
			final Object obj = control.getLayoutData();
			if (!(obj instanceof GridData)) {
				return;
			}
			final GridData data = (GridData) obj;
			if (data.widthHint > maxWidth) {
				maxWidth = data.widthHint;
			}
		}
		for (final Control control : controlsInColumns) {
			final GridData data = (GridData) control.getLayoutData();
			data.widthHint = maxWidth;
		}
	}

	/**
	 * Plain old button within a composite, and this button won't get squished by horizontal 
	 * resizing.
	 * 
	 * @param composite where the button will be.
	 * @param text what the button will say.
	 * @return a button.
	 */
	public static Button createButtonWH( // WH = width hint
			final Composite composite, 
			final String text) {
		final Button button = createButton(composite, text);
		
		// The grid data is built from the button's preferred size, so it keeps at least that width
		// when the parent shrinks.
		final GridDataFactory dataFactory = GridDataFactory.
				defaultsFor(button).
				align(SWT.FILL, SWT.BEGINNING).
				grab(false, false);
		dataFactory.applyTo(button);
		return button;
	}

	/**
	 * Create a check box with the given text,
	 * with a grab span of 2.
	 * @param composite Where to create this check box.
	 * @param checkBoxText Text to put in the check box.
	 * @param isOn Whether the check box should be selected.
	 * @return check box control

	 * </p> 
	 */
	public static Button createCheckBox(
			final Composite composite,
			final String checkBoxText, 
			final boolean isOn) {
		return createCheckBox(composite, checkBoxText, 0, isOn);
	}

	/**
	 * Create a check box with the given text,
	 * with a grab span of 2.
	 * @param composite Where to create this check box.
	 * @param checkBoxText Text to put in the check box.
	 * @param style Additional style bits for the check box.
	 * @param isOn Whether the check box should be selected.
	 * @return check box control

	 * </p>
	 */
	public static Button createCheckBox(
			final Composite composite, final String checkBoxText, 
			final int style, final boolean isOn) {
		final GridData checkBoxData = createGridData();
		final Button checkBox = new Button(composite, SWT.CHECK | style);
		// Spans 2 columns, a full row in the two-column label/control layouts used here.
		checkBoxData.horizontalSpan = 2;
		checkBox.setText(checkBoxText);
		checkBox.setSelection(isOn);
		checkBox.setLayoutData(checkBoxData);
		return checkBox;
	}	
	
	/**
	 * Create a check box with the given text and explicit grab span.
	 * </p> 
	 * @param composite Where to create this check box.
	 * @param checkBoxText Text to put in the check box.
	 * @param isOn Whether the check box should be selected.
	 * @param span Grab span.
	 * @return check box control
	 */
	public static Button createCheckBox(
			final Composite composite, final String checkBoxText,
			final boolean isOn, final int span) {
		
		final GridData checkBoxData = createGridData();
		final Button checkBox = new Button(composite, SWT.CHECK);
		checkBoxData.horizontalSpan = span;
		checkBox.setText(checkBoxText);
		checkBox.setSelection(isOn);
		checkBox.setLayoutData(checkBoxData);	
		return checkBox;
	}	
	
	/**
	 * Create a check box with the given text and explicit grab span.
	 * </p>
	 */
	public static Button createCheckBox(
			final Composite composite, 
			final String checkBoxText,			
			final int span) {
		
		final GridData checkBoxData = createGridData();
		final Button checkBox = new Button(composite, SWT.CHECK);
		checkBoxData.horizontalSpan = span;
		checkBox.setText(checkBoxText);
		checkBox.setLayoutData(checkBoxData);	
		return checkBox;
	}
	
	/**
	 * Create a check box with the given text and disabled.  It looks like a check box - but
	 * you can't check it.
	 * <p>
	 * Used for control panel fields where you want to display check
	 * </p>
	 * <p>
	 * box for the user to signify that something is on or off.
	 * @param composite Where to create this check box.
	 * @param checkBoxText Text to put in the check box.
	 * @return check box control
	 */
	public static Button createDisabledCheckBox(
			final Composite composite, 
			final String checkBoxText) {
		final GridData checkBoxData = createGridData();
		final Button checkBox = new Button(composite, SWT.CHECK);
		// Spans a full two-column row and is disabled, so it only displays its state.
		checkBoxData.horizontalSpan = 2;
		checkBox.setText(checkBoxText);
		checkBox.setLayoutData(checkBoxData);
		checkBox.setEnabled(false);
		
	    return checkBox;
	}
	
	public static Button createRadioButton(
			final Composite composite, 
			final String radioButtonText, 
			final boolean isOn) {
		final GridData data = createGridData();
		final Button button = new Button(composite, SWT.RADIO);
		// Spans a full two-column row, like the check boxes.
		data.horizontalSpan = 2;
		button.setText(radioButtonText);
		button.setSelection(isOn);
		button.setLayoutData(data);
		
		return button;
	}
	
	/**
	 * @param composite Where to create this radio button.
	 * @param radioButtonText Radio button label.
	 * @param isOn Whether to select this button.
	 * @param span How much of the row this takes up.
	 * 
	 * @return a radio button.
	 */
	public static Button createRadioButton(
			final Composite composite, 
			final String radioButtonText, 
			final boolean isOn,
			final int span) {
		final GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		final Button button = new Button(composite, SWT.RADIO);
		data.horizontalSpan = span;
		button.setText(radioButtonText);
		button.setSelection(isOn);
		button.setLayoutData(data);
		
		return button;
	}

	public static Composite createComposite(final Composite composite, final int colCount) {
		return createComposite(composite, colCount, true, true);
	}
	
	public static Composite createComposite(final Composite composite, final int colCount, final boolean canGrabHorizontal, final boolean canGrabVertical) {
		final Composite comp = new Composite(composite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, canGrabHorizontal, canGrabVertical));
		comp.setLayout(new GridLayout(colCount, false));
		return comp;
	}

	/**
	 * When creating the first composite within a dialog, better use this version so the composite (when used to provide the unifying background color, includes most of the dialog,
	 * not just the top portion.
	 */
	public static Group createBigGroup(final Composite parent, final String label) {
		final int columnCount = 2;
		final GridLayout gl = new GridLayout(columnCount, false);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The group spans 2 parent columns and has 2 columns of its own. It also grabs vertical
		// space, unlike createLittleGroup.
		gd.horizontalSpan = columnCount;
		
		final Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(gd);
		group.setLayout(gl);
		group.setText(label);
		return group;
	}
	public static Group createLittleGroup(final Composite parent, final String label) {
		final int columnCount = 2;
		final GridLayout gl = new GridLayout(columnCount, false);
		final GridData gd = createGridData();
		gd.horizontalSpan = columnCount;
		
		final Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(gd);
		group.setLayout(gl);
		group.setText(label);
		return group;
	}
	
	private static class TextSelectionListener implements SelectionListener {
		private final Text text;
		private final Button button;

		public TextSelectionListener(final Text text, final Button button) {
			this.text = text;
			this.button = button;
			// The text's editable state is synced once at construction, then on every selection of
			// the button.
			this.text.setEditable(button.getSelection());
		}
		
		
		@Override
		public void widgetDefaultSelected(final SelectionEvent se) {
			// nothing to do			
		}

		@Override
		public void widgetSelected(final SelectionEvent se) {
			text.setEditable(button.getSelection());
		}
	}

	public static void relateTextAndButton(final Text text, final Button button) {
		button.addSelectionListener(new TextSelectionListener(text, button));
	}
	
	private static class ButtonSelectionListener implements SelectionListener {
		private final Button buttonLeader;
		private final Control control;

		public ButtonSelectionListener(final Control control, final Button button) {
			this.buttonLeader = button;
			this.control = control;
		}

		@Override
		public void widgetDefaultSelected(final SelectionEvent se) {
			// nothing to do			
		}

			@Override
		public void widgetSelected(final SelectionEvent se) {
			control.setEnabled(buttonLeader.getSelection());
		}
	}

	/**
	 * Sets the control's enabled state to equal that of the buttonLeader.
	 * 
	 * @param control Button will change its state.
	 * @param buttonLeader Dictates state of control.
	 */
	public static void relateControlAndButton(final Control control, final Button buttonLeader) {
		// The control's enabled state is not set here. It follows the button only from the first
		// selection event on.
		buttonLeader.addSelectionListener(new ButtonSelectionListener(control, buttonLeader));
	}
	
	public static Combo createPrintZoomDropBox (final Composite controlPanel, int zoomPercent) {
		int[] percentages = new int[] { 25, 50, 75, 100, 150, 200, 250, 300, 400 };
		
		Combo result = new Combo (controlPanel, SWT.BORDER | SWT.READ_ONLY);
		for (int i : percentages) {
			result.add(String.valueOf(i));
		}
		// Selects the first preset at or above zoomPercent. Example: 120 selects "150" (index 4).
		for (int i = 0; i < percentages.length; i++) {
			if (zoomPercent > 0 && percentages[i] >= zoomPercent) {
				result.select(i);
			    break;
			}
		}
		// If nothing matched (zoom of 0 or less, or above 400), index 3, "100", is selected.
		if (result.getSelectionIndex() == -1) {
			result.select(3);
		}
		return result;
	}

	public static TabFolder createTabFolder(final Composite composite) {
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		final GridLayout layout = new GridLayout(2, false);
		final TabFolder folder = new TabFolder(composite, SWT.READ_ONLY);
		folder.setLayout(layout);
		folder.setLayoutData(data);
		return folder;
	}	

	public static TableColumn createTableColumn(Table table, String text) {
		TableColumn column;
		column = new TableColumn(table, SWT.NONE);
		column.setText(text);
		return column;
	}
		
	/**
	 * Add x pixels of indent. 
	 * 
	 * @param control Self explanatory.
	 */
	public static void makeIndent(Control control) {
		// The layout data must be GridData or null. Existing data is changed in place. A missing
		// one is created, centered vertically.
		GridData layoutData = (GridData) control.getLayoutData();
		if (layoutData == null) {

			layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
			layoutData.verticalAlignment = SWT.CENTER;
		}
		layoutData.horizontalIndent = HORIZONTAL_INDENT;
		control.setLayoutData(layoutData);
	}
	

	public static void relate(Button button, Control control) {
		button.addSelectionListener(
			new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent so) {
					// The state is read from the event source, so this listener always reflects
					// the button it was added to.
					control.setEnabled(((Button) so.getSource()).getSelection());
				}
			}
		);
	}

	public static void relate(Table table, Control control) {
		// The control is enabled only while exactly one row is selected. The state is set now
		// because the listener fires only on later selection changes.
		control.setEnabled(1 == table.getSelection().length);

		
		table.addSelectionListener(
				new SelectionAdapter() { 
					public void widgetSelected(SelectionEvent so) {
						control.setEnabled(1 == ((Table) so.getSource()).getSelection().length);
					}
				}
		);
	}
	
	public static Label createVerticalSeparator(Composite composite) {
		final Label verticalSeparator = new Label(composite, SWT.NONE);
		// An invisible label used as a 4-pixel vertical gap. Without exclude it still takes up
		// layout space.
		verticalSeparator.setVisible(false);
		final GridData separatorData = new GridData();
		separatorData.horizontalAlignment = SWT.FILL;
		separatorData.verticalAlignment = SWT.BEGINNING;
		separatorData.heightHint = 4;
		verticalSeparator.setLayoutData(separatorData);
		
		return verticalSeparator;
	}
	
	public static Group createGroup(final Composite parent, final String label) {
		return createGroup(parent, label, 1);
	}
	
	public static Group createGroup(final Composite parent, final String label, final int cols) {
		return createGroup(parent, label, cols, true);
	}
	
	public static Group createGroup(final Composite parent, final String label, final int cols, final boolean canStretch) {
		return createGroup(parent, label, cols, canStretch, 1);
	}

	public static Group createGroup(final Composite parent, final String label, final int cols, final boolean canStretch, final int span) {
		final Group group = new Group(parent, SWT.NONE);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, canStretch, span, 1);
		group.setLayoutData(gd);
		group.setText(label);
		group.setLayout(new GridLayout(cols, false));
		return group;
	}

	public static ToolBar createToolBar(final Composite parent) {
		ToolBar toolBar = new ToolBar(parent, SWT.HORIZONTAL);
		// The enabled state follows LicenseModeUtil.canEdit() only at creation and is not updated
		// later.
		toolBar.setEnabled(LicenseModeUtil.canEdit());
		toolBar.setLayout(new GridLayout());
		return toolBar;
	}
	public static ToolBar createToolBar(final Composite parent, int columnCount, int orientation) {
		ToolBar toolBar = new ToolBar(parent, orientation);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Width hint 0 keeps the tool bar's items from forcing the parent wider. It fills the
		// available width instead.
		gd.widthHint = 0;
		toolBar.setLayoutData(gd);
		toolBar.setLayout(new GridLayout(columnCount, false));
		return toolBar;
	}
	
    public static Tree createTree(Composite parent) {
		int style = SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
		Tree tree = new Tree(parent, style);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Zero size hints let the tree take its size from the parent rather than from its rows and
		// columns.
		gd.widthHint = 0;
		gd.heightHint = 0;
		tree.setLayoutData(gd);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// The enabled state follows LicenseModeUtil.canEdit() only at creation and is not updated
		// later.
		tree.setEnabled(LicenseModeUtil.canEdit());
		return tree;
    }

    public static Table createTable(Composite parent) {
        int style = SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
        Table table = new Table(parent, style);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Zero size hints let the table take its size from the parent rather than from its rows
        // and columns.
        gd.widthHint = 0;
        gd.heightHint = 0;
        table.setLayoutData(gd);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // The enabled state follows LicenseModeUtil.canEdit() only at creation and is not updated
        // later.
        table.setEnabled(LicenseModeUtil.canEdit());
        return table;
    }

	public static Table createSimpleOneColumnTable(Composite parent, int style,
	                                               String columnHeader,
	                                               java.util.List<String> items) {
		// TableColumnLayout must be the layout of the table's direct parent, so the table gets its
		// own composite. Its single column takes the full width with weight 1.
		Composite tableComposite = new Composite(parent, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);
		TableViewer viewer = new TableViewer(tableComposite,
				SWT.BORDER | style);
		viewer.getTable().setLinesVisible(true);
		// The header row is shown only when header text is given.
		if (columnHeader != null) {
			viewer.getTable().setHeaderVisible(true);
		}
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		if (columnHeader != null) {
			column.getColumn().setText(columnHeader);
		}
		column.setLabelProvider(new ColumnLabelProvider());
		tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(1));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(items);
		return viewer.getTable();
	}

	public static Splitter createSashForm(Composite parent, int sashForm) {
		Splitter table = new Splitter(parent, sashForm);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Zero size hints let the splitter take its size from the parent rather than from its
		// children.
		gd.widthHint = 0;
		gd.heightHint = 0;
		// The sash between panes is 5 pixels wide.
		table.setSashWidth(5);
		table.setLayoutData(gd);
		return table;
	}

	public static GridLayout createNoSpaceLayout() {
		GridLayout noSpacing = new GridLayout();
		noSpacing.horizontalSpacing = 0;
		noSpacing.verticalSpacing = 0;
		noSpacing.marginHeight = 0;
		noSpacing.marginWidth = 0;
		
		return noSpacing;		
	}

	public static GridLayout createNoMarginLayout(){
		return GridLayoutFactory.swtDefaults().margins(0, 0).create();
	}
	public static GridLayout createNoMarginLayout(int numCols, boolean makeEqual){
		return GridLayoutFactory.swtDefaults().numColumns(numCols)
				.equalWidth(makeEqual)
				.margins(0, 0).create();
	}
	public static GridLayout createNoSpaceLayout(int columns, boolean equalize) {
		GridLayout noSpacing = new GridLayout(columns, equalize);
		noSpacing.horizontalSpacing = 0;
		noSpacing.verticalSpacing = 0;
		noSpacing.marginHeight = 0;
		noSpacing.marginWidth = 0;
		
		return noSpacing;		
	}

	public static Layout createLayout( int columns) {
		GridLayout layoutCompact = new GridLayout(columns, false);
		layoutCompact.marginWidth = 0;
		layoutCompact.marginHeight = 0;
		layoutCompact.horizontalSpacing = 0;
		layoutCompact.verticalSpacing = 0;
		return layoutCompact;
	}

	public static void wideLevelControls(Control ... controls) {
		int[] widths = new int[controls.length];
		for (int i = 0; i<controls.length; i++) {
			if (controls[i] != null) {
				widths[i] = controls[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			}
		}
		// After an ascending sort, the last entry is the widest. Null controls count as width 0.
		Arrays.sort(widths);
		int maxWidth = widths[widths.length - 1];
		for (Control button : controls) {
			if (button != null) {
				// Any existing layout data is replaced with a fixed-width GridData at default
				// height.
				GridData data = new GridData(maxWidth, -1);
				button.setLayoutData(data);
			}
		}
	}

	/**
	 * Returns a bold label sized at 10. 
	 * */
	public static ContributionItem createLabelMarker(final String name) {
		final ContributionItem item = new ControlContribution(name) {
			@Override
			protected Control createControl(final Composite parent) {
				final Label newLabel = new Label(parent, SWT.NONE);
				// The font is derived from the label's current font, made bold and 10 points high.
				final Font boldFont = FontDescriptor.createFrom(newLabel.getFont()).
						setStyle(SWT.BOLD).
						setHeight(10).
						createFont(newLabel.getDisplay());
				newLabel.setFont(boldFont);
				newLabel.addDisposeListener(e -> boldFont.dispose());
				newLabel.setText(name);			
				return newLabel;
			}
		};
		return item;
	}

	/**
	 * Select our widget's content on its first paint event.
	 *  
	 * @param text Text to be selected.
	 */
	public static void selectOnPaint(final Text text) {
		// Runs only on the first paint: the listener removes itself, so focus and selection are
		// set once, when the control is actually shown.
		text.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent pe) {
				// make sure to remove repaint listeners if they could cause conflicts later
				text.removePaintListener(this);
				text.setFocus();
				text.selectAll();
			}
		});	
	}
	public static void selectOnPaint(final StyledText text) {
		text.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent pe) {
				// make sure to remove repaint listeners if they could cause conflicts later
				text.removePaintListener(this);
				text.setFocus();
				text.selectAll();
			}
		});	
	}

	/**
	 * 	Views a tooltip for the text
	 * 
	 * @param component the control to tooltip
	 * @param text the content of tooltip
	 * @return tooltip
	 */
	public static ToolTip createToolTip(Control component, String text) {
		// With manual activation off, the tip shows on hover once activated. NO_RECREATE keeps the
		// tooltip window between showings.
		final DefaultToolTip tip = new DefaultToolTip(component, ToolTip.NO_RECREATE, false);
		tip.setText(text);
		// Shifts the tip 21 pixels down from the pointer.
		tip.setShift(new Point(0, 21));
		tip.setBackgroundColor(component.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		tip.setForegroundColor(DradaLiaResourceRegistry.getColorByRGB(new RGB(87, 87, 87)));
		tip.activate();
		return tip;
	}

	/**
	 * Used in {@link #createSimpleFormulaEditingTableViewer}
	 * @param <T> provides type for input to {@link SimpleFormulaEditingTableViewerConfiguration#getName}
	 * and {@link SimpleFormulaEditingTableViewerConfiguration#getValue} and
	 * {@link SimpleFormulaEditingTableViewerConfiguration#setValue}
	 */
	public static final class SimpleFormulaEditingTableViewerConfiguration<T> {
		public int style = SWT.BORDER | SWT.FULL_SELECTION | SWT.NO_SCROLL;
		public boolean headerVisible = true;
		/**
		 * The select-all is queued to run after the focus event completes. Selecting inside the
		 * event can be undone by the mouse click that gave focus.
		 */
		public boolean linesVisible = true;
		// the name column is not created when both this and getName are null
		public String nameColumnText;
		public String valueColumnText;
		public int nameColumnWeight = 1;
		public int valueColumnWeight = 3;
		public Function<T, String> getName;
		public Function<T, Color> getNameBackground;
		public Function<T, Color> getNameForeground;
		public Function<T, Font> getNameFont;
		public Function<T, String> getNameTooltip;
		public Function<T, String> getValue;
		public BiConsumer<T, String> setValue;
		public Function<Table, CellEditor> getValueCellEditor;
		public Runnable valueFocusLostAction;
	}

	/**
	 * NOTE: expects StructuredSelection
	 * @param <T> input type set with {@link TableViewer#setInput}
	 */
	public static <T> TableViewer createSimpleFormulaEditingTableViewer(Composite parent,
			final SimpleFormulaEditingTableViewerConfiguration<T> config) {
		// The table gets its own composite because TableColumnLayout must be the layout of the
		// table's direct parent. refreshSimpleFormulaEditingTableViewer reaches that layout
		// through getParent().
		Composite viewerComp = new Composite(parent, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		viewerComp.setLayout(tableColumnLayout);
		TableViewer tableViewer = new TableViewer(viewerComp, config.style);
		Table table = tableViewer.getTable();
		table.setLinesVisible(config.linesVisible);
		table.setHeaderVisible(config.headerVisible);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		if (Util.isMac()) {
			// Table item heights are sometimes clipped on Mac, let's use a bigger size.
			table.addListener(SWT.MeasureItem, event -> event.height = Math.max(18, event.height));
		}

		// Tooltips from the label provider only appear when tooltip support is enabled for the
		// viewer.
		if (config.getNameTooltip != null) {
			ColumnViewerToolTipSupport.enableFor(tableViewer);
		}

		TableViewerColumn nameColumn = null;
		if (config.nameColumnText != null || config.getName != null) { // Could be just formula ui without this column for tool tip
			nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			if (config.nameColumnText != null) {
				nameColumn.getColumn().setText(config.nameColumnText);
			}
			ColumnLabelProvider nameColumnLabelProvider = new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Each label function is optional. A null function yields null, and the viewer
					// then falls back to its default text, color or font.
					return config.getName == null ? null : config.getName.apply((T)element);
				}

				@Override
				public Color getBackground(Object element) {
					return config.getNameBackground == null ? null : config.getNameBackground.apply((T)element);
				}

				@Override
				public Color getForeground(Object element) {
					return config.getNameForeground == null ? null : config.getNameForeground.apply((T)element);
				}

				@Override
				public Font getFont(Object element) {
					return config.getNameFont == null ? null : config.getNameFont.apply((T)element);
				}

				@Override
				public String getToolTipText(Object element) {
					return config.getNameTooltip == null ? null : config.getNameTooltip.apply((T)element);
				}
			};
			nameColumn.setLabelProvider(nameColumnLabelProvider);
		}

		TableViewerColumn valueColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		if (config.valueColumnText != null) {
			valueColumn.getColumn().setText(config.valueColumnText);
		}
		valueColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return config.getValue == null ? null : config.getValue.apply((T)element);
			}
		});
		// Without getValueCellEditor the value column has no editing support and is read only.
		if (config.getValueCellEditor != null) {
			// The value column is index 1 when a name column exists, otherwise 0. Tab traversal
			// uses this index to reopen the editor in the value column.
			valueColumn.setEditingSupport(new SimpleFormulaEditingSupport<>(tableViewer, config, nameColumn == null ? 0 : 1));
		}

		// Column widths are relative weights. The defaults of 1 and 3 give the name a quarter of
		// the width and the value three quarters.
		if (nameColumn != null) {
			tableColumnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(config.nameColumnWeight));
		}
		tableColumnLayout.setColumnData(valueColumn.getColumn(), new ColumnWeightData(config.valueColumnWeight));

		return tableViewer;
	}
	
	/**
	 * A check box image based column label provider.
	 * 
	 * @param checkFunction - Decides whether an element is shown as checked. 
	 * @return A {@link ColumnLabelProvider} which returns a checked or unchecked 
	 * image for each element.
	 */
	public static <T> ColumnLabelProvider createCheckBoxColumnLabelProvider(
			Function<T, Boolean> checkFunction) {
		// Fails at creation rather than at the first cell paint.
		Objects.requireNonNull(checkFunction);
		return new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Null text, so the cell shows only the checked or unchecked image.
				return null;
			}
			@Override
			public Image getImage(Object element) {
				// The Boolean result is unboxed here, so checkFunction must not return null.
				return Activator.getPlugin().getImage((checkFunction.apply((T)element) ? "icons/checked" : "icons/unchecked") +
						".png");		
	        }
	    };
	}

	/**
	 * Adds a toggle button to layoutPartComp. It shrinks that part's share of the sash form to
	 * about the button width and restores the previous sizes on the next click. Only widths (x)
	 * are used.
	 */
	public static void addCollapseButton(SashForm sashForm, Composite layoutPartComp) {
		ToolBar collapseButtonBar = new ToolBar(layoutPartComp, SWT.FLAT);
		collapseButtonBar.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).create());
		ToolItem collapseButton = new ToolItem(collapseButtonBar, SWT.PUSH);
		Image minImg = Activator.getPlugin().getImage("icons/minimize.png");
		Image restoreImg = Activator.getPlugin().getImage("icons/restore.png");
		collapseButton.setImage(minImg);
		collapseButton.setToolTipText("Minimize");
		collapseButton.addSelectionListener(new SimpleSelectionListener() {
			private boolean collapsed;
			private int[] curSizes;
			@Override
			public void widgetSelected() {
				if (!collapsed) { // to collapse
					// Sash controls are filtered out because SashForm.setWeights takes one weight
					// per non-sash child. Index i here must match that order.
					java.util.List<Control> children = Arrays.stream(sashForm.getChildren()).
							filter(c -> !(c instanceof Sash)).toList();
					int btnWidth = collapseButtonBar.getSize().x;
					int tot = sashForm.getSize().x;
					int index = children.indexOf(layoutPartComp);
					// The current pixel widths are kept and passed back as weights on restore.
					// SashForm weights are relative, so the earlier proportions come back even if
					// the total width has changed since.
					curSizes = children.stream().mapToInt(c -> c.getSize().x).toArray();
					int curTot = IntStream.range(0, children.size()).
							filter(i -> i != index).
							map(i -> curSizes[i]).sum();
					int[] weights = new int[children.size()];
					for (int i = 0; i<children.size(); i++) {
						if (i == index) {
							// The collapsed part keeps a share equal to the button bar's width, so
							// the restore button stays visible.
							weights[i] = btnWidth; // to collapse
						} else {
							// Each other child shares the remaining width (tot - btnWidth) in
							// proportion to its current width. Multiplying before dividing keeps
							// integer precision. Example: tot 1000, btnWidth 30, other widths 600
							// and 200 (curTot 800) give 600*970/800 = 727 and 200*970/800 = 242.
							weights[i] = curSizes[i] * (tot - btnWidth)/curTot;
						}
					}
					
					sashForm.setWeights(weights);
					collapseButton.setImage(restoreImg);
					collapseButton.setToolTipText("Restore");
				} else { // to restore
					sashForm.setWeights(curSizes);
					collapseButton.setImage(minImg);
					collapseButton.setToolTipText("Minimize");
				}
				
				// Every child except the button bar is hidden. GridData.exclude also takes it out
				// of the layout, so hidden controls reserve no space. Each such child must carry
				// GridData, or the cast throws.
				for (var ctl : layoutPartComp.getChildren()) {
					if (ctl == collapseButtonBar) {
						continue;
					}
					((GridData)ctl.getLayoutData()).exclude = !collapsed;
					ctl.setVisible(collapsed);
				}
				// The flag flips only after both branches and the child loop, which rely on its
				// old value. When collapsing, exclude becomes true and visibility false.
				collapsed = !collapsed;
				// layout(true, true) re-lays out all descendants, so the exclude changes inside
				// layoutPartComp take effect.
				sashForm.layout(true, true);
			}
		});
	}

	/**
	 * Expects a viewer built by createSimpleFormulaEditingTableViewer, whose table parent uses a
	 * TableColumnLayout. Column 0 is resized, which is the name column when one was created.
	 */
	public static void refreshSimpleFormulaEditingTableViewer(TableViewer tableViewer) {
		tableViewer.refresh();
		
		/* resize the name column to fit 
		 * TableViewer.refresh calls getName on each element and clients may change the returned text (e.g. variables append ...)
		 * so we need to refresh name's text and resize the column
		 */
		TableColumn nameCol = tableViewer.getTable().getColumn(0);
		int oldWidth = nameCol.getWidth();
		nameCol.pack();
		int newWidth = nameCol.getWidth();
		// The column never narrows on refresh: it keeps the larger of its old and packed widths.
		// The layout data is then reset so the packed width becomes the column's minimum, with
		// weight 1.
		nameCol.setWidth(Math.max(oldWidth, newWidth));
		// change widths
		((TableColumnLayout)tableViewer.getTable().getParent().getLayout()).setColumnData(nameCol, 
				new ColumnWeightData(1, newWidth));
	}

	private static final class SimpleFormulaEditingSupport<T> extends EditingSupport {
		private final TableViewer paramsTableViewer;
		private final SimpleFormulaEditingTableViewerConfiguration<T> config;
		private final int valueColumnIndex;
		
		SimpleFormulaEditingSupport(TableViewer paramsTableViewer,
				SimpleFormulaEditingTableViewerConfiguration<T> config, int valueColumnIndex) {
			super(paramsTableViewer);
			this.paramsTableViewer = paramsTableViewer;
			this.config = config;
			this.valueColumnIndex = valueColumnIndex;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// getValueCellEditor is called each time editing starts. Tab support and the
			// focus-lost action are attached to the control it returns.
			CellEditor ret = config.getValueCellEditor.apply(paramsTableViewer.getTable());
			addTabSupportForTableViewerWithEditor(this, ret, valueColumnIndex, this::canEdit);
			if (config.valueFocusLostAction != null) {
				ret.getControl().addFocusListener(FocusListener.focusLostAdapter(
						event -> config.valueFocusLostAction.run()));
			}
			return ret;
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			return config.getValue == null ? null : config.getValue.apply((T)element);
		}

		@Override
		protected void setValue(Object element, Object value) {
			// Without a setValue function, edited values are dropped.
			if (config.setValue != null) {
				// The editor value is cast to String and trimmed before it is handed on.
				// Surrounding whitespace never reaches setValue.
				config.setValue.accept((T)element, ((String)value).trim());
				// Passing null properties refreshes every column of the edited row.
				getViewer().update(element, null);
			}
		}
	}

	/**
	 * Add tab support to support traversal for enabled element using tab key.
	 * It is assumed that editor of column index is active for all the {@code isElementEditable} true element,
	 * and tab traversal to those element activates editor of the column.
	 * 
	 * @param editingSupport the EditingSupport for which tab support is added
	 * @param cellEditor the CellEditor provided by the editingSupport
	 * @param columnIndex the column index in which cellEditors are active
	 * @param isElementEditable check if element is editable, in other words element editor of columnIndex is active
	 */
	public static void addTabSupportForTableViewerWithEditor(
			EditingSupport editingSupport, CellEditor cellEditor, 
			final int columnIndex,
			final Predicate<Object> isElementEditable) {
		// The cast requires the editing support to belong to a TableViewer.
		final TableViewer tableViewer = (TableViewer)editingSupport.getViewer();
		Control control = cellEditor.getControl();
		control.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent te) {
				// a next-tab traversal caused by the Enter key is not redirected
				if (te.detail == SWT.TRAVERSE_TAB_NEXT && te.keyCode != SWT.CR) {
					// doit = false stops the default traversal, so focus stays in the table and
					// the editor opens on the next editable row in the same column.
					tableViewer.editElement(nextEditableElement(), columnIndex);
					te.doit = false; // no further processing
				} else if (te.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					tableViewer.editElement(prevEditableElement(), columnIndex);
					te.doit = false;
				} else if (te.detail == SWT.TRAVERSE_RETURN) {
					// Return is consumed here so it is not passed on as a traversal, for example
					// to a dialog's default button.
					te.doit = false;
				}
			}

			// Walks forward from the selected row, wrapping past the end. It returns the first row
			// the predicate accepts. If a full lap finds none, it returns the selected row itself.
			// Example: 4 rows, row 2 selected, tries 3, 0, 1, then stops at 2.
			private Object nextEditableElement() {
				int startIndex = tableViewer.getTable().getSelectionIndex();
				int startIndexOrig = startIndex;
				int count = tableViewer.getTable().getItemCount();
				while (true) {
					startIndex = (startIndex + 1)%count;
					if (startIndex == startIndexOrig) {
						break;
					}
					Object elem = tableViewer.getElementAt(startIndex);
					if (isElementEditable.test(elem)) {
						return elem;
					}
				}
				return tableViewer.getElementAt(startIndexOrig);
			}

			// Same walk backwards, wrapping from row 0 to the last row. Example: 4 rows, row 0
			// selected, tries 3, 2, 1.
			private Object prevEditableElement() {
				int startIndex = tableViewer.getTable().getSelectionIndex();
				int startIndexOrig = startIndex;
				int count = tableViewer.getTable().getItemCount();
				while (true) {
					startIndex = startIndex > 0 ? startIndex - 1 : count - 1;
					if (startIndex == startIndexOrig) {
						break;
					}
					Object elem = tableViewer.getElementAt(startIndex);
					if (isElementEditable.test(elem)) {
						return elem;
					}
				}
				return tableViewer.getElementAt(startIndexOrig);
			}
		});
	}

    public static RichTextEditor createRichTextEditor(Composite styleTab) {
        RichTextEditorConfiguration configuration = new RichTextEditorConfiguration();
		configuration.setOption("toolbarCanCollapse", true);
		configuration.setOption("toolbarStartupExpanded", true);
		configuration.setRemoveStyles(true);

        // NO_FOCUS is passed as the editor's control style.
        return new RichTextEditor(styleTab, configuration, SWT.NO_FOCUS);
    }
}
