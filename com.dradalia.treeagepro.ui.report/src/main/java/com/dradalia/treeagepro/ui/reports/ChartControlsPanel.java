/*
 * Builds a column of collapsible sections, nested by menu paths, that hold hyperlinks for actions.
 * Sections are TPSection widgets whose client is a composite; they are found or created from a
 * parsed menu path and titled with any <tag> style marker stripped. Links run their action and,
 * when the action has an id, are recorded in a multimap from id to PanelLink. One shared expansion
 * listener and the expand methods change section states, then resize repacks the panel and updates
 * the minimum size of the ScrolledComposite that must be its grandparent.
 */
package com.dradalia.treeagepro.ui.reports;

import com.google.common.base.Suppliers;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.impl.DradaliaHyperlinkAdapter;
import com.dradalia.treeagepro.ui.reports.util.ContributionsHelper;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ChartControlsPanel {

  /**
   * Titled expandable section used at every level of the panel; its text is the name with style
   * tags removed.
   */
  public static class TPSection extends ExpandableComposite {

    // Name of section
    public final String name;

    private TPSection(Composite parent, String name, int style) {
      // The first flags go to the widget, where double buffering reduces flicker, and the extra
      // argument carries the expansion style such as TWISTIE or TITLE_BAR.
      super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE, style);

      this.name = name;

      var dsp = parent.getDisplay();
      var systemFont = dsp.getSystemFont();
      // Only the first FontData of the system font is used; the title keeps that height and adds
      // bold.
      var systemFontData = systemFont.getFontData()[0];

      var font = DradaLiaResourceRegistry.getFont(systemFont.getDevice(),
              "TPSectionFont", systemFontData.getHeight(), SWT.BOLD
      );

      setFont(font);

      marginHeight = 0;
      marginWidth = 5;
    }

    @Override
    public Composite getClient() {
      // Every TPSection is built by createSection, which sets a Composite client, so the cast
      // holds. Before setClient this would return null.
      return (Composite) super.getClient();
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Used for the panel root and for every section client: a single grid column with no spacing
   * that fills horizontally without taking extra height.
   */
  public static Composite createComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
    return composite;
  }

  /**
   * Any existing TPSection child means this is not the first section, so a separator goes in
   * first. The separator is a plain Composite and is not counted. CLIENT_INDENT is added to
   * whatever style is passed.
   */
  private static TPSection createSection(Composite parent, String name, int style) {
    // Add separator above a section if this is not the first section
    if (Arrays.stream(parent.getChildren()).filter(TPSection.class::isInstance).findAny().isPresent()) {
      addSeparator(parent);
    }

    TPSection section = new TPSection(parent, name, style | ExpandableComposite.CLIENT_INDENT);
    GridLayoutHelper.applyGridLayout(section);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(section);

    return section;
  }

  /**
   * The label sits inside its own composite, whose 6-pixel top and bottom margins space it from
   * the sections. The returned value is the inner label, not the wrapper.
   */
  public static Label addSeparator(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 6).create());
    composite.setLayoutData(GridDataFactory.fillDefaults()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .create()
    );

    Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
    label.setLayoutData(GridDataFactory.fillDefaults()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .create()
    );

    return label;
  }

  private final Composite chartControlsComposite;
  private final HyperlinkGroup hyperlinkGroup;
  /**
   * Matches the first <...> text non-greedily; getStyle uses it to read section style markers.
   */
  private final Pattern stylePattern = Pattern.compile("[<](.*?)[>]");
  /**
   * Memoized, so every section shares one listener instance that is created on first use.
   */
  private final Supplier<IExpansionListener> expansionListener = Suppliers.memoize(this::createExpansionListener);
  /**
   * ArrayListMultimap keeps every link added for an id, duplicates included, in insertion order.
   */
  private final Multimap<String, PanelLink> idToLinkMultimap;

  public ChartControlsPanel(Composite parent) {
    parent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    chartControlsComposite = createComposite(parent);
    hyperlinkGroup = new HyperlinkGroup(parent.getDisplay());
    idToLinkMultimap = ArrayListMultimap.create();
  }

  public Composite getComposite() {
    return chartControlsComposite;
  }

  /**
   * Returns the live map, not a copy, so changes made by callers affect the panel.
   */
  public Multimap<String, PanelLink> getIdToActionMultimap() {
    return idToLinkMultimap;
  }

  private IExpansionListener createExpansionListener() {
    return new IExpansionListener() {
      @Override
      public void expansionStateChanging(ExpansionEvent e) {
        // Do nothing
      }

      @Override
      public void expansionStateChanged(ExpansionEvent e) {
        // The client is a plain Composite, so the recursion yields the descendants of the changed
        // section but not the section itself. They are expanded whether the section was opened or
        // closed.
        ChartControlsPanel.this.getChildSectionsRecursive(((TPSection) e.getSource()).getClient())
            .forEach(tpSection -> tpSection.setExpanded(true)); // expand all child sections of the changed section
        EditorsUtil.asyncExec(ChartControlsPanel.this::resize); // resize after the expansion state change
      }
    };
  }

  /**
   * Requires the panel's grandparent to be a ScrolledComposite; otherwise the cast throws
   * ClassCastException. The repacked preferred size becomes the scroll minimum, so the scrollbars
   * cover the whole panel.
   */
  private void resize() {
    // Resize the parent of this panel and update the minimum size of the enclosing scrolled composite
    Composite parent = chartControlsComposite.getParent();

    parent.update();
    parent.pack(true);

    ((ScrolledComposite) parent.getParent()).setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  // Finds the section for the menu path, creating any sections that don't exist yet
  public TPSection getCreateSection(String menuAdjacentTo) {
    // An empty path returns null, so callers must handle a missing section.
    List<String> menuPath = ContributionsHelper.parseMenuPath(menuAdjacentTo);

    if (menuPath.isEmpty()) {
      return null;
    }

    return findCreateSection(chartControlsComposite, menuPath);
  }

  /**
   * Resolves one path segment per level and requires a non-empty path. A child whose text equals
   * the segment without its style tag is reused; otherwise one is created with that segment's
   * style, and the rest of the path is resolved inside its client. Example: ["Axes", "Scale<sub>"]
   * finds or makes Axes, then Scale with TWISTIE style inside it. A style applies only when its
   * section is created.
   */
  private TPSection findCreateSection(Composite parent, List<String> menuPath) {
    Pair<String, Integer> styleStr = getStyle(menuPath.get(0));

    Optional<TPSection> childSection = Arrays.stream(parent.getChildren())
        .filter(TPSection.class::isInstance)
        .map(TPSection.class::cast)
        .filter(tpSection -> styleStr.left().equals(tpSection.getText()))
        .findFirst();

    if (childSection.isEmpty()) {
      childSection = Optional.of(createSection(parent, styleStr));
    }

    return menuPath.size() > 1
        ? findCreateSection(childSection.get().getClient(), menuPath.subList(1, menuPath.size()))
        : childSection.get();
  }

  // Pair of section name, section style
  private Pair<String, Integer> getStyle(String sectionNameStr) {
    // Default section style
    int style = ExpandableComposite.TWISTIE | ExpandableComposite.COMPACT | ExpandableComposite.TITLE_BAR;
    String sectionName = sectionNameStr;

    // Example: "Scale<sub>" gives ("Scale", TWISTIE), while "Scale<x>" keeps the default style but
    // still becomes "Scale". groupCount is 1 for this pattern, so the test rests on find. Only the
    // first tag sets the style, but replaceAll removes every tag.
    Matcher sectionNameMatcher = stylePattern.matcher(sectionNameStr);

    // Find content enclosed in <>
    if (sectionNameMatcher.find() && sectionNameMatcher.groupCount() > 0) {
      var stringInTags = sectionNameMatcher.group(1);

      if (stringInTags.equals("sub")) {
        style = ExpandableComposite.TWISTIE;
      }

      // Remove section style declaration from the menu text
      sectionName = sectionNameMatcher.replaceAll("");
    }

    return new Pair<>(sectionName, style);
  }

  // Creates a section from menu text that may contain a section style declaration
  public TPSection createSection(Composite parent, String menuTextNoMnm) {
    // Unlike getCreateSection, this never looks for an existing section, so two calls with the
    // same text give two sections.
    return createSection(parent, getStyle(menuTextNoMnm));
  }

  /**
   * The stripped name is both the name field and the visible title. The client composite set here
   * is the parent for nested sections and links.
   */
  private TPSection createSection(Composite parent, Pair<String, Integer> sectionStyle) {
    TPSection newSection = createSection(parent, sectionStyle.left(), sectionStyle.right());
    newSection.setText(sectionStyle.left());

    newSection.setClient(ChartControlsPanel.createComposite(newSection));
    newSection.addExpansionListener(expansionListener.get());

    return newSection;
  }

  /**
   * Must be called on the UI thread, since Display.getCurrent returns null elsewhere. The work
   * runs later and is skipped if the panel is disposed by then. Matching is by title against any
   * path segment at any depth: for path A/B, every section titled A or B is expanded wherever it
   * sits, and all others collapse.
   */
  public void expandOnly(String expandMenuPath) {
    List<String> expandPath = ContributionsHelper.parseMenuPath(expandMenuPath);

    if (expandPath.isEmpty()) {
      return;
    }

    Display dsp = Display.getCurrent();
    dsp.asyncExec(() -> {
      if (chartControlsComposite.isDisposed()) return;

      getChildSectionsRecursive(chartControlsComposite)
          .forEach(tpSection -> tpSection.setExpanded(expandPath.contains(tpSection.getText()))); // Expand sections on the path, collapse the rest

      resize();
    });
  }

  /**
   * Unlike expandOnly, this never collapses a section. resize runs once for each section visited.
   */
  public void expand(String expandMenuPath) {
    List<String> expandPath = ContributionsHelper.parseMenuPath(expandMenuPath);

    if (expandPath.isEmpty()) {
      return;
    }

    Display dsp = Display.getCurrent();
    dsp.asyncExec(() -> {
      if (chartControlsComposite.isDisposed()) return;

      getChildSectionsRecursive(chartControlsComposite).forEach(tpSection -> {
        if (expandPath.contains(tpSection.getText())) {
          tpSection.setExpanded(true);
        }

        resize();
      });
    });
  }

  /**
   * Each array is a path of child indexes from the top level: [1, 0] expands the second top-level
   * section, then the first section inside its client. The same UI-thread and disposal rules as
   * expandOnly apply.
   */
  public void expandSections(List<ImmutableIntArray> sectionsToExpand) {
    Display dsp = Display.getCurrent();
    dsp.asyncExec(() -> {
      if (chartControlsComposite.isDisposed()) return;

      ChartControlsPanel.expandSectionRecursively(chartControlsComposite, sectionsToExpand);
      resize();
    });
  }

  // Recursive expansion of sections as defined by a list of indices
  private static void expandSectionRecursively(Composite parent, List<ImmutableIntArray> sectionParams) {
    // Each array must hold at least one index, since get(0) is read unconditionally. An index past
    // the end skips that array, including its deeper levels.
    var sections = ChartControlsPanel.getChildSections(parent);

    for (ImmutableIntArray sectionParam : sectionParams) {
      int sectionIndex = sectionParam.get(0);

      // section may not exist after a state change
      if (sectionIndex < sections.size()) {
        var section = sections.get(sectionIndex);
        section.setExpanded(true);

        if (sectionParam.length() > 1) {
          // The remaining indexes become a one-element list that is applied to the expanded
          // section's client.
          var sectionIndexArray = sectionParam.subArray(1, sectionParam.length());
          List<ImmutableIntArray> subSections = List.of(sectionIndexArray);
          ChartControlsPanel.expandSectionRecursively(section.getClient(), subSections);
        }
      }
    }
  }

  // Sections are child sections - use getChildSectionsRecursive for all
  public List<TPSection> getSections() {
    // Only top-level sections are returned. The disposal check matters because getChildren on a
    // disposed widget throws.
    if (chartControlsComposite.isDisposed()) {
      return List.of();
    }

    return ChartControlsPanel.getChildSections(chartControlsComposite);
  }

  private static List<TPSection> getChildSections(Composite parent) {
    return Arrays.stream(parent.getChildren())
        .filter(TPSection.class::isInstance)
        .map(TPSection.class::cast)
        .toList();
  }

  /**
   * Depth-first, with each parent before its children. A TPSection argument is included itself,
   * followed by everything in its client; any other composite contributes only its TPSection
   * children and their descendants.
   */
  private List<TPSection> getChildSectionsRecursive(Composite parent) {
    List<TPSection> sections = new ArrayList<>();

    if (parent instanceof TPSection tpSection) {
      sections.add(tpSection);
      sections.addAll(getChildSectionsRecursive(tpSection.getClient()));
      return sections;
    }

    for (var section : getChildSections(parent)) {
      sections.addAll(getChildSectionsRecursive(section));
    }

    return sections;
  }

  // "Create link" using menu text as the link text
  public void createLink(Composite parent, IAction action) {
    createLink(parent, action.getText(), action);
  }

  // The link shows the action text; the given text is stored as the section name of the link
  public void createLink(Composite parent, String linkText, IAction action) {
    Hyperlink link = createLink(parent, action.getText());

    link.addHyperlinkListener(new DradaliaHyperlinkAdapter(action));

    // Support for ID-based actions
    var actionId = getActionId(action);

    // Actions without an id still get a working link but no multimap entry. In development mode
    // the link also shows the id as its tooltip and gets a context menu that copies it.
    if (actionId != null) {
      idToLinkMultimap.put(actionId, new PanelLink(actionId, action, linkText));

      if (Platform.inDevelopmentMode()) {
        link.setToolTipText(actionId);
        ChartControlsPanel.createLinkPopupMenu(link, actionId);
      }
    }
  }

  private static void createLinkPopupMenu(Hyperlink link, String tipText) {
    Menu popupMenu = new Menu(link);
    MenuItem item = new MenuItem(popupMenu, SWT.NONE);

    item.setText("Copy ID to clipboard");

    // tipText is captured by the listener and copied unchanged.
    item.addSelectionListener((SimpleSelectionListener) () -> ClipboardUtil.copyTextData(tipText));

    link.setMenu(popupMenu);
  }
  
  /**
   * Links join one HyperlinkGroup so they share its hover and color settings. The GridData from
   * GridDataFactory replaces the one set on the previous line, so the link fills and grabs
   * horizontal space.
   */
  public Hyperlink createLink(Composite parent, String linkText) {
    Hyperlink lnk = new Hyperlink(parent, SWT.BEGINNING);
    hyperlinkGroup.add(lnk);
    lnk.setText(linkText);
    lnk.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    GridDataFactory.fillDefaults().grab(true, false).applyTo(lnk);
    return lnk;

  }

  /**
   * Disposing the root composite also disposes its sections and links, and clearing the map drops
   * every PanelLink. Afterwards getSections returns an empty list and pending expand tasks return
   * early.
   */
  public void dispose() {
    chartControlsComposite.dispose();
    idToLinkMultimap.clear();
  }

  // TODO move to helper
  private static String getActionId(IAction action) {
    // IReportAction is tested first, so its report id wins even if the object is also an Action.
    // Action.getId may itself return null.
    if (action instanceof IReportAction reportAction) {
      return reportAction.getReportId();
    } else if (action instanceof Action innerAction) {
      return innerAction.getId();
    }

    return null;
  }

  // Connects an action id and action with a section name
  public static final class PanelLink {

    private final String id;

    private final IAction action;

    private final String sectionName;

    public PanelLink(String id, IAction action, String sectionName) {
      // id and action must be non-null, or construction throws NullPointerException; sectionName
      // may be null.
      this.id = Objects.requireNonNull(id);
      this.action = Objects.requireNonNull(action);
      this.sectionName = sectionName;
    }

    public String id() {
      return id;
    }

    public IAction action() {
      return action;
    }

    public String sectionName() {
      return sectionName;
    }
  }
}
