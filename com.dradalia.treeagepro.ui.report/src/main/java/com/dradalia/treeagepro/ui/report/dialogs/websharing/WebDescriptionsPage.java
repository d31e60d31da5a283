/*
 * Builds the description inputs for sharing a tree document on the web. The constructor creates a
 * rich-text editor for the model description. fillDescriptionsTab builds a scrollable group with
 * one text field per designated analysis and can be called again to rebuild that group. Each
 * analysis description is written to its analysis while the user types. The model description
 * reaches the document only when saveChanges is called.
 */
package com.dradalia.treeagepro.ui.report.dialogs.websharing;

import com.dradalia.model.tree.DesignatedAnalysis;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.nebula.widgets.richtext.RichTextEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class WebDescriptionsPage {

	private final Label label;
	private final Group modelDescGroup;
	private final RichTextEditor webDescriptionViewer;
	private final TreeDocument document;

	WebDescriptionsPage(TreeDocument document, Composite workArea) {
		this.document = document;
		label = WidgetFactory.label(SWT.NONE).text("Here you can provide help text for reviewers.")
				.layoutData(GridDataFactory.fillDefaults().indent(3, 1).create()).create(workArea);

		modelDescGroup = WidgetFactory.group(SWT.NONE).layout(new GridLayout()).layoutData(new GridData(GridData.FILL_HORIZONTAL))
				.text("Model Description:").create(workArea);
		webDescriptionViewer = DialogUtilities.createRichTextEditor(modelDescGroup);
		// The editor fills the width but gets a fixed height hint of 250 pixels instead of growing
		// vertically.
		webDescriptionViewer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 250).create());
		webDescriptionViewer.setText(StringUtil.nz(document.getDescription()));
	}

	void fillDescriptionsTab(final Composite descriptionsTabPage, List<DesignatedAnalysis> analyses) {
		// Every child of the given page is disposed except the intro label and the
		// model-description group, so a repeat call replaces the old scrolled analyses area
		// without stacking a second one.
		for (Control c : descriptionsTabPage.getChildren())
			if (c != modelDescGroup && c != label)
				c.dispose();

		ScrolledComposite scrolledContainerComposite = new ScrolledComposite(descriptionsTabPage, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledContainerComposite.setExpandHorizontal(true);
		scrolledContainerComposite.setExpandVertical(true);
		Composite scrolledComposite = new Composite(scrolledContainerComposite, SWT.NONE);
		scrolledComposite.setLayout(DialogUtilities.createNoMarginLayout(1, false));
		Group outcomesGroup;
		// With no analyses, the scrolled container is still created but holds an empty composite.
		if (!analyses.isEmpty()) {
			outcomesGroup = new Group(scrolledComposite, SWT.NONE);
			outcomesGroup.setLayout(new GridLayout());
			outcomesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			outcomesGroup.setText("Analyses Descriptions:");
			for (DesignatedAnalysis d : analyses) {
				Composite labelAndText = createCompositeForLabelAndText(outcomesGroup);
				new Label(labelAndText, SWT.NONE).setText(d.getTitle());
				Text text = new Text(labelAndText, SWT.BORDER);
				text.setData(outcomesGroup);
				text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				text.setText(StringUtil.nz(d.getDescription()));
				// The listener writes straight into the analysis on each keystroke, so these edits
				// do not wait for saveChanges.
				text.addModifyListener(e -> d.setDescription(StringUtil.normalize(text.getText())));
			}
		}

		scrolledContainerComposite.setLayoutData(GridDataFactory.fillDefaults().create());
		scrolledContainerComposite.setContent(scrolledComposite);

		// The content's preferred size is measured only after all rows exist. Used as the minimum
		// size, it makes scrollbars appear when the page is smaller than the content. It is also
		// used as the size hint.
		Point point = scrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledContainerComposite.setMinSize(point);
		scrolledContainerComposite
				.setLayoutData(GridDataFactory.fillDefaults().hint(point.x, point.y).grab(true, true).create());
		// Relayout is needed because children were disposed and created after the page was first
		// laid out.
		descriptionsTabPage.requestLayout();
	}

	private static Composite createCompositeForLabelAndText(Composite analysesOutcomesGroup) {
		Composite labelAndText = new Composite(analysesOutcomesGroup, SWT.NONE);
		labelAndText.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 1).create());
		labelAndText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return labelAndText;
	}

	/**
	 * Blank or whitespace-only editor text is stored as null, so clearing the editor removes the
	 * document description instead of saving spaces.
	 */
	void saveChanges() {
		if (webDescriptionViewer != null)
			document.setDescription(webDescriptionViewer.getText().isBlank() ? null : webDescriptionViewer.getText());
	}

}
