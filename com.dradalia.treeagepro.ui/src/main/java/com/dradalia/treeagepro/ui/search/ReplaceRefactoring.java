/*
 * Turns the matches in a SearchResult into model edits. For each editor's results it builds one
 * EMF compound command holding one attribute SetCommand per enabled match, with the new value
 * computed by the query's text matcher. It wraps that command in a change that runs on the
 * document's command stack. Callers set the replacement with setReplaceString and may narrow the
 * result with a selection before the LTK operations call checkInitialConditions and createChange.
 * Executed commands disable their matches so later runs skip them, and undo enables them again.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.treeagepro.ui.editors.util.HighlightManager;
import com.dradalia.treeagepro.util.SearchTextMatcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * This class provides refactoring capability for replacing search results
 * 
 */

public class ReplaceRefactoring extends Refactoring {



	/**
	 * Not final because a selection replaces it with a narrowed result; each later narrowing
	 * starts from the already narrowed one.
	 */
	private SearchResult		searchResult;

	/**
	 * Captured once from the original query, so narrowing the result does not change it.
	 */
	private final String				searchString;
	/**
	 * Stays null until setReplaceString is called, and checkInitialConditions reports null as an
	 * error.
	 */
	private String						replaceString;



	/**
	 * Creates refactoring with passed selection.
	 * 
	 * @param searchResult Search result.
	 * @param selection Selection.
	 */
	public ReplaceRefactoring(SearchResult searchResult, Object[] selection) {
		this(searchResult);
		checkSelection(selection);
	}

	/**
	 * Creates refactoring with passed search result.
	 * 
	 * @param searchResult Search result.
	 */
	public ReplaceRefactoring(SearchResult searchResult) {
		Assert.isNotNull(searchResult);
		this.searchResult = searchResult;
		searchString = ((SearchQuery) searchResult.getQuery()).getSearchString();
	}

	private void checkSelection(Object[] selection) {
		// A null or empty selection leaves the whole result in use.
		if (selection == null || selection.length == 0) {
			return;
		}
		searchResult = searchResult.getSelection(selection);
	}

	/**
	 * Updates refactoring selection with passed selected elements.
	 * 
	 * @param selection Selection.
	 */
	public void setSelection(Object[] selection) {
		checkSelection(selection);
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {

		RefactoringStatus result = new RefactoringStatus();


		return result;
	}

	/**
	 * Returns current search string.
	 * 
	 * @return Search string.
	 */
	public String getSearchString() {
		return searchString;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		// Because setReplaceString trims, whitespace-only input such as "   " ends up empty and is
		// rejected here too.
		if (replaceString == null || replaceString.isEmpty()) {
			return RefactoringStatus.createErrorStatus("Empty replace string");
		} else {
			return new RefactoringStatus();
		}

	}

	/**
	 * Returns list of the search elements to replace.
	 * 
	 * @param editorResults Results of one editor.
	 * @return List of replace elements.
	 */
	protected List<SearchResultData> getChangeList(EditorResults editorResults) {
		List<SearchResultData> changes = new ArrayList<SearchResultData>();
		// Node matches come first, in breadth-first order over the node tree, followed by
		// variables, trackers, distributions and tables.
		for (EditorResults.ResultEntry curNode : editorResults.getAllNodesResults()) {
			if (curNode.getValue() != null) {
				changes.addAll(curNode.getValue());
			}
		}
		changes.addAll(editorResults.getVariables().getValue());
		changes.addAll(editorResults.getTrackers().getValue());
		changes.addAll(editorResults.getDistributions().getValue());
		changes.addAll(editorResults.getTables().getValue());
		return changes;
	}

	/**
	 * Returns command for replacing search text to new text.
	 * 
	 * @param srData SearchResultData match.
	 * @param postpone Not used.
	 * @return Command for replacement.
	 */
	protected AbstractCommand getChangeCommand(final SearchResultData srData, Object postpone) {
		// The feature id is resolved against the object's own class, and the attribute must hold a
		// String for the cast below.
		final int n = srData.getFeatureId();
		final EObject eo = srData.getEObject();
		final EStructuralFeature feature = eo.eClass().getEStructuralFeature(n);
		SearchQuery query = getQuery();
		final SearchTextMatcher matcher = query.getTextMatcher();
		// The new value is computed now from the attribute's current text, and the command later
		// writes this fixed value.
		Object result = replace((String) eo.eGet(feature), query.getSearchString(), replaceString);
		// Marks the match disabled on execute and redo so createChange skips it; undo enables it
		// again and restores the matcher's highlights.
		return new SetCommand(TransactionUtil.getEditingDomain(eo), eo, feature, result) {
			@Override
			public void doUndo() {
				super.doUndo();
				srData.setEnabled(true);
				refresh();
				HighlightManager.getHighlightManager().redoHighlight(matcher);
			}

			@Override
			public void doRedo() {
				super.doRedo();
				srData.setEnabled(false);
				refresh();
			}

			@Override
			public void doExecute() {
				super.doExecute();
				srData.setEnabled(false);
			}
		};

	}

	/**
	 * Called after a replacement is undone or redone; does nothing here.
	 */
	public void refresh() {
	}

	/**
	 * Retrieves replacement result for given input.
	 * 
	 * @param text Input.
	 * @param search Search String
	 * @param replace Replace String
	 * @return Replace result.
	 */
	protected Object replace(String text, String search, String replace) {
		// Reads the matcher from the current result's query on each call.
		return ((SearchQuery) searchResult.getQuery()).getTextMatcher().replace(text, search, replace);
	}

	public Change createChange(IProgressMonitor pm) {
		List<Change> changes = new ArrayList<Change>();
		

		// Builds one compound command per editor, so each document's replacements execute and undo
		// as one unit on that document's own stack.
		for (EditorResults curEditorResults : searchResult.getResults()) {

			CompoundCommand commands = new CompoundCommand();
			List<SearchResultData> sResultDataList = getChangeList(curEditorResults);
			for (SearchResultData srData : sResultDataList) {
				if (srData.isEnabled()) {
					// getChangeCommand ignores the second argument.
					commands.append(getChangeCommand(srData, getQuery().getSearchString()));
				}
			}
			// Editors whose matches are all disabled add no change. For example, one editor with
			// three enabled matches and one with none give a composite holding a single change of
			// three commands.
			if (!commands.isEmpty()) {
				ReplaceChange change = new ReplaceChange(commands, curEditorResults);
				changes.add(change);
			}
		}
		if (changes.isEmpty()) {
			// Null tells the caller there is nothing to perform.
			return null;
		}
		CompositeChange change = new CompositeChange("Replace");
		change.addAll(changes.toArray(new Change[changes.size()]));
		return change;
	}

	/**
	 * Sets new replace string to perform replacement with.
	 * 
	 * @param replaceString New Replace string.
	 */
	public void setReplaceString(String replaceString) {
		// Trims surrounding whitespace; a null argument would throw.
		this.replaceString = replaceString.trim();
	}

	private SearchQuery getQuery() {
		return (SearchQuery) searchResult.getQuery();
	}

	/**
	 * Executes a prepared compound command on the editing domain of one editor's tree document;
	 * validation always reports OK.
	 */
	private static final class ReplaceChange extends Change {

		private final CompoundCommand	masterCommand;
		private final EditorResults		editorResults;

		private ReplaceChange(final CompoundCommand masterCommand, EditorResults editorResults) {
			this.masterCommand = masterCommand;
			this.editorResults = editorResults;
		}

		@Override
		public String getName() {
			return "Replace";
		}

		@Override
		public void initializeValidationData(IProgressMonitor pm) {
		}

		@Override
		public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
			return RefactoringStatus.create(Status.OK_STATUS);
		}

		@Override
		public Change perform(IProgressMonitor pm) throws CoreException {
			EditingDomain editingDomain = TransactionUtil.getEditingDomain(editorResults.getTreeDocument());
			CommandStack commandStack = editingDomain.getCommandStack();
			// Going through the command stack makes the replacement undoable from the editor;
			// returning null gives the refactoring framework no undo change of its own.
			commandStack.execute(masterCommand);
			return null;
		}

		@Override
		public Object getModifiedElement() {
			return editorResults;
		}
	}

}
