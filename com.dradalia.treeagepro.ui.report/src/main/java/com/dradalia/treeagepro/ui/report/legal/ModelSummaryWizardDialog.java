/*
 * Lets the user pick pages for a landscape PDF summary of the active tree model, then builds that
 * PDF and saves it to a file the user chooses. The pages can be the diagram as drawn, the diagram
 * after roll back, the rich-text model description, probability distribution charts, and each
 * listed node's branch comments. The dialog keeps its choices as preferences of the active
 * preferences set, keyed by names that begin with "modelSummary". On OK it swaps the options for a
 * progress bar and runs a chain of futures, one per page source. Pages are then sorted by page
 * type and written with OpenPDF, SVG pages being drawn through Batik and HTML pages parsed into
 * the document.
 */
package com.dradalia.treeagepro.ui.report.legal;

import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.lowagie.text.DocListener;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.HtmlParser;
import com.lowagie.text.html.SAXmyHtmlHandler;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.commands.SaveAsEntireImageHandler;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.PersistableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CopyToImageAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.RollBackAction;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.probdist.ProbDistHistogramJS;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.gmf.runtime.diagram.ui.render.util.DiagramImageUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class ModelSummaryWizardDialog extends PersistableDialog {

    /**
     * Shared start of every preference key below; saveTreePrefs uses it to find and drop keys that
     * are no longer written.
     */
    private static final String MODEL_SUMMARY_PREFIX = "modelSummary";

    private static final String MODEL_SUMMARY_IMAGE_ENABLED = "modelSummaryImageEnabled";
    private static final String MODEL_SUMMARY_IMAGE_PAGE_TITLE = "modelSummaryImagePageTitle";
    private static final String MODEL_SUMMARY_ROLLED_BACK_IMAGE_ENABLED =
            "modelSummaryRolledBackImageEnabled";
    private static final String MODEL_SUMMARY_ROLLED_BACK_IMAGE_PAGE_TITLE =
            "modelSummaryRolledBackImagePageTitle";
    private static final String MODEL_SUMMARY_DESCRIPTION_ENABLED = "modelSummaryDescriptionEnabled";
    private static final String MODEL_SUMMARY_DESCRIPTION_PAGE_TITLE =
            "modelSummaryDescriptionPageTitle";
    private static final String MODEL_SUMMARY_PROB_DIST_IMAGE_ENABLED =
            "modelSummaryProbDistImageEnabled";
    private static final String MODEL_SUMMARY_PROB_DIST_IMAGE_PAGE_TITLE =
            "modelSummaryProbDistImagePageTitle";
    private static final String MODEL_SUMMARY_NODE_BRANCH_COMMENTS_ENABLED =
            "modelSummaryNodeBranchCommentsEnabled";

    /**
     * Horizontal gap, in pixels, between columns in the image row and in the groups.
     */
    private static final int BIG_SPACING = 30;

    private final TreeDocument treeDoc;
    /**
     * Chance nodes offered for probability distribution charts, in the same order as
     * probDistCheckBoxes and probDistPageTitleTextBoxes; those lists are read by index against it.
     */
    private final List<TreeNode> treeNodes;
    /**
     * Non-entry chance nodes with at least one commented branch, in depth-first pre-order; indices
     * match nodeBranchCommentsCheckBoxes.
     */
    private final List<TreeNode> nodesWithComments;

    private Composite composite;
    private Composite optionsComposite;

    private Button imageCheckBox;
    private Text imagePageTitleText;
    private Button rolledBackImageCheckBox;
    private Text rolledBackImagePageTitleText;
    private Button descriptionCheckBox;
    private Text descriptionPageTitleText;
    private RichTextEditor descriptionEditor;
    /**
     * Created only when treeNodes is not empty; the loops that read it run zero times otherwise,
     * so it may stay null.
     */
    private List<Button> probDistCheckBoxes;
    private List<Text> probDistPageTitleTextBoxes;
    /**
     * Created only when nodesWithComments is not empty, by the same rule as probDistCheckBoxes.
     */
    private List<Button> nodeBranchCommentsCheckBoxes;

    private ProgressBar progress;
    private Label progressLabel;

    ModelSummaryWizardDialog(final TreeDiagramEditor editor) {
        treeDoc = EditorsUtil.getTreeDiagramDocument(editor);
        final TreeNode activeRootNode = treeDoc.getActiveRootNode();
        // No chart nodes are offered under the cost-effectiveness calculation method. Otherwise a
        // chance root gives itself, a decision root gives its chance children, and any other root
        // type gives none.
        if (TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treeDoc.getActivePreferencesSet())) {
            treeNodes = List.of();
        } else if (activeRootNode.getNodeType() == NodeType.CHANCE_NODE) {
            treeNodes = List.of(activeRootNode);
        } else if (activeRootNode.getNodeType() == NodeType.DECISION_NODE) {
            treeNodes =
                    activeRootNode.getChildren().stream()
                            .filter(node -> node.getNodeType() == NodeType.CHANCE_NODE)
                            .toList();
        } else {
            treeNodes = List.of();
        }
        // Walks the whole tree from the active root, not just its direct children, so nested
        // chance nodes qualify too.
        nodesWithComments =
                Streams.stream(SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.depthFirstPreOrder(activeRootNode))
                        .filter(
                                node ->
                                        node.getNodeType() == NodeType.CHANCE_NODE
                                                && node.getNodeSubtype() != NodeSubtype.ENTRY_NODE
                                                && node.getChildren().stream()
                                                        .anyMatch(
                                                                child ->
                                                                        !StringUtil.isEmpty(
                                                                                child.getComment())))
                        .toList();
    }

    public Plugin getPlugin() {
        return Activator.getDefault();
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Save Model Summary");
    }

    public Point getDefaultInitialSize() {
        return new Point(700, 650);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // Kept in a field because okPressed adds the progress widgets to it, and saveProbDistSVG
        // hosts its hidden chart there.
        composite = (Composite) super.createDialogArea(parent);

        // All option widgets live in this one composite so okPressed can dispose of them in one
        // call.
        optionsComposite = new Composite(composite, SWT.NONE);
        optionsComposite.setLayout(GridLayoutFactory.fillDefaults().create());
        optionsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        new Label(optionsComposite, SWT.NONE)
                .setText("Select the pages to be included in the PDF document:");
        // Two-column row holding each check box next to its page-title box.
        final Composite imageRow = createComposite(optionsComposite, BIG_SPACING);
        imageCheckBox =
                createCheckBox(
                        imageRow, "Model image", MODEL_SUMMARY_IMAGE_ENABLED, /* defaultValue= */ true);
        imagePageTitleText =
                createPageTitleText(
                        imageRow, imageCheckBox, MODEL_SUMMARY_IMAGE_PAGE_TITLE, /* defaultTitle= */ "Model");
        rolledBackImageCheckBox =
                createCheckBox(
                        imageRow,
                        "Rolled back model image",
                        MODEL_SUMMARY_ROLLED_BACK_IMAGE_ENABLED,
                        /* defaultValue= */ true);
        rolledBackImagePageTitleText =
                createPageTitleText(
                        imageRow,
                        rolledBackImageCheckBox,
                        MODEL_SUMMARY_ROLLED_BACK_IMAGE_PAGE_TITLE,
                        /* defaultTitle= */ "Analyzed Model");

        final Composite descriptionGroup =
                createGroup(
                        optionsComposite, "Model description:", /* columns= */ 2, /* grabVertical= */ true);
        descriptionCheckBox =
                createCheckBox(
                        descriptionGroup,
                        "Model description",
                        MODEL_SUMMARY_DESCRIPTION_ENABLED,
                        /* defaultValue= */ true);
        descriptionPageTitleText =
                createPageTitleText(
                        descriptionGroup,
                        descriptionCheckBox,
                        MODEL_SUMMARY_DESCRIPTION_PAGE_TITLE,
                        /* defaultTitle= */ "Model Description");
        // Spans three columns and asks for 250 pixels of height so the editor keeps room for text.
        descriptionEditor = DialogUtilities.createRichTextEditor(descriptionGroup);
        descriptionEditor.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, true).span(3, 1).hint(SWT.DEFAULT, 250).create());
        // A null description from the model shows as an empty editor.
        descriptionEditor.setText(Strings.nullToEmpty(treeDoc.getDescription()));
        // The editor follows its check box now and on every later toggle.
        descriptionEditor.setEnabled(descriptionCheckBox.getSelection());
        descriptionCheckBox.addSelectionListener(
                SelectionListener.widgetSelectedAdapter(
                        event -> descriptionEditor.setEnabled(descriptionCheckBox.getSelection())));

        // The group is omitted when no node qualifies, so no empty group appears.
        if (!treeNodes.isEmpty()) {
            final Composite probDistGroup =
                    createGroup(
                            optionsComposite,
                            "Probability distribution graphs:",
                            /* columns= */ 2,
                            /* grabVertical= */ false);
            probDistCheckBoxes = new ArrayList<>();
            probDistPageTitleTextBoxes = new ArrayList<>();
            for (final TreeNode node : treeNodes) {
                // Keys are made per node by appending getNameID, so each node keeps its own choice
                // and title.
                final Button button =
                        createCheckBox(
                                probDistGroup,
                                node.getLabelTrimmed(),
                                MODEL_SUMMARY_PROB_DIST_IMAGE_ENABLED + node.getNameID(),
                                /* defaultValue= */ false);
                probDistCheckBoxes.add(button);
                probDistPageTitleTextBoxes.add(
                        createPageTitleText(
                                probDistGroup,
                                button,
                                MODEL_SUMMARY_PROB_DIST_IMAGE_PAGE_TITLE + node.getNameID(),
                                /* defaultTitle= */ "Outcome Distribution for " + node.getLabelTrimmed()));
            }
        }

        if (!nodesWithComments.isEmpty()) {
            final Composite commentsGroup =
                    createGroup(
                            optionsComposite,
                            "Node branch comments:", /* columns= */
                            1,
                            /* grabVertical= */ false);
            nodeBranchCommentsCheckBoxes = new ArrayList<>();
            // Each qualifying node gets one check box, labelled by its branch list instead of its
            // own name.
            for (final var node : nodesWithComments) {
                // Numbered list of the (truncated) branch labels, e.g. "1) A 2) B"
                final String text =
                        Streams.mapWithIndex(
                                        node.getChildren().stream()
                                                .map(
                                                        child ->
                                                                StringUtil.truncateString(
                                                                        child.getLabelTrimmed(), 50))
                                                .filter(label -> !StringUtil.isEmpty(label)),
                                        (label, index) -> index + 1 + ") " + label)
                                .collect(Collectors.joining(" "));
                final Button button =
                        createCheckBox(
                                commentsGroup,
                                text,
                                MODEL_SUMMARY_NODE_BRANCH_COMMENTS_ENABLED + node.getNameID(),
                                /* defaultValue= */ false);
                nodeBranchCommentsCheckBoxes.add(button);
            }
        }

        return composite;
    }

    private Button createCheckBox(
            final Composite parent,
            final String text,
            final String prefName,
            final boolean defaultValue) {
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        // Falls back to defaultValue when the preference is not set.
        button.setSelection(
                TreePreferencesUtils.getBoolean(treeDoc.getActivePreferencesSet(), prefName, defaultValue));
        return button;
    }

    /**
     * Makes a labelled title box beside checkBox, filled from the stored preference or
     * defaultTitle, and enabled only while checkBox is selected.
     */
    private Text createPageTitleText(
            final Composite parent,
            final Button checkBox,
            final String prefName,
            final String defaultTitle) {
        final Composite composite = createComposite(parent, /* spacing= */ 5);
        final Text text =
                DialogUtilities.createTextBoxAndLabel(
                        composite, "Page title:", "Leave empty to remove page title", true);

        text.setText(TreePreferencesUtils.getPref(treeDoc.getActivePreferencesSet(), prefName, defaultTitle));
        text.setEnabled(checkBox.getSelection());
        checkBox.addSelectionListener(
                SelectionListener.widgetSelectedAdapter(event -> text.setEnabled(checkBox.getSelection())));

        return text;
    }

    /**
     * Two-column layout with the given horizontal spacing, filling width but not height.
     */
    private static Composite createComposite(final Composite parent, final int spacing) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(spacing, 5).create());
        composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        return composite;
    }

    /**
     * Titled group whose height grows with the dialog only when grabVertical is set.
     */
    private static Composite createGroup(
            final Composite parent, final String text, final int columns, final boolean grabVertical) {
        final Group group = new Group(parent, SWT.NONE);
        group.setText(text);
        group.setLayout(
                GridLayoutFactory.swtDefaults().numColumns(columns).spacing(BIG_SPACING, 5).create());
        group.setLayoutData(GridDataFactory.fillDefaults().grab(true, grabVertical).create());
        return group;
    }

    /**
     * Advances the bar by one step; only the step that reaches the maximum, the PDF itself,
     * changes the label to "Finished".
     */
    private void incProgress() {
        final int selection = progress.getSelection() + 1;
        progress.setSelection(selection);
        if (selection == progress.getMaximum()) {
            progressLabel.setText("Finished");
        }
    }

    /**
     * Reads every choice from the widgets, saves them as preferences, replaces the options with a
     * progress bar and starts the page chain. The dialog closes later, from savePDF or error, not
     * when this returns.
     */
    @Override
    protected void okPressed() {
        // All widget values are read up front because optionsComposite, which owns these widgets,
        // is disposed further down.
        final boolean includeImage = imageCheckBox.getSelection();
        final String imagePageTitle = getPageTitle(imagePageTitleText);
        final boolean includeRolledBackImage = rolledBackImageCheckBox.getSelection();
        final String rolledBackImagePageTitle = getPageTitle(rolledBackImagePageTitleText);
        final boolean includeDescription = descriptionCheckBox.getSelection();
        final String description = getDescription();
        final String descriptionPageTitle = getPageTitle(descriptionPageTitleText);
        final List<ModelSummaryProbDistImageInfo> probDistNodesAndPageTitles =
                getProbDistNodesAndPageTitles();
        final List<ModelSummaryPage> nodeBranchCommentsPages = getNodeBranchCommentsPages();

        // Rejects the request when no page source is chosen, keeping the options visible so the
        // user can change them.
        if (!includeImage
                && !includeRolledBackImage
                && !includeDescription
                && probDistNodesAndPageTitles.stream().noneMatch(ModelSummaryProbDistImageInfo::checked)
                && nodeBranchCommentsPages.isEmpty()) {
            MessageDialog.openError(null, "Error", "Please select at least one page");
            return;
        }

        // Stops a second press from starting another chain while this one runs.
        getButton(OK).setEnabled(false);

        // Called before the options are disposed because saveTreePrefs still reads the
        // branch-comment check boxes.
        EMFUtil.doInTransaction(
                treeDoc,
                true,
                () ->
                        saveTreePrefs(
                                description,
                                includeImage,
                                imagePageTitle,
                                includeRolledBackImage,
                                rolledBackImagePageTitle,
                                includeDescription,
                                descriptionPageTitle,
                                probDistNodesAndPageTitles));

        optionsComposite.dispose();
        progressLabel = new Label(composite, SWT.NONE);
        progressLabel.setText("Saving...");
        progress = new ProgressBar(composite, SWT.HORIZONTAL);
        progress.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // One step per diagram image, one per checked chart, plus one for the PDF. Example: both
        // images and two charts give 1 + 1 + 2 + 1 = 5 steps. The description and branch comments
        // do not add steps because they are ready at once.
        progress.setMaximum(
                (includeImage ? 1 : 0)
                        + (includeRolledBackImage ? 1 : 0)
                        + (int)
                                probDistNodesAndPageTitles.stream()
                                        .filter(ModelSummaryProbDistImageInfo::checked)
                                        .count()
                        + 1);
        composite.requestLayout();

        // The description page needs no work, so it seeds the chain as an already finished future;
        // without it the chain starts from an empty list.
        CompletableFuture<List<ModelSummaryPage>> future =
                includeDescription
                        ? CompletableFuture.completedFuture(
                                List.of(
                                        new HtmlModelSummaryPage(
                                                wrapDescription(description).getBytes(),
                                                descriptionPageTitle,
                                                ModelSummaryPageType.DESCRIPTION)))
                        : CompletableFuture.completedFuture(List.of());
        // A roll back switches the diagram into its rolled-back state, and the image taken then
        // becomes the analyzed-model page.
        if (includeRolledBackImage) {
            future =
                    chainFuture(
                            future,
                            () ->
                                    rollback(
                                            rolledBackImagePageTitle,
                                            /* withSvg= */ true,
                                            ModelSummaryPageType.ANALYZED_MODEL));
        }
        // After a rolled back image, rolling back again returns the diagram to its original state
        if (includeImage) {
            if (includeRolledBackImage) {
                future =
                        chainFuture(
                                future,
                                () ->
                                        rollback(
                                                imagePageTitle,
                                                /* withSvg= */ true,
                                                ModelSummaryPageType.MODEL));
            } else {
                future =
                        chainFuture(
                                future, () -> saveModelSVG(imagePageTitle, ModelSummaryPageType.MODEL));
            }
        } else if (includeRolledBackImage) {
            // Only the rolled-back image was asked for, so a second roll back, without an image,
            // puts the diagram back.
            future =
                    chainFuture(
                            future, () -> rollback(/* pageTitle= */ null, /* withSvg= */ false, /* type= */ null));
        }

        // Each chart is chained after the diagram steps, so charts are rendered one after another.
        for (final ModelSummaryProbDistImageInfo info : probDistNodesAndPageTitles) {
            if (info.checked()) {
                future =
                        chainFuture(
                                future, () -> saveProbDistSVG(info.node(), info.pageTitle()));
            }
        }
        // These pages were built from the widgets before disposal, so they are simply appended to
        // the chain.
        if (!nodeBranchCommentsPages.isEmpty()) {
            future = chainFuture(future, () -> CompletableFuture.completedFuture(nodeBranchCommentsPages));
        }
        // A null list means a roll back did not go ahead; the dialog then closes as cancelled with
        // no PDF.
        future.thenAccept(
                        (Consumer<List<ModelSummaryPage>>)
                                pages -> {
                                    if (pages == null) {
                                        setReturnCode(CANCEL);
                                        close();
                                        return;
                                    }
                                    // Failures while writing the PDF are caught here, because
                                    // exceptionally below only sees failures from the chain
                                    // itself.
                                    try {
                                        ModelSummaryWizardDialog.this.savePDF(pages);
                                    } catch (Exception e) {
                                        error(e);
                                    }
                                })
                .exceptionally(
                        t -> {
                            error(t);
                            return null;
                        });
    }

    /**
     * A description of only whitespace becomes empty, so saveTreePrefs stores an empty
     * description.
     */
    private String getDescription() {
        final String descriptionHttp = descriptionEditor.getText();
        return descriptionHttp.isBlank() ? "" : descriptionHttp;
    }

    /**
     * Builds one page per checked node, with one HTML section and one title per branch. Both lists
     * come from the same getChildren order, so their indices match. Branches without a comment
     * still get a titled, empty section.
     */
    private List<ModelSummaryPage> getNodeBranchCommentsPages() {
        final var pages = new ArrayList<ModelSummaryPage>();
        for (int i = 0; i < nodesWithComments.size(); ++i) {
            if (nodeBranchCommentsCheckBoxes.get(i).getSelection()) {
                final var node = nodesWithComments.get(i);
                final List<byte[]> htmls =
                        node.getChildren().stream()
                                .map(
                                        child ->
                                                wrapDescription(Strings.nullToEmpty(child.getComment())).getBytes())
                                .toList();
                // A branch with a blank label yields a blank title, which addTitleToPdf skips.
                final List<String> titles =
                        node.getChildren().stream().map(TreeElement::getLabelTrimmed).toList();
                // A null page title means only the per-branch titles are printed.
                pages.add(
                        new MultiHtmlModelSummaryPage(
                                htmls,
                                titles,
                                /* title= */ null,
                                ModelSummaryPageType.NODE_BRANCH_COMMENTS));
            }
        }
        return pages;
    }

    /**
     * Wraps an HTML fragment in an XHTML Strict document with html and body tags, giving the HTML
     * parser a full document.
     */
    private static String wrapDescription(final String description) {
        return """
            <!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN"
                "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
                <html><body>"""
                + description
                + "</body></html>";
    }

    /**
     * Pairs each chart node with its check box and title by index. The title text is taken as
     * typed, without the blank check used by getPageTitle.
     */
    private List<ModelSummaryProbDistImageInfo> getProbDistNodesAndPageTitles() {
        final var list = new ArrayList<ModelSummaryProbDistImageInfo>(treeNodes.size());
        for (int i = 0; i < treeNodes.size(); ++i) {
            final Button button = probDistCheckBoxes.get(i);
            list.add(
                    new ModelSummaryProbDistImageInfo(
                            treeNodes.get(i), button.getSelection(), probDistPageTitleTextBoxes.get(i).getText()));
        }
        return list;
    }

    /**
     * Blank titles become empty, and addTitleToPdf then prints no title for that page.
     */
    private static String getPageTitle(final Text text) {
        final String title = text.getText();
        return title.isBlank() ? "" : title;
    }

    /**
     * Writes the description and every dialog choice into the model, then stores them as string
     * preferences. It must run inside the model transaction started by okPressed.
     */
    private void saveTreePrefs(
            final String description,
            final boolean includeImage,
            final String imagePageTitle,
            final boolean includeRolledBackImage,
            final String rolledBackImagePageTitle,
            final boolean includeDescription,
            final String descriptionPageTitle,
            final List<ModelSummaryProbDistImageInfo> probDistImages) {
        treeDoc.setDescription(description);
        final TreePreferencesSet activePreferencesSet = treeDoc.getActivePreferencesSet();
        final Map<String, Object> prefs = new HashMap<>();
        prefs.put(MODEL_SUMMARY_IMAGE_ENABLED, includeImage);
        prefs.put(MODEL_SUMMARY_IMAGE_PAGE_TITLE, imagePageTitle);
        prefs.put(MODEL_SUMMARY_ROLLED_BACK_IMAGE_ENABLED, includeRolledBackImage);
        prefs.put(MODEL_SUMMARY_ROLLED_BACK_IMAGE_PAGE_TITLE, rolledBackImagePageTitle);
        prefs.put(MODEL_SUMMARY_DESCRIPTION_ENABLED, includeDescription);
        prefs.put(MODEL_SUMMARY_DESCRIPTION_PAGE_TITLE, descriptionPageTitle);
        for (final ModelSummaryProbDistImageInfo info : probDistImages) {
            prefs.put(MODEL_SUMMARY_PROB_DIST_IMAGE_ENABLED + info.node().getNameID(), info.checked());
            prefs.put(
                    MODEL_SUMMARY_PROB_DIST_IMAGE_PAGE_TITLE + info.node().getNameID(), info.pageTitle());
        }
        // Branch-comment choices are stored here from the widgets; only their enabled state is
        // kept, as they have no title box.
        for (int i = 0; i < nodesWithComments.size(); ++i) {
            final TreeNode node = nodesWithComments.get(i);
            final Button button = nodeBranchCommentsCheckBoxes.get(i);
            prefs.put(
                    MODEL_SUMMARY_NODE_BRANCH_COMMENTS_ENABLED + node.getNameID(), button.getSelection());
        }
        // Drop stale model summary preferences, e.g. for nodes that no longer exist
        activePreferencesSet.getPrefs().removeIf(pref -> pref.getName().startsWith(MODEL_SUMMARY_PREFIX) && !prefs.containsKey(pref.getName()));
        // Every value is stored as its toString, so booleans are saved as "true" or "false".
        prefs.forEach((k, v) -> TreePreferencesUtils.setPref(activePreferencesSet, k, v.toString()));
    }

    /**
     * Runs the next step only after cf finishes, so each roll back and capture happens one at a
     * time in chain order. The supplier is called lazily for that reason. Results are joined in
     * order. Example: [description] then [model image] gives [description, model image], and an
     * empty first list is replaced by the second.
     */
    private static CompletableFuture<List<ModelSummaryPage>> chainFuture(
            final CompletableFuture<List<ModelSummaryPage>> cf,
            final Supplier<CompletableFuture<List<ModelSummaryPage>>> future) {
        return cf.thenCompose(
                pages -> {
                    // A null list from an earlier step skips every later supplier and carries the
                    // null through to the end of the chain.
                    if (pages == null) {
                        return CompletableFuture.completedFuture(/* value= */ null);
                    }
                    return future
                            .get()
                            .thenApply(
                                    pages1 ->
                                            pages1 == null
                                                    ? /* value= */ null
                                                    : pages.isEmpty()
                                                            ? pages1
                                                            : IterableUtil.concatLists(pages, pages1));
                });
    }

    /**
     * Logs the failure, shows its message, and closes the dialog as cancelled.
     */
    private void error(final Throwable t) {
        LoggingUtil.getLog().error("", t);
        MessageDialog.openError(null, "Error", t.getMessage());
        setReturnCode(CANCEL);
        close();
    }

    /**
     * Runs the shared roll back action and completes with null when it does not run or reports
     * failure. On success it completes with the captured diagram page when withSvg is set, or with
     * an empty list otherwise.
     */
    private CompletableFuture<List<ModelSummaryPage>> rollback(
            final String pageTitle, final boolean withSvg, final ModelSummaryPageType type) {
        final RollBackAction action = RollBackAction.INSTANCE;
        if (action == null) {
            return CompletableFuture.failedFuture(new RuntimeException("RollBackAction is null"));
        }
        final CompletableFuture<List<ModelSummaryPage>> result = new CompletableFuture<>();
        // doRun returning false means the action did not start and the callback will not complete
        // the result, so it is completed with null here.
        if (!action.doRun(
                new NullProgressMonitor(),
                success -> {
                    if (!success) {
                        result.complete(/* value= */ null);
                        return;
                    }
                    if (withSvg) {
                        final CompletableFuture<List<ModelSummaryPage>> cf =
                                saveModelSVG(pageTitle, type);
                        // saveModelSVG always returns a finished future, so resultNow and
                        // exceptionNow can be read without waiting.
                        if (cf.isCompletedExceptionally()) {
                            result.completeExceptionally(cf.exceptionNow());
                        } else {
                            result.complete(cf.resultNow());
                        }
                    } else {
                        result.complete(List.of());
                    }
                })) {
            result.complete(/* value= */ null);
        }
        return result;
    }

    /**
     * Renders the whole active diagram to SVG bytes and returns them as one page, in a future that
     * is already finished, either normally or with the caught exception.
     */
    private CompletableFuture<List<ModelSummaryPage>> saveModelSVG(
            final String pageTitle, final ModelSummaryPageType type) {
        try {
            final DiagramEditPart diagramEditPart = EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart();
            final var elements =
                    new SaveAsEntireImageHandler().getElements(diagramEditPart);
            // Sorts the elements by their z-order on the printable layers, so overlapping figures
            // are drawn in the right stacking order.
            DiagramImageUtils.zOrderSort(elements, LayerManager.Helper.find(diagramEditPart).getLayer("Printable Layers"));
            // The image is sized to the bounds of all elements, so the whole diagram is captured,
            // not just the visible part.
            final Rectangle imageBounds = CopyToImageAction.getImageBounds(elements);
            final byte[] svg =
                    new CopyToImageUtil()
                            .copyToImageByteArray(
                                    diagramEditPart,
                                    elements,
                                    imageBounds.width,
                                    imageBounds.height,
                                    ImageFileFormat.SVG,
                                    new NullProgressMonitor(),
                                    false);
            // Each successful capture counts as one progress step, matching the image terms of the
            // maximum set in okPressed.
            incProgress();
            return CompletableFuture.completedFuture(
                    List.of(new SvgModelSummaryPage(svg, pageTitle, type)));
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private CompletableFuture<List<ModelSummaryPage>> saveProbDistSVG(
            final TreeNode node, final String pageTitle) {
        // Runs the distribution analysis for one node on the calling thread, then renders its
        // histogram off screen to SVG. The result completes when the chart's SVG callback fires.
        final AnalysisNode analysisNode = TreeNodeProxyUtilities.getAnalysisNode(node);
        final var params =
                new ProbDistParams(
                        List.of(analysisNode), false, false);
        // The editor input supplies the data provider parameters that the analysis and chart both
        // read.
        final var input = new AnalysisReportEditorInput(params, "probdist", 0L);
        params.setDataProviderParams(input.getReportParameters().getDataProviderParameters());

        final ProbabilityDistributionAnalysis analysis = (ProbabilityDistributionAnalysis) params.run();

        // Analysis errors fail this step, which ends the chain through exceptionally in okPressed.
        if (analysis.isError()) {
            return CompletableFuture.failedFuture(
                    new WrappedException.WrappedNodeException(null, analysis.getErrorData()));
        }

        final var probDistDataList = analysis.getProbDistDataList();
        params.setProbDistDataList(probDistDataList);
        // The chart reads the computed data through the report parameters, so it is stored both on
        // params and on the input.
        input.getReportParameters().putDataProviderParameter("probDistData", probDistDataList);
        // Hidden composite that hosts the chart while it is rendered to SVG
        final Composite probDistComposite = new Composite(composite, SWT.NONE);
        probDistComposite.setLayout(new FillLayout());
        probDistComposite.setLayoutData(
                GridDataFactory.fillDefaults().minSize(800, 600).grab(true, true).create());
        probDistComposite.setVisible(false);

        final ReportHelper helper = new ReportHelper(input);
        final CompletableFuture<List<ModelSummaryPage>> result = new CompletableFuture<>();
        // The chart is filled into the hidden composite, and refreshControllers is overridden to
        // save it as SVG.
        new ProbDistHistogramJS() {
            @Override
            protected void refreshControllers() {
                try {
                    // Renders at the size of the primary monitor.
                    final var primaryMonitorBounds = Display.getCurrent().getPrimaryMonitor().getBounds();
                    saveToSVGAsync(
                            helper,
                            primaryMonitorBounds.width,
                            primaryMonitorBounds.height,
                            new Pair<>(1.0, 2.0),
                            (stream, wrapper) -> {
                                try {
                                    final byte[] svg = stream.readAllBytes();
                                    // The hidden host is disposed once its SVG has been read, so
                                    // each chart's composite lasts only until its image is ready.
                                    probDistComposite.dispose();
                                    incProgress();
                                    result.complete(
                                            List.of(new SvgModelSummaryPage(
                                                    svg, pageTitle, ModelSummaryPageType.PROB_DIST)));
                                } catch (IOException e) {
                                    result.completeExceptionally(e);
                                }
                            });
                } catch (RuntimeException e) {
                    result.completeExceptionally(e);
                }
            }

            // Supplies an empty chart title; the page title comes from the PDF instead.
            @Override
            public String getTitle(final ReportHelper helper) {
                return "";
            }
        }.fillDataArea(probDistComposite, helper);
        return result;
    }

    /**
     * Writes every page into an in-memory PDF, then closes the dialog and asks where to save it.
     * Nothing is written when the user cancels the save dialog.
     */
    private void savePDF(final List<ModelSummaryPage> pages) throws Exception {
        // Sorts by page type, so PDF order follows the enum, not chain order; the stream sort is
        // stable, so charts keep their node order.
        final List<ModelSummaryPage> sortedPages =
                pages.stream()
                        .sorted(Comparator.comparingInt(page -> page.type().ordinal()))
                        .toList();
        // Landscape page with half the default margins
        final Paper paper = new Paper();
        // A new Paper is Letter size, 612 by 792 points with 72-point margins. So margin is 36,
        // the paper becomes 792 by 612, and the imageable area is 720 by 540 from (36, 36).
        final int height = (int) paper.getHeight();
        final int width = (int) paper.getWidth();
        final int margin = (int) (paper.getImageableX() / 2);
        paper.setSize(height, width);
        paper.setImageableArea(margin, margin, height - 2 * margin, width - 2 * margin);
        final PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The page rectangle uses the swapped size, 792 wide and 612 high, matching the landscape
        // paper.
        final Document document = newDocument(new com.lowagie.text.Rectangle(height, width));
        try {
            final PdfWriter writer = PdfWriter.getInstance(document, baos);
            document.open();
            final PdfContentByte pcb = writer.getDirectContent();
            for (final ModelSummaryPage page : sortedPages) {
                addPageToPdf(page, height, width, document, pageFormat, pcb);
            }
        } finally {
            // Closing in finally completes the PDF bytes in baos and also runs when a page fails
            // to render.
            document.close();
        }
        final byte[] pdf = baos.toByteArray();

        // This is the final progress step, which sets the label to "Finished".
        incProgress();
        setReturnCode(OK);
        close();
        final String fileLocation =
                CopyToImageAction.showSaveAsImageDialog("Save Location", List.of(SaveFormat.PDF));
        if (fileLocation != null) {
            Files.write(Path.of(fileLocation), pdf);
            ApplicationUtil.openSavedImages(new String[] {fileLocation});
        }
    }

    /**
     * Creates a PDF document of the given page size whose add method swaps empty paragraphs for a
     * one-space paragraph before adding them.
     */
    private static Document newDocument(final com.lowagie.text.Rectangle pageSize) {
        return new Document(pageSize) {
            // Empty paragraphs are replaced by a single space so they still take up a line
            @Override
            public boolean add(final Element element) throws DocumentException {
                if (element instanceof Paragraph paragraph && paragraph.isEmpty()) {
                    return super.add(new Paragraph(" "));
                } else {
                    return super.add(element);
                }
            }
        };
    }

    /**
     * Starts a new PDF page, adds the page title, then draws the page content by its kind. savePDF
     * passes the landscape width first, so width and height here describe the landscape page.
     */
    private static void addPageToPdf(
            final ModelSummaryPage page,
            final int width,
            final int height,
            final Document document,
            final PageFormat pageFormat,
            final PdfContentByte pcb) throws Exception {
        document.newPage();
        addTitleToPdf(document, page.title(), /* addSpacingBefore= */ false);
        // The switch covers all three permitted page records of the sealed interface, so it needs
        // no default case.
        switch (page) {
            case SvgModelSummaryPage svg -> {
                // The graphics object spans the whole page on the direct content layer.
                final Graphics2D g2d = pcb.createGraphics(width, height);
                final PrintTranscoder transcoder = new PrintTranscoder();
                // Passing a null output only loads the SVG; print then draws it as page 0, scaled
                // into the imageable area of pageFormat.
                transcoder.transcode(new TranscoderInput(new ByteArrayInputStream(svg.svg())), null);
                transcoder.print(g2d, pageFormat, 0);
                g2d.dispose();
            }
            case HtmlModelSummaryPage html -> addHtmlToPdf(document, html.html());
            // Each branch section gets its own title, with spacing before every title but the
            // first.
            case MultiHtmlModelSummaryPage multiHtml -> {
                for (int i = 0; i < multiHtml.htmls().size(); i++) {
                    addTitleToPdf(document, multiHtml.titles().get(i), i > 0);
                    addHtmlToPdf(document, multiHtml.htmls().get(i));
                }
            }
        }
    }

    /**
     * Adds a 15-point bold Helvetica title with 15 points of spacing after it, and 15 before when
     * asked. Null or blank titles add nothing.
     */
    private static void addTitleToPdf(
            final Document document, final String title, final boolean addSpacingBefore) throws DocumentException {
        if (title != null && !title.isBlank()) {
            final int fontSize = 15;
            final Paragraph paragraph = new Paragraph(title, new Font(Font.HELVETICA, fontSize, Font.BOLD));
            if (addSpacingBefore) {
                paragraph.setSpacingBefore(fontSize);
            }
            paragraph.setSpacingAfter(fontSize);
            document.add(paragraph);
        }
    }

    /**
     * Parses one HTML document into the already open PDF document through a SAX handler. Parse
     * failures are logged and rethrown unchecked as ExceptionConverter, which the try in okPressed
     * catches.
     */
    private static void addHtmlToPdf(final Document document, final byte[] html) {
        new HtmlParser() {
            public void go(final DocListener document, final InputStream is) {
                try {
                    final SAXmyHtmlHandler handler = new SAXmyHtmlHandler(document);
                    // With open/close control off, the handler does not close the shared document
                    // when the HTML ends, so later pages can still be added to it.
                    handler.setControlOpenClose(false);
                    parser.parse(new InputSource(is), handler);
                } catch (SAXException | IOException e) {
                    LoggingUtil.getLog().error("", e);
                    throw new ExceptionConverter(e);
                }
            }
        }.go(document, new ByteArrayInputStream(html));
    }

    /**
     * Common view of a PDF page: an optional title and a type that fixes its position in the PDF.
     */
    private sealed interface ModelSummaryPage
            permits SvgModelSummaryPage, HtmlModelSummaryPage, MultiHtmlModelSummaryPage {
        String title();

        ModelSummaryPageType type();
    }

    /**
     * Declaration order is the page order in the PDF, because savePDF sorts by ordinal.
     */
    private enum ModelSummaryPageType {
        MODEL,
        ANALYZED_MODEL,
        DESCRIPTION,
        PROB_DIST,
        NODE_BRANCH_COMMENTS
    }

    private record SvgModelSummaryPage(byte[] svg, String title, ModelSummaryPageType type)
            implements ModelSummaryPage {}

    private record HtmlModelSummaryPage(byte[] html, String title, ModelSummaryPageType type)
            implements ModelSummaryPage {}

    /**
     * htmls and titles are parallel lists, one entry per branch; title is the page heading and may
     * be null.
     */
    private record MultiHtmlModelSummaryPage(
            List<byte[]> htmls,
            List<String> titles,
            String title,
            ModelSummaryPageType type)
            implements ModelSummaryPage {}

    /**
     * A chart node, whether its check box was selected, and its page title as typed.
     */
    private record ModelSummaryProbDistImageInfo(TreeNode node, boolean checked, String pageTitle) {}
}
