/*
 * Shows search matches from the tree-model editors as a page in the Eclipse search view: a JFace
 * tree beside a find/replace group, from which the user steps through matches, replaces them or
 * opens them in their editor. A SearchResult supplies a list of EditorResults, and its listener
 * rebuilds the tree on the UI thread, creates the replace panel when needed, expands items, sets
 * button states and highlights the query text. Button presses and selection changes run
 * moveSelection, checkSelection and checkAvailableReplaces, which scan leaf TreeItems and the
 * isEnabled flag of each SearchResultData. Every replace works through a new ReplaceRefactoring
 * bound to the current result, whose refresh calls back into this page. The tree, sash and group
 * are built in createControl, and a part listener removes the results of editors that close.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaIconProvider;
import com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.editors.util.HighlightManager;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.util.SelectInDiagramHelper;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;

/**
 * Search view page holding one SearchResult at a time, plus the SWT controls and listeners built
 * around it.
 */
public final class SearchResultPage extends Page implements
		ISearchResultPage {
	/**
	 * Result now shown; the result listener is registered on this object and no other.
	 */
	private SearchResult currentResult;
	/**
	 * Installed as the site's selection provider in createControl; it passes on tree viewer
	 * selections with itself as the event source.
	 */
	private SearchResultPage.SelectionProviderAdapter fViewerAdapter;
	private TreeViewer treeViewer;
	private Group findReplaceGroup;
	private FindReplacePanel findReplacePanel;
	private SashForm container;
	private ISearchResultViewPart fPart;
	/**
	 * Slot 0 holds Find next, slot 1 Replace and slot 2 Replace all; every slot is null before
	 * createButtons runs and again after the panel is torn down, so callers test for null and
	 * disposal before use.
	 */
	private final Button[] buttonControls = new Button[3];
	private Tree tree;
	private String id;
	/**
	 * The listener is kept together with the page it was added to, so dispose removes it from that
	 * same page.
	 */
	private IPartListener partListener;
	private IWorkbenchPage partListenerPage;

	public SearchResult getInput() {
		return currentResult;
	}

	public String getID() {
		return id;
	}

	public String getLabel() {
		if (currentResult != null) {
			return currentResult.getLabel();
		}
		// With no result the view shows an empty label.
		return "";
	}

	/**
	 * No UI state is kept, so restoreState and saveState do nothing.
	 */
	public Object getUIState() {
		return null;
	}

	public void restoreState(IMemento memento) {

	}

	public void saveState(IMemento memento) {

	}

	public void setID(String id) {
		this.id = id;
	}

	/**
	 * Result change events are queued with asyncExec, so the widget work below runs on the UI
	 * thread.
	 */
	private final ISearchResultListener listener = event -> Display
			.getDefault().asyncExec(() -> {
				// Nothing happens while the page has no result or its controls are not yet built.
				if (getInput() != null && treeViewer != null) {
					treeViewer.setInput(getInput().getResults());
					fPart.updateLabel();
					// With zero matches only the highlights are cleared; the replace panel is
					// neither built nor changed, and nothing is expanded.
					if (getInput().getNumberOfMatches() == 0) {
						HighlightManager.getHighlightManager().clearHighlights();
						return;
					}
					// Builds the panel or binds it to a new refactoring; layout(true) drops cached
					// sizes so the sash shows the group's new contents.
					createReplacePanel(getInput());
					container.layout(true);

					// The viewer input is the results list, and its first EditorResults chooses
					// the expansion. With 250 node results, only the first element of
					// getNodesResults is expanded, to all levels (-1); with 200 or fewer, the
					// whole tree is expanded.
					EditorResults resultEntry = ((List<EditorResults>) treeViewer
							.getInput()).get(0);
					if (resultEntry.getNodesResults() != null
							&& resultEntry.getAllNodesResults().size() > 200) {
						Object firstElement = resultEntry.getNodesResults()
								.iterator().next();
						treeViewer.expandToLevel(firstElement, -1);
					} else {
						treeViewer.expandAll();
					}

					// Button states are computed after expansion, because both helpers read the
					// TreeItems the viewer has created.
					checkAvailableReplaces();
					highlight();
				}
			});

	/**
	 * The listener moves from the old result to the new one, so only the shown result can refresh
	 * the page. A null result also tears down the replace panel and buttons; otherwise an existing
	 * panel is bound to the new result.
	 */
	public void setInput(final ISearchResult result, final Object input) {
		if (currentResult != null) {
			currentResult.removeListener(listener);
		}
		currentResult = (SearchResult) result;
		if (currentResult != null) {
			currentResult.addListener(listener);
		}
		if (treeViewer != null) {
			treeViewer.setInput(currentResult != null ? currentResult.getResults() : null);
		}

		if (result == null) {
			createReplacePanel(null);
		} else if (findReplacePanel != null && !findReplacePanel.isDisposed()) {
			// A panel that already exists is kept but bound to a refactoring over the new result.
			findReplacePanel.setfReplaceRefactoring(getRefactoring());
		}
	}

	public void setViewPart(final ISearchResultViewPart part) {
		fPart = part;
	}

	@Override
	public void init(final IPageSite pageSite) {
		super.init(pageSite);
		// The site has no selection provider until createControl installs the adapter.
		getSite().setSelectionProvider(null);
	}

	/**
	 * Each call builds a new ReplaceRefactoring over the currentResult of that moment; its refresh
	 * is routed to refreshTree so the tree and buttons follow each replacement.
	 */
	private ReplaceRefactoring getRefactoring() {
		return new ReplaceRefactoring(currentResult) {
			@Override
			public void refresh() {
				refreshTree();
			}
		};
	}

	/**
	 * Both button checks read the present TreeItems, and then the viewer refresh updates labels
	 * and children.
	 */
	private void refreshTree() {
		checkSelection();
		checkAvailableReplaces();
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	private void createReplacePanel(final SearchResult input) {
		if (input == null) {
			// Disposing every child of the group removes the panel and the button row; the panel
			// then reports itself disposed, so the next non-null input builds a new one.
			for (final Control control : findReplaceGroup.getChildren()) {
				control.dispose();
			}
			treeViewer.setSelection(null);

			// The chained assignment clears all three slots, so the null checks in checkSelection
			// and checkAvailableReplaces skip the disposed buttons.
			buttonControls[2] = (buttonControls[1] = (buttonControls[0] = null));
			return;
		}
		// A new panel gives the sash weights 2 to 1, so the tree gets two thirds of the space and
		// the group one third.
		if (findReplacePanel == null || findReplacePanel.isDisposed()) {
			findReplacePanel = new FindReplacePanel(
					getRefactoring(), findReplaceGroup, 0);
			container.setWeights(new int[] {2, 1 });
			createButtons();
			// Packing resizes the group to fit the panel and the button row just added.
			findReplaceGroup.pack(true);
		} else {
			findReplacePanel.setfReplaceRefactoring(getRefactoring());
		}
	}

	/**
	 * Adds a centred row of three push buttons to the group; each carries an Integer tag from 1 to
	 * 3, and one shared listener switches on that tag.
	 */
	private void createButtons() {
		final Composite parent = new Composite(findReplaceGroup, SWT.NONE);
		final RowLayout layout = new RowLayout();
		layout.justify = true;
		layout.fill = true;
		layout.pack = false;
		layout.center = true;
		parent.setLayout(layout);
		final GridData gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.verticalAlignment = SWT.BEGINNING;
		parent.setLayoutData(gridData);
		final Button nextButton = new Button(parent, SWT.PUSH);
		nextButton.setText("Find next");
		nextButton.setData(1);
		final Button replaceButton = new Button(parent, SWT.PUSH);
		replaceButton.setText("Replace");
		replaceButton.setData(2);
		// Replace stays disabled until checkSelection finds a selection whose SearchResultData
		// leaves are all enabled.
		replaceButton.setEnabled(false);
		final Button replaceAllButton = new Button(parent, SWT.PUSH);
		replaceAllButton.setText("Replace all");
		replaceAllButton.setData(3);
		final SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Events without a source, and widgets without an Integer tag, are ignored.
				if (e.getSource() == null || !(e.widget.getData() instanceof Integer)) {
					return;
				}
				switch ((int) e.widget.getData()) {
				case 1: {
					moveSelection();
					break;
				}
				// Replace needs a selection. It hands the tree selection to the panel, replaces,
				// refreshes, moves to the next match, and then binds a new refactoring for the
				// next replacement.
				case 2: {
					if (tree.getSelection().length == 0) {
						return;
					}
					findReplacePanel.setSelection(tree
							.getSelection());
					findReplacePanel.replaceSelected();
					refreshTree();
					moveSelection();
					final ReplaceRefactoring refactoring = getRefactoring();
					findReplacePanel.setfReplaceRefactoring(refactoring);
					break;
				}
				// Replace all sets a null selection on the panel before replaceSelected and,
				// unlike Replace, neither moves the selection nor binds a new refactoring.
				case 3: {
					findReplacePanel.setSelection(null);
					findReplacePanel.replaceSelected();
					refreshTree();
					break;
				}
				}
			}
		};

		nextButton.addSelectionListener(listener);
		replaceButton.addSelectionListener(listener);
		replaceAllButton.addSelectionListener(listener);

		buttonControls[0] = nextButton;
		buttonControls[1] = replaceButton;
		buttonControls[2] = replaceAllButton;
	}

	/**
	 * Selects the next match. It first looks for an enabled SearchResultData leaf below the
	 * selected item, then for the first leaf after it in display order, and wraps to the first
	 * leaf when it reaches the end.
	 */
	private void moveSelection() {
		TreeItem[] selection = tree.getSelection();
		if (selection.length == 0) {
			if (currentResult.getNumberOfMatches() == 0) {
				return;
			}
			// With nothing selected, and at least one match, the first top-level item becomes the
			// starting point.
			tree.setSelection(tree.getItems()[0]);
			selection = tree.getSelection();
		}
		// The tree is SWT.SINGLE, so this is the only selected item.
		TreeItem root = selection[selection.length - 1];
		List<TreeItem> leafs = new ArrayList<>();
		getItems(root.getItems(), leafs);
		// In this pass a leaf must be an enabled SearchResultData. The scan below skips only
		// disabled SearchResultData leaves, so leaves of other types can be chosen there.
		if (!leafs.isEmpty()) {
			for (final TreeItem item : leafs) {
				if (!(item.getData() instanceof SearchResultData) || !((SearchResultData) item.getData()).isEnabled())
					continue;
				tree.setSelection(item);
				notifyTree();
				return;
			}
			// No enabled leaf lies below, so the search resumes after the last leaf of this
			// subtree. For example, an editor item whose matches are all disabled hands over to
			// the leaf that follows it.
			root = leafs.get(leafs.size() - 1);
		}
		leafs = new ArrayList<>();
		getItems(tree.getItems(), leafs);
		boolean found = false;
		// found turns true at the starting leaf, and the next leaf that is not a disabled
		// SearchResultData is chosen.
		for (final TreeItem currentItem : leafs) {
			if (found) {
				if (currentItem.getData() instanceof SearchResultData
						&& !((SearchResultData) currentItem.getData())
								.isEnabled()) {
					continue;
				}
				tree.setSelection(currentItem);
				notifyTree();
				return;
			} else {
				if (!currentItem.equals(root))
					continue;
				found = true;
			}
		}
		// If the starting item is not among the leaves, the selection stays as it is.
		if (!found) {
			return;
		}
		// The starting leaf was the last usable one, so the search wraps to the first leaf in the
		// tree.
		final TreeItem topItem = leafs.get(0);
		if (topItem.getData() instanceof SearchResultData
				&& !((SearchResultData) topItem.getData())
						.isEnabled()) {
			// The first leaf is disabled. The selection stays on the starting leaf if that leaf is
			// enabled; otherwise it is cleared, and notifyTree then returns early on the empty
			// selection.
			if (!(root.getData() instanceof SearchResultData)
					|| !((SearchResultData) root.getData())
							.isEnabled()) {
				treeViewer.setSelection(null);
				notifyTree();
				return;
			}
			tree.setSelection(root);
		} else {
			tree.setSelection(topItem);
		}
		notifyTree();
	}

	/**
	 * Setting an SWT Tree's selection from code does not notify listeners, so an SWT.Selection event
	 * is raised by hand. Nothing is sent when the selection is empty.
	 */
	private void notifyTree() {
		if (tree.getSelection().length == 0) {
			return;
		}
		final Event event = new Event();
		event.type = SWT.Selection;
		event.widget = tree;
		tree.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Collects leaves depth-first in display order; an item with children adds only its
	 * descendants. For example, an editor item with two entries holding three and one matches adds
	 * four items.
	 */
	private void getItems(final TreeItem[] items, final List<TreeItem> roots) {
		for (final TreeItem treeItem : items) {
			final TreeItem[] subitems = treeItem.getItems();
			if (subitems.length == 0) {
				roots.add(treeItem);
			} else {
				getItems(subitems, roots);
			}
		}
	}

	/**
	 * Replace all is enabled when at least one leaf holds an enabled SearchResultData; the scan
	 * stops at the first one found.
	 */
	private void checkAvailableReplaces() {
		final List<TreeItem> resultNodes = new ArrayList<>();
		getItems(tree.getItems(), resultNodes);
		boolean replacesAvailable = false;
		for (final TreeItem item : resultNodes) {
			final Object data = item.getData();
			if (data instanceof SearchResultData) {
				replacesAvailable |= ((SearchResultData) data)
						.isEnabled();
			}
			if (replacesAvailable) {
				break;
			}
		}
		if (buttonControls[2] != null
				&& !buttonControls[2].isDisposed()) {
			buttonControls[2].setEnabled(replacesAvailable);
		}
	}

	/**
	 * Replace is enabled only when every SearchResultData leaf under the selection is enabled;
	 * leaves of other types are not counted. Selecting an editor item that holds one disabled
	 * match therefore disables Replace.
	 */
	private void checkSelection() {
		// No check is made before the panel has been created once.
		if (findReplacePanel == null) {
			return;
		}
		final TreeItem[] items = tree.getSelection();
		// An empty selection disables Replace.
		if (items.length == 0) {
			if (buttonControls[1] != null
					&& !buttonControls[1].isDisposed()) {
				buttonControls[1].setEnabled(false);
			}
			return;
		}
		final List<TreeItem> resultNodes = new ArrayList<>();
		getItems(items, resultNodes);

		boolean replacesAvailable = true;
		for (final TreeItem item : resultNodes) {
			final Object data = item.getData();
			if (data instanceof SearchResultData) {
				replacesAvailable &= ((SearchResultData) data)
						.isEnabled();
			}
			if (!replacesAvailable) {
				break;
			}
		}
		if (buttonControls[1] != null
				&& !buttonControls[1].isDisposed()) {
			buttonControls[1].setEnabled(replacesAvailable);
		}
	}

	@Override
	public void createControl(final Composite parent) {
		// The adapter must be the site's selection provider before the viewer starts forwarding
		// events to it.
		fViewerAdapter = new SelectionProviderAdapter();
		getSite().setSelectionProvider(fViewerAdapter);
		container = new SashForm(parent, 4);
		final GridLayout containerLayout = DialogUtilities
				.createNoSpaceLayout();
		container.setLayout(containerLayout);
		final GridData containerData = new GridData(GridData.FILL_BOTH);
		containerData.grabExcessHorizontalSpace = true;
		containerData.grabExcessVerticalSpace = true;
		// Keeps the find/replace group aligned to the top of its sash cell.
		final GridData replaceData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		container.setLayoutData(containerData);

		// SWT.SINGLE allows at most one selected item, which moveSelection and the double-click
		// handler take as given.
		tree = new Tree(container, SWT.SINGLE);
		tree.setLayoutData(containerData);
		findReplaceGroup = new Group(container, SWT.NONE);
		findReplaceGroup.setLayout(new GridLayout());
		findReplaceGroup.setText("Find/Replace");
		findReplaceGroup.setLayoutData(replaceData);
		// The viewer wraps the tree created above, so it must be built after the tree.
		createTreeViewer();

		// On double-click, the diagram comes from the nearest EditorResults ancestor. When there
		// is a diagram, it is activated first so that selectNode reveals the node in it; otherwise
		// the match belongs to an external subtree editor.
		tree.addListener(SWT.MouseDoubleClick, event -> {
			if (tree.getSelectionCount() == 1) {
				final Diagram diagram = getDiagram(tree.getSelection()[0]);
				final Object data = tree.getSelection()[0].getData();
				if (diagram != null) {
					SelectInDiagramHelper.activateDiagram(diagram);
					if (data instanceof SearchResultData) {

						// A match without its own node falls back to the TreeNode key of its
						// parent ResultEntry.
						if (((SearchResultData) data)
								.getNode() != null) {
							selectNode(((SearchResultData) data).getNode());
						} else {
							final TreeItem parentItem = tree
									.getSelection()[0].getParentItem();
							if (parentItem != null
									&& parentItem.getData() instanceof EditorResults.ResultEntry) {
								final EditorResults.ResultEntry entry = (EditorResults.ResultEntry) parentItem
										.getData();
								if (entry.getKey() instanceof TreeNode) {
									selectNode((TreeNode) entry.getKey());
								}
							}
						}

					} else if (data instanceof EObject) {
						// A bare EObject reveals the active root node of its container, which is
						// cast to TreeDocument.
						selectNode(((TreeDocument) ((EObject) data).eContainer())
								.getActiveRootNode());
					} else if (data instanceof EditorResults.ResultEntry) {
						EditorResults.ResultEntry entry = (EditorResults.ResultEntry) data;
						if (entry.getKey() instanceof TreeNode) {
							selectNode((TreeNode) entry.getKey());
						}
					}
					return;
				}
				selectExternalNode(tree.getSelection()[0]);
			}
		});

		// checkSelection sets the Replace button before the adapter passes the event on to the
		// site.
		treeViewer.addSelectionChangedListener(event -> checkSelection());
		treeViewer.addSelectionChangedListener(fViewerAdapter);

		// Uses the page active at creation time; dispose removes the listener from this same page.
		partListenerPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		partListener = new IPartListener(){

			@Override
			public void partActivated(IWorkbenchPart part) {

			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {

			}

			// When an editor closes, its top-level item and child items are disposed, its results
			// are removed from the model, and the page is reset to no input once no matches
			// remain.
			@Override
			public void partClosed(IWorkbenchPart part) {
				if(tree.isDisposed()){
					return;
				}
				for(int k = 0; k < tree.getItemCount(); k++){
					if(tree.getItem(k).getData() instanceof EditorResults && ((EditorResults)tree.getItem(k).getData()).getEditor() == part){
						try{
							// Child items are disposed before their parent item, and update
							// repaints the tree at once.
							for(TreeItem item : tree.getItem(k).getItems()){
								item.dispose();
							}
							tree.getItem(k).dispose();
							tree.update();
						}catch(Exception e){
							LoggingUtil.getLog().error("", e);
						}
					}
				}
				try{
					if(getInput() == null){
						return;
					}
					getInput().removeEditorResults(part);
					if(getInput().getNumberOfMatches() == 0){
						// setInput(null, null) empties the viewer and removes the replace panel
						// and buttons.
						setInput(null, null);
					}
					fPart.updateLabel();
				}catch(NullPointerException e){
					LoggingUtil.getLog().error("", e);
				}
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {

			}

			@Override
			public void partOpened(IWorkbenchPart part) {

			}

		};
		partListenerPage.addPartListener(partListener);
	}

	@Override
	public void dispose() {

		// Clears highlights and detaches both listeners, so no later part or result event reaches
		// this disposed page.
		HighlightManager.getHighlightManager().clearHighlights();
		if (partListenerPage != null && partListener != null) {
			partListenerPage.removePartListener(partListener);
		}
		if (currentResult != null) {
			currentResult.removeListener(listener);
		}

	}

	/**
	 * The sash is the page's root control and holds the tree and the group.
	 */
	public Control getControl() {
		return container;
	}

	public void setActionBars(final IActionBars actionBars) {
	}

	public void setFocus() {
		if (tree != null)
			tree.setFocus();
	}

	/**
	 * Walks up the parent items to the EditorResults item and returns its diagram.
	 */
	private Diagram getDiagram(TreeItem item) {
		if (item.getData() instanceof EditorResults) {
			return ((EditorResults) item.getData()).getDiagram();
		} else {
			return getDiagram(item.getParentItem());
		}
	}

	/**
	 * Reveals the node in whichever editor is active, so callers activate the right editor first.
	 */
	private static void selectNode(final TreeNode node) {
		EditorsUtil.revealTreeNodeInActiveEditor(node);
	}

	/**
	 * Highlights text matching the current query in the editors.
	 */
	private void highlight() {
		// The query is cast to SearchQuery to get the text matcher used for highlighting.
		HighlightManager.getHighlightManager().highlightText(
				((SearchQuery) getInput().getQuery()).getTextMatcher());
	}

	/**
	 * Walks up to the EditorResults item, activates and focuses its editor as an
	 * ExternalSubtreeEditor, then selects either the match's node or the entry's TreeNode key.
	 */
	private static void selectExternalNode(final TreeItem item) {
		TreeItem parent = item;
		while (!(parent.getData() instanceof EditorResults)) {
			parent = parent.getParentItem();
		}
		final ExternalSubtreeEditor load = (ExternalSubtreeEditor) (Object) ((EditorResults) parent.getData()).getEditor();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.activate(load);
				load.setFocus();
		if (item.getData() instanceof SearchResultData) {
			load.selectNode(((SearchResultData) item.getData()).getNode());
		}else if (item.getData() instanceof EditorResults.ResultEntry) {
			EditorResults.ResultEntry entry = (EditorResults.ResultEntry) item
					.getData();
			if (entry.getKey() instanceof TreeNode) {
				load.selectNode((TreeNode) entry.getKey());
			}
		}
	}

	/**
	 * Sets up sorting through localCompare, a content provider built on EditorResults and
	 * ResultEntry, and a label provider for icons and text.
	 */
	private void createTreeViewer() {
		treeViewer = new TreeViewer(tree);
		treeViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(final Viewer viewer, final Object e1, final Object e2) {
				return localCompare(e1, e2);
			}
		});
		treeViewer.setContentProvider(new ITreeContentProvider() {

			public void dispose() {

			}

			public Object[] getChildren(final Object parent) {

				// The viewer input is a list of EditorResults, which become the top-level items.
				if (parent instanceof ArrayList) {
					return ((ArrayList<?>) parent).toArray();
				} else if (parent instanceof EditorResults) {
					final List<Object> rootItems = new ArrayList<>();
					final EditorResults treeItem = (EditorResults) parent;

					if (treeItem.getVariables().size() > 0) {
						rootItems.add(treeItem.getVariables());
					}

					if (treeItem.getTrackers().size() > 0) {
						rootItems.add(treeItem.getTrackers());
					}

					if (treeItem.getTables().size() > 0) {
						rootItems.add(treeItem.getTables());
					}

					if (treeItem.getDistributions().size() > 0) {
						rootItems.add(treeItem.getDistributions());
					}

					if (treeItem.getNodesResults() != null) {
						rootItems.addAll(treeItem.getNodesResults());
					}

					return rootItems.toArray();
				} else if (parent instanceof EditorResults.ResultEntry) {
					final List<Object> rootItems = new ArrayList<>();
					if (((EditorResults.ResultEntry) parent).getValue() != null) {
						rootItems.addAll(((EditorResults.ResultEntry) parent).getValue());
					}

					rootItems.addAll(((EditorResults.ResultEntry) parent).getChildren());

					return rootItems.toArray();
				}

				// Any other element is a leaf.
				return new Object[0];
			}

			public Object getParent(final Object element) {
				return null;
			}

			public boolean hasChildren(final Object element) {

				// Builds the full child array only to test whether it is empty.
				return !(getChildren(element).length == 0);

			}

			public Object[] getElements(final Object inputElement) {

				// The input list is expanded through getChildren, so its EditorResults become the
				// roots.
				return getChildren(inputElement);
			}

			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
				viewer.refresh();
			}
		});

		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(final Object element) {
				Image image = null;

				if (element instanceof EditorResults) {
					image = ((EditorResults) element).getEditor()
							.getTitleImage();
				}
				if (image == null && element instanceof EditorResults.ResultEntry) {
					String itemName = "";
					final Object type = ((EditorResults.ResultEntry) element).getKey();
					if (type instanceof TreeNode) {
						image = DradaLiaIconProvider.getIcon((TreeNode) type);
					} else if (type instanceof String) {
						// Group keys given as strings are mapped to the model type name whose icon
						// stands for that group.
						if (type.equals("Variables")) {
							itemName = "VariableDefinition";
						} else if (type.equals("Trackers")) {
							itemName = "Tracker";
						} else if (type.equals("Distributions")) {
							itemName = "DistributionSampler";
						} else if (type.equals("Tables")) {
							itemName = "Table";
						}

						image = DradaLiaIconProvider.getIcon(itemName);
					}
				}
				if (image == null && element instanceof EObject) {
					String itemName = "";
					if (element instanceof EObject) {
						itemName = ((EObject) element).eClass().getName();
					}
					image = DradaLiaIconProvider.getIcon(itemName);
				}

				if (image == null && element instanceof SearchResultData) {
					final EObject eObject = ((SearchResultData) element).getEObject();
					// Node matches and unknown objects take the Definition icon, tree elements and
					// parseables take their own class icon, and Markov data takes the Binding
					// icon.
					if (eObject instanceof TreeNode) {
						image = DradaLiaIconProvider.getIcon(Messages.SearchResultPage_Definition);
					} else if (eObject instanceof TreeElement
							|| eObject instanceof Parseable) {
						image = DradaLiaIconProvider.getIcon(eObject.eClass().getName());
					} else if (eObject instanceof MarkovAnalysisData) {
						image = DradaLiaIconProvider.getIcon(Messages.SearchResultPage_Binding);
					} else {
						image = DradaLiaIconProvider.getIcon(Messages.SearchResultPage_Definition);
					}
				}

				if (image == null || image.isDisposed()) {
					return null;
				}
				return image;
			}

			@Override
			public String getText(final Object element) {
				String text = "";
				if (element instanceof EditorResults) {
					text = ((EditorResults) element).getEditor()
							.getPartName();
					if (text == null || text.isEmpty()) {
						return "";
					}
					text = text.replace("\r", " ").replace("\n", " ");
					return text;
				}

				else if (element instanceof EditorResults.ResultEntry) {
					final Object type = ((EditorResults.ResultEntry) element).getKey();
					if (type instanceof TreeNode) {
						final TreeNode node = (TreeNode) type;
						text = node.getLabel();
						if (text == null || text.isEmpty()) {
							return "";
						}
						text = text.replace("\r", " ").replace("\n", " ");
						return text;
					} else if (type instanceof TreeDiagramEditor) {
						text = (((TreeDiagramEditor) type)
								.getPartName());
						if (text == null || text.isEmpty()) {
							return "";
						}
						text = text.replace("\r", " ").replace("\n", " ");
						return text;
					}
					// Keys of any other type, such as the group strings, are shown with toString.
					return ((EditorResults.ResultEntry) element).getKey()
							.toString();
				} else if (element instanceof SearchResultData) {
					final SearchResultData data = (SearchResultData) element;

					text = getDataText(data);
				} else {
					// An element of no known type is shown by its class name.
					text = element.getClass().toString();
				}

				return text;
			}

		});
	}

	/**
	 * Chooses a label format from the match's type_feature name. For example, "Probability_value"
	 * with trimmed value 0.5 gives the Probability message followed by " = 0.5". Names that match
	 * no case fall back to data.toString().
	 */
	private static String getDataText(final SearchResultData data) {
		String text = "";
		if (data.getName().equals(
				"DistributionSampler_label")) {
			text = String.format("%s %s: %s", "Distribution",
					"label", data.getValue().toString()
							.replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"DistributionSampler_nameID")) {
			text = String.format("%s: %s", "Distribution",
					data.getValue().toString());
		} else if (data.getName().equals(
				"DistSampParameter_name")) {
			text = String.format("%s %s: %s", "Distribution",
					"parameter", data.getValue().toString());
		} else if (data.getName().equals(
				"DistSampParameter_value")) {
			// A parameter value is shown beside its parameter's name, for example "Distribution
			// parameter: mean = 3".
			text = String.format("%s %s: %s = %s", "Distribution",
					"parameter",
					data.getNameFeatureValue(), data.getValue().toString());
		} else if (data.getName().equals(
				"EStringToStringMapEntry_key"))

		{
			text = String.format("%s %s: %s", data.getContainerName(),
					"parameter", data.getValue()
							.toString());
		} else if (data.getName().equals(
				"EStringToStringMapEntry_value"))

		{
			text = String.format("%s %s: %s = %s", data.getContainerName(),
					"parameter",
					data.getKeyFeatureValue(), data.getValue().toString());
		} else if (data.getName().equals(
				"MarkovBinding_name"))

		{
			text = String.format("%s: %s", Messages.SearchResultPage_StateBinding, data
					.getValue().toString());
		} else if (data.getName().equals(
				"MarkovBinding_value"))

		{
			text = String.format("%s: %s = %s", Messages.SearchResultPage_StateBinding,
					data.getNameFeatureValue(), data.getValue()
							.toString());
		} else if (data.getName().equals(
				"MarkovJumpTransitionData_markovJumpState"))

		{
			text = String.format("%s: %s", Messages.SearchResultPage_JumpState, data.getValueTrimmed());
		} else if (data.getName().equals(
				"Payoff_value"))

		{
			text = String.format("%s = %s", Messages.dlg_SearchResultPage_Payoff, data
					.getValueTrimmed());
		} else if (data.getName().equals(
				"Probability_value"))

		{
			text = String.format("%s = %s", Messages.dlg_SearchResultPage_Probability,
					data.getValueTrimmed());
		} else if (data.getName().equals(
				"StateReward_value"))

		{
			text = String.format("%s = %s", Messages.dlg_SearchResultPage_StateReward, data
					.getValueTrimmed());
		} else if (data.getName().equals(
				"Table_comment"))

		{
			text = String.format("%s %s: %s", "Table",
					"comment", data.getValue()
							.toString().replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"Table_dataProvider"))

		{
			text = String.format("%s %s: %s", data.getObjectName(),
					"data provider", data.getValue()
							.toString());
		} else if (data.getName().equals(
				"Table_nameID"))

		{
			text = String.format("%s: %s", data.getObjectName(),
					data.getValue().toString());
		} else if (data.getName().equals(
				"TerminationCondition_comment"))

		{
			text = String.format("%s %s: %s",
					"Termination Condition", "comment",
					data.getValue().toString().replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"TerminationCondition_value"))

		{
			text = String.format("%s = %s", Messages.SearchResultPage_TermCond, data.getValue().toString());
		} else if (data.getName().equals(
				"Tracker_label"))

		{
			text = String.format("%s: %s", data.getObjectName(), data.getValue()
					.toString());
		} else if (data.getName().equals(
				"Tracker_nameID"))

		{
			text = String.format("%s: %s", Messages.dlg_SearchResultPage_TrackerName, data
					.getValue().toString());
		} else if (data.getName().equals(
				"TrackerModification_comment"))

		{
			text = String.format("%s %s: %s", data.getObjectName(),
					"comment", data.getValue().toString());
		} else if (data.getName().equals(
				"TrackerModification_tracker"))

		{
			text = String.format("%s %s: %s", data.getObjectName(),
					"tracker", data.getValue().toString());
		} else if (data.getName().equals(
				"TrackerModification_value"))

		{
			// The matched object must be a TrackerModification, because its tracker is printed
			// before the value.
			text = String.format("%s: %s = %s",
					Messages.dlg_SearchResultPage_TrackerModification, ((TrackerModification) data.getEObject())
							.getTracker(), data.getValueTrimmed());
		} else if (data.getName().equals(
				"TransitionReward_value"))

		{
			text = String.format("%s: %s", Messages.dlg_SearchResultPage_TransitionReward, data
					.getValueTrimmed());
		} else if (data.getName().equals(
				"TreeNode_cloneMasterName"))

		{
			text = String.format("%s %s: %s", "Tree Node",
					"clone master name", data.getValue().toString());
		} else if (data.getName().equals(
				"TreeNode_comment"))

		{
			text = String.format("%s %s: %s", "Tree Node",
					"comment", data.getValueTrimmed().replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"TreeNode_label"))

		{
			text = String.format("%s %s: %s", "Tree Node",
					"label", data.getValueTrimmed());
		} else if (data.getName().equals(
				"TreeNode_nameID"))

		{
			text = String.format("%s: %s", "Tree Node", data
					.getValueTrimmed());
		} else if (data.getName().equals(
				"Variable_comment"))

		{
			text = String.format("%s %s: %s", "Variable",
					"comment", data.getValueTrimmed().replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"Variable_label"))

		{
			text = String.format("%s: %s", data.getObjectName(),
					data.getValueTrimmed().replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"Variable_nameID"))

		{
			text = String.format("%s: %s", Messages.dlg_SearchResultPage_VariableName, data
					.getValue().toString());
		} else if (data.getName().equals(
				"VariableDefinition_comment"))

		{
			text = String.format("%s %s: %s", Messages.dlg_SearchResultPage_VariableDefinition,
					"comment", data.getValueTrimmed().replace("\r", " ").replace("\n", " "));
		} else if (data.getName().equals(
				"VariableDefinition_value"))

		{
			// The matched object must be a VariableDefinition, because its variable is printed
			// before the value.
			text = String.format("%s: %s = %s",
					Messages.dlg_SearchResultPage_VariableDefinition, ((VariableDefinition) data.getEObject())
							.getVariable(), data.getValueTrimmed());
		} else if (data.getName().equals(
				"VariableDefinition_variable"))

		{
			text = String.format("%s: %s", Messages.dlg_SearchResultPage_VariableDefinition,
					data.getValue().toString());
		} else {
			text = data.toString();
		}
		return text;
	}

	/**
	 * Orders sibling items. Entries keyed by diagram editors sort by part name, variables and
	 * trackers sort by nameID, and a Variable sorts before another TreeElement. Any other pair
	 * returns 0 and keeps its content order.
	 */
	private static int localCompare(final Object e1, final Object e2) {

		if (e1 instanceof EditorResults.ResultEntry && e2 instanceof EditorResults.ResultEntry) {
			final Object type1 = ((EditorResults.ResultEntry) e1).getKey();
			final Object type2 = ((EditorResults.ResultEntry) e2).getKey();
			if (type1 instanceof TreeDiagramEditor && type2 instanceof TreeDiagramEditor) {
				return ((TreeDiagramEditor) type1).getPartName()
						.compareTo(((TreeDiagramEditor) type2)
								.getPartName());
			}

		} else if (e1 instanceof Variable && e2 instanceof Variable) {
			return ((Variable) e1).getNameID().compareTo(
					((Variable) e2).getNameID());

		} else if (e1 instanceof Tracker && e2 instanceof Tracker) {
			return ((Tracker) e1).getNameID().compareTo(
					((Tracker) e2).getNameID());
		} else if (e1 instanceof TreeElement && e2 instanceof TreeElement) {
			if (e1 instanceof Variable) {
				return -1;
			} else {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Holds its own listener list, so the search view sees selection events that come from this
	 * page rather than from the viewer.
	 */
	private class SelectionProviderAdapter implements ISelectionProvider,
	ISelectionChangedListener {
		private final ArrayList<ISelectionChangedListener> fListeners;

		public SelectionProviderAdapter() {

			super();
			fListeners = new ArrayList<>(5);
		}

		public void addSelectionChangedListener(
				final ISelectionChangedListener listener) {
			fListeners.add(listener);

		}

		public ISelection getSelection() {

			// Reads and sets selection straight through the tree viewer.
			return treeViewer.getSelection();
		}

		public void removeSelectionChangedListener(
				final ISelectionChangedListener listener) {
			fListeners.remove(listener);

		}

		public void setSelection(final ISelection selection) {
			treeViewer.setSelection(selection);
		}

		/**
		 * Wraps the viewer's selection in a new event whose source is this adapter and sends it to
		 * every listener registered here.
		 */
		public void selectionChanged(final SelectionChangedEvent event) {
			final SelectionChangedEvent forwardedEvent = new SelectionChangedEvent(
					this, event.getSelection());
			for (final ISelectionChangedListener element : fListeners) {
				element.selectionChanged(forwardedEvent);
			}
		}
	}
}
