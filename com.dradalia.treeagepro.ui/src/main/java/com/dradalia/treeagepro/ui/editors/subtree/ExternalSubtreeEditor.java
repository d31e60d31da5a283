/*
 * Shows the active root node's subtree of a tree document as an SWT tree table with label,
 * probability and comment columns, and keeps the rows in step with the model through a listener on
 * the transactional editing domain. createPartControl builds the rows recursively with
 * createTreeItem, and every row is filled through setTreeItem, which records each node's main row
 * in map and its clone rows in clones. The model listener uses those two maps to refresh, dispose
 * or insert rows when a tree node or probability changes, and it marks the editor dirty. One
 * selection provider publishes the selected model node to the workbench site, and the other
 * publishes the selected TreeItem to the menus and keyboard actions. init must run before
 * createPartControl, since rows need the fonts, colors and adapter factory it creates.
 */
package com.dradalia.treeagepro.ui.editors.subtree;

import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.provider.TreeItemProviderAdapterFactory;
import com.dradalia.model.tree.provider.TreeNodeItemProvider;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.TreeModelBasedEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.PropertiesBrowserPageEx;
import com.dradalia.treeagepro.ui.editors.subtree.actions.AddBranchAction;
import com.dradalia.treeagepro.ui.editors.subtree.actions.DeleteNodesAction;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.emf.transaction.DemultiplexingListener;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public final class ExternalSubtreeEditor extends TreeModelBasedEditor 
									    implements ITabbedPropertySheetPageContributor {
	/**
	 * Serves as the property contributor id returned by getContributorId and as the id of the main
	 * context menu.
	 */
	public static final String ID = "com.dradalia.treeagepro.ui.editors.subtree.ExternalSubtreeEditor"; //$NON-NLS-1$
    
	private TreePreferences treePreferences = null;
    private TreeItemProviderAdapterFactory adapterFactory = null;
    
    /**
     * Registered as the site's selection provider; its selection holds the TreeNode stored as the
     * selected row's data.
     */
    private final SelectionProvider selectionProvider = new SelectionProvider();
    public SelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
    
    /**
     * Holds the selected TreeItem itself, which the context menus, keyboard actions and
     * showPopUpMenu read.
     */
    private final SelectionItemProvider selectionItemProvider = new SelectionItemProvider();
    public SelectionItemProvider getSelectionItemProvider() {
		return selectionItemProvider;
	}
    
    // Doesn't support Save As
	@Override
	public void doSaveAs() {
		// isSaveAsAllowed returns false, so reaching this method is treated as an error rather
		// than ignored.
		throw new UnsupportedOperationException();		
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);

		// setTreeItem asks this factory for each node's item provider to get the row image.
		adapterFactory = new TreeItemProviderAdapterFactory();
		treePreferences = TreePreferencesRegistry.getTreePreferences(getTreeDocument());
		
		// normalFont is the shell's own font and is not disposed here; cloneFont is an italic font
		// built from its font data and created here, so dispose() must release it.
		normalFont = site.getShell().getFont();
		cloneFont = site.getShell().getFont();
		FontData[] fDatas = cloneFont.getFontData();
		for (FontData data : fDatas) {
			data.setStyle(SWT.ITALIC);
		}
		cloneFont = new Font(site.getShell().getDisplay(),fDatas);
		// Also taken from the shell and left undisposed, unlike cloneColor, which is created
		// below.
		normalColor = getSite().getShell().getForeground();
		// This raises brightness by 0.5, up to at most 1, and keeps hue and saturation. For example, black has
		// brightness 0, so clone rows are drawn in a mid gray with brightness 0.5.
		cloneColor = new Color(null, new RGB(normalColor.getRGB().getHSB()[0],
				normalColor.getRGB().getHSB()[1],Math.min(1f, normalColor.getRGB().getHSB()[2]+0.5f)));
	}

	// Doesn't support Save As
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {
		// Both fields are set only in createPartControl, so the check covers an editor disposed
		// before its controls were built; the listener is removed first so no late notification
		// touches rows drawn with the disposed font and color.
		if (modelDomain != null && modelListener != null) {
			modelDomain.removeResourceSetListener(modelListener);
		}
		if (cloneFont != null) {
			cloneFont.dispose();
		}
		if (cloneColor != null) {
			cloneColor.dispose();
		}
		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		getSite().setSelectionProvider(getSelectionProvider());
		
        // SINGLE selection keeps both providers on one row, and showPopUpMenu reads only the first
        // element.
        final Tree tree = new Tree(parent, SWT.FULL_SELECTION | SWT.SINGLE);
        
        // Context menu, plus the insert and change-type menus shown from the keyboard
        ExternalSubtreeContextMenuProvider mgr = new ExternalSubtreeContextMenuProvider(ID, this,selectionItemProvider);
        // The standard "additions" group lets other contributions add entries to this menu.
        mgr.add(new Separator("additions")); //$NON-NLS-1$
        tree.setMenu(mgr.createContextMenu(tree));
        
        // These two menus are not attached to the tree; the key handler shows them at the selected
        // row.
        this.insertMenu = new ExternalSubtreeContextMenuProvider("insertNodeMenu", this,selectionItemProvider).createContextMenu(tree); //$NON-NLS-1$
        this.changeTypeMenu = new ExternalSubtreeContextMenuProvider("changeTypeMenu", this,selectionItemProvider).createContextMenu(tree); //$NON-NLS-1$
        
        tree.addKeyListener(getKeyAdapter());
        
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);

        final TreeColumn labelColumn = new TreeColumn(tree, SWT.LEFT);
        labelColumn.setText(Messages.dlg_ExternalSubtreeEditor_treeLabel);
        final TreeColumn probColumn = new TreeColumn(tree, SWT.RIGHT);
        probColumn.setText(Messages.dlg_ExternalSubtreeEditor_treeProbability);
        final TreeColumn commentColumn = new TreeColumn(tree, SWT.LEFT);
        commentColumn.setText(Messages.dlg_ExternalSubtreeEditor_treeComment);
        
        // A null parent makes createTreeItem create the top-level row itself; false marks the root
        // and its own descendants as main rows.
        createTreeItem(getTreeDocument().getActiveRootNode(), tree, null, false);
        
        // Packing after all rows exist sizes each column to its widest text.
        for (int i = 0 ; i < tree.getColumnCount() ; i++){
        	tree.getColumn(i).pack();
        }
        
        parent.layout(true);        
        tree.addSelectionListener(getSelectionProvider());
        tree.addSelectionListener(getSelectionItemProvider());
        
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(getTreeDocument());
		modelDomain = domain;
		// Only tree node and probability notifications are of interest here
		domain.addResourceSetListener(modelListener = new DemultiplexingListener() {
			@Override
			public NotificationFilter getFilter() {
				return NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.TREE_NODE)
					.or(NotificationFilter.createNotifierTypeFilter(TreePackage.Literals.PROBABILITY));
			}
			
			@Override
			protected void handleNotification(TransactionalEditingDomain domain, Notification notification) {
				// Every notification that passes the filter marks the editor dirty, even one that
				// changes no visible text.
				setDirty(true);
				Object oldValue = notification.getOldValue();
				Object newValue = notification.getNewValue();
				Object notifier = notification.getNotifier();
				firePropertyChange(IEditorPart.PROP_DIRTY);
				if (notifier instanceof Probability) {
					if (notification.getEventType() == Notification.SET) {
						// A probability's container is the node that owns it, so that node's main
						// row and each of its clone rows are rewritten to show the new value in
						// column 1.
						TreeNode containingNode = (TreeNode) ((Probability) notifier).eContainer();
						setTreeItem(containingNode, map.get(containingNode), false);
						if (clones.containsKey(containingNode)) {
							for (TreeItem item:clones.get(containingNode)) {
								setTreeItem(containingNode, item, true);
							}
						}
					}
				}
					// A SET on a tree node rewrites its main row, if it has one, and each clone
					// row; probability notifiers also reach this test but fail the inner
					// instanceof check.
					if (notification.getEventType() == Notification.SET) {
						if (notifier instanceof TreeNode) {
							if (map.get(notifier) != null) {
								setTreeItem((TreeNode)notifier, map.get(notifier), false);
							}
							if (clones.containsKey(notifier)) {
								for (TreeItem item:clones.get(notification.getNotifier())) {
									setTreeItem(((TreeNode)notifier), item, true);
								}
							}
						}
					} else if (notifier instanceof TreeNode) {
						if (notification.getEventType() == Notification.REMOVE) {
							if (oldValue instanceof TreeNode) {
								// Disposing a TreeItem also disposes its child items, so the
								// removed node's whole displayed subtree goes with it.
								TreeItem removedItem = map.remove((TreeNode)oldValue);
								if (removedItem != null) {
									removedItem.dispose();
								}
								if (clones.containsKey((TreeNode)oldValue)) {
									for (TreeItem item:clones.get(((TreeNode)oldValue))) {
										item.dispose();
									}
									clones.remove((TreeNode)oldValue);
								}
							}
						} else if (notification.getEventType() == Notification.ADD) {
							if (newValue instanceof TreeNode) {
								// Index of the new child in the parent node's child list.
								int position = notification.getPosition();
								TreeNode nd = (TreeNode) notifier;
								// The position from the notification, moved past any leading rows
								// for the clone master's children, puts the new row in the same
								// slot as the node in the model's child list.
								if (nd.getCloneMaster() != null && nd.getCloneMaster() != nd) {
									position += nd.getCloneMaster().getChildren().size();
								}
								// The parent node must already have a main row in map; the new row
								// is inserted there at the computed index.
								TreeItem item = new TreeItem(map.get(nd),SWT.NONE, position);
								setTreeItem((TreeNode)newValue, item, false);
								// Passing the new row as parent makes createTreeItem add only the
								// subtree under it, because setTreeItem has already filled and
								// registered the row.
								createTreeItem((TreeNode)newValue, tree, item, false);
								// Tree.setSelection sends no selection event, so one is built by
								// hand and given to both providers to make them hold the new row.
								tree.setSelection(item);
								Event event = new Event();
								event.widget = item;
								event.item = item;
								selectionProvider.widgetSelected(new SelectionEvent(event));
								selectionItemProvider.widgetSelected(new SelectionEvent(event));
								if (clones.containsKey(nd)) {
									for (TreeItem cloneItem:clones.get(nd)) {
										// Each clone row of the parent gets a matching clone row
										// at the same index, so every copy of the parent shows the
										// new child.
										TreeItem ic = new TreeItem(cloneItem,SWT.NONE, position);
										setTreeItem((TreeNode)newValue, ic, true);
										createTreeItem((TreeNode)newValue, tree, ic, true);
									}
								}
							}
						}
					}
				// Forces pending repaints so the changes show before the handler returns.
				tree.update();
			}
		});
        
		// The map is filled by now, so the root's main row can be found and its selection event
		// primes both providers.
		selectNode(getTreeDocument().getActiveRootNode());

	}
    
	private Menu insertMenu;
	private Menu changeTypeMenu;
	private TransactionalEditingDomain modelDomain;
	private DemultiplexingListener modelListener;
    
    private KeyAdapter getKeyAdapter() {
		return new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// MOD1 is Ctrl on most platforms and Command on macOS.
					if((e.stateMask & SWT.MOD1) != 0) {
						if(e.keyCode == 'a') {
							// A fresh action is given the current TreeItem selection and runs only
							// if it reports itself enabled; the Ctrl+Delete branch below works the
							// same way.
							AddBranchAction addBranchAction = new AddBranchAction();
							addBranchAction.selectionChanged(null, selectionItemProvider.getSelection());
							if(addBranchAction.isEnabled()) {
								addBranchAction.run(null);
							}
						} else if(e.keyCode == 't') {
							showPopUpMenu(changeTypeMenu);
						} else if(e.keyCode == SWT.DEL) { // delete
							DeleteNodesAction delAction = new DeleteNodesAction();
							delAction.selectionChanged(null, selectionItemProvider.getSelection());
							if(delAction.isEnabled()) {
								delAction.run(null);
							}						
						}
					} else if(e.stateMask == SWT.NONE && e.keyCode == SWT.INSERT) {
						showPopUpMenu(insertMenu);
					}
				}

				private void showPopUpMenu(Menu menu) {
					// The stored selection can be a row that a REMOVE notification has since
					// disposed, hence the check before reading its bounds.
					TreeItem selItem = (TreeItem) ((StructuredSelection)selectionItemProvider.getSelection()).getFirstElement();
					if (selItem.isDisposed()) {
						return;
					}
					// The row's top-left corner is converted from tree coordinates to screen
					// coordinates, so the menu opens over the selected row.
					menu.setLocation(selItem.getParent().toDisplay(selItem.getBounds().x, selItem.getBounds().y));
					menu.setVisible(true);
				}					
			};
	}
    
	/**
	 * map holds exactly one main row per node, replaced if a node is written again; clones holds
	 * each node's clone rows, any number and none twice.
	 */
	private final HashMap<TreeNode,TreeItem> map = new HashMap<TreeNode, TreeItem>();
	private final HashMap<TreeNode,ArrayList<TreeItem>> clones = new HashMap<TreeNode, ArrayList<TreeItem>>();
	private Font cloneFont;
	private Font normalFont;
	private Color cloneColor;
	private Color normalColor;

	/**
	 * Adds rows for the children of node under item, creating a top-level row only when parent is
	 * null. For a node whose clone master is another node, the master's children come first as
	 * clone rows with all-clone subtrees, then the node's own children keep the caller's isClone
	 * flag. Example: master M has children X and Y, and node C has child Z; rows under C are X and
	 * Y in italic gray, then Z.
	 */
	private void createTreeItem(TreeNode node, Tree tree, TreeItem parent, boolean isClone) {
		TreeItem item = parent;
		if (parent == null) {
			item = new TreeItem(tree, SWT.NONE);
			setTreeItem(node, item, isClone);
		}
		
		if (node.getCloneMaster() != null) {
			if (node.getCloneMaster() != node) {
				EList<TreeNode> list = node.getCloneMaster().getChildren();
				Iterator<TreeNode> iter = list.iterator();
				while (iter.hasNext()) {
					TreeNode nd = iter.next();
					TreeItem inner = new TreeItem(item, SWT.NONE);
					setTreeItem(nd, inner, true);
					createTreeItem(nd, tree, inner, true);
					item.setExpanded(true);
				}
			}
		}
		
		EList<TreeNode> list = node.getChildren();
		Iterator<TreeNode> iter = list.iterator();
		while (iter.hasNext()) {
			TreeNode nd = iter.next();
			TreeItem inner = new TreeItem(item, SWT.NONE);
			setTreeItem(nd, inner, isClone);
			createTreeItem(nd, tree, inner, isClone);
			item.setExpanded(true);
		}
	}

	/**
	 * Stores the node as the row's data and the clone flag under the "clone" key, applies the
	 * matching font and color, records the row in map or clones, then writes the three column
	 * texts and the image.
	 */
	private void setTreeItem(TreeNode node, TreeItem item, boolean isClone) {
		assert node != null : "node is null"; //$NON-NLS-1$
        assert item != null : "tree item is null"; //$NON-NLS-1$
        item.setData(node);
        item.setData("clone", Boolean.valueOf(isClone)); //$NON-NLS-1$
        if (isClone){
        	item.setFont(cloneFont);
        	item.setForeground(cloneColor);
        	if (clones.get(node) == null) {
        		clones.put(node,new ArrayList<TreeItem>());
        	}
        	if (!clones.get(node).contains(item)) {
        		clones.get(node).add(item);
        	}
        } else {
        	item.setFont(normalFont);
        	item.setForeground(normalColor);
    		map.put(node, item);
        }
        
        item.setText(0, StringUtil.nz(node.getLabel()));
        // A node without a probability passes null, so column 1 gets whatever StringUtil.nz
        // returns for null.
        item.setText(1, StringUtil.nz(node.getProb() == null ? null : node.getProb().getValue()));
        item.setText(2, StringUtil.nz(node.getComment()));
        // The node's item provider supplies an image object, which ExtendedImageRegistry turns
        // into an SWT image.
        item.setImage(ExtendedImageRegistry.getInstance().getImage(((TreeNodeItemProvider) adapterFactory.createAdapter(node)).getImage(node)));        
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			// Each request gets a new properties page bound to this editor.
			return new PropertiesBrowserPageEx(this);
		} else if (type == TreePreferences.class) {
			// The preferences looked up for this document in init.
			return treePreferences;	
		}
		return super.getAdapter(type);	
	}

	@Override
	public String getContributorId() {
		return ID;
	}

	/**
	 * Selects the node's main row and sends a Selection event to the tree's listeners, because
	 * Tree.select alone notifies no one. The node must have a main row in map.
	 */
	public void selectNode(TreeNode node){
		TreeItem item = map.get(node);       
		item.getParent().setFocus();
		item.getParent().select(item);
		Event e = new Event();
		e.type = SWT.Selection;
		e.item = item;
		item.getParent().notifyListeners(SWT.Selection, e);
	}
	
	/**
	 * setSelection only stores the value and notifies no one; only widget selection events reach
	 * the listeners, and a default selection such as a double click is handled like a plain one.
	 */
	public static final class SelectionProvider implements ISelectionProvider,SelectionListener {
		private ISelection selection;
		private final List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();
		
		@Override
		public ISelection getSelection() {	return this.selection; }
		@Override
		public void setSelection(ISelection selection) { this.selection = selection; }

		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) { listeners.add(listener); }
		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) { listeners.remove(listener); }

		@Override
		public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The item's data is the TreeNode stored by setTreeItem.
			this.selection = new StructuredSelection(e.item.getData());
			final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			for(ISelectionChangedListener l : listeners) {
				l.selectionChanged(event);
			}
		}
	}

	/**
	 * Works like SelectionProvider, but its selection is the TreeItem itself rather than the
	 * item's data.
	 */
	private static final class SelectionItemProvider implements ISelectionProvider,SelectionListener {
		private ISelection selection;
		private final List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

		
		@Override
		public ISelection getSelection() {
			return this.selection;
		}

		@Override
		public void setSelection(ISelection selection) {
			this.selection = selection;
		}

		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			this.selection = new StructuredSelection(e.item);
			final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			for(ISelectionChangedListener l : listeners) {
				l.selectionChanged(event);
			}
		}
	}	
}
