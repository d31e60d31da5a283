/*
 * Renders the JFace contribution items added to this manager as hyperlinks, bold group headings
 * and collapsible sections inside a ChartControlsPanel built on the given actions area. Each
 * update discards the previous panel and rebuilds it from getItems(). Top-level items that are not
 * MenuSections go into a shared "Actions" section, while each MenuSection becomes its own section
 * whose items are laid out recursively. After the rebuild, the sections named by the expand
 * indices are opened and the area is resized so its scrolled parent can scroll over all of the
 * content.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel.TPSection;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.AbstractGroupMarker;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class ActionsContributionManager extends ContributionManager
{
    /**
     * Parent of every panel this manager builds; its own parent must be a ScrolledComposite,
     * because resizeExpandedArea casts it to one.
     */
    private final Composite   actionsArea;
    /**
     * Panel from the latest update; null before the first update and after an update on an empty
     * manager.
     */
    private ChartControlsPanel panel;
    /**
     * Index arrays handed unchanged to ChartControlsPanel.expandSections; while this is null,
     * update passes the single-element arrays 0 and 1 instead.
     */
    private List<ImmutableIntArray> expandIndices;

    public ActionsContributionManager(Composite actionsArea)
    {
        this.actionsArea = actionsArea;
    }
    
    public ChartControlsPanel getPanel()
    {
        return panel;
    }

    /**
     * Delegates to the panel, so it can only be called while update holds a live panel.
     */
    private void createLink(IAction action, Composite composite, String sectionName)
    {
        panel.createLink(composite, sectionName, action);
    }

    private static void createSeparator(AbstractGroupMarker marker, Composite composite)
    {
        createActionsSeparator(composite, marker.getGroupName());
    }
    
    /**
     * Builds a heading row in three grid columns: a separator line hinted to 20 by 20, the text in
     * bold, and another separator; only the label grabs extra horizontal space.
     */
    public static void createActionsSeparator(Composite composite, String text)
    {
        Composite sectionHeadingSeparatorComp = ChartControlsPanel.createComposite(composite);
        GridData od = new GridData(SWT.LEFT, SWT.TOP, false, false);
        sectionHeadingSeparatorComp.setLayoutData(od);
        GridLayout gl = new GridLayout(3, false);
        sectionHeadingSeparatorComp.setLayout(gl);
        new Label(sectionHeadingSeparatorComp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataFactory
            .swtDefaults().hint(20, 20).create());
        Label l = new Label(sectionHeadingSeparatorComp, SWT.NONE);
        l.setText(text);
        Font f = l.getFont();
        FontData[] fds = f.getFontData();
        FontData fd = fds[0];
        String fontName = fd.getName();
        int height = fd.getHeight();
        int style = SWT.BOLD;
        // Bold copy of the label's current font, built from its first FontData entry so the name
        // and height match.
        Font boldFont = new Font(f.getDevice(), fontName, height, style);
        l.setFont(boldFont);
        // SWT fonts hold native resources that garbage collection does not free, so the font is
        // disposed together with the label that uses it.
        l.addDisposeListener(e -> boldFont.dispose());
        l.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(sectionHeadingSeparatorComp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataFactory
            .swtDefaults().hint(20, 20).create());
    }
    
    /**
     * Fills one section with the items of a MenuSection, recursing for nested MenuSections, which
     * always get a fresh section because they receive a null section. Action items become links,
     * group markers become bold headings and control contributions fill themselves into the
     * section body; other item kinds are skipped.
     */
    private void createExpandingSection(MenuSection providedMenuSection, Composite composite, TPSection tpSection)
    {
        // Only an "Actions" MenuSection reached while update already holds a section merges into
        // it; every other id gets its own new section.
        if (providedMenuSection.getId().equals("Actions") && tpSection != null)
        {
            // reuse the already created Actions section
        }
        else
        {
            tpSection = panel.createSection(composite, providedMenuSection.getId());
        }
        if (providedMenuSection instanceof MenuSectionWithLink)
        {
            MenuSectionWithLink msl = (MenuSectionWithLink) providedMenuSection;
            tpSection.setTextClient(panel.createLink(tpSection, msl.getLinkText()));
        }
        Composite sectionComp = tpSection.getClient();
        // The section body gets a bottom margin equal to the section's own margin height.
        GridLayoutHelper.onGridLayout(sectionComp).marginBottom(tpSection.marginHeight);
        for (IContributionItem bigChunk : providedMenuSection.getContributionItems())
        {
            if (bigChunk instanceof ActionContributionItem)
            {
                createLink(((ActionContributionItem) bigChunk).getAction(), sectionComp, tpSection.name);
            }
            else if (bigChunk instanceof AbstractGroupMarker)
            {
                createSeparator((AbstractGroupMarker) bigChunk, sectionComp);
            }
            else if (bigChunk instanceof MenuSection)
            {
                createExpandingSection((MenuSection) bigChunk, sectionComp, null);
            }
            else if (bigChunk instanceof ControlContribution)
            {
                bigChunk.fill(tpSection.getClient());
            }
        }
    }

    /**
     * Sizes the actions area to its preferred size plus 30 pixels of height and makes that the
     * scrolled parent's minimum size, so scroll bars appear once the viewport is smaller; for
     * example, a preferred 250 x 400 becomes 250 x 430.
     */
    private void resizeExpandedArea()
    {
        ScrolledComposite groupParent = (ScrolledComposite) actionsArea.getParent();
        Point groupPreferedSize = actionsArea.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        groupPreferedSize.y += 30;
        actionsArea.setSize(groupPreferedSize);
        groupParent.setMinSize(groupPreferedSize);
    }

    public void setExpandIndices(List<ImmutableIntArray> expandIndices)
    {
        this.expandIndices = expandIndices;
    }

    /**
     * Rebuilds the panel on every call when there are items, so widgets from an earlier build are
     * never reused.
     */
    public void update(boolean refresh)
    {
        if (!isEmpty())
        {
            TPSection tpSection = null;
            if (panel != null)
            {
                // Disposing first removes the old widgets from actionsArea before the new panel is
                // added to it.
                panel.dispose();
                panel = null;
            }
            if (panel == null)
            {
                panel = new ChartControlsPanel(actionsArea);
                // An Actions section is created only when at least one top-level item is not a
                // MenuSection. If every item is one, tpSection stays null and the loop reaches
                // only the MenuSection branch, which accepts a null section.
                final boolean needsAnActionSection = Arrays.stream(this.getItems()).anyMatch(item -> !(item instanceof MenuSection));
                if (needsAnActionSection)
                {
                    tpSection = panel.getCreateSection("Actions");
                }
            }
            for (IContributionItem contributionItem : this.getItems())
            {
                if (contributionItem instanceof ActionContributionItem)
                {
                    createLink(((ActionContributionItem) contributionItem).getAction(), tpSection.getClient(), tpSection.name);
                }
                else if (contributionItem instanceof AbstractGroupMarker)
                {
                    createSeparator((AbstractGroupMarker) contributionItem, tpSection.getClient());
                }
                else if (contributionItem instanceof MenuSection)
                {
                    // MenuSections are placed directly in the panel's composite, beside the
                    // Actions section rather than inside it.
                    createExpandingSection((MenuSection) contributionItem, panel.getComposite(), tpSection);
                }
                else if (contributionItem instanceof ControlContribution)
                {
                    contributionItem.fill(tpSection.getClient());
                }
            }
            if(expandIndices!=null){
                panel.expandSections(expandIndices);
            } else {
                panel.expandSections(List.of(ImmutableIntArray.of(0),ImmutableIntArray.of(1)));
            }
            // Resizing runs last so the computed preferred size covers every section and its
            // expansion state.
            resizeExpandedArea();
        }
        else
        {
            // With no items, the panel is disposed and nothing replaces it, so getPanel returns
            // null.
            if (panel != null)
            {
                panel.dispose();
                panel = null;
            }
        }
    }
}
