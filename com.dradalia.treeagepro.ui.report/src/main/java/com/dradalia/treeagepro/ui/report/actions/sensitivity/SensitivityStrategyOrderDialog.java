/*
 * Lets the user choose either the default strategy order or a custom one arranged in an
 * OrderComposite. The custom list is pre-sorted by the previously saved indexes when there are
 * any, and the radio buttons enable the list only in custom mode. On OK the chosen order is kept
 * in indexes, which stays null for the default order or a cancelled dialog. getIndexes returns
 * that order as an Optional.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.OrderComposite;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for setting the sensitivity strategies order.
 *
 */
public final class SensitivityStrategyOrderDialog extends Dialog {

    private final List<OrderComposite.Item> items;

    private final boolean isCE;

    /**
     * Zero-based positions from an earlier choice. Null means no custom order was saved, which
     * selects default mode at start.
     */
    private final int[] initialIndexes;

    private Button defaultButton;

    private OrderComposite orderComposite;

    /**
     * Set only in okPressed. Null for the default order or when the dialog was not confirmed.
     */
    private int[] indexes;

    /**
     * @param parentShell
     * @param items           Strategies to order.
     * @param isCE            It is Cost Effectiveness.
     * @param initialIndexes  previous order will be used as a default order, if not - 'null'.
     */
    public SensitivityStrategyOrderDialog(Shell parentShell,
            List<OrderComposite.Item> items,
            boolean isCE,
            int[] initialIndexes) {
        super(parentShell);
        this.items = items;
        this.isCE = isCE;
        this.initialIndexes = initialIndexes;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Strategies");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        control.setLayout(GridLayoutFactory
                .swtDefaults()
                .numColumns(2)
                .margins(10, 10)
                .spacing(10, 20)
                .create());
        defaultButton = new Button(control, SWT.RADIO);
        // The label names the sort key: Cost for cost-effectiveness trees, Value otherwise.
        defaultButton.setText(String.format(
                "Default Order (Sort by %s)",
                isCE ? "Cost" : "Value"));
        defaultButton.setLayoutData(GridDataFactory
                .fillDefaults()
                .span(2, 1)
                .grab(true, false).create());

        Button customButton = new Button(control, SWT.RADIO);
        customButton.setText("Custom Order:");
        // This first selection is replaced below, once initialIndexes has been checked.
        customButton.setSelection(true);
        customButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Group instructGroup = new Group(control, SWT.NONE);
        instructGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        instructGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
        instructGroup.setText("Select strategy to move:");

        // Items are shown pre-sorted only when a saved order exists.
        orderComposite = new OrderComposite(instructGroup,
                Optional.empty(),
                initialIndexes == null ? items : sortItems());
        orderComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        defaultButton.setSelection(initialIndexes == null);
        customButton.setSelection(initialIndexes != null);

        orderComposite.setEnabled(initialIndexes != null);

        // Both radio buttons share this listener, which enables the list only while Default Order
        // is not selected.
        SimpleSelectionListener defaultOrderSelectionListener =
                () -> orderComposite.setEnabled(!defaultButton.getSelection());

        defaultButton.addSelectionListener(defaultOrderSelectionListener);
        customButton.addSelectionListener(defaultOrderSelectionListener);

        return control;
    }

    /**
     * Sorts the items by the saved order. Each item's one-based index minus one is looked up in
     * initialIndexes, and items follow the position of that value. Example: initialIndexes {2, 0,
     * 1} with items of index 1, 2, 3 gives keys 0, 1, 2, so the item with index 3 comes first,
     * then 1, then 2.
     */
    private List<OrderComposite.Item> sortItems() {
        try {
            return ImmutableList.sortedCopyOf(
                    Ordering.explicit(Ints.asList(initialIndexes))
                    .onResultOf((OrderComposite.Item item) -> item.index - 1), items);
        } catch (ClassCastException exc) {
            // An item whose key is not among the saved indexes makes the explicit ordering throw a
            // ClassCastException. The error is logged and the items are shown in their given
            // order.
            LoggingUtil.getLog().error("", exc);
            return items;
        }
    }

    @Override
    protected void okPressed() {
        indexes = defaultButton.getSelection() ? null : orderComposite.getIndexes();
        super.okPressed();
    }

    /**
     * Empty means the default order was chosen or the dialog was not confirmed.
     */
    public Optional<int[]> getIndexes() {
        return Optional.ofNullable(indexes);
    }

}
