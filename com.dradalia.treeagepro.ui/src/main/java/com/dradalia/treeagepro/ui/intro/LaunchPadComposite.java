/*
 * Builds the launch pad: a tabbed panel with "Create new" and "Open" tabs filled with command
 * buttons from LaunchPadHandlerConfig entries, a "Recent" tab listing recent files, an intro tab
 * after a separator, and a Settings link in the left panel. create is the entry point. fillTab
 * groups each tab's entries into sections by row label and into rows by row index, and
 * createButtons turns each entry into an image button that runs its command, with a title and key
 * binding beneath it. Content inside each ScrolledComposite is sized by hand, so every change to
 * it ends by resetting its size from computeSize.
 */
package com.dradalia.treeagepro.ui.intro;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.ui.StartupActions;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesDialog;
import com.dradalia.treeagepro.ui.editors.util.CommandUtils;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.TabbedComposite;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Common TabFolder Composite for Intro wizard, recent files list and open file options
 */
public final class LaunchPadComposite {

	/**
	 * This will create a Composite that contains a TabFolder with different tabs.
	 * <p>
	 * Tab 0: Create new
	 * <p>
	 * Tab 1: Open
	 * <p>
	 * Tab 2: Recent files
	 * <p>
	 * After a separator: Intro to DradaLia Pro
	 * <p>
	 * Below the tabs: a link to the settings
	 */
	public static Composite create(final Composite parent, Consumer<Runnable> registerRefreshRunner) {

		// True until the intro slides have been shown. It decides which tab opens first: "Intro to
		// DradaLia Pro" on first run, otherwise "Create new".
		var showIntro = !ApplicationUtil.introSlidesShown();

		final var tabbedComposite = new TabbedComposite(parent);

		final var createIcon = Activator.getDefault().getImage("icons/full/editor16/new_file.png");
		final var openIcon = Activator.getDefault().getImage("icons/etool16/open.png");
		final var recentFilesIcon = Activator.getDefault().getImage("icons/full/editor16/recent.png");
		final var introIcon = Activator.getDefault().getImage("icons/full/intro/video.png");

		// A 14-point font with SWT.NORMAL style, used for section headings; it is created here, so
		// it is disposed together with the tabbed composite to avoid leaking the native font.
		final var boldFont = new Font(parent.getDisplay(), new FontData("", 14, SWT.NORMAL));
		tabbedComposite.addDisposeListener(e -> boldFont.dispose());

		// findConfigs(true) drops blocked entries and sorts the rest by priority, and the per-tab
		// filters keep that order; entries whose tabId is neither constant appear in no tab.
		final var launchPadHandlerConfigs = LaunchPadHandlerConfig.findConfigs(true);
		final var createTabConfigs = launchPadHandlerConfigs.stream().filter(launchPadHandlerConfig -> LaunchPadHandlerConfig.CREATE_TAB_ID.equals(launchPadHandlerConfig.tabId)).toList();
		final var openTabConfigs = launchPadHandlerConfigs.stream().filter(launchPadHandlerConfig -> LaunchPadHandlerConfig.OPEN_TAB_ID.equals(launchPadHandlerConfig.tabId)).toList();

		// Exactly one of "Create new" and the intro tab is passed true, depending on showIntro, so
		// only one tab starts selected.
		fillTab(tabbedComposite.addTab("Create new", createIcon, !showIntro), createTabConfigs, boldFont);
		fillTab(tabbedComposite.addTab("Open", openIcon, false), openTabConfigs, boldFont);
		fillRecentTab(tabbedComposite, tabbedComposite.addTab("Recent", recentFilesIcon, false), boldFont, registerRefreshRunner);
		tabbedComposite.addSeparator();
		// The Runnable passed to the intro composite selects index 0, the first tab added ("Create
		// new").
		IntroComposite.createTabComposite(tabbedComposite.addTab("Intro to DradaLia Pro", introIcon, showIntro), () -> tabbedComposite.selectTab(0));


		final var backToStartPageLink = new Link(tabbedComposite.getLeftPanel(), SWT.NONE);
		backToStartPageLink.setText("<a>Settings</a>");
		// Bottom alignment with vertical grab pushes the link to the foot of the left panel.
		backToStartPageLink.setLayoutData(GridDataFactory.swtDefaults()
			.align(SWT.CENTER, SWT.BOTTOM)
			.grab(true, true)
			.minSize(-1, 30)
			.create());
		backToStartPageLink.addMouseListener(MouseListener.mouseUpAdapter(arg -> {
			ApplicationPreferencesDialog.open(backToStartPageLink.getShell(), "launchPad");
		}));

		return tabbedComposite;
	}

	/**
	 * Builds one button tab: sections ordered by rowLabel, each with an optional heading and one
	 * grid per rowIndex. Every row grid in a section gets as many columns as the section has
	 * entries, so rows line up column by column: a section with entries in rows 0, 0 and 1 makes
	 * two 3-column grids, the first filling two cells and the second one.
	 */
	private static void fillTab(Composite parent, List<LaunchPadHandlerConfig> launchPadHandlerConfigs, Font boldFont) {
		final var scrolledCompositeRHS = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledCompositeRHS.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		scrolledCompositeRHS.setBackground(ColorConstants.white);
		scrolledCompositeRHS.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// createTabGroup reads the rectangle as left, right, top, bottom margins, so this gives 45
		// pixels on every side and 25 pixels between sections.
		final var composite = createTabGroup(scrolledCompositeRHS, 1, 25, new Rectangle(45, 45, 45, 45));
		scrolledCompositeRHS.setContent(composite);

		// The TreeMap orders sections by their label's natural order, so labels "B" and "A" render
		// A first, whatever the priorities.
		Collection<List<LaunchPadHandlerConfig>> groups = launchPadHandlerConfigs.stream()
			.collect(Collectors.groupingBy(launchPadHandlerConfig -> launchPadHandlerConfig.rowLabel, TreeMap::new, Collectors.toList()))
			.values();

		groups.forEach(sectionConfigs -> {
			final int sectionColumns = sectionConfigs.size();

			final var division = createTabGroup(composite, 1, 20, new Rectangle(0, 0, 0, 0));
			division.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

			// Every entry in a group shares the same rowLabel, so the first entry's label stands
			// for the whole section.
			final var sectionLabel = sectionConfigs.get(0).rowLabel;
			if (!Strings.isNullOrEmpty(sectionLabel)) {
				createTabLabel(division, sectionLabel, boldFont, 1);
			}

			// Rows within a section are ordered by ascending rowIndex, and entries within a row
			// keep the priority order from findConfigs.
			final var sectionRows = List.copyOf(sectionConfigs.stream().collect(Collectors.groupingBy(launchPadHandlerConfig -> launchPadHandlerConfig.rowIndex, TreeMap::new, Collectors.toList())).values());
			for (List<LaunchPadHandlerConfig> sectionRowConfigs : sectionRows) {
				createButtons(createTabGroup(division, sectionColumns, 20, new Rectangle(0, 0, 0, 0)), sectionRowConfigs);
			}
		});

		// Must run after all children are added; otherwise the content keeps a stale size and the
		// scroll bars do not match it.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Builds the Recent tab as a two-column grid: heading on the left, a clickable Refresh label
	 * on the right, and the recent files table spanning both columns beneath.
	 */
	private static void fillRecentTab(TabbedComposite tabbedComposite, Composite parent, Font boldFont, Consumer<Runnable> registerRefreshRunner) {
		final var scrolledCompositeRHS = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledCompositeRHS.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		scrolledCompositeRHS.setBackground(ColorConstants.white);
		scrolledCompositeRHS.setBackgroundMode(SWT.INHERIT_DEFAULT);

		final var composite = createTabGroup(scrolledCompositeRHS, 2, 20, new Rectangle(45, 45, 45, 45));
		scrolledCompositeRHS.setContent(composite);

		createTabLabel(composite, "Recent files", boldFont, 1);

		final var recentFilesRefreshLink = new CLabel(composite, SWT.NONE);
		recentFilesRefreshLink.setImage(Activator.getDefault().getImage("icons/full/refresh.png"));
		recentFilesRefreshLink.setText("Refresh");
		recentFilesRefreshLink.setCursor(composite.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		recentFilesRefreshLink.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());

		final var recentTableComposite = new RecentTableComposite(composite);
		recentTableComposite.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

		// Reloads the table whenever this tab becomes the selected one.
		tabbedComposite.addTabSelectionListener(selectedTab -> {
			if (selectedTab == parent) {
				refreshRecentTableComposite(composite, recentTableComposite);
			}
		});

		// The runner handed to the caller refreshes only while this tab is showing; if it runs
		// while another tab is selected, the selection listener catches up when the user returns.
		registerRefreshRunner.accept(() -> {
			if (tabbedComposite.getSelectedTab() == parent) {
				refreshRecentTableComposite(composite, recentTableComposite);
			}
		});

		recentFilesRefreshLink.addMouseListener(MouseListener.mouseUpAdapter(arg -> refreshRecentTableComposite(composite, recentTableComposite)));
	}

	/**
	 * The table is refreshed first and the content resized second, because a changed number of
	 * rows changes the preferred size the scrolled area needs.
	 */
	private static void refreshRecentTableComposite(Composite parent, RecentTableComposite recentTableComposite) {
		recentTableComposite.refresh();
		parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Horizontal spacing is fixed at 20. Margins map x, y, width and height to left, right, top
	 * and bottom. The default layout data grabs both directions, which callers may replace.
	 */
	static Composite createTabGroup(Composite parent, int columns, int verticalSpacing, Rectangle margins) {
		final var composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults()
			.spacing(20, verticalSpacing)
			.numColumns(columns)
			.extendedMargins(Geometry.createDiffRectangle(margins.x, margins.y, margins.width, margins.height))
			.create());
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
		return composite;
	}

	static void createTabLabel(Composite parent, String text, Font boldFont, int horizontalSpan) {
		final var label = new Label(parent, SWT.WRAP);
		label.setText(text);
		label.setFont(boldFont);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).span(horizontalSpan, 1).create());
	}

	/**
	 * Each entry gets its own two-column cell: a square push button spanning both columns, then
	 * the title on the left and the key binding, in dark gray, on the right.
	 */
	private static void createButtons(Composite parent, List<LaunchPadHandlerConfig> launchPadHandlerConfigs) {
		// [Margin][Button(x2, y2)][Margin]
		//         [Label ...(x3, y3) ...]
		//         [ ... Margin         ]
		final var buttonHeight =  135 + (Util.isMac() ? 10 : 0);

		launchPadHandlerConfigs.forEach(launchPadHandlerConfig -> {
			final var itemComposite = new Composite(parent, SWT.NONE);
			itemComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).create());
			itemComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

			final var button = new Button(itemComposite, SWT.PUSH);
			button.setLayoutData(GridDataFactory.swtDefaults().hint(buttonHeight, buttonHeight).span(2, 1).create());
			button.setBackground(ColorConstants.white);

			// With no imagePlugin the image comes from this plugin's Activator; otherwise it is
			// loaded from the named plugin. A missing image is logged and the button is shown
			// without one.
			final var image = launchPadHandlerConfig.imagePlugin == null
				? Activator.getDefault().getImage(launchPadHandlerConfig.image)
				: Activator.getDefault().getImage(launchPadHandlerConfig.imagePlugin, launchPadHandlerConfig.image);

			if (image == null) {
				LoggingUtil.getLog().warn("Image not found: {}{}", (launchPadHandlerConfig.imagePlugin == null) ? "" : launchPadHandlerConfig.imagePlugin + "/", launchPadHandlerConfig.image);
			} else {
				button.setImage(image);
			}

			button.addSelectionListener((SimpleSelectionListener) () -> {
				CommandUtils.executeCommandById(launchPadHandlerConfig.commandId);
			});

			final var titleLabel = new Label(itemComposite, SWT.NONE);
			titleLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).create());
			titleLabel.setText(launchPadHandlerConfig.label);

			final var keyBindingLabel = new Label(itemComposite, SWT.NONE);
			keyBindingLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).create());
			keyBindingLabel.setForeground(itemComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

			// No binding was found when the config was read, so the lookup is repeated in a
			// registered startup action. If a binding turns up then, the label is filled in and
			// the title is re-wrapped for the added width.
			if (launchPadHandlerConfig.keyBinding == null) {
				StartupActions.register(0, () -> {
					final var bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
					final var keyBinding = bindingService.getBestActiveBindingFormattedFor(launchPadHandlerConfig.commandId);
					if (keyBinding != null) {
						keyBindingLabel.setText(keyBinding);

						wrapLabelIfNecessary(titleLabel, keyBindingLabel, buttonHeight);
						keyBindingLabel.requestLayout();
					}
				});
			} else {
				keyBindingLabel.setText(launchPadHandlerConfig.keyBinding);
			}

			// Wraps against whatever binding text is present now; with an empty binding label only
			// the title width counts.
			wrapLabelIfNecessary(titleLabel, keyBindingLabel, buttonHeight);
		});
	}

	/**
	 * Moves the last word of the title's first line onto a new line, recursing until title width
	 * plus binding width plus 5 is below buttonHeight or the first line has one word left.
	 * Example: "Create new decision tree" at 150 plus a 40-pixel binding (195 ≥ 135) becomes
	 * "Create new decision\ntree", then "Create new\ndecision\ntree" if the widest line is still
	 * too wide.
	 */
	private static void wrapLabelIfNecessary(Label titleLabel, Label keyBindingLabel, int buttonHeight) {
		final var titleWidth = titleLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		final var keyBindingWidth = keyBindingLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		//Title and key binding, plus a small gap, must fit within the button width.
		if (titleWidth + keyBindingWidth + 5 >= buttonHeight) {
			//insert line break into the title
			final var lines = titleLabel.getText().split("\n");
			// Only the first line is split, and it loses a word each pass, so the recursion always
			// ends.
			final var words = lines[0].split(" ");
			if (words.length > 1) {
				var firstLine = String.join(" ", Arrays.asList(words).subList(0, words.length - 1));
				var secondLine = words[words.length - 1];
				// Lines already split off earlier are appended after the new second line, keeping
				// their order.
				titleLabel.setText(firstLine + "\n" + secondLine + (lines.length > 1 ? "\n" + String.join("\n", Arrays.asList(lines).subList(1, lines.length)) : ""));
				titleLabel.requestLayout();

				//See if we need to keep wrapping
				wrapLabelIfNecessary(titleLabel, keyBindingLabel, buttonHeight);
			}
		}
	}
}
