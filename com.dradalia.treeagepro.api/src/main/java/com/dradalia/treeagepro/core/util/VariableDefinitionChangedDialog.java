/*
 * Lists variable sets in a checkable table so the user can choose which ones receive a changed
 * variable definition. Row i pairs varSets[i] with varDefs[i], showing that definition's current
 * value beside the single proposed value. Rows whose set appears in varSetsWithSameValue start
 * checked, with the current value in bold. On OK the checked row indices map back to varDefs, and
 * the result is read through getSelectedVarDefs.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * asks user to which variable sets a changed variable definition should be applied
 */
@SuppressWarnings( "restriction" )
public final class VariableDefinitionChangedDialog extends Dialog {
	
	/**
	 * varSets and varDefs are parallel lists read at the same index, so varDefs must be at least
	 * as long as varSets.
	 */
	private final List<VariableSet> varSets;
	private final List<VariableDefinition> varDefs;
	private final List<VariableSet> varSetsWithSameValue;
	private final String proposedValue;
	
	private Table table;
	/**
	 * Stays null until OK is pressed, so a cancelled dialog yields null.
	 */
	private List<VariableDefinition> selectedVarDefs;
	
	public VariableDefinitionChangedDialog(
			Shell shell, 
			List<VariableSet> varSets, 
			List<VariableDefinition> varDefs,
			List<VariableSet> varSetsWithSameValue,
			String proposedValue ) {
		super( shell );
		this.varSets = varSets;
		this.varDefs = varDefs;
		this.varSetsWithSameValue = varSetsWithSameValue;
		this.proposedValue = proposedValue;
	}

	@Override
	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( "Propagate Variable Definition Change" );
	}

	/**
	 * Resizing lets the table grow, since its holder grabs all spare space in the dialog area.
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	
	@Override
	protected Control createDialogArea( Composite parent ) {
		Composite area = (Composite) super.createDialogArea( parent);
		
		Label label = new Label( area, SWT.NONE );
		label.setText( "You have changed the variable definition. Do you want to apply the change to additional variable sets?" );

		label = new Label( area, SWT.NONE );
		label.setText( "Select variable sets:" );
		label.setLayoutData( GridDataFactory.swtDefaults().indent( 0, 10 ).create() );

		// table for all
		Composite tableHolder = new Composite( area, SWT.NONE );
		tableHolder.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		// TableColumnLayout sizes columns only when the table is the sole child of its composite,
		// which is why the table gets its own holder.
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableHolder.setLayout( tableLayout );
		table = new Table( tableHolder, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI );
		table.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		
		table.setLinesVisible( true );
		table.setHeaderVisible( true );

		addColumn( table, tableLayout, "Variable Set" );
		addColumn( table, tableLayout, "Current value" );
		addColumn( table, tableLayout, "Proposed value" );

		// The bold font is looked up once and then shared by every highlighted row.
		Font boldFont = getBoldFont(parent.getDisplay());
		for (int i=0; i<varSets.size(); ++i) {
			VariableSet vs = varSets.get( i );
			VariableDefinition vd = varDefs.get( i );
			TableItem row = new TableItem( table, SWT.NONE );
			row.setText( 0, vs.getName());
			row.setText( 1, vd.getValue() );
			row.setText( 2, proposedValue );
		
			// Membership uses List.contains and so depends on the equals method of VariableSet.
			boolean checked = varSetsWithSameValue.contains( vs );
			row.setChecked( checked );
			if (checked) {
				row.setFont(1, boldFont);
			}
		}
		
		Composite selectButtonBox = new Composite( area, SWT.NONE );
		selectButtonBox.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 ).equalWidth( true ).create() );
		Button selectAllButton = new Button( selectButtonBox, SWT.PUSH );
		selectAllButton.setText( "Select All" );
		selectAllButton.setLayoutData( GridDataFactory.fillDefaults().create() );
		Button deselectAllButton = new Button( selectButtonBox, SWT.PUSH );
		deselectAllButton.setText( "Deselect All" );
		deselectAllButton.setLayoutData( GridDataFactory.fillDefaults().create() );
		
		// table selection hijacks native checking of rows, instead we check all selected rows when user toggles one of them
		table.addSelectionListener( SelectionListener.widgetSelectedAdapter( (e) -> {
			// Only a click on a checkbox sets detail to CHECK, so an ordinary row selection
			// changes no check state.
			if( e.detail == SWT.CHECK ) {
				final TableItem checkedRow = (TableItem) e.item;
				TableItem[] selection = table.getSelection();
				// Toggling a row outside the current selection affects only that row.
				if( !Arrays.asList( selection ).contains( checkedRow )) {
					return;
				}
				// Example: with rows 2, 3 and 5 selected, checking row 3 also checks rows 2 and 5.
				for( TableItem row : selection ) {
					if( checkedRow != row ) {
						row.setChecked( checkedRow.getChecked() );
					}
				}
			}
		}));
		
		selectAllButton.addSelectionListener( SelectionListener.widgetSelectedAdapter( (e) -> {
			// These buttons act on every row, regardless of the selection.
			for( TableItem row : table.getItems() ) {
				row.setChecked( true );
			}
		} ) );
		deselectAllButton.addSelectionListener( SelectionListener.widgetSelectedAdapter( (e) -> {
			for( TableItem row : table.getItems() ) {
				row.setChecked( false );
			}
		} ));
		
		return area;
	}

	private static Font getBoldFont( Device display ) {
		// Takes the first FontData of the system font and keeps its name and height with a bold
		// style.
		FontData fd = display.getSystemFont().getFontData()[0];
		return DradaLiaResourceRegistry.getFont( display, fd.getName(), fd.getHeight(), SWT.BOLD );
	}

	private static void addColumn( Table table, TableColumnLayout tableLayout, String text ) {
		TableColumn column = new TableColumn( table, SWT.NONE );
		column.setText( text );
		// Equal weights of 1 split the table width evenly across the three columns.
		tableLayout.setColumnData( column, new ColumnWeightData( 1 ) );
	}

	@Override
	protected void okPressed() {
		TableItem[] rows = table.getItems();
		// Row order matches creation order, so index i maps to varDefs[i]; with rows 0 and 2
		// checked the result is [varDefs[0], varDefs[2]], as an unmodifiable list. This must run
		// before super.okPressed, which closes the dialog and disposes the table.
		selectedVarDefs = IntStream.range( 0, rows.length ).filter( i -> rows[i].getChecked() ).mapToObj( varDefs::get ).toList();
		super.okPressed();
	}
	
	public List<VariableDefinition> getSelectedVarDefs() {
		return selectedVarDefs;
	}

}
