/*
 * Builds a picker panel beside a formula text field and shows a live evaluated value of the
 * formula under it. The constructor works out the node and document, builds an evaluator and, when
 * editing is allowed, creates two linked lists: picking a group in the first fills the second with
 * names, and a double-click or the + button puts the chosen name into the expression at the caret.
 * setTextViewer must be called afterwards to attach the expression field; it installs content
 * assist and a text listener that re-evaluates the formula later on the UI thread after each
 * change. setNode and updateGroups rebuild the evaluator and name sets when the context changes.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.base.Strings;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.identifiers.BlendingFunctionDefinition;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.parser.ParseException;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ContentAssistantHelper;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.PlayerModelUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.UndoRedoUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The node, document, identifier tables and evaluator are state shared by the picker lists and the
 * value calculation, so any method that changes the context rebuilds the evaluator before the next
 * evaluation.
 */
public final class FormulaEditorGroup {

    private static final RGB ERROR_COLOR = new RGB(255, 192, 192);
    private static final RGB VERY_LIGHT_GRAY = new RGB(227, 227, 227); // background of the calculated value

    /**
     * The data slot of this list holds the GroupList whose names lstElement currently shows, and
     * insertion branches on that value; both lists stay null when createContent skips building the
     * picker.
     */
    private List lstGroup;
    private List lstElement;

    /**
     * Name sets behind each group, ordered case-insensitively so names differing only in case
     * appear once; they are recreated on each fillElementsArrays call.
     */
    private SortedSet<String> functions;
    private SortedSet<String> operators;
    private SortedSet<String> variables;
    private SortedSet<String> trackers;
    private SortedSet<String> globalTrackers;
    private SortedSet<String> keywords;
    private SortedSet<String> distributions;
    private SortedSet<String> tables;
    private SortedSet<String> bilinks;
    private SortedSet<String> blends;

    private TextViewer txtExpression;

    /**
     * Empty when the editor works on a whole document; when present it takes precedence over
     * treeDocument for numeric formatting and identifier tables.
     */
    private Optional<TreeNode> node;
    private Optional<TreeDocument> treeDocument;
    private StyledText textWidget;

    /**
     * Tables from the nearest node, walking up from node, that yields any; empty without a node.
     * Passed to every evaluation and the source of the keyword group.
     */
    private Optional<ParserIdentifierTables> identifierTables;

    /**
     * Rebuilt by initEvaluator whenever the context or the numeric formatting changes.
     */
    private Evaluator evaluator;
    /**
     * Read-only box for the calculated value or error; null when the picker was not built, and
     * calculate then does nothing.
     */
    private Text textValue;
    private Label labelValue;
    private Composite calculatedValueArea;
    private final ParseableContentAssistProcessor processor;

    private ContentAssistant assistant;

    private final FormulaEditor.FormulaEditorContext context;
    private final boolean alwaysTryContextCalculation;

    /**
     * True from the start of a content assist session until just after it ends, exposed through
     * isAssistSessionOn.
     */
    private boolean assistSessionOn;

    private final boolean setFocus;

    /**
     * Creates the group where the user picks elements from predefined lists to insert into the expression, together with the calculated value area.
     * <p>
     * <b>BEWARE!</b> You must call {@link #setTextViewer(TextViewer, boolean, boolean)} right after creating a new {@link FormulaEditorGroup} if you want it to be editable.
     * </p>
     *  @param parent
     *         the parent containing this group
     */
    public FormulaEditorGroup(final Composite parent, final TreeNode treeElement, final TreeDocument document, final FormulaEditor.FormulaEditorContext context, final boolean alwaysTryContextCalculation, final boolean setFocus,
                              final boolean useParent) {
        super();

        // A null document falls back to the node's own document; the assist processor is bound to
        // the node when there is one, otherwise to the document, which may itself be null.
        this.node = Optional.ofNullable(treeElement);
        this.treeDocument = Optional.ofNullable(document).or(() -> this.node.map(TreeElement::getDocument)); // Try to get the document just if we didn't get a valid one
        this.processor = this.node.isPresent() ? new ParseableContentAssistProcessor(this.node.get()) : new ParseableContentAssistProcessor(this.treeDocument.orElse(null));
        this.context = context;
        this.alwaysTryContextCalculation = alwaysTryContextCalculation;
        this.setFocus = setFocus;
        // initEvaluator must run before createContent, since filling the function and keyword
        // groups reads the evaluator and identifier tables it sets.
        initEvaluator();
        createContent(parent, useParent);

    }

    /**
     * This method is called to set the text viewer and
     * enable the content assistant for the viewer.
     *
     * @param viewer
     *         the viewer providing the text
     */
    public void setTextViewer(final TextViewer viewer, final boolean autoInsertSingleProposal) {
        // Keeps content assist on and turns on the timer-driven popup.
        setTextViewer(viewer, autoInsertSingleProposal, false, true);
    }

    /**
     * Keeps content assist on and lets the caller choose whether the popup is timer-driven.
     */
    public void setTextViewer(final TextViewer viewer, final boolean autoInsertSingleProposal, final boolean showFromTimer) {
        setTextViewer(viewer, autoInsertSingleProposal, false, showFromTimer);
    }

    public void setTextViewer(TextViewer txtExpression, boolean autoInsertSingleProposal, boolean noAssist, boolean showFromTimer) {

        // An assistant from an earlier call is uninstalled first so it no longer serves the
        // previous viewer.
        if (assistant != null) {
            assistant.uninstall();
        }

        this.txtExpression = txtExpression;
        textWidget = this.txtExpression.getTextWidget();

        // A rolled-back tree disables the field but, unlike the license case below, still gets
        // content assist.
        if (EditorsUtil.getActiveTreeDiagramEditor() != null && EditorsUtil.getActiveTreeDiagramEditor().isRollback()) {
            textWidget.setEnabled(false);
            textWidget.setToolTipText(Messages.dlg_FormulaEditorGroup_disabledWhileTreeRolledBack);
        }

        // When this license value is true and no player model is open, the field is disabled and
        // no new assistant is created; createContent uses the same test to decide whether to build
        // the picker.
        if ((boolean) LicenseManager.get(107055336) && !PlayerModelUtil.isPlayerModel()) {
            textWidget.setEnabled(false);
        } else {
            if (noAssist) {
                assistant = null;
            } else {
                assistant = ContentAssistantHelper.createTextContentAssistant(this.txtExpression, processor, autoInsertSingleProposal, showFromTimer);

                assistant.addCompletionListener(new ICompletionListener() {

                    @Override
                    public void selectionChanged(final ICompletionProposal proposal, final boolean smartToggle) {
                    }

                    @Override
                    public void assistSessionStarted(final ContentAssistEvent event) {
                        assistSessionOn = true;

                    }

                    @Override
                    public void assistSessionEnded(final ContentAssistEvent event) {

                        // Deferred so that it runs after the pending UI events are processed
                        if (!textWidget.isDisposed()) {
                            // Until this runs, isAssistSessionOn still reports true for the events
                            // already queued when the popup closed.
                            textWidget.getDisplay().asyncExec(() -> assistSessionOn = false);

                        }
                    }
                });
            }
        }

        // Every text change, including the setText done by addElementToText, schedules a new
        // evaluation; the call below shows the value of the starting text.
        this.txtExpression.addTextListener(event -> calculate(textWidget));

        UndoRedoUtil.addUndoRedo(textWidget);

        calculate(textWidget);

        if (setFocus) {
            DialogUtilities.selectOnPaint(textWidget);
        }
    }

    /**
     * The node's tree preferences win over the document's adapter; null when there is neither, and
     * the value display then uses NumericFormatting.DEFAULT.
     */
    private NumericFormatting getNumericFormatting() {
        if (node.isPresent()) {
            return TreePreferencesRegistry.getTreePreferences(node.get().getDocument()).getPrefsCache().getNumericFormattingHelper();

        } else if (treeDocument.isPresent()) {
            return TreeDocumentProxy.getAdapter(treeDocument.get()).getNumericFormatting();
        }

        return null;
    }

    private void initEvaluator() {
        identifierTables = Optional.empty();

        final var numericFormatting = getNumericFormatting();

        if (this.node.isPresent()) {

            // Walks from the node toward the root and stops at the first node whose tables are
            // non-null; e.g. if the node yields null but its parent yields tables, the parent's
            // are used.
            var currentNode = this.node.orElse(null);

            while (currentNode != null) { // only the node and its parents are available as context
                if (identifierTables.isPresent()) {
                    break;
                }

                identifierTables = Optional.ofNullable(TreeNodeProxyUtilities.newIdentifierTables(currentNode));
                currentNode = currentNode.getParent();
            }
        }

        // With alwaysTryContextCalculation the formula is evaluated at the node itself; otherwise
        // at the active root, taking the explicit document before the node's. treeRoot stays null
        // when neither is known.
        TreeNode treeRoot = null;

        if (alwaysTryContextCalculation) {
            if (this.node.isPresent()) {
                treeRoot = this.node.get();

            } else if (treeDocument.isPresent()) {
                treeRoot = treeDocument.get().getActiveRootNode();
            }

        } else if (treeDocument.isPresent()) {
            treeRoot = treeDocument.get().getActiveRootNode();

        } else if (this.node.isPresent()) {
            treeRoot = this.node.get().getDocument().getActiveRootNode();
        }

        evaluator = Evaluator.create(treeRoot, numericFormatting);

    }

    private void calculate(final StyledText textWidget) {

        // Queued on the UI thread so evaluation runs after the current event and reads the text as
        // it stands then.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            if (getTextValue() == null || getTextValue().isDisposed()) { // this might be called before the widget is created
                return;
            }

            // A blank expression leaves result as the empty string and is never evaluated.
            Object result = "";
            String errorMessage = null;
            String errorToolTip = null;
            Color errorColor = null;

            try {
                final String text = textWidget.getText();
                final String trimmedText = text.trim();
                if (!trimmedText.isEmpty()) {
                    // '#' is accepted as a probability expression
                    if (context == FormulaEditor.FormulaEditorContext.PROBABILITY && trimmedText.equals("#")) {
                        result = "#";

                    } else {
                        // If the preferences' numeric formatting changed since the evaluator was
                        // built, the evaluator and identifier tables are rebuilt first.
                        if (!Objects.equals(evaluator.getNumericFormatting(), getNumericFormatting())) {
                            initEvaluator();
                        }

                        // The untrimmed text is evaluated; the trimmed copy only serves the blank
                        // and '#' checks.
                        result = evaluator.evaluate(text, identifierTables.orElse(null), null);
                    }
                }

            } catch (final ParseException pe) {
                errorMessage = pe.shortMessage(); // short message, as the error messages can be multiline
                errorToolTip = pe.getMessage();
                errorColor = DradaLiaResourceRegistry.getColorByRGB(ERROR_COLOR);

            } catch (final Exception e) {
                errorMessage = e.getMessage();
                errorToolTip = e.getMessage();
                errorColor = DradaLiaResourceRegistry.getColorByRGB(ERROR_COLOR);
            }

            // An error message takes precedence over the result; on success errorColor and
            // errorToolTip stay null, which clears the tooltip and resets the background to the
            // widget default.
            getTextValue()
                    .setText(Objects.requireNonNullElse(errorMessage, EvaluationHelper.evaluationResultToString(result, Objects.requireNonNullElse(evaluator.getNumericFormatting(), NumericFormatting.DEFAULT))));

            getTextValue().setBackground(errorColor);
            getTextValue().setToolTipText(errorToolTip);
        });
    }


    /**
     * Creates the parts of the group.
     */
    private void createContent(final Composite parent, final boolean useParent) {

        // The picker and value area are built only when the tree is not rolled back and the
        // license value read here is false or a player model is open; otherwise every widget field
        // stays null.
        final TreeDiagramEditor activeDiagramEditor = EditorsUtil.getActiveTreeDiagramEditor();

        if ((activeDiagramEditor == null || !activeDiagramEditor.isRollback()) && (!(boolean) LicenseManager.get(107055336) || PlayerModelUtil.isPlayerModel())) {

            final Group group = new Group(parent, SWT.NONE);
            group.setText(Messages.dlg_FormulaEditorGroup_InsertExpression);
            // Spans two columns of the parent grid with a 160-pixel height hint, and holds three
            // columns: the two lists and the + button.
            group.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false)
                    .span(2, 1).hint(SWT.DEFAULT, 160).minSize(300, SWT.DEFAULT).create());
            group.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(5, 5, 3, 5)
                    .spacing(LayoutConstants.getSpacing().x, 1).create());

            final Label lblGroup = new Label(group, SWT.NONE);
            lblGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            lblGroup.setText(Messages.dlg_ProbabilityEditorDialog_LabelGroup);

            // The element label is made before the group list so both labels take the first row
            // and the lists the second; it spans two columns to cover the element list and button.
            final Label lblElement = new Label(group, SWT.NONE);
            lstGroup = new List(group, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            // The 10x10 hint keeps the list from asking for the size of its full content; grab
            // lets it fill the group instead.
            lstGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(10, 10).create());

            lblElement.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            lblElement.setText(Messages.dlg_ProbabilityEditorDialog_LabelElement);
            lstGroup.addSelectionListener((SimpleSelectionListener) () -> onSelect(lstGroup.getSelection()));

            lstElement = new List(group, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            lstElement.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(10, 10).create());
            // Selecting an element only sets the tooltip, and only for operators.
            lstElement.addSelectionListener((SimpleSelectionListener) () -> {
                if (lstElement.getSelectionCount() == 1) {
                    final String eleS = lstElement.getSelection()[0];
                    if (lstGroup.getData() == GroupList.opers) {
                        lstElement.setToolTipText(getHelp(eleS, GroupList.opers));
                    }
                }
            });

            lstElement.addListener(SWT.MouseDoubleClick, event -> addElementToText());

            final Button button = DialogUtilities.createButton(group, "+");
            button.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).hint(30, 30).create());
            button.addSelectionListener((SimpleSelectionListener) this::addElementToText);

            // The name sets must be filled before addGroups decides which groups are non-empty.
            fillElementsArrays();
            addGroups();

            // Calculated value part
            calculatedValueArea = new Composite(useParent ? parent.getParent() : parent, SWT.NONE);
            calculatedValueArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            calculatedValueArea.setLayout(GridLayoutFactory.fillDefaults().spacing(1, 1).create());

            final Pair<Text, Label> tl = DialogUtilities.createNonEditableTextBoxAndLabelPair(calculatedValueArea, getLabelValueText());
            textValue = tl.left();
            labelValue = tl.right();

            final Color vlg = DradaLiaResourceRegistry.getColorByRGB(VERY_LIGHT_GRAY);
            textValue.setBackground(vlg);
        }
    }

    /**
     * Clears the element list, refills it from the named group's source and records that group in
     * lstGroup's data. Selecting nothing or the empty separator leaves the element list empty and
     * the recorded group unchanged.
     */
    private void onSelect(final String[] selection) {
        lstElement.removeAll();

        if (selection.length == 0) {
            return;
        }

        final Optional<GroupList> gl = GroupList.fromName(selection[0]);
        gl.ifPresent(g -> {
                    final Iterator<String> it = switch (g) {
                        // Recent expressions are read afresh each time; every other group comes
                        // from the sets built by fillElementsArrays.
                        case recentExpressions -> RecentExpressionsHelper.get().iterator();
                        case vars -> variables.iterator();
                        case trackers -> trackers.iterator();
                        case globalTrackers -> globalTrackers.iterator();
                        case tbls -> tables.iterator();
                        case dists -> distributions.iterator();
                        case funcs -> functions.iterator();
                        case keywds -> keywords.iterator();
                        case bilinks -> bilinks.iterator();
                        case opers -> operators.iterator();
                        case blends -> blends.iterator();
                    };

                    while (it.hasNext()) {
                        final String next = it.next();
                        lstElement.add(next);
                    }

                    lstGroup.setData(g);
                }
        );
    }

    /**
     * Inserts the selected element, replacing any selected text, then sets the caret or a
     * selection. Bilinks are wrapped as BilinkName("name"), functions become a header with
     * placeholders, and tables are quoted or followed by [].
     */
    private void addElementToText() {
        // current text of the expression
        final String chaine = txtExpression.getTextWidget().getText();

        // Nothing happens when no element is selected, as after choosing the empty separator.
        if (lstElement.getSelectionIndex() < 0) {
            return;
        }

        String elementS = lstElement.getItem(lstElement.getSelectionIndex()); // return a string, e.g., "SUM"

        if (lstGroup.getData() == GroupList.bilinks) {
            elementS = "BilinkName(\"" + elementS + "\")";
        }

        // caret position
        final Point position = txtExpression.getTextWidget().getSelection();

        // getSelection gives x as the selection start and y as its end, equal when nothing is
        // selected. By default the caret lands right after the inserted text as a zero-length
        // selection; e.g. inserting "pCure" at offset 4 puts it at 9.
        Point selection = new Point(position.x + elementS.length(), 0);

        // we are adding a function
        if (lstGroup.getData() == GroupList.funcs) {

            // The name is the text before the first '(' and, with the parsed parameters, decides
            // which placeholder gets selected; the inserted header is rebuilt from the signature
            // with a placeholder for each parameter.
            final String functionName = elementS.substring(0, elementS.indexOf("("));
            final Pair<String, String[]> sig = Operation.parseFunctionHeader(elementS);
            final var params = Stream.of(sig.right()).toList();

            elementS = Operation.getFunctionHeaderWithPlaceholders(sig.left(), params);

            selection = ContentAssistantHelper.getFunctionSelection(position.x, functionName, params);
        }

        // Keeping the text before the selection start and after its end replaces a selected range
        // with the element.
        final String beforeS = chaine.substring(0, position.x);

        final String afterS = chaine.substring(position.y);

        // For tables, when the text before the caret ends in a table function's open paren the
        // name is quoted as a string argument, otherwise [] is added for indexing; e.g. "expm("
        // plus table T gives expm("T").
        final String newChaine = lstGroup.getData() != GroupList.tbls
                ? beforeS + elementS + afterS
                : isTableFunction(beforeS)
                ? beforeS + "\"" + elementS + "\"" + afterS
                : beforeS + elementS + "[]" + afterS;

        // setText fires the text listener, so the value is recalculated.
        txtExpression.getTextWidget().setText(newChaine);

        if (lstGroup.getData() == GroupList.tbls) {
            // Moves the caret past the extra characters: +2 puts it after the closing quote, +1
            // inside the brackets; e.g. T inserted at 0 becomes T[] with the caret at 3.
            selection.x += isTableFunction(beforeS) ? 2 : 1;
        }

        txtExpression.getTextWidget().setSelectionRange(selection.x, selection.y);

        txtExpression.getTextWidget().setFocus();

    }

    /**
     * Checks if the specified string is a function call that points to a table reference, which means that the table reference should be interpolated as a string.
     * <p>
     * Possible false positives: if the user types a function such as "my_expm" with an identifier that ends with any known function name after a non-alphabetic character.<br/>
     * Solution: Use different names for custom functions.
     * </p>
     *
     * @param func
     *         The function string to check.
     * @return {@code  true} if func is a table function call, {@code false} otherwise.
     */
    private static boolean isTableFunction(final String func) {

        // Matches when the lowercased text ends with a known name plus '(' and that name either
        // starts the text or follows a non-letter; e.g. "x+expm(" matches because '+' precedes it,
        // while "myexpm(" does not because 'y' is a letter.
        final String functionText = func.toLowerCase(Locale.ROOT);
        return java.util.List.of("probsurvtable", "probhazardtable", "tablereverse", "expm", "matmul", "matpow").stream().anyMatch(name -> {

            final String key = name + "(";

            return functionText.endsWith(key) ? functionText.length() == key.length() || functionText.length() > key.length() && !Character.isAlphabetic(functionText.charAt(functionText.length() - key.length() - 1)) : false;
        });
    }

    private String getLabelValueText() {
        // Names the node in the label, using the unnamed-node text when its trimmed label is null
        // or empty.
        return node.isEmpty() ? Messages.dlg_FormulaEditorGroup_CalculatedValue
                : NLS.bind(Messages.dlg_FormulaEditorGroup_CalculatedValueAt, Strings.isNullOrEmpty(node.get().getLabelTrimmed()) ? Messages.dlg_Evaluator_UnnamedNode : node.get().getLabelTrimmed());
    }

    /**
     * Returns some information about the operator in the input.
     *
     * @param operator
     *         The operator whose info is sought, e.g. '^'.
     * @return a String briefly describing the operator and how to use it
     */
    private static String getHelp(final String operator, final GroupList gl) {

        // Only operators have help; any other group or unlisted operator yields the empty string.
        String operatorHelpS = "";

        if (gl.equals(GroupList.opers)) {

            operatorHelpS = switch (operator) {

                case "^" -> "power symbol (e.g., 2^3=8)";
                case "*" -> "multiplication symbol (e.g., 2*2=4)";
                case "&" -> "logical 'AND'";
                case "|" -> "logical 'OR'";
                case "!" -> "logical 'NOT'";
                default -> "";
            };
        }

        return operatorHelpS;
    }

    /**
     * Fills the element sets listed in the groups, with all names that can be used in evaluating expressions.
     */
    private void fillElementsArrays() {

        // Fresh sets on every call, so a refresh after setNode or updateGroups drops names from
        // the earlier context.
        functions = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        operators = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        variables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        trackers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        globalTrackers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        distributions = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        tables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        keywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        bilinks = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        blends = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        // Functions and operators are always filled; the document groups and keywords stay empty
        // without a document.
        fillFunctionElementsArrays();
        fillOperatorElementsArrays();

        treeDocument.ifPresent(document -> {
            fillArray(document.getVariables(), variables);
            fillArray(document.getTrackers(), trackers);
            fillArray(document.getGlobals(), globalTrackers);

            fillArray(document.getDistributions(), distributions);
            fillArray(document.getTables(), tables);

            // Keywords come from the identifier tables, so they also stay empty when no node gave
            // tables.
            fillKeywordElementsArrays();

            fillBilinks(document);
        });
    }

    /**
     * Adds the variable name of each spreadsheet link output set up in the document's active
     * preferences set.
     */
    private void fillBilinks(final TreeDocument document) {

        // Fill bilinks
        final var prefs = new DynamicLinkPrefs(document.getActivePreferencesSet());
        final var linkOutputs = prefs.getLinkOutputs();
        for (final DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet output : linkOutputs) {
            bilinks.add(output.getExcelVariable());
        }

    }

    private void fillKeywordElementsArrays() {
        identifierTables.ifPresent(it ->
                it.getKeywords().getVariables().forEach(k -> {
                    final String name = k.getName();
                    keywords.add(name);
                }));
    }

    private void fillOperatorElementsArrays() {
        for (final BinaryOperator operator : BinaryOperator.values()) {
            operators.add(operator.getName());
        }
    }

    private void fillFunctionElementsArrays() {

        // Deprecated functions are left out. Each argument list gives its own header entry, so a
        // function with two signatures appears twice; blending function definitions go to the
        // compound-curve group instead.
        for (final String name : evaluator.getOperationTable().getFunctionsExceptDeprecated()) {
            final Operation operation = evaluator.getOperationTable().getFunctionFast(name);

            if (operation instanceof final BlendingFunctionDefinition bfd) {

                for (final java.util.List<String> params : bfd.getArguments()) {
                    blends.add(Operation.getFunctionHeader(name, params));
                }
            } else {
                for (final java.util.List<String> params : operation.getArguments()) {
                    functions.add(Operation.getFunctionHeader(name, params));
                }
            }
        }
    }

    /**
     * Adds each element's name ID; a null collection counts as empty, and case-only duplicates
     * collapse in the case-insensitive set.
     */
    private static void fillArray(final Collection<? extends TreeElement> collection, final SortedSet<String> destination) {
        if (collection == null) {
            return;
        }
        for (final var e : collection) {
            destination.add(e.getNameID());
        }
    }

    /**
     * Recent expressions and variables are always listed first, at indexes 0 and 1, then each
     * non-empty group in a fixed order.
     */
    private void addGroups() {

        lstGroup.removeAll();

        lstGroup.add(GroupList.recentExpressions.msg);

        lstGroup.add(GroupList.vars.msg);

        if (!trackers.isEmpty()) {
            lstGroup.add(GroupList.trackers.msg);
        }

        if (!globalTrackers.isEmpty()) {
            lstGroup.add(GroupList.globalTrackers.msg);
        }

        if (!distributions.isEmpty()) {
            lstGroup.add(GroupList.dists.msg);
        }

        if (!tables.isEmpty()) {
            lstGroup.add(GroupList.tbls.msg);
        }

        if (!functions.isEmpty()) {
            lstGroup.add(GroupList.funcs.msg);
        }

        if (!operators.isEmpty()) {
            lstGroup.add(GroupList.opers.msg);
        }

        if (!keywords.isEmpty()) {
            lstGroup.add(GroupList.keywds.msg);
        }

        if (!bilinks.isEmpty()) {
            lstGroup.add(GroupList.bilinks.msg);
        }

        if (!blends.isEmpty()) {
            lstGroup.add(GroupList.blends.msg);
        }

        // Make sure that all other groups are listed even if they are empty, below an "empty" separator entry
        for (final var group : GroupList.values()) {
            // The separator is added once, before the first empty group; selecting it shows
            // nothing because it maps to no group.
            if (lstGroup.indexOf(group.msg) == -1) {
                if (lstGroup.indexOf(Messages.dlg_ProbabilityEditorDialog_GroupEmpty) == -1) {
                    lstGroup.add(Messages.dlg_ProbabilityEditorDialog_GroupEmpty);
                }

                lstGroup.add(group.msg);
            }
        }

        // Starts on the variables group; vars.ordinal() is 1, which matches its list index because
        // recentExpressions and vars are always added first.
        final var vars = GroupList.vars;
        onSelect(new String[] { vars.msg });
        lstGroup.select(vars.ordinal());
    }

    /**
     * @return the textValue
     */
    public Text getTextValue() {
        return textValue;
    }

    /**
     * @return Whether the assistant session is on or not
     */
    public boolean isAssistSessionOn() {
        return assistSessionOn;
    }

    /**
     * @return the selected groups of the List Group
     */
    public String[] getSelectedGroups() {
        return lstGroup.getSelection();
    }

    public String getSelectedText() {
        // Empty string when no element is selected.
        return (lstElement.getSelectionIndex() >= 0) ? lstElement.getItem(lstElement.getSelectionIndex()) : "";
    }

    public void updateGroups() {
        // Does nothing when the picker was not built. The evaluator is rebuilt first because the
        // function list and keywords are read from it.
        if (lstGroup != null) {
            initEvaluator();
            fillElementsArrays();
            addGroups();
            lstGroup.update();
            lstGroup.setFocus();
        }

    }

    /**
     * Sets the node and updates again the groups
     *
     * @param newNode
     */
    public void setNode(final TreeNode newNode) {
        this.node = Optional.ofNullable(newNode);
        // Unlike the constructor, the document always follows the new node here, and a null node
        // clears both.
        this.treeDocument = Optional.ofNullable(newNode == null ? null : newNode.getDocument());
        // Content assist proposals move to the new node's context.
        processor.setContext(newNode);

        initEvaluator();

        if (lstGroup != null) {
            fillElementsArrays();
            addGroups();
        }

        if (labelValue != null) {
            // The label text changes with the node name, so the value area is laid out again.
            final String txt = getLabelValueText();
            labelValue.setText(txt);
            calculatedValueArea.layout();
        }

        // The expression is re-evaluated with the new evaluator and tables.
        calculate(textWidget);
    }

    /**
     * Groups offered in the picker. Declaration order matters: addGroups selects vars by its
     * ordinal, which must equal its list index, and lists empty groups in this order.
     */
    public enum GroupList {
        recentExpressions(Messages.dlg_ProbabilityEditorDialog_GroupRecentExpressions),
        vars(Messages.dlg_ProbabilityEditorDialog_GroupVariable),
        trackers(Messages.dlg_ProbabilityEditorDialog_GroupTracker),
        globalTrackers("Global Trackers"),
        tbls(Messages.dlg_ProbabilityEditorDialog_GroupTable),
        dists(Messages.dlg_ProbabilityEditorDialog_GroupDistribution),
        funcs(Messages.dlg_ProbabilityEditorDialog_GroupFunctions),
        keywds(Messages.dlg_ProbabilityEditorDialog_GroupKeywords),
        bilinks("Bilinks"),
        opers(Messages.dlg_ProbabilityEditorDialog_GroupOperator),
        blends("Compound Curves");

        public final String msg;

        GroupList(final String m) {
            msg = m;
        }

        /**
         * Maps a shown group label back to its constant by exact text; the separator or any
         * unknown label gives empty.
         */
        private static Optional<GroupList> fromName(final String name) {
            for (final GroupList g : values()) {
                if (g.msg.equals(name)) {
                    return Optional.of(g);
                }
            }
            return Optional.empty();
        }
    }
}
