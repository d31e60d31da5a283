/*
 * Edits the comments of a list of tree nodes side by side, with one rich text editor per node in a
 * horizontal sash and one node marked as selected. Sash weights control which panes are visible:
 * either every pane or a user-typed "from-to" range, and a toggle button switches between them.
 * Save writes every editor's text back to its node in a transaction on the selected node's
 * document. Closing stores the shell size, keyed by the selected node, in a static weak-keyed
 * cache used to size the next dialog for that node.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.PersistableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A dialog for editing the comments of one or more {@link TreeNode}s.
 */
public class NodeCommentsDialog extends PersistableDialog {
    /**
     * Button id for the show-all/subset toggle. It is not a standard dialog id, so Dialog's
     * buttonPressed neither saves nor closes when it is clicked.
     */
    public static final int SHOW_ALL = 1000001;

    /**
     * Values for type. ALL_NODES shows every pane and SUBSET_NODES shows a range; type also
     * decides the toggle button's first label.
     */
    public static final int ALL_NODES = 0;
    public static final int SUBSET_NODES = 2;

    private int type = ALL_NODES;

    /**
     * Maps each node to its editor. It is filled in createDialogArea and read when saving and when
     * printing.
     */
    private final Map<TreeNode, RichTextEditor> nodesToViewersMap = new HashMap<>();
    private final List<TreeNode> nodes;
    private final TreeNode selectedNode;
    private SashForm sash;
    /**
     * Fixed at 5 in the constructor and compared with the treeType attribute of toolbar
     * extensions.
     */
    private final int treeType;

    protected ToolBar toolBar;

    /**
     * Last accepted range as "left-right", using 1-based pane numbers. It is the default shown in
     * the range prompt and the fallback when new input fails to parse.
     */
    private String range = "1-3";

    /**
     * Weak keys let a cached size disappear once its node is no longer referenced elsewhere, and
     * Guava compares weak keys by identity.
     */
    private static final Cache<TreeNode, Point> CACHE = CacheBuilder.newBuilder().weakKeys().build();

    /**
     * Static, so the macOS warm-up below runs at most once across all instances.
     */
    private static boolean inited = false;

    public NodeCommentsDialog(final List<TreeNode> nodes, final TreeNode selectedNode, final int type) {
        super();
        if (Platform.getOS().equals(Platform.OS_MACOSX) && !inited) {
            // Loads a rich text editor once in a zero-sized dialog that closes itself when loading completes.
            new Dialog(getShell()) {
                @Override
                protected Control createDialogArea(Composite parent) {
                    Composite composite = (Composite) super.createDialogArea(parent);
                    RichTextEditor createRichTextEditor = DialogUtilities.createRichTextEditor(composite);
                    createRichTextEditor.getEditorConfiguration().getBrowser().addProgressListener(ProgressListener.completedAdapter((e) -> close()));
                    return composite;
                }

                @Override
                protected void configureShell(Shell newShell) {
                    newShell.setLocation(getParentShell().getLocation());
                    newShell.setSize(0, 0);
                }
            }.open();
            inited = true;
        }
        // selectedNode must be non-null: its document backs the save transaction and the toolbar
        // extensions, and it keys the size cache.
        Objects.requireNonNull(selectedNode);
        this.nodes = nodes;
        this.selectedNode = selectedNode;
        this.type = type;
        treeType = 5;
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    public Plugin getPlugin() {
        return Activator.getDefault();
    }

    public int getTreeType() {
        return treeType;
    }

    @Override
    protected Point getInitialSize() {
        // A size stored by close() for the same node takes precedence over the computed default.
        Point point = CACHE.getIfPresent(selectedNode);
        if (point != null) {
            return point;
        }
        // Width grows by 350 per node over a base of 100 and is clamped to 500..1200. One node
        // gives 450, raised to 500; two give 800; four give 1500, capped at 1200.
        final int width = Math.max(500, Math.min(1200, 100 + 350 * nodes.size()));
        final int height = 600;
        return new Point(width, height);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.dlg_NodeCommentsDialog_EditNodeComments);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);

        try {
            createToolBar(composite);
            // If createToolBar throws, the error is logged and the sash and editors are still
            // built.
            addToolBarExtensions(parent);
        } catch (Exception e1) {
            LoggingUtil.getLog().error("", e1);
        }

        sash = new SashForm(composite, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        sash.setLayout(new GridLayout());

        // Each editor's composite is a sash child, so pane order and the indices of the weight
        // arrays follow the nodes list.
        for (TreeNode node : nodes) {
            nodesToViewersMap.put(node, createRichTextViewer(node));
        }

        // With 10 or more nodes the dialog switches to SUBSET_NODES and prompts for a range
        // immediately. type must be set here because JFace builds the button bar after the dialog
        // area, and the toggle's label reads it.
        if (nodes.size() < 10) {
            sash.setWeights(computeAllWeightsValues());
        } else {
            type = SUBSET_NODES;
            sash.setWeights(computeSubsetWeightsValues());
        }

        sash.redraw();

        return composite;
    }

    protected void createToolBar(final Composite parent) {
        toolBar = DialogUtilities.createToolBar(parent);
        final ToolItem printComments = new ToolItem(toolBar, SWT.NONE);
        final Image printImage = Activator.getImageDescriptor("platform:/plugin/com.dradalia.treeagepro.ui/icons/etool16/print.png").createImage();
        printComments.setImage(printImage);
        printComments.addDisposeListener(e -> printImage.dispose());
        printComments.setToolTipText("Print Node Branch comments");
        // Joins each node's label with its editor's current, possibly unsaved text, in list order
        // with blank lines between nodes, and passes the result to the print dialog.
        printComments.addSelectionListener((SimpleSelectionListener) () -> {
            StringBuilder nodeComment = new StringBuilder();
            for (TreeNode node : nodes) {
                nodeComment.append(node.getLabel()).append(":\n");
                nodeComment.append(nodesToViewersMap.get(node).getText()).append("\n\n");
            }
            NodeCommentsPrintDialog dialog = new NodeCommentsPrintDialog(getShell(), nodeComment.toString());
            dialog.open();
        });
    }

    protected void addToolBarExtensions(final Composite parent) {
        IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.dradalia.treeagepro.ui.prop.toolbar");
        for (IConfigurationElement element : elements) {
            try {
                // Extensions with a different treeType are skipped. A missing or non-numeric
                // attribute throws, as does a failure to create the provider, and the exception
                // goes to ErrorHandler.wrap.
                if (getTreeType() != Integer.parseInt(element.getAttribute("treeType"))) {
                    continue;
                }
                IToolBarItemProvider itemProvider = (IToolBarItemProvider) element.createExecutableExtension("class");
                // Providers whose class name contains "Excel" get a listener that asks whether to
                // save first. Answering yes runs okPressed, which writes the comments and closes
                // this dialog.
                if (itemProvider.getClass().toString().contains("Excel")) {
                    itemProvider.provideSelectionListener((SimpleSelectionListener) () -> {
                        if (MessageDialog.openQuestion(getShell(), "Changes", "Save changes before exporting?")) {
                            okPressed();
                        }
                    }, false);
                }
                itemProvider.createToolItem(toolBar, parent, selectedNode.getDocument());
            } catch (Exception e) {
                ErrorHandler.wrap(e);
            }
        }
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // Only the OK button is relabelled as Save; all other labels pass through unchanged.
        return super.createButton(parent, id, id == IDialogConstants.OK_ID ? Messages.dlg_NodeCommentsDialog_Save : label, defaultButton);
    }

    @Override
    protected void okPressed() {
        EMFUtil.doInTransaction(selectedNode.getDocument(), true,
                                () -> nodes.forEach(node -> {
                                    // Blank editor text, whether empty or whitespace only, clears
                                    // the comment to null. Any other text is stored after
                                    // StringUtil.normalize.
                                    if (nodesToViewersMap.get(node).getText().isBlank()) {
                                        node.setComment(null);
                                    } else {
                                        node.setComment(StringUtil.normalize(nodesToViewersMap.get(node).getText()));
                                    }
                                }));
        super.okPressed();
    }

    @Override
    public boolean close() {
        // Called on Save, Cancel and window close alike, so the size is remembered however the
        // dialog ends.
        CACHE.put(selectedNode, getShell().getSize());
        return super.close();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The first label follows type: after a subset has been shown it offers Show all,
        // otherwise it offers Show subset.
        final Button showAll = createButton(parent, SHOW_ALL,
                                            type == SUBSET_NODES ? Messages.dlg_NodeCommentsDialog_ShowAll : Messages.dlg_NodeCommentsDialog_ShowSubset,
                                            false);
        showAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                final String text = showAll.getText();
                // Each branch sets the label that the next click will read. A label containing the
                // ShowOne text also leads to the range prompt.
                if (text.contains(Messages.dlg_NodeCommentsDialog_ShowAll)) {
                    sash.setWeights(computeAllWeightsValues());
                    showAll.setText(Messages.dlg_NodeCommentsDialog_ShowSubset);
                } else if (text.contains(Messages.dlg_NodeCommentsDialog_ShowSubset) || text.contains(Messages.dlg_NodeCommentsDialog_ShowOne)) {
                    sash.setWeights(computeSubsetWeightsValues());
                    showAll.setText(Messages.dlg_NodeCommentsDialog_ShowAll);
                }
            }
        });
        // With zero or one node there is nothing to hide, so the toggle is disabled.
        showAll.setEnabled(nodes.size() > 1);
        super.createButtonsForButtonBar(parent);
    }

    private RichTextEditor createRichTextViewer(final TreeNode node) {
        Composite comp = new Composite(sash, SWT.NONE);
        comp.setLayout(new GridLayout());
        GridData gd = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(gd);

        // 1-based number shown in the headline; it matches the numbers typed in the range prompt.
        final int index = 1 + nodes.indexOf(node);
        final Label headlineLabel = new Label(comp, SWT.NONE);
        headlineLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        headlineLabel.setText(index + ") " + StringUtil.nz(node.getLabel()));
        headlineLabel.setToolTipText("Node ID: " + node.getNameID());

        RichTextEditor editor = DialogUtilities.createRichTextEditor(comp);

        editor.setText(node.getComment());
        editor.setLayoutData(new GridData(GridData.FILL_BOTH));
        return editor;
    }

    private int[] computeAllWeightsValues() {
        int[] weights = new int[nodes.size()];
        Arrays.fill(weights, 1);
        return weights;
    }

    /**
     * Prompts for a range, normalizes it, then gives pane i+1 weight 1 inside the range and 0
     * outside. With 5 nodes, "4" becomes "4-4" and shows only pane 4, "-2" becomes "1-2", and "3-"
     * becomes "3-5". Cancel or unparsable input keeps the previous bounds; for example, the
     * default "1-3" gives 1,1,1,0,0.
     */
    private int[] computeSubsetWeightsValues() {
        String separator = "-";
        final String[] weightsInterval = range.split(separator);
        // The bounds of the current range are parsed before the prompt so they serve as the
        // fallback.
        int leftBound = Integer.parseInt(weightsInterval[0]);
        int rightBound = Integer.parseInt(weightsInterval[1]);
        final String strMsg = MessageFormat.format("Enter range of {0} branches to show (e.g., '1-5'). :", nodes.size());
        InputDialog dlg = new InputDialog(getShell(), "Subset", strMsg, range, null);

        if (dlg.open() == Window.OK) {
            String value = dlg.getValue();
            try {
                if (!value.contains(separator)) {
                    value += separator + value;
                }
                if (value.startsWith(separator)) {
                    value = '1' + value;
                }

                if (value.endsWith(separator)) {
                    value = value + nodes.size();
                }

                final String[] params = value.split(separator);

                leftBound = Integer.parseInt(params[0]);
                rightBound = Integer.parseInt(params[1]);
                // range is updated only after both bounds have parsed.
                range = value;
            } catch (Exception e) {
                // if value is incorrect, just use the previous one
            }
        }

        final int[] weights = new int[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            weights[i] = (i + 1 >= leftBound && i + 1 <= rightBound) ? 1 : 0;
        }

        return weights;
    }
}
