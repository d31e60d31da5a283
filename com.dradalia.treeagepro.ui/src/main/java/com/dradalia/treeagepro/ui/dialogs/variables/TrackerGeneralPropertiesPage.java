/*
 * Edits a tracker's name, description, comment and initial value, plus its show-in-tree flag,
 * show-in-rankings preference and priority when the page is not global. createContents builds the
 * controls, fills them from the tracker and hooks validation. updateValidState checks the name and
 * initial value on each edit. performOk writes the fields back, adds a new tracker to the document
 * and stores the rankings flag in the preference set. In global mode the three optional controls
 * are empty Optionals, so filling and saving skip them.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Properties page for defining basic information of a tracker: <i>name</i>,
 * <i>description</i>, <i>comment</i>, <i>show in tree</i> flag, <i>initial value</i>, etc.
 */
public class TrackerGeneralPropertiesPage extends TreeVariableTrackerPropertiesPage {

	private Text textInitialValue;
  private Text textComment;
	/**
	 * Empty when global; the same holds for spinnerPriority and checkShowInRankings.
	 */
	private Optional<Button> checkShow;
	private Text textName;
	private Text textLabel;
	private Optional<Spinner> spinnerPriority;
	private Optional<Button> checkShowInRankings;
	private TreePreferencesSet prefsSet;
	/**
	 * Built from the document's active root node in setTreeDocument; updateValidState uses it to
	 * reject names that are parser keywords and skips that check when it is null.
	 */
	private ParserIdentifierTables identifierTables;
	private TreePreferencesCache prefSetCache;
	private final boolean global;

  public TrackerGeneralPropertiesPage(boolean global) {
    this.global = global;
    setTitle(Messages.dlg_GeneralPage_General);
	}

  @Override
	public void setTreeDocument(TreeDocument document) {
		super.setTreeDocument(document);
		// Rebuilt on each document change so keyword checks follow the document in use.
		identifierTables = TreeNodeProxyUtilities.newIdentifierTables(document.getActiveRootNode());
	}

	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();

		Composite textArea = DialogUtilities.createComposite(parent);

		textName =
		    DialogUtilities.createTextBoxAndLabel(
				textArea, Messages.dlg_TrackersDialog_Name + ": "); //$NON-NLS-1$

		textLabel =
		    DialogUtilities.createTextBoxAndLabel(
				textArea, Messages.dlg_TrackersDialog_Description + ": "); //$NON-NLS-1$

    textComment =
        DialogUtilities.createTextAreaAndLabel(
  				textArea, Messages.dlg_TrackersDialog_Comment + ": "); //$NON-NLS-1$

		Composite checkArea = DialogUtilities.createComposite(parent);
		checkArea.setLayout(new GridLayout(1, false));
		checkShow =
        global
            ? Optional.empty()
		        : Optional.of(
		            DialogUtilities.createCheckBox(
                    checkArea,
                    Messages.dlg_TrackersDialog_ShowInTree,
                    false));
		checkShowInRankings =
		    global
		        ? Optional.empty()
		        : Optional.of(
                DialogUtilities.createCheckBox(
                    checkArea,
                    Messages.dlg_TrackersDialog_ShowInRankings,
                    false));

		textInitialValue =
		    DialogUtilities.createTextBoxAndLabel(
                    checkArea,
                    Messages.dlg_TrackersDialog_InitialValue
		    + ": "); //$NON-NLS-1$
		((GridData) textInitialValue.getLayoutData()).horizontalAlignment = SWT.LEFT;
		((GridData) textInitialValue.getLayoutData()).grabExcessHorizontalSpace = false;
		((GridData) textInitialValue.getLayoutData()).widthHint = 100;

		// The preference set and its cache must be ready before the initial value is formatted and
		// before fillFields and updateValidState run.
		prefsSet = EditorsUtil.getActiveEditorTreePreferences().getPrefsSet();
		prefSetCache = new TreePreferencesCache(prefsSet);

		textInitialValue.setText(prefSetCache.formatRegional(getTracker().getDefaultValue()));

		// decode preference and generate label for priority spinner
		String evalOrder = getTreePreferencesCache().get("TrackerModificationEvalOrder"); //$NON-NLS-1$
		// The suffix comes from the evaluation-order preference. The two alphabetical orders and
		// the model order add the tree-preference note. The two priority orders add an ascending
		// or descending note and enable the spinner. Any other value leaves the bare label and a
		// disabled spinner.
		String priorityLabel = Messages.dlg_TrackersDialog_Priority + ": "; //$NON-NLS-1$
		boolean priorityEnabled = false; // spinner is enabled only if modification order preference is Priority

    if (evalOrder.equals(PrefConst.TrackerModificationOrder.REVERSE_ALPHA_DEFAULT.name())
        || evalOrder.equals(PrefConst.TrackerModificationOrder.FORWARD_ALPHA.name())
        || evalOrder.equals(PrefConst.TrackerModificationOrder.MODEL_SIMPLE_ORDER.name())) {
			priorityLabel += Messages.dlg_TrackersDialog_PriorityTreePreference;
		}

    if (evalOrder.equals(PrefConst.TrackerModificationOrder.PRIORITY_ASCENDING.name())) {
			priorityLabel += Messages.dlg_TrackersDialog_PriorityTreePreferenceAscending;
			priorityEnabled = true;
		}

    if (evalOrder.equals(PrefConst.TrackerModificationOrder.PRIORITY_DESCENDING.name())) {
			priorityLabel += Messages.dlg_TrackersDialog_PriorityTreePreferenceDescending;
			priorityEnabled = true;
		}

    spinnerPriority =
        global
            ? Optional.empty()
            : Optional.of(createSpinnerPriority(checkArea, priorityLabel, priorityEnabled));

		applyDialogFont(parent);
		fillFields();
		updateValidState();
		relateControls();

		DialogUtilities.selectOnPaint(textName);

		return textArea;
	}

	/**
	 * Priority range is -10000 to 10000; a disabled spinner still shows the tracker's priority,
	 * and performOk still saves its value.
	 */
	private static Spinner createSpinnerPriority(Composite parent, String labelName, boolean enabled) {
		Spinner spinner = DialogUtilities.createSpinnerAndLabel(parent, labelName);
		spinner.setMaximum(10000);
		spinner.setMinimum(-10000);
		spinner.setEnabled(enabled);

		return spinner;
	}

	private void fillFields() {
    textName.setText(StringUtil.nz(getTracker().getNameID()));
    textLabel.setText(StringUtil.nz(getTracker().getLabel()));
    textComment.setText(StringUtil.nz(getTracker().getComment()));
		textInitialValue.setText(prefSetCache.formatRegional(getTracker().getDefaultValue()));

		checkShow.ifPresent(button -> button.setSelection(getTracker().isShowInTree()));
		// The rankings flag is read from the preference set, not from the tracker.
		checkShowInRankings.ifPresent(button -> button.setSelection(TreePreferencesUtils
        .showTrackerInRankings(prefsSet, getTracker())));

		spinnerPriority.ifPresent(spinner -> spinner.setSelection(getTracker().getPriority()));
	}

	@Override
	public boolean performOk() {
		// Name and description are trimmed before storing; the comment is kept as typed.
		getTracker().setNameID(textName.getText().trim());
		getTracker().setLabel(textLabel.getText().trim());
    getTracker().setComment(textComment.getText());
    // Relies on validation, since the page is valid only when this text parses.
    getTracker().setDefaultValue(prefSetCache.parseDouble(textInitialValue.getText()));
		checkShow.map(Button::getSelection).ifPresent(getTracker()::setShowInTree);

    // tracker is not in document yet
    if (getTracker().getDocument() == null) {
      getTreeDocument().getTrackers().add(getTracker());
    }
		spinnerPriority.map(Spinner::getSelection).ifPresent(getTracker()::setPriority);
		// The key is "TrackerShowInRankings" plus the lower-cased name saved above; for example,
		// the name "Cost" gives the key TrackerShowInRankingscost.
		checkShowInRankings.ifPresent(
        button ->
            TreePreferencesUtils.setPrefBoolean(
                prefsSet,
                "TrackerShowInRankings" //$NON-NLS-1$
                + getTracker().getNameID().toLowerCase(),
                button.getSelection()));

		return super.performOk();
	}

	private void relateControls() {
		// Only the name and initial value are validated on each edit; description and comment
		// accept any text.
		textName.addModifyListener(event -> updateValidState());

		textInitialValue.addModifyListener(event -> updateValidState());
	}

  /**
   * Checks run in order and stop at the first failure: name syntax, uniqueness in the document,
   * non-empty name, not a keyword, then a numeric initial value. The error is cleared and the page
   * made valid only when all of them pass.
   */
  protected void updateValidState() {
		String name = textName.getText();

		// The uniqueness check below receives the element being edited: the variable if the page
		// has one, otherwise the function, otherwise the tracker.
		if (!SemanticUtil.isValidNameVariableTrackerTableDist(name)) {
			setErrorMessage(Messages.dlg_GeneralPage_EnterValidTrackerName);
			setValid(false);
		} else if (!SemanticUtil.isUniqueNameVariableTrackerTableDist(
				getTreeDocument(),
				name,
				getVariable() != null
            ? getVariable()
            : (getFunction() != null ? (TreeElement) getFunction() : getTracker()))) {
			setErrorMessage(Messages.dlg_GeneralPage_TheNameAlreadyExists);
			setValid(false);
		} else if (StringUtil.nz(name).equals("")) { //$NON-NLS-1$

			setErrorMessage(Messages.dlg_TrackersDialog_FillTheNameIDField);
			setValid(false);
		} else {
			if (identifierTables != null) {
				if (identifierTables.getKeyword(name) != null) {
					setErrorMessage(Messages.dlg_GeneralPage_TheNameAlreadyExists + " as a keyword"); // TODO: I18n
					setValid(false);
					// Returns early so the initial-value check cannot replace the keyword error.
					return;
				}
			}

			if (prefSetCache.parseDouble(textInitialValue.getText()) == null) {
				setErrorMessage(Messages.dlg_TrackersDialog_InitialValueShouldBeARealNumber);
				setValid(false);
			} else {
				setErrorMessage(null);
				setValid(true);
			}
		}
	}
}
