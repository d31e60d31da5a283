/*
 * Builds a JavaScript source viewer whose content assist proposes stored analyses, with a status
 * row under it showing either the assist hint or the current script error. Every text change
 * except a single typed space passes the document through a shared SequenceFilter, which turns
 * sequence steps into JavaScript; the result is shown as the widget tooltip and checked by
 * ScriptEngine. A ScriptException becomes one error annotation on the ruler plus a message in the
 * status label. Its offset is mapped back to the user's text through the filter's fix count and
 * position shifts. The editor and its content assist processor share the same stored analyses.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.impl.ScriptEngine;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.wst.jsdt.internal.ui.JavaScriptPlugin;
import org.eclipse.wst.jsdt.internal.ui.text.ContentAssistPreference;
import org.eclipse.wst.jsdt.internal.ui.text.JavaPairMatcher;
import org.eclipse.wst.jsdt.internal.ui.text.java.ContentAssistProcessor;
import org.eclipse.wst.jsdt.ui.text.JavaScriptSourceViewerConfiguration;
import org.eclipse.wst.jsdt.ui.text.JavaScriptTextTools;
import org.eclipse.wst.jsdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.wst.sse.ui.internal.preferences.EditorPreferenceNames;

/**
 * Source viewer for editing javascript
 *
 */
public class SequenceEditor {
	// Constants: -----------------------------------------------------------
	private static final int VERTICAL_RULER_WIDTH = 12;
	private static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
	/**
	 * Group 1 is the text before the first colon, group 2 the message after ": ", and group 3 the
	 * digits after '#' inside a trailing "(<...#N)".
	 */
	private static final Pattern MSG_PATTERN = Pattern.compile("^([^\\:]+)\\:\\s(.+)\\(\\<[^\\#]+#(\\d+)\\)$");

	// Instance variables: ---------------------------------------------------
	/** Document for editor */
	private Document document;
	/** Annotation model, to get our error in syntax */
	private AnnotationModel model;
	/** Status image code */
	private Label statusImg;
	/** Status description */
	private Label statusText;
	/** Read stored analysis to auto-complete */
	private StoredAnalysisPrefs storedAnalyses;
	/** Interface to run an analysis */
	private final StoredAnalysisRunnerUI runner;

	/**
	 * Shared by validation and error mapping. It holds the state of the most recent in() call, so
	 * offsets are shifted against the text last validated.
	 */
	private SequenceFilter filter;

	private SourceViewer sourceViewer;

	// Constructor: ---------------------------------------------------------

	/**
	 * Create a new SequenceEditor instance.
	 *
	 * @param parent the parent composite for this widget
	 * @param storedAnalyses the stored analyses used for auto-completion
	 * @param runner Runner to execute an step
	 */
	public SequenceEditor(Composite parent, StoredAnalysisPrefs storedAnalyses, StoredAnalysisRunnerUI runner) {
		// The order here matters: the filter must exist before createControl, whose text listener
		// calls validate(). Both status labels must exist before clearError(), which also needs
		// the model that createControl creates.
		this.storedAnalyses = storedAnalyses;
		this.runner = runner;
		document = new Document();
		filter = new SequenceFilter(storedAnalyses);

		/** Create the source viewer */
		Composite sourceComposite = new Composite(parent, SWT.NONE);
		sourceComposite.setLayout(new FillLayout());
		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		sourceComposite.setLayoutData(gd3);
		createControl(sourceComposite);

		/** Create composite for status */
		Composite statusComp = new Composite(parent, SWT.NONE);
		GridLayout statusGL = new GridLayout(2, false);
		statusGL.horizontalSpacing = 3;
		statusGL.marginHeight = 0;
		statusGL.marginWidth = 1;
		statusComp.setLayout(statusGL);

		/** Status image */
		statusImg = new Label(statusComp, SWT.NONE);
		statusImg.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		statusText = new Label(statusComp, SWT.NONE);
		statusText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		/** By default no error is shown */
		clearError();
	}

	/**
	 * Appends at the end of the document. The change reaches the viewer's text listener, which
	 * revalidates unless the text is a single space.
	 */
	public void insertText(String textToInsert) {
		try {
			document.replace(document.getLength(), 0, textToInsert);
		} catch (BadLocationException e) {
			// A failed append is only logged, so the document stays as it was.
			LoggingUtil.getLog().error("", e);
		}
	}


	// - - - - - - - - - - - - - - - - - S E T T I N G     U P - - - - - - -

	/**
	 * Creates the source viewer with its vertical ruler and content assist.
	 *
	 * @param parent  the parent control
	 */
	private void createControl(Composite parent) {
		// combine the preference stores
		IPreferenceStore pstore = JavaScriptPlugin.getDefault().getPreferenceStore();
        IPreferenceStore p2 = SSEUIPlugin.getDefault().getPreferenceStore();
        IPreferenceStore p3 = EditorsUI.getPreferenceStore();

        // A chained store looks a key up in the given stores in order and returns the first value
        // found. JavaScript settings therefore take precedence over SSE and general editor
        // settings.
        IPreferenceStore store = new ChainedPreferenceStore(new IPreferenceStore[]{pstore, p2, p3});

        // create the model
		model = new AnnotationModel();
		// Connecting the model to the document lets annotation positions follow later edits.
		model.connect(document);

		// get the contentAssistCommandBinding
		IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
		bindingService.getBestActiveBindingFormattedFor("org.eclipse.ui.edit.text.contentAssist.proposals");

		// create ruler
		VerticalRuler rightRuler = new VerticalRuler(VERTICAL_RULER_WIDTH, new DefaultMarkerAnnotationAccess());
		rightRuler.setModel(model);

		// make the SWT widget
		sourceViewer = new SourceViewer(parent, rightRuler, null, true, SWT.V_SCROLL | SWT.H_SCROLL);
		final SourceViewer viewer = sourceViewer;

		final JavaScriptTextTools tools = JavaScriptPlugin.getDefault().getJavaTextTools();
		// The partitioning name must match the one passed to setupJavaDocumentPartitioner below,
		// or the assistant would not see the document's partitions.
		JavaScriptSourceViewerConfiguration config = new JavaScriptSourceViewerConfiguration(
				tools.getColorManager(), JavaScriptPlugin.getDefault().getCombinedPreferenceStore(), null, "___java_partitioning") {

			@Override
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				ContentAssistant assistant = new ContentAssistant();
				assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

				// The processor is registered only for the default content type, so proposals
				// appear only in plain code partitions.
				assistant.setContentAssistProcessor(new SequenceScriptContentAssistProcessor(
						assistant)
						,
						IDocument.DEFAULT_CONTENT_TYPE);
				// fPreferenceStore is the combined JavaScript store given to this configuration,
				// not the chained store built above.
				ContentAssistPreference.configure(assistant, fPreferenceStore);

				assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
				assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
				assistant.enableAutoActivation(true);
				assistant.enableAutoInsert(true);

				return assistant;
			}
		};


		viewer.setEditable(true);
		viewer.configure(config);

		// add partitioning to the document
		tools.setupJavaDocumentPartitioner(document, "___java_partitioning");

		// Passing the model here lets the viewer and the ruler display the error annotations that
		// setError adds.
		viewer.setDocument(document, model);
		// now install all the other script editor things
		final SourceViewerDecorationSupport support;
		support= new SourceViewerDecorationSupport(viewer, null, null, tools.getColorManager());
		support.setCursorLinePainterPreferenceKeys("currentLine", "currentLineColor");
		support.setMarginPainterPreferenceKeys("printMargin", "printMarginColor", "printMarginColumn");
		support.setSymbolicFontName(JFaceResources.TEXT_FONT);
		support.setCharacterPairMatcher(new JavaPairMatcher(new char[] {'{', '}', '(', ')', '[', ']' }));
		support.setMatchingCharacterPainterPreferenceKeys(EditorPreferenceNames.MATCHING_BRACKETS, EditorPreferenceNames.MATCHING_BRACKETS_COLOR);
		// Installing with the chained store lets the cursor-line, margin and bracket-matching
		// painters read their keys from any of the three stores.
		support.install(store);
		// The decoration support holds painters and listeners of its own, so it is disposed
		// together with the text widget.
		viewer.getTextWidget().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				support.dispose();
			}
		});
		viewer.enableOperation(ISourceViewer.CONTENTASSIST_PROPOSALS, true);
		viewer.activatePlugins();

		viewer.addTextListener(new ITextListener() {
			@Override
			public void textChanged(TextEvent event) {
				// A single space that replaced nothing is skipped, so typing between words does
				// not revalidate on every keystroke.
				if (event.getReplacedText() == null && event.getText().equals(" ")) {
					// a single inserted space does not trigger validation
				} else {
					validate();
				}
			}
		});

		// - - - - - - - - - - - - - - - - A U T O - - - - - C O M P L E T I O N
		// First get the binding to menus. Then add a
		// key listener to trigger the viewer operation
		final KeySequence binding = (KeySequence)bindingService.getBestActiveBindingFor("org.eclipse.ui.edit.text.contentAssist.proposals");

		viewer.getTextWidget().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The key press is turned into an unmodified accelerator and compared with the
				// active content assist binding. A match opens the proposals directly on this
				// viewer.
				if (KeySequence.getInstance(SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport
						.convertEventToUnmodifiedAccelerator(e))).equals(binding)) {
					e.doit = true;

					// open the content assist proposals
					viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);

				}
			}
		});
	}

	/**
	 * validate() runs first on the previous contents. document.set then fires the text listener,
	 * which validates the new steps.
	 */
	public void setText(String steps) {
		validate();
		document.set(steps);
		this.filter.in(steps);
	}

	public String getText() {
		return document.get();
	}

	public SequenceFilter getFilter() {
		return filter;
	}

	private void validate() {
		try {
			String input = document.get();

			filter.in(input);
			String filtered = filter.out();
			// The tooltip shows the JavaScript produced by the filter, so the user can see what is
			// actually validated.
			this.sourceViewer.getTextWidget().setToolTipText("/*** javascript ***/\n" + filtered);

			// A new engine is built for each check. It throws ScriptException for invalid script,
			// which is turned into the error display.
			new ScriptEngine(storedAnalyses, runner).validate(filtered);
			clearError();
		} catch (ScriptException e) {
			setError(e);
		}
	}

	/**
	 * removeAllAnnotations keeps at most one error annotation. The offset is worked out before the
	 * old annotation is removed.
	 */
	public void setError(ScriptException e) {
		Position pos = new Position(getOffsetByException(e));
		model.removeAllAnnotations();

		FieldDecoration aux = FieldDecorationRegistry.getDefault().getFieldDecoration(
		FieldDecorationRegistry.DEC_ERROR);
		String msg = getErrorMessage(e);
		statusImg.setImage(aux.getImage());
		statusText.setText(msg);

		model.addAnnotation(new Annotation(ERROR_ANNOTATION_TYPE, false, msg), pos);
	}

	/**
	 * Restores the content proposal decoration and its description, followed by the shortcut hint,
	 * in place of any error.
	 */
	public void clearError() {
		model.removeAllAnnotations();

		FieldDecoration aux = FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_CONTENT_PROPOSAL);
		statusImg.setImage(aux.getImage());
		String description = aux.getDescription()+"(Ctrl + Space)";
		statusText.setText(description);
	}

	/** Clean a bit the message */
	private String getErrorMessage(ScriptException e) {
		// If the pattern matches, only group 2 is kept. For example, "Err: bad token (<x>#4)"
		// gives "bad token ". Otherwise everything up to the first ": " is cut, but only when that
		// separator does not start the message.
		String msg = e.getMessage();
		Matcher matcher = MSG_PATTERN.matcher(msg);

		if (matcher.find() && matcher.groupCount() >= 2) {
			msg = matcher.group(2);
		} else if (msg.indexOf(": ") > 0) {
			msg = msg.substring(msg.indexOf(": ") + ": ".length());
		}

		return msg;
	}

	/**
	 * Get the offset from the SciptException
	 *
	 * @param e Exception thrown
	 * @return Error offset
	 */
	private int getOffsetByException(ScriptException e) {
		/* Computing lineNumber */
		int lineNumber = e.getLineNumber();
		if (lineNumber <= 0) {
			Matcher matcher = MSG_PATTERN.matcher(e.getMessage());
			if (matcher.find() && matcher.groupCount() == 3) {
				try {
					lineNumber = Integer.parseInt(matcher.group(3)) - filter.fixes;
				} catch (NumberFormatException ne) {
					lineNumber = 1;
				}
			} else {
				lineNumber = 1;
			}
		}

		/* Computing columnNumber */
		String[] lines = document.get().split("\n");
		if (lines.length >= lineNumber - 1) {
			int lines_len = 0;
			for (int i = 0; i < lineNumber - 1; i++) {
				lines_len += lines[i].length() + 1; // 1 for '\n';
			}

			// A negative or missing column counts as the start of the line.
			int columnNumber = e.getColumnNumber() > 0 ? e.getColumnNumber() : 0;
			int offset = lines_len + columnNumber;

			// Undoes the length changes the filter made before this offset.
			offset = filter.fixPosition(offset);

			// The result is kept at 1 or more, so the annotation never falls before the document
			// start.
			offset = offset > 0 ? offset : 1;
			return offset;
		} else {
			return 1;
		}
	}

	/**
	 * Shows information about the analysis associated to the content assist
	 */
	public class SequenceScriptContentAssistProcessor extends ContentAssistProcessor {

		/**
		 * '.' triggers auto-activation, so typing after an analysis name opens the proposals.
		 */
		public SequenceScriptContentAssistProcessor(ContentAssistant assistant) {
			super(assistant, IDocument.DEFAULT_CONTENT_TYPE);
			this.setCompletionProposalAutoActivationCharacters(new char[] {'.'});
		}

		@Override
		protected ContentAssistInvocationContext createContext(ITextViewer viewer, int offset) {
			return new SequenceContentAssistInvocationContext(viewer, offset, storedAnalyses);
		}
	}

}
