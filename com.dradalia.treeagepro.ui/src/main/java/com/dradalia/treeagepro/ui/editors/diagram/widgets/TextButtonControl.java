/*
 * Combines a formula text viewer and a small button that opens the formula editor dialog, laid
 * side by side in one composite. The viewer gets a content assistant, and setProcessor installs
 * its processor; the processor's context also decides whether the button is usable and which tree
 * node or document the dialog edits. Focus, traversal and assist events from the text and button
 * are merged. Listeners on the composite get SWT.FocusOut when focus leaves both parts or when the
 * dialog closes. Traverse listeners added to the composite are attached to the text instead.
 */
package com.dradalia.treeagepro.ui.editors.diagram.widgets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.FormulaEditorDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ContentAssistantHelper;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.util.PlayerModelUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TextButtonControl extends Composite {
    private Button fButton;
    private TextViewer fTextViewer;
    private StyledText fText;
    private TreeNode node;
    private TreeDocument treeDocument;
    private FocusListener localFocusAdapter;
    /**
     * True while the formula dialog is open or the mouse is over the button. While it is set,
     * losing focus from the text or button raises no FocusOut on the composite, so clicking the
     * button does not look like leaving the control.
     */
    protected boolean dialogOpened;
    private ContentAssistant assistant;
    private TraverseListener traverseListener;
    /**
     * True between the start and end of a content assist session; the composite's FocusOut is
     * suppressed during that time.
     */
    private boolean proposalActive;
    /**
     * Passed unchanged to each FormulaEditorDialog. It is assigned after createControl runs and is
     * read only when the dialog opens.
     */
    protected FormulaEditor.FormulaEditorContext context;

    public TextButtonControl(Composite parent, int style, int textStyle, FormulaEditor.FormulaEditorContext context) {
        // SWT.NO_FOCUS keeps the wrapper composite from taking focus itself, so focus lands on the
        // text or the button.
        super(parent, style | SWT.NO_FOCUS);
        createControl(parent, textStyle);
        this.context = context;
    }

    public TextButtonControl(Composite parent, int style, int textStyle) {
        this(parent, style, textStyle, FormulaEditor.FormulaEditorContext.UNKNOWN);
    }

    public Button getButtonControl() {
        return fButton;
    }

    /**
     * Tracks whether the pointer is over the button. Only the hide-button mode reads it, to keep
     * the button visible when the text loses focus to a click on the button.
     */
    private boolean isButtonHover = false;

    /**
     * With hide true, the button starts hidden and is shown only while the text has focus and is
     * editable. When the text loses focus, the button stays visible only if the pointer is over
     * it, so a click still lands on it. It hides again once the button itself loses focus. False
     * does nothing, and each call with true adds a further set of listeners.
     */
    public void setHideButton(boolean hide) {
        if (hide) {
            getButtonControl().setVisible(false);
            getTextControl().addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent e) {
                    getButtonControl().setVisible(isButtonHover);
                }

                @Override
                public void focusGained(FocusEvent e) {
                    getButtonControl().setVisible(getTextControl().getEditable());
                }
            });
            getButtonControl().addFocusListener(FocusListener.focusLostAdapter(e -> getButtonControl().setVisible(false)));
            getButtonControl().addMouseTrackListener(new MouseTrackAdapter() {
                @Override
                public void mouseExit(MouseEvent e) {
                    isButtonHover = false;
                }

                @Override
                public void mouseEnter(MouseEvent e) {
                    isButtonHover = true;
                }
            });

        }
    }

    public StyledText getTextControl() {
        return fText;
    }

    /**
     * Traverse listeners go to the text widget because the text, not the composite, receives the
     * key events.
     */
    @Override
    public void addTraverseListener(TraverseListener listener) {
        getTextControl().addTraverseListener(listener);
    }

    @Override
    public void removeTraverseListener(TraverseListener listener) {
        getTextControl().removeTraverseListener(listener);
    }

    @Override
    public void dispose() {
        // Removes the traverse listener and assistant installed by createControl before the widget
        // tree is disposed, and drops the model references with them.
        getTextControl().removeTraverseListener(traverseListener);
        assistant.uninstall();
        assistant = null;
        node = null;
        treeDocument = null;
        super.dispose();
    }

    private Composite createControl(Composite parent, int textStyle) {
        setFont(parent.getFont());
        setBackground(parent.getBackground());

        FormData data;

        FormLayout compLayout = new FormLayout();
        setLayout(compLayout);

        // The text comes from a TextViewer so the content assistant and the document-based
        // getValue and setValue can work on it.
        fTextViewer = DialogUtilities.createTextViewer(this, textStyle);
        fText = fTextViewer.getTextWidget();
        fText.setFont(parent.getFont());
        fText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        fText.setIndent(2);
        fText.setTopMargin(2);

        fButton = new Button(this, SWT.FLAT);
        fButton.setAlignment(SWT.CENTER);
        fButton.setImage(DialogApplicationUtilities.getImage("full/assist16", "formula_editor", ".png"));
        fButton.setToolTipText("Open Formula editor");
        // moveAbove changes only the z-order. The tab list below still visits the text first, then
        // the button.
        fButton.moveAbove(fText);

        setTabList(new Control[] {fText, fButton});
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        // The text fills the full height and stops 30 pixels short of the right edge. The button's
        // layout data below fills exactly that 30-pixel strip, so the two offsets must change
        // together.
        data.right = new FormAttachment(100, -30);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        fText.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(100, -30);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        fButton.setLayoutData(data);
        // When the license query with this key returns true and the model is not a player model,
        // the text starts disabled; the button is left as it is.
        if (((boolean) LicenseManager.get(107055336, new Object[0])) && (!PlayerModelUtil.isPlayerModel())) {
            fText.setEnabled(false);
        }

        assistant = ContentAssistantHelper.createTextContentAssistant(fTextViewer, null, false, false);
        assistant.addCompletionListener(new ICompletionListener() {

            @Override
            public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {

            }

            // While a proposal session runs, the traverse listener is removed so Return and Tab
            // are not rewritten while the popup is open. It is put back when the session ends.
            @Override
            public void assistSessionStarted(ContentAssistEvent event) {
                proposalActive = true;
                removeTextTraverseListener();
            }

            @Override
            public void assistSessionEnded(ContentAssistEvent event) {
                proposalActive = false;
                addTextTraverseListener();
            }
        });
        // Clicking goes through buttonSelected, which subclasses can override.
        fButton.addSelectionListener((SimpleSelectionListener) this::buttonSelected);
        fButton.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                // Set on hover rather than on click, because the mouse press moves focus away from
                // the text before the selection event arrives. This keeps the focus adapter from
                // raising FocusOut while the pointer is on the button.
                dialogOpened = true;
            }

            @Override
            public void mouseExit(MouseEvent e) {
                dialogOpened = false;
            }
        });
        // Text and button share one lazily created adapter instance.
        fButton.addFocusListener(getLocalFocusAdapter());
        fText.addFocusListener(getLocalFocusAdapter());
        addTextTraverseListener();
        return this;
    }

    protected void buttonSelected() {
        openFormulaEditorDialog();
    }

    /**
     * Sets dialogOpened first so that losing focus to the modal dialog raises no FocusOut. The
     * value is copied back only on OK, but FocusOut on the composite and Modify on the text are
     * sent after any close, so listeners re-read the value even on cancel. Modify is skipped if
     * the text was disposed while the dialog was open.
     */
    public void openFormulaEditorDialog() {
        dialogOpened = true;
        // The dialog's parent is the active workbench window's shell, not this control's shell.
        Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        FormulaEditorDialog dlg = new FormulaEditorDialog(parentShell, node, treeDocument, context);
        dlg.setValueToEdit(getValue(), "");
        int result = dlg.open();
        if (result == Dialog.OK) {
            setValue(dlg.getValueToEdit());
        }

        dialogOpened = false;
        notifyListeners(SWT.FocusOut, new Event());
        if (!fText.isDisposed()) {
            fText.notifyListeners(SWT.Modify, new Event());
        }
    }

    /**
     * Every traversal except the arrow keys is allowed to proceed. Return becomes Tab-next unless
     * this composite has SWT.WRAP and Ctrl is held. For example, plain Return in a WRAP composite
     * moves to the next control, while Ctrl+Return keeps its Return detail. The style tested is
     * the composite's, not the textStyle given to the viewer.
     */
    protected TraverseListener getTraverseListener() {
        return event -> {
            if ((event.detail != SWT.TRAVERSE_ARROW_PREVIOUS) && (event.detail != SWT.TRAVERSE_ARROW_NEXT)) {
                event.doit = true;
            }
            if ((event.detail == SWT.TRAVERSE_RETURN)
                && (((getStyle() & SWT.WRAP) == 0) || ((event.stateMask & SWT.CTRL) == 0))) {
                event.detail = SWT.TRAVERSE_TAB_NEXT;
            }

        };
    }

    protected void addTextTraverseListener() {
        // Created once and reused, so removeTextTraverseListener removes the same instance that
        // was added.
        if (traverseListener == null) {
            traverseListener = getTraverseListener();
        }
        fText.addTraverseListener(traverseListener);
    }

    protected void removeTextTraverseListener() {
        fText.removeTraverseListener(traverseListener);
    }

    /**
     * Reads the viewer's document rather than the widget, with leading and trailing whitespace
     * trimmed.
     */
    public String getValue() {
        Assert.isNotNull(fTextViewer);
        return fTextViewer.getDocument().get().trim();
    }

    /**
     * The value is trimmed before it is stored, so a null value fails with NullPointerException.
     */
    public void setValue(String value) {
        Assert.isTrue(fTextViewer != null);
        fTextViewer.getDocument().set(value.trim());
    }

    /**
     * Listens to viewer text changes, not to SWT Modify events on the widget.
     */
    public void addTextModifyListener(ITextListener listener) {
        fTextViewer.addTextListener(listener);
    }

    public void removeTextModifyListener(ModifyListener listener) {
        fText.removeModifyListener(listener);
    }

    /**
     * Method declared on Control.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children follow the composite, so enabling it also reverses the license-based
        // disabling of the text done in createControl.
        fText.setEnabled(enabled);
        fButton.setEnabled(enabled);
    }

    /*
     Method declared on Control.
     Changing the visibility of the text field should also apply to the button
     */
    @Override
    public void setVisible(boolean visible) {
        try {
            super.setVisible(visible);
            fText.setVisible(visible);
            fButton.setVisible(visible);
        } catch (NullPointerException e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * The processor's context picks the mode. A TreeNode sets node and leaves treeDocument as it
     * was. A TreeDocument sets treeDocument and clears node. Anything else, including a null
     * processor, clears both and hides and disables the button. In every case the processor is
     * installed for the default content type.
     */
    public void setProcessor(IContentAssistProcessor processor) {
        if (processor instanceof ParseableContentAssistProcessor) {
            if (((ParseableContentAssistProcessor) processor).getContext() instanceof TreeNode) {
                node = (TreeNode) (((ParseableContentAssistProcessor) processor).getContext());
                fButton.setVisible(true);
                fButton.setEnabled(true);
            } else if (((ParseableContentAssistProcessor) processor).getContext() instanceof TreeDocument) {
                treeDocument = (TreeDocument) (((ParseableContentAssistProcessor) processor).getContext());
                node = null;
                fButton.setVisible(true);
                fButton.setEnabled(true);
            } else {
                node = null;
                treeDocument = null;
                fButton.setVisible(false);
                fButton.setEnabled(false);
            }
        } else {
            node = null;
            treeDocument = null;
            fButton.setVisible(false);
            fButton.setEnabled(false);
        }
        Assert.isNotNull(fText);
        assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
    }

    private FocusListener getLocalFocusAdapter() {
        if (localFocusAdapter == null) {
            // FocusOut is raised for the composite only when no dialog or hover is pending, both
            // widgets exist and are not disposed, focus has not moved to the button, and no
            // proposal session is active.
            localFocusAdapter = FocusListener.focusLostAdapter(e -> {
                if (!dialogOpened && (fTextViewer != null) && (fText != null) && !fText.isDisposed()
                    && (fButton != null) && !fButton.isDisposed() && !fButton.isFocusControl() && !proposalActive) {
                    notifyListeners(SWT.FocusOut, new Event());
                }
            });
        }
        return localFocusAdapter;
    }

    /**
     * The next setProcessor call overwrites this, setting or clearing node from the processor's
     * context.
     */
    public void setNode(TreeNode node) {
        this.node = node;
    }

    public void setTreeDocument(TreeDocument treeDocument) {
        this.treeDocument = treeDocument;
    }
}
