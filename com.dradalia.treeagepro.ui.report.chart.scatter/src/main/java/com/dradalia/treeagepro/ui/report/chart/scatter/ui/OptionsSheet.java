/*
 * Builds a chart-wizard options page for a "Custom Scatter Chart". Its widgets read and write the
 * chart's extended properties, keyed by ScatterParams names, and the marker size of the first
 * legend series. createControl lays out the controls and fills them from stored values. After
 * that, the text editors save through storeOne, and the checkbox and radio listeners write
 * straight back to the chart model. setExtendedProperty and getExtendedPropertyValue both search
 * the chart's extended-property list by exact name, and that list is the only store the page
 * keeps.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.ui;

import com.dradalia.treeagepro.ui.report.chart.scatter.l10n.Messages;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterSeries;

import java.util.Iterator;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.AttributeFactory;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.model.attribute.Marker;
import org.eclipse.birt.chart.ui.swt.composites.TextEditorComposite;
import org.eclipse.birt.chart.ui.swt.wizard.format.SubtaskSheetImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Implements Listener so handleEvent gets events from the two text editors, which also save from
 * their own modifyText overrides.
 */
public class OptionsSheet extends SubtaskSheetImpl implements Listener {
	private TextEditorComposite pointsToDraw = null;
	private Button chDrawThresh = null;
	private TextEditorComposite slope = null;
	private Button chShowWTPLabel = null;
	/**
	 * Four radio buttons, each holding its index as widget data; index j stands for marker size j
	 * + 1.
	 */
	private Button dotSize[];

	public OptionsSheet() {
		super();
	}

	/**
	 * Sets the size on every marker of the first legend series' design-time series; the cast
	 * requires that series to be a CustomScatterSeries.
	 */
	protected void setMarkerSize(int size) {
		CustomScatterSeries ser = (CustomScatterSeries) getChart().getSeriesForLegend()[0].getDesignTimeSeries();
		for (Iterator it = ser.getMarkers().iterator(); it.hasNext();) {
			Marker marker = (Marker) it.next();
			marker.setSize(size);
		}
	}

	private SelectionListener radioSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Each radio button sits in its own composite, so SWT does not group them; the
			// selection is cleared by hand on every button except the source.
			for (Button sel : dotSize) {
				sel.setSelection(sel.equals(e.getSource()));
			}
			Integer dotIndex = (Integer) ((Button) e.getSource()).getData();
			// Index is 0-based and size is 1-based, e.g. the third button (index 2) sets size 3.
			setMarkerSize(dotIndex.intValue() + 1);
		}
	};
	
	private SelectionListener checkDrawSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			boolean isSel = ((Button) e.getSource()).getSelection();
			// Unchecking only disables the value box and the label checkbox; their stored
			// properties are left as they are.
			slope.setEnabled(isSel);
			chShowWTPLabel.setEnabled(isSel);
			setExtendedProperty( ScatterParams.DRAW_SLOPE_INTERSECT, String.valueOf(((Button) e.getSource()).getSelection()));
		}
	};
	
	private SelectionListener checkShowSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			boolean isSel = ((Button) e.getSource()).getSelection();
			setExtendedProperty( ScatterParams.SHOW_WTP_LABEL, String.valueOf(isSel));
		}
	};	

	/**
	 * Updates the first property with that name and returns; if none matches, a new one is
	 * inserted at index 0 of the list.
	 */
	protected void setExtendedProperty(String name, String value) {
		for (Iterator it = getChart().getExtendedProperties().iterator(); it.hasNext();) {
			ExtendedProperty prop = (ExtendedProperty) it.next();
			if (prop.getName().equals(name)) {
				prop.setValue(value);
				return;
			}
		}
		ExtendedProperty prop = AttributeFactory.eINSTANCE.createExtendedProperty();
		prop.setName(name);
		prop.setValue(value);
		getChart().getExtendedProperties().add(0, prop);
	}

	/**
	 * Returns the first match or null when the name is absent; callers treat null as unset.
	 */
	protected String getExtendedPropertyValue(String name) {
		for (Iterator it = getChart().getExtendedProperties().iterator(); it.hasNext();) {
			ExtendedProperty prop = (ExtendedProperty) it.next();
			if (prop.getName().equals(name))
				return prop.getValue();
		}
		return null;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Only this chart type gets controls; any other chart disables the node and shows a single
		// notice label.
		if (getChart().getType().equals("Custom Scatter Chart")) {
			getContext().setEnabled(getNodePath(), true);
		}
		else {
			getContext().setEnabled(getNodePath(), false);
			Label lb = new Label(cmpContent, SWT.NONE);
			lb.setText("(No options for active chart.)");
			return;
		}

		// regionSize is written as "5" each time the page is built, replacing any earlier value.
		setExtendedProperty("regionSize", "5");

		Composite cmpStack = new Composite(cmpContent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 6;
		cmpStack.setLayout(gl);

		Composite next = new Composite(cmpStack, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 3;
		gl.horizontalSpacing = 10;
		next.setLayout(gl);

		Label label = new Label(next, SWT.NONE);
		label.setText(Messages.OptionsSheet_pointToDraw);
		pointsToDraw = new TextEditorComposite(next, SWT.SINGLE | SWT.BORDER) {
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);
				// Saves on every edit; text that is not a number is stored as "0".
				storeOne(this, ScatterParams.LIMIT_POINTS);
			}
		};
		pointsToDraw.addListener(this);
		int limit = getLimitPoints();
		// A limit of 0, or none stored, shows an empty box.
		pointsToDraw.setText(limit != 0 ? String.valueOf(limit) : "");
		GridData gd = new GridData();
		gd.widthHint = 60;
		pointsToDraw.setLayoutData(gd);
		
		label = new Label(next, SWT.NONE);
		// Shows the total point count next to the box, or nothing when it is zero or unset.
		int points = getMaxPoints();
		label.setText(points != 0 ? String.valueOf(points) : "");

		
		// Threshold
		next = new Composite(cmpStack, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 5;
		gl.horizontalSpacing = 10;
		next.setLayout(gl);
		chDrawThresh = new Button(next, SWT.CHECK);
		chDrawThresh.addSelectionListener(checkDrawSelectionListener);
		label = new Label(next, SWT.NONE);
		label.setText(Messages.OptionsSheet_DrawThresh );
		gd = new GridData();
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);

		label = new Label(next, SWT.NONE);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 30;
		label.setLayoutData(gd);
		label.setText(Messages.OptionsSheet_Value);
		slope = new TextEditorComposite(next, SWT.SINGLE | SWT.BORDER) {
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);
				storeOne(this, ScatterParams.WILLINGNESS_TO_PAY);
			}
		};
		slope.addListener(this);
		gd = new GridData();
		gd.widthHint = 60;
		slope.setLayoutData(gd);
		chShowWTPLabel = new Button(next, SWT.CHECK);
		chShowWTPLabel.addSelectionListener(checkShowSelectionListener);
		label = new Label(next, SWT.NONE);
		label.setText(Messages.OptionsSheet_ShowWTPLabel );
		
		String sdraw = getExtendedPropertyValue(ScatterParams.DRAW_SLOPE_INTERSECT);
		String swtp = getExtendedPropertyValue(ScatterParams.WILLINGNESS_TO_PAY);
		String swtpl = getExtendedPropertyValue(ScatterParams.SHOW_WTP_LABEL);
		if (swtp != null) {
			slope.setText(swtp);
		}
		// parseBoolean returns false for null, so a chart with no draw flag starts with both
		// threshold controls off and disabled.
		if (Boolean.parseBoolean(sdraw)) {
			slope.setEnabled(true);
			chDrawThresh.setSelection(true);
			chShowWTPLabel.setSelection(Boolean.parseBoolean(swtpl));
		}
		else {
			slope.setEnabled(false);
			chDrawThresh.setSelection(false);
			chShowWTPLabel.setSelection(false);
			chShowWTPLabel.setEnabled(false);
		}
		
		
		// Dot size
		next = new Composite(cmpStack, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 4;
		gl.horizontalSpacing = 10;
		next.setLayout(gl);
		label = new Label(next, SWT.NONE);
		gd = new GridData();
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);
		label.setText(Messages.OptionsSheet_DotSize );
		
		dotSize = new Button[4];
		String sizeLabels[] = {Messages.OptionsSheet_DotSize0, Messages.OptionsSheet_DotSize1, Messages.OptionsSheet_DotSize2, Messages.OptionsSheet_DotSize3};
		
		CustomScatterSeries ser = (CustomScatterSeries) getChart().getSeriesForLegend()[0].getDesignTimeSeries();
		// Reads only the first marker, so the series must have at least one; size 2 selects button
		// 1, and a size outside 1..4 selects no button.
		int current = ser.getMarkers().get(0).getSize() - 1;

		for (int j = 0; j != sizeLabels.length; ++j) {
			Composite next1 = new Composite(next, SWT.NONE);
			gl = new GridLayout();
			gl.horizontalSpacing = 2;
			gl.numColumns = 2;
			next1.setLayout(gl);
			dotSize[j] = new Button(next1, SWT.RADIO);
			dotSize[j].addSelectionListener(radioSelectionListener);
			// The index is autoboxed to Integer, which radioSelectionListener casts back.
			dotSize[j].setData(j);
			boolean sel = j == current;
			dotSize[j].setSelection(sel);
			label = new Label(next1, SWT.NONE);
			label.setText(sizeLabels[j]);
		}
	}
	
	// Stores the text as the named property, or "0" if it is not a number
	protected void storeOne(TextEditorComposite txtWTP, String name) {
		String sth = txtWTP.getText();
		try {
			// The parsed value is discarded, because the check only decides whether the raw text
			// is kept; empty text throws, and "0" is saved instead.
			Double.parseDouble(sth);
		}
		catch (NumberFormatException exc) {
			sth = "0";
		}
		setExtendedProperty(name, sth);
	}

	protected int getMaxPoints(){
		String pointsNum = getExtendedPropertyValue(ScatterParams.TOTAL_POINTS);
		int points = 0;
		// The total must be stored as integer text; Integer.valueOf rejects decimal text such as
		// "12.5".
		if(pointsNum != null)
			points = Integer.valueOf(pointsNum);
		return points;
	}
	
	protected int getLimitPoints(){
		String pointsNum = getExtendedPropertyValue(ScatterParams.LIMIT_POINTS);
		int points = 0;
		// Parsed as a double and truncated, because storeOne may save decimal text; "12.9" becomes
		// 12.
		if(pointsNum != null)
			points = (int) Double.parseDouble(pointsNum);
		return points;
	}
	
	@Override
	public Object onHide() {
		return super.onHide();
	}

	/**
	 * Sends events from the two editors to storeOne under their property names; events from any
	 * other widget are ignored.
	 */
	public void handleEvent(Event event) {
		if (event.widget.equals(slope))
			storeOne(slope, ScatterParams.WILLINGNESS_TO_PAY);
		if (event.widget.equals(pointsToDraw))
			storeOne(pointsToDraw, ScatterParams.LIMIT_POINTS);
	}

}
