/*
 * Provides a two-column property section for editing a tree document's global records and, for the
 * selected record, its list of property names. The left column lists record names and the right
 * column lists the current record's properties, each under a toolbar of add, edit and remove
 * actions. The add and edit actions open a validating input dialog. Every change is applied to the
 * document inside EMFUtil.doInTransaction, after which refresh rebuilds both lists from the model.
 * The currentRecord field links the two columns: selecting or adding a record sets it, removing
 * the record clears it, and refresh uses it to decide which actions are enabled.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.model.tree.GlobalRecord;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class TreeRecordsSection extends AbstractModelListeningPropertySection {
    private List recordsList;
    private List propertiesList;

    /**
     * Record whose properties are shown in the right column. When it is null, refresh empties the
     * properties list and disables every record-dependent action.
     */
    private GlobalRecord currentRecord;
    
    ToolBarManager toolbar1;
    ToolBarManager toolbar2;
    
    private Action addRecord;
    private Action editRecord;
    private Action removeRecord;
    private Action addProperty;
    private Action editProperty;
    private Action removeProperty;
    

    /**
     * Matches notifications whose notifier is a GlobalRecord, or whose feature is a record's name
     * or its properties list.
     */
    @Override
    public NotificationFilter getFilter() {
        // filter on record information change
        return NotificationFilter.createNotifierFilter(TreePackage.Literals.GLOBAL_RECORD)
                .or(NotificationFilter.createFeatureFilter(TreePackage.Literals.GLOBAL_RECORD__NAME))
                .or(NotificationFilter.createFeatureFilter(TreePackage.Literals.GLOBAL_RECORD__PROPERTIES));
    }

    @Override
    public void createControls(final Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage) {
        super.createControls(parent, aTabbedPropertySheetPage);
        // Two columns with no spacing: records on the left, properties on the right.
        parent.setLayout(DialogUtilities.createNoSpaceLayout(2, false));
        parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        Composite aComposite0 = new Composite(parent, SWT.NONE);
        aComposite0.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        aComposite0.setLayout(new GridLayout());
        
        Label aLabel = new Label(aComposite0, SWT.NONE);
        aLabel.setText("Records");
        
        toolbar1 = new ToolBarManager();
        toolbar1.createControl(aComposite0);
        
        addRecord = createAction("Add Record", "icons/full/elcl16/add.png", () -> {
            if (addRecord()) {
                // The lists have not been refreshed yet, so recordsList still holds the old names
                // and its item count equals the index of the record just appended. For example,
                // with three records shown, get(3) returns the new one.
                currentRecord = getTreeDocument().getGlobalRecords().get(recordsList.getItemCount());
                refresh();
            }
        });
        toolbar1.add(addRecord);
        
        editRecord = createAction("Edit Record Name", "icons/full/elcl16/edit.png", () -> {
                editRecord();
                refresh();
        });
        toolbar1.add(editRecord);
        
        removeRecord = createAction("Remove Record", "icons/full/elcl16/remove.png", () -> {
                removeRecord();
        });
        toolbar1.add(removeRecord);
        toolbar1.update(true);
        
        recordsList = new List(aComposite0, SWT.BORDER);
        recordsList.setLayoutData(GridDataFactory.fillDefaults().hint(250, -1).grab(true, true).create());
        recordsList.setFont(DradaLiaResourceRegistry.getFont(recordsList.getDisplay(),
                "Arial", 12, SWT.NORMAL)); 
        // Selecting a row makes the matching record current. The list index equals the model index
        // because refresh fills the list in model order.
        recordsList.addSelectionListener((SimpleSelectionListener) () -> {
        	currentRecord = getTreeDocument().getGlobalRecords().get(recordsList.getSelectionIndex());
        	refresh();
        });
       
        Composite aComposite1 = new Composite(parent, SWT.NONE);
        aComposite1.setLayoutData(new GridData(GridData.FILL_BOTH));
        aComposite1.setLayout(new GridLayout());
        
        aLabel = new Label(aComposite1, SWT.NONE);
        aLabel.setText("Properties");
        
        toolbar2 = new ToolBarManager();
        toolbar2.createControl(aComposite1);
        
        addProperty = createAction("Add Property", "icons/full/elcl16/add.png", () -> {
            if (addProperty()) {
            	refresh();
            	// Runs after refresh, which rebuilt the items and cleared the selection, so the
            	// new property, appended at the end, is highlighted.
            	propertiesList.select(propertiesList.getItemCount() - 1);
            }
        });
        toolbar2.add(addProperty);
        
        editProperty = createAction("Edit Property Name", "icons/full/elcl16/edit.png", () -> {
                editProperty();
                refresh();
        });
        toolbar2.add(editProperty);
        
        removeProperty = createAction("Remove Property", "icons/full/elcl16/remove.png", () -> {
                removeProperty();
        });
        toolbar2.add(removeProperty);
        toolbar2.update(true);
        
        propertiesList = new List(aComposite1, SWT.BORDER);
        propertiesList.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.FILL)
                .hint(250, -1).grab(false, true).create());
        propertiesList.setFont(DradaLiaResourceRegistry.getFont(recordsList.getDisplay(),
                "Arial", 12, SWT.NORMAL)); 
        // Property edit and remove are disabled by every refresh and re-enabled only here, once
        // the user picks a row, so both actions run with a selected row.
        propertiesList.addSelectionListener((SimpleSelectionListener) () -> {
        	if (propertiesList.getSelectionIndex() != -1) {
        		editProperty.setEnabled(true);
        		removeProperty.setEnabled(true);
        	}
        });
    }
    
    private boolean addRecord() {
    	InputDialog newRecordDialog = recordDialog(false);
        newRecordDialog.open();
        // Cancelling or closing the dialog leaves the document unchanged and returns false, so the
        // caller neither moves the selection nor refreshes.
        if (newRecordDialog.getReturnCode() != Window.OK) return false;
        String recordName = newRecordDialog.getValue();
        GlobalRecord newRecord = TreeFactory.eINSTANCE.createGlobalRecord();
        newRecord.setName(recordName);
        EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
        	getTreeDocument().getGlobalRecords().add(newRecord);
        });
    	return true;
    }
    
    private void editRecord() {
    	InputDialog editRecordDialog = recordDialog(true);
        editRecordDialog.open();
        if (editRecordDialog.getReturnCode() == Window.OK) {
        	EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
        		currentRecord.setName(editRecordDialog.getValue());
        	});
        }
    }
    
    private InputDialog recordDialog(boolean edit) {
    	// Editing starts from the current record's name; adding proposes a default name.
    	String startingValue = edit ? currentRecord.getName() : "NewRecord";
    	InputDialog dialog = new InputDialog(getPart().getSite()
                .getShell(), "Record Name", "Enter a name for the Record.", startingValue, new IInputValidator() {

                    @Override
                    public String isValid(String proposedResult) {
                        // Names must start with a letter and contain only letters and digits, in
                        // either case: "Age2" passes, while "2Age" and "my record" fail.
                        if (!proposedResult.matches("(?i)[a-z][a-z0-9]*")) {
                            return "A record name have to be a single word consists of letters or digits";
                        }
                        // The duplicate check is case-sensitive, so "Cost" and "cost" can both
                        // exist. The edited record's own name is in the list, so its unchanged
                        // starting value is reported as a duplicate until it is altered.
                        if (getTreeDocument().getGlobalRecords().stream()
                        		.anyMatch(record -> record.getName().equals(proposedResult))) {
                            return "A record with the same name already exists";
                        }
                        return null;
                    }
                });
    	return dialog;
    }
    
    private void removeRecord() {
    	if (currentRecord != null) {
    		EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
    			getTreeDocument().getGlobalRecords().remove(currentRecord);
    		});
    		// Cleared after removal so that refresh shows no properties and disables the
    		// record-dependent actions.
    		currentRecord = null;
    		refresh();
    	}
    	
    }
    
    private boolean addProperty() {
    	InputDialog newPropertyDialog = propertyDialog(false);
        newPropertyDialog.open();
        if (newPropertyDialog.getReturnCode() != Window.OK) return false;
        String propertyName = newPropertyDialog.getValue();
        EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
        	// New property names are appended to the end of the current record's list, which is
        	// why the add action then selects the last row.
        	currentRecord.getProperties().add(propertyName);
        });
        return true;
    }
    
    private InputDialog propertyDialog(boolean edit) {
    	// When editing, the starting value is the property at the selected row. That row matches
    	// the model index because refresh copies the properties in order.
    	String startingValue = edit ? currentRecord.getProperties().get(propertiesList.getSelectionIndex()) :
    		"NewProperty";
    	InputDialog dialog = new InputDialog(getPart().getSite()
                .getShell(), "Property Name", "Enter a name for the Property.", startingValue, new IInputValidator() {

                    @Override
                    public String isValid(String proposedResult) {
                        if (!proposedResult.matches("(?i)[a-z][a-z0-9]*")) {
                            return "A property name have to be a single word consists of letters or digits";
                        }
                        if (currentRecord.getProperties().stream()
                        		.anyMatch(name -> name.equalsIgnoreCase(proposedResult))) {
                            return "A property with the same name already exists";
                        }
                        
                        return null;
                    }
                });
    	return dialog;
    }
    
    private void editProperty() {
    	InputDialog dialog = propertyDialog(true);
        dialog.open();
        if (dialog.getReturnCode() == Window.OK) {
        	EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
        		// The selected row is still valid here because refresh, which clears the
        		// selection, runs only after this method returns.
        		currentRecord.getProperties().set(propertiesList.getSelectionIndex(), dialog.getValue());
        	});
        }
    }
    
    private void removeProperty() {
    	if (propertiesList.getSelectionIndex() != -1) {
    		EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
    			// Removes by position, using the selected row as the index into the record's
    			// property list.
    			currentRecord.getProperties().remove(propertiesList.getSelectionIndex());
    		});
    		refresh();
    	}
    }
    
    private Action createAction(String name, String image, Runnable action) {
    	 // Wraps the runnable in a JFace Action whose icon is looked up by its path through
    	 // Activator.
    	 Action aAction = new Action(name, Activator.getImageDescriptor(image)) {
             @Override
             public void run() {
                 action.run(); 
             }
         };
         return aAction;
    }

    @Override
    public void setInput(final IWorkbenchPart part, final ISelection selection) {
        super.setInput(part, selection);
    }

    @Override
    public void refresh() {
        // Rebuilds the names from the model on every call, which also clears the list selection.
        // The current record is then reselected by its model index.
        recordsList.setItems(getTreeDocument().getGlobalRecords().stream()
        		.map(GlobalRecord::getName).toArray(String[]::new));
		recordsList.update();
		if (currentRecord != null) {
			recordsList.select(getTreeDocument().getGlobalRecords().indexOf(currentRecord));
			propertiesList.setItems(
					currentRecord.getProperties().toArray(new String[0]));
		} else {
			propertiesList.setItems(new String[0]);
		}
		
		editRecord.setEnabled(currentRecord != null);
		removeRecord.setEnabled(currentRecord != null);
		addProperty.setEnabled(currentRecord != null);
		// Property edit and remove stay disabled after each refresh, even when a row was selected
		// in code, until the user's selection re-enables them.
		editProperty.setEnabled(false);
		removeProperty.setEnabled(false);
		
		super.refresh();
    }
}
