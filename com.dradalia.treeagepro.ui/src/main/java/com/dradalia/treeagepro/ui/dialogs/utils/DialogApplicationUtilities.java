package com.dradalia.treeagepro.ui.dialogs.utils;

import com.google.common.base.Strings;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.AbstractDefinitionDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * Helpful utilities for different dialogs. Used to reduce time consuming for
 * creation of the buttons, items, etc.
 * 
 */
@SuppressWarnings("restriction")
public final class DialogApplicationUtilities {

    public static void errorDialog(final String title, final String text) {

        // syncExec runs the dialog on the UI thread and blocks the calling thread until the user
        // dismisses it, so this may be called from any thread. Null or empty text shows "Unknown
        // error".
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), title, Strings.isNullOrEmpty(text) ? "Unknown error" : text);
            }
        });
    }

    /**
     * Wraps an AbstractDefinitionDialog whose OK handler copies the chosen variable, the value and
     * the comment into v, s and cmt. These stay null if the dialog is cancelled.
     */
    public static class ElementDefinitionDialog {
        AbstractDefinitionDialog dlg;
        public Variable v;
        public String s;
        public String cmt;
        private final Shell shell;

        public ElementDefinitionDialog(Shell shell, TreeNode node, final EList<Variable> variables) {
            this.shell = shell;
            dlg = new AbstractDefinitionDialog(node) {
                @Override
                protected void okPressed() {
                    // Combo entries are added in list order, so the selection index maps straight
                    // into variables.
                    int index = combo.getSelectionIndex();
                    if (index < 0) {
                        return;
                    }
                    ElementDefinitionDialog.this.v = variables.get(index);
                    ElementDefinitionDialog.this.s = getNewValue();
                    ElementDefinitionDialog.this.cmt = getNewComment();
                    super.okPressed();
                };

                @Override
                protected void buttonPressed(int buttonId) {
                    // The outer buttonPressed may veto the press. Only OK and Cancel are acted on,
                    // and super is never called, so other button ids do nothing.
                    if(ElementDefinitionDialog.this.buttonPressed(buttonId)) {
                        if (IDialogConstants.OK_ID == buttonId) {
                            okPressed();
                        } else if (IDialogConstants.CANCEL_ID == buttonId) {
                            cancelPressed();
                        }
                    }
                };

                @Override
                public void setList(List<?> list) {
                    super.setList(list);
                }

                @Override
                protected void doList(Composite parent) {
                    combo = DialogUtilities.createDropDownBoxAndLabel(parent, Messages.dlg_DefineVariableDialog_Variable);
                    for (Variable var : variables) {
                        combo.add(var.getNameID());
                    }

                    combo.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            
                        }
                    });
                };
            };

            dlg.setList(variables);
            dlg.setDefinition(new Parseable[1]);
            dlg.setTreeElement(node);
            dlg.setElementType(Messages.dlg_DefineVariableDialog_Variable);
            dlg.setValueType(new String[] { Messages.dlg_DefineVariableDialog_Variable });
        }

        public int open() {
            return dlg.open();
        }
        
        /**
         * Returning false keeps the dialog open after the error message; only OK is checked.
         */
        protected boolean buttonPressed(int buttonId) {
            if(buttonId == IDialogConstants.OK_ID && !isValid()) {
                MessageDialog.openError(shell, Messages.dlg_AbstractDefinitionDialog_Error, Messages.dlg_AbstractDefinitionDialog_DefinitionValueCannotBeEmpty);
                return false;
            }
            return true;
        }

        private boolean isValid() {
            return true;
        }

        public void setElementType(final String string) {
            dlg.setElementType(string);
        }

        public void setValueType(final String[] combos) {
            dlg.setValueType(combos);
        }

    }

    /**
     * Retrieves an image
     * 
     * @param rsoName
     *            the resource name
     * @param sImageName
     *            the image name
     * @return the image
     */
    public static Image getImage(String rsoName, String sImageName) {
        // Looks under icons/full/; getImage("elcl16", "add") resolves to
        // .../icons/full/elcl16/add.png.
        return Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui/icons/full/" + rsoName + "/" + sImageName + ".png");
    }

    /**
     * Retrieves an image
     * 
     * @param rsoName
     *            the resource name
     * @param sImageName
     *            the image name
     * @param fileExt
     *            the image file extension
     * @return the image
     */
    public static Image getImage(String rsoName, String sImageName, String fileExt) {
        // Unlike the two-argument form, this inserts no "full/" and appends fileExt as given, so
        // the extension must carry its dot. ("full/elcl16", "add", ".png") reaches the same file
        // as the example above.
        return Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui/icons/" + rsoName + "/" + sImageName + fileExt);
    }

    public static Image getAppImage(String rsoName, String sImageName) {
        // GIF images directly under icons/, without the full/ folder.
        return Activator.getDefault().getImage("platform:/plugin/com.dradalia.treeagepro.ui/icons/" + rsoName + "/" + sImageName + ".gif");
    }

    /**
     * Switching perspective to Markov perspective
     * 
     * @param appPage
     *            the page in which we need to switch perspectives
     * @param perspectiveId
     *            the perspective which we need to switch
     * @return true if perspective was switched or this perspective was active
     *         already, false otherwise
     */
    public static boolean openNewPerspective(IWorkbenchPage appPage, final String perspectiveId) {
        // Returns true only if the page already shows the perspective or the switch happened. A
        // page without a perspective, a disabled preference, a declined prompt or any exception
        // all give false.
        boolean ok = false;
        try {
            IPerspectiveDescriptor pd = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);
            if (appPage.getPerspective() == null) {
                ok = false;
            } else if (appPage.getPerspective().equals(pd)) {
                ok = true;
            } else {
                // Switch only if the preference allows it and the user confirms
                if ((ApplicationPreferencesManager.getUIPreferenceStore().getBoolean("switchToMarkovPerspective"))
                                && MessageDialog.openQuestion(appPage.getActivePart().getSite().getShell(), Messages.dlg_DialogUtilites_openPerspectiveTitle, MessageFormat.format(
                                                Messages.dlg_DialogUtilites_openPerspectiveText, pd.getLabel()))) {
                    // Reached only with the preference on and the user agreeing; the prompt is
                    // skipped entirely when the preference is off. The one preference key gates
                    // whichever perspectiveId is passed.
                    appPage.setPerspective(pd);
                    ok = true;
                } else {
                    ok = false;
                }
            }
        } catch (Exception e) {
            // Any failure, including a null descriptor for an unknown id, ends as false rather
            // than propagating.
            ok = false;
        }
        return (ok);
    }

    /**
     * Creating Duplicate tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createDuplicateToolItem(ToolBar toolBar) {
        return (createToolItem(toolBar, Messages.TreeTablesEditor_Duplicate, "duplicate")); //$NON-NLS-1$
    }

    /**
     * Creating Remove tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @return the created item
     */
    public static ToolItem createRemoveToolItem(ToolBar toolBar, String strToolTip) {
        return createToolItem(toolBar, strToolTip, "delete");
    }

    /**
     * Creating Convert to Variable tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createConvertToVariableToolItem(ToolBar toolBar) {
        return (createToolItem(toolBar, "Convert Tracker to Variable", "to_var")); //$NON-NLS-1$
    }

    /**
     * Creating tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @param pngImgName
     *            the name of png image
     * @return the created item
     */
    public static ToolItem createToolItem(ToolBar toolBar, String strToolTip, String pngImgName) {
        return createToolItem(toolBar, strToolTip, pngImgName, true, ".png");
    }

    /**
     * Creating tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @param imgName
     *            the name of image
     * @param needDisabledImage
     *            indicates if we need to create disabled image
     * @param fileExt
     *            the file extension
     * @return the created item
     */
    public static ToolItem createToolItem(ToolBar toolBar, String strToolTip, String imgName, boolean needDisabledImage, String fileExt) {
        // The enabled image comes from full/elcl16 and the disabled one from full/dlcl16, both
        // with the same name and extension.
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText(strToolTip);
        item.setImage(getImage("full/elcl16", imgName, fileExt));
        if (needDisabledImage) {
            item.setDisabledImage(getImage("full/dlcl16", imgName, fileExt));
        }
        return (item);
    }

    /**
     * Creating check tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @param pngImgName
     *            the name of png image
     * @return the created item
     */
    public static ToolItem createCheckToolItem(ToolBar toolBar, String strToolTip, String pngImgName) {
        // Check items use the two-argument getImage, so their images are always PNGs under
        // icons/full/.
        ToolItem item = new ToolItem(toolBar, SWT.CHECK);
        item.setToolTipText(strToolTip);
        item.setImage(getImage("elcl16", pngImgName));
        item.setDisabledImage(getImage("dlcl16", pngImgName));
        return (item);
    }

    /**
     * Creating Add tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @return the created item
     */
    public static ToolItem createAddToolItem(ToolBar toolBar, String strToolTip) {
        return createToolItem(toolBar, strToolTip, "add");
    }

    /**
     * Creating Convert to Tracker tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createConvertToTrackerToolItem(ToolBar toolBar) {
        return (createToolItem(toolBar, "Convert Variable to Tracker", "to_tracker"));
    }


    /**
     * Creating Edit tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createEditToolItem(ToolBar toolBar) {
        return createToolItem(toolBar, Messages.dlg_DialogUtilites_Edit, "edit");
    }

    /**
     * Creating Group Variables tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createGroupVariablesToolItem(ToolBar toolBar) {
        return (createCheckToolItem(toolBar, Messages.dlg_VariablesTreeSection_groupVarByCategories, "group_var"));
    }

    /**
     * Creating Find References tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createFindReferencesToolItem(ToolBar toolBar) {
        // No disabled image is set, so SWT greys the enabled icon itself when the item is
        // disabled.
        return createToolItem(toolBar, Messages.dlg_DialogUtilites_FindReferences, "search", false, ".png");
    }

    /**
     * Creating quick search box
     * 
     * @param parent
     *            composite for creating group box
     * @param useInGroup
     *            indicates if the box is placed in a group
     * @return the created item
     */
    public static Text createQuickSearchBox(Composite parent, boolean useInGroup) {
        final Text quickSearchBox;
        Composite container;
        if (useInGroup) {
            Group quickSearchBoxGroup = new Group(parent, SWT.NONE);
            // Inside a group the box fills vertically; standalone it sits top-left and grabs only
            // horizontal space.
            GridLayout gl = DialogUtilities.createNoSpaceLayout(2, false);
            quickSearchBoxGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
            quickSearchBoxGroup.setLayout(gl);
            container = quickSearchBoxGroup;
        } else {
            container = DialogUtilities.createComposite(parent);
            container.setLayout(DialogUtilities.createNoSpaceLayout(2, false));
            container.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        }

        quickSearchBox = new Text(container, SWT.BORDER);
        GridData singleGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        // Fixed 120-pixel width hint for the search field.
        singleGridData.widthHint = 120;
        quickSearchBox.setLayoutData(singleGridData);

        final Button clearFilterTextButton = new Button(container, SWT.PUSH | SWT.LEFT | SWT.TOP);
        clearFilterTextButton.setText(Messages.dlg_DialogApplicationUtilities_clear);
        singleGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        singleGridData.horizontalIndent = 5;
        clearFilterTextButton.setLayoutData(singleGridData);
        // Runs on mouse up only, so activating the button from the keyboard does not fire this
        // listener.
        clearFilterTextButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
                quickSearchBox.setText(Messages.dlg_VariablesTreeSection_typeFilterText);

            }
        });

        quickSearchBox.setEditable(true);
        // The hint is real text in the box, so getText() returns it while nothing is typed. The
        // clear button and Ctrl+Esc put the hint back rather than emptying the box.
        quickSearchBox.setText(Messages.dlg_VariablesTreeSection_typeFilterText);
        quickSearchBox.setToolTipText(Messages.dlg_VariablesTreeSection_typeFilterEscape);
        // Each change runs through asyncExec so it lands after the platform finishes the focus or
        // click event that triggered it. Every deferred block checks isDisposed because the box
        // may be gone by then.
        quickSearchBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                quickSearchBox.getDisplay().asyncExec(() -> {
                    if (!quickSearchBox.isDisposed()) {
                        quickSearchBox.selectAll();
                    }
                });
            }

            @Override
            public void focusLost(FocusEvent event) {
                // An emptied box gets the hint back when focus leaves.
                quickSearchBox.getDisplay().asyncExec(() -> {
                    if (!quickSearchBox.isDisposed() && quickSearchBox.getText().equals("")) {
                        quickSearchBox.setText(Messages.dlg_VariablesTreeSection_typeFilterText);
                    }
                });
            }
        });
        // A click removes the hint so typing starts in an empty box; text the user typed is left
        // alone.
        quickSearchBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                quickSearchBox.getDisplay().asyncExec(() -> {
                    if (!quickSearchBox.isDisposed() && quickSearchBox.getText().equals(Messages.dlg_VariablesTreeSection_typeFilterText)) {
                        quickSearchBox.setText("");
                    }
                });
            }
        });
        quickSearchBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // Only Ctrl+Esc resets the box; plain Esc does nothing here.
                if ((event.keyCode == SWT.ESC) && ((event.stateMask & SWT.CTRL) != 0)) {
                    quickSearchBox.getDisplay().asyncExec(() -> {
                        if (!quickSearchBox.isDisposed()) {
                            quickSearchBox.setText(Messages.dlg_VariablesTreeSection_typeFilterText);
                        }
                    });
                }
            }

        });
        return quickSearchBox;
    }


    /**
     * Creating separator tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createSeparatorToolItem(ToolBar toolBar) {
        return (new ToolItem(toolBar, SWT.SEPARATOR));
    }

    /**
     * Creating Copy tool item using default tooltip ("Copy")
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createCopyToolItem(ToolBar toolBar) {
        return (createCopyToolItem(toolBar, "Copy"));
    }

    /**
     * Creating Paste tool item using default tooltip ("Paste")
     * 
     * @param toolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createPasteToolItem(ToolBar toolBar) {
        return (createPasteToolItem(toolBar, "Paste"));
    }

    /**
     * Creating Cut tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @return the created item
     */
    public static ToolItem createCutToolItem(ToolBar toolBar, String strToolTip) {
        return createToolItemWithSharedImage(toolBar, ISharedImages.IMG_TOOL_CUT, strToolTip);
    }

    /**
     * Creating Copy tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @return the created item
     */
    public static ToolItem createCopyToolItem(ToolBar toolBar, String strToolTip) {
        return createToolItemWithSharedImage(toolBar, ISharedImages.IMG_TOOL_COPY, strToolTip);
    }

    /**
     * Creating Paste tool item
     * 
     * @param toolBar
     *            the container for toolItem
     * @param strToolTip
     *            the tooltip for toolItem
     * @return the created item
     */
    public static ToolItem createPasteToolItem(ToolBar toolBar, String strToolTip) {
        return createToolItemWithSharedImage(toolBar, ISharedImages.IMG_TOOL_PASTE, strToolTip);
    }

    /**
     * Creating tool item using shared images
     * 
     * @param toolBar
     *            the container for toolItem
     * @param imgKey Key for shared images in Workbench
     * @param strToolTip
     *            the tooltip for toolItem
     * @return the created item
     */
    public static ToolItem createToolItemWithSharedImage(ToolBar toolBar, String imgKey, String strToolTip) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText(strToolTip);
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        ImageDescriptor imageDescriptor = images.getImageDescriptor(imgKey);
        // The image comes from the IDE plugin's resource manager, an internal API, which is why
        // restriction warnings are suppressed on the class.
        item.setImage(IDEWorkbenchPlugin.getDefault().getResourceManager().createImage(imageDescriptor));
        return (item);
    }

    /**
     * Creating toogle tool item
     * 
     * @return the created item
     */
    public static ToolItem createHighlightStateToolItem(ToolBar toolBar) {
        // Starts unselected; callers read getSelection for the toggled state.
        ToolItem item = new ToolItem(toolBar, SWT.CHECK);
        item.setImage(getImage("elcl16", "mark_occurrences"));
        item.setDisabledImage(getImage("dlcl16", "mark_occurrences"));
        item.setToolTipText(Messages.DialogApplicationUtilities_switchHighlighting);
        item.setSelection(false);
        return item;
    }

    /**
     * Creates show categories toolitem. When selected - show formula test with categoies instead of linear text.
     * 
     * @param opsToolBar
     *            the container for toolItem
     * @return the created item
     */
    public static ToolItem createShowCategoriesToolItem(ToolBar opsToolBar) {
        // Unlike the highlight item, no disabled image is set.
        ToolItem item = new ToolItem(opsToolBar, SWT.CHECK);
        item.setImage(getImage("elcl16", "showCategories"));
        item.setToolTipText(Messages.dlg_VariablesTreeSection_showCategoriesTree);
        item.setSelection(false);
        return item;
    }

}
