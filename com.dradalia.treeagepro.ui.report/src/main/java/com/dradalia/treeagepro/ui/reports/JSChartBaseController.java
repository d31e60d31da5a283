/*
 * Shared base for controllers that bind SWT settings controls to a chart configuration. Subclasses
 * fill the controls from a config through fill and register change listeners. Each change, after
 * optional validation, queues the apply callback through EditorsUtil.asyncExec, and refresh queues
 * the refresh callback the same way. applyAllowed suppresses applies while fill writes values, so
 * filling does not feed back into the config.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class JSChartBaseController<CCT extends JSChartConfig> {

	protected Runnable refreshListener;
	protected Runnable applyListener;
	protected boolean applyAllowed = true;

	/**
	 * Runs onBind for every control whose data equals clazz; a control with null data throws
	 * NullPointerException.
	 */
	protected void bind(Collection<Control> controls, String clazz, Consumer<Control> onBind) {
		Collections2.filter(controls, c -> c.getData().equals(clazz))
				.forEach(onBind::accept);
	}

	/**
	 * If fillControls throws, applyAllowed stays false and later applies are ignored.
	 */
	public final void fill(CCT config) {
		applyAllowed = false;
		fillControls(config);
		applyAllowed = true;
	}

	protected void fillControls(CCT config) {
	}

	/**
	 * The marker starts hidden at the control's top-right corner, with the registry's standard
	 * error image and a fixed "Wrong input" description.
	 */
	protected ControlDecoration createControlDecoration(Control c) {
		Image image = FieldDecorationRegistry
				.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
				.getImage();

		ControlDecoration controlDecoration = new ControlDecoration(c,
				SWT.TOP | SWT.RIGHT);
		controlDecoration.setDescriptionText("Wrong input");
		controlDecoration.setImage(image);
		controlDecoration.hide();
		return controlDecoration;
	}

	/**
	 * Flattens a control tree into its leaf controls. An ExpandableComposite gives its client's
	 * leaves followed by its text client. Combos and spinners are kept whole even though they are
	 * composites, and other composites are walked child by child.
	 */
	protected List<Control> getControls(Control c) {
		if (c instanceof ExpandableComposite) {
			Control textClient =  ((ExpandableComposite) c).getTextClient();
			List<Control> innerControls = getControls(((ExpandableComposite) c).getClient());
			Stream.Builder<Control> builder = Stream.builder();
			innerControls.forEach(builder::add);
			if (textClient != null) {
				builder.add(textClient);
			}
			return builder.build().toList();
		} else if (c instanceof TableCombo || c instanceof Combo || c instanceof Spinner) {
			return List.of(c); // TableCombo and Combo are  instances of Composite
		} else if (c instanceof Composite) {
			return Arrays.stream(((Composite) c).getChildren())
					.map(this::getControls)
					.flatMap(Collection::stream)
					.toList();
		} else {
			return List.of(c);
		}
	}

	/**
	 * Matches items on their data with equals, so an item with null data throws
	 * NullPointerException; the result is empty when nothing matches.
	 */
	public static Optional<TableItem> findTableItem(TableCombo tb, Object data) {
		return Iterables.tryFind(Arrays.asList(tb.getTable().getItems()),
				i -> i.getData().equals(data)).toJavaUtil();
	}

	/**
	 * Applies on every text modification, but only when verifyInputValues passes.
	 */
	protected void setChangeListener(Text t) {
		if (t == null) {
			return;
		}
		t.addModifyListener(e -> {
			if (verifyInputValues()) {
				apply();
			}
		});
	}

	protected void setChangeListener(Button b) {
		if (b == null) {
			return;
		}
		b.addSelectionListener((SimpleSelectionListener) () -> {
			apply();
		});
	}

	protected void setChangeListener(Spinner b) {
		b.addSelectionListener((SimpleSelectionListener) () -> {
			apply();
		});
	}

	protected void setChangeListener(TableCombo table) {
		table.addSelectionListener((SimpleSelectionListener) () -> {
			apply();
		});
	}

	protected void setChangeListener(Combo combo) {
		combo.addSelectionListener((SimpleSelectionListener) () -> {
			apply();
		});
	}

	/**
	 * Subclasses override this to validate input; the default accepts everything.
	 */
	protected boolean verifyInputValues() {
		return true;
	}

	protected void addFontChangeListener(Button b) {
		b.addSelectionListener((SimpleSelectionListener) () -> {
			processFontButton(b);
			apply();
		});
	}

	/**
	 * Seeds a font dialog from the button's "font" data and writes the choice back in the same
	 * name|height|#rrggbb|style form. On Windows the dialog is parented to a zero-size shell
	 * placed at a third of the parent's width and a quarter of its height, which is closed
	 * afterwards.
	 */
	public static void processFontButton(Button b) {

		Shell fontChooserShell = b.getShell();

		if (Platform.getOS().equals("win32")) {

						fontChooserShell = new Shell(fontChooserShell);

						Shell shell = b.getShell();

						Point parentSize = shell.getSize();

						fontChooserShell.setLocation(parentSize.x / 3, parentSize.y / 4);
						fontChooserShell.setSize(0, 0);
		}

		FontDialog fontDialog = new FontDialog(fontChooserShell, SWT.LEFT_TO_RIGHT);
		fontDialog.setEffectsVisible(false);

		// button data format: name|height|#rrggbb|style
		String[] fontData = ((String) b.getData("font")).split("\\|");
		// Fields 1 and 3 are parsed as the int height and style, so a malformed string throws.
		FontData defaultFontData = new FontData(fontData[0], Integer.parseInt(fontData[1]), Integer.parseInt(fontData[3]));
		fontDialog.setFontList(new FontData[] { defaultFontData });


		String colorData = fontData[2];

		// The color must be # followed by six hex digits; e.g. #ff8000 gives red 255, green 128
		// and blue 0.
		int decRed = Integer.parseInt(colorData.substring(1, 3), 16);
		int decGreen = Integer.parseInt(colorData.substring(3, 5), 16);
		int decBlue = Integer.parseInt(colorData.substring(5, 7), 16);

		RGB initColor = new RGB(decRed, decGreen, decBlue);
		fontDialog.setRGB(initColor);

		FontData open = fontDialog.open();
		// Cancelling makes open return null and keeps the seeded font.
		if (open != null) {
			defaultFontData = fontDialog.getFontList()[0];
		}

		if (!initColor.equals(fontDialog.getRGB()))
			initColor = fontDialog.getRGB();


		// Each component is written as two lowercase hex digits, e.g. RGB(255, 128, 0) gives
		// #ff8000.
		String resultHexColor = String.format("#%02x%02x%02x", initColor.red, initColor.green, initColor.blue);

		String resultFontData = defaultFontData.getName()
				+ "|"  + defaultFontData.getHeight()
				+ "|"  + resultHexColor
				+ "|"  + defaultFontData.getStyle();

		b.setData("font", resultFontData);

		if (Platform.getOS().equals("win32")) {
						fontChooserShell.close();
		}
	}

	/**
	 * Applies when Enter or keypad Enter is pressed and when the field loses focus, each time only
	 * if validation passes.
	 */
	protected void setTextListener(Text t) {
		t.addKeyListener(KeyListener.keyPressedAdapter(e -> {
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				if (verifyInputValues()) {
					apply();
				}
			}
		}));

		t.addFocusListener(FocusListener.focusLostAdapter(e -> {
			if (verifyInputValues()) {
				apply();
			}
		}));
	}

	public Runnable getRefreshListener() {
		return refreshListener;
	}

	public void setRefreshListener(Runnable refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setApplyListener(Runnable applyListener) {
		this.applyListener = applyListener;
	}

	public void refresh() {
		if (refreshListener != null) {
			EditorsUtil.asyncExec(refreshListener);
		}
	}

	/**
	 * Does nothing while fill is running or when no listener is set; otherwise the callback is
	 * queued asynchronously rather than run inline.
	 */
	protected void apply() {
		if (applyListener != null && applyAllowed) {
			EditorsUtil.asyncExec(applyListener);
		}
	}
}
