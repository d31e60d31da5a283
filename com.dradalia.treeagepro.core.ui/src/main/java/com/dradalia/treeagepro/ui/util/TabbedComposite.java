/*
 * Builds a vertical-tab view with three parts: a left panel of clickable menu items, a vertical
 * separator and a right area holding one content composite per tab. addTab pairs a menu item with
 * its content in a Tab. selectTab shows only the chosen content, excludes the others from the grid
 * layout, recolours the menu items and passes the shown content to registered listeners.
 * Mouse-track listeners paint a hover colour that the selection code leaves alone. selectedItem
 * and hoverItem are the state shared between the hover code and the selection code.
 */
package com.dradalia.treeagepro.ui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public final class TabbedComposite extends Composite {

    private final Color backgroundColor;
    private final Color leftPanelBackgroundColor;
    private final Color hoverColor;
    private final Color selectedColor;

    private final Composite leftPanel;
    private final Composite rightArea;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<Consumer<Composite>> tabSelectionListeners = new ArrayList<>();

    /**
     * This is the menu item of the current tab, and null until the first selection. getSelectedTab
     * maps it back to the tab's content.
     */
    private Composite selectedItem;
    /**
     * The menu item under the mouse, tracked so selectTab does not overwrite its hover colour.
     */
    private Composite hoverItem;

    public TabbedComposite(Composite parent) {
        super(parent, SWT.NONE);

        Display display = parent.getDisplay();
        backgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
        leftPanelBackgroundColor = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        hoverColor = new Color(display, new RGB(145, 201, 247));
        selectedColor = new Color(display, new RGB(213, 213, 213));

        // The three columns hold the left panel, the separator and the right area. Zero spacing
        // lets the separator touch both sides.
        setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(3).create());
        setBackground(backgroundColor);

        leftPanel = new Composite(this, SWT.NONE);
        leftPanel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL).grab(false, true).create());
        leftPanel.setBackground(leftPanelBackgroundColor);
        leftPanel.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 10, 0).create());

        new Label(this, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(new GridData(GridData.FILL_VERTICAL));

        rightArea = new Composite(this, SWT.NONE);
        rightArea.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        rightArea.setBackground(backgroundColor);
        rightArea.setLayout(GridLayoutFactory.fillDefaults().create());

    }

    public Composite getLeftPanel() {
        return leftPanel;
    }

    public Composite addTab(String title, Image image, boolean selected) {
        Composite menuItem = addMenuItem(title, image);

        // All tab contents share rightArea's single-column grid, so only the visible, non-excluded
        // one takes up space.
        Composite tabArea = new Composite(rightArea, SWT.NONE);
        tabArea.setLayout(GridLayoutFactory.fillDefaults().create());
        tabArea.setBackground(backgroundColor);
        tabArea.setVisible(selected);
        // exclude mirrors visibility so that hidden tabs take no room. selectTab later flips both
        // together.
        tabArea.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).exclude(!selected).create());

        Tab tab = new Tab(menuItem, tabArea);

        // Only button 1 on mouse-up selects; other buttons do nothing here.
        MouseListener mouseListener = MouseListener.mouseUpAdapter(e -> {
            if (e.button == 1) { // Left click.
                selectTab(tab);
            }
        });

        menuItem.addMouseListener(mouseListener);
        // Child 0 is the CLabel created in addMenuItem and covers most of the item. Without this
        // listener, clicks on the text would not select the tab.
        Control control = menuItem.getChildren()[0]; // Clicks on the label select the tab as well.
        control.addMouseListener(mouseListener);

        tabs.add(tab);

        // If several tabs are added with selected set to true, the last one wins, because
        // selectTab hides all the others.
        if (selected) {
            selectTab(tab);
        }

        return tabArea;
    }

    /**
     * Public so callers can add menu entries with no content tab. Such items get hover colouring,
     * but clicking them does nothing unless the caller adds its own listener.
     */
    public Composite addMenuItem(String title, Image image) {
        Composite menuItem = new Composite(leftPanel, SWT.NONE);
        menuItem.setLayout(new GridLayout());
        menuItem.setBackground(leftPanelBackgroundColor);
        menuItem.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        menuItem.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).create());

        CLabel label = new CLabel(menuItem, SWT.NONE);
        label.setText(title);
        if (image != null) {
            label.setImage(image);
        }

        // One adapter is shared by the item and its label, so hovering either one shows the hover
        // colour. On exit, the colour returns to selected or plain depending on selectedItem.
        MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
            @Override
            public void mouseExit(MouseEvent e) {
                // Clears hoverItem only if this item still holds it, so an exit here does not
                // clear a hover another item has already claimed.
                if (hoverItem == menuItem) {
                    hoverItem = null;
                }
                Color color = selectedItem == menuItem ? selectedColor : leftPanelBackgroundColor;
                menuItem.setBackground(color);
            }

            @Override
            public void mouseEnter(MouseEvent e) {
                hoverItem = menuItem;
                menuItem.setBackground(hoverColor);
            }
        };

        menuItem.addMouseTrackListener(mouseTrackAdapter);
        label.addMouseTrackListener(mouseTrackAdapter);

        return menuItem;
    }

    public void addSeparator() {
        new Label(leftPanel, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Indexes follow the order of addTab calls. An index out of range throws
     * IndexOutOfBoundsException from List.get.
     */
    public void selectTab(int index) {
        Tab tab = tabs.get(index);
        selectTab(tab);
    }

    public void addTabSelectionListener(Consumer<Composite> consumer) {
        tabSelectionListeners.add(consumer);
    }

    /**
     * A linear search that returns null while no tab has been selected.
     */
    public Composite getSelectedTab() {
        for (Tab tab : tabs) {
            if (selectedItem == tab.menuItem) {
                return tab.content;
            }
        }
        return null;
    }

    private void selectTab(Tab selected) {
        selectedItem = selected.menuItem;

        for (Tab tab : tabs) {
            boolean selection = tab.menuItem == selectedItem;

            // The hovered item keeps its hover colour. Its later mouseExit applies the selected or
            // plain colour.
            if (hoverItem != tab.menuItem) {
                Color color = selection ? selectedColor : leftPanelBackgroundColor;
                tab.menuItem.setBackground(color);
            }

            Composite content = tab.content;
            ((GridData) content.getLayoutData()).exclude = !selection;
            content.setVisible(selection);

        }

        // Listeners run on every call, even when the tab was already selected, and before the
        // relayout.
        tabSelectionListeners.forEach(c -> c.accept(selected.content));

        // The relayout is needed for the changed exclude flags to take effect.
        rightArea.layout();
    }

    static final class Tab {
        final Composite menuItem;
        final Composite content;

        Tab(Composite menuItem, Composite content) {
            this.menuItem = menuItem;
            this.content = content;
        }
    }

}
