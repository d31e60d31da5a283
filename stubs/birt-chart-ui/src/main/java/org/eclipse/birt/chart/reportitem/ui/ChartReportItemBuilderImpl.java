/*
 * Stand-in for the BIRT chart builder (org.eclipse.birt.chart.reportitem.ui, served only from p2
 * sites): instead of the chart wizard, a plain dialog edits the chart's title and, for charts with
 * axes, the axis titles, and stores the changed chart in the report item.
 */
package org.eclipse.birt.chart.reportitem.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.reportitem.api.ChartReportItemConstants;
import org.eclipse.birt.report.designer.ui.extensions.IReportItemBuilderUI;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChartReportItemBuilderImpl implements IReportItemBuilderUI {

	@Override
	public int open(ExtendedItemHandle handle) {
		Shell shell = Display.getCurrent().getActiveShell();
		IReportItem item;
		Chart chart;
		try {
			item = handle.getReportItem();
			chart = item == null ? null : (Chart) item.getProperty(ChartReportItemConstants.PROPERTY_CHART);
		} catch (ExtendedElementException e) {
			MessageDialog.openError(shell, "Chart", e.getLocalizedMessage()); //$NON-NLS-1$
			return Window.CANCEL;
		}
		if (chart == null) {
			MessageDialog.openError(shell, "Chart", "The report item holds no chart."); //$NON-NLS-1$ //$NON-NLS-2$
			return Window.CANCEL;
		}
		// The dialog edits a deep copy, so Cancel leaves the item's chart as it was, and the copy
		// replaces it through setProperty only after OK.
		Chart copy = EcoreUtil.copy(chart);
		ChartDialog dialog = new ChartDialog(shell, copy);
		if (dialog.open() != Window.OK)
			return Window.CANCEL;
		item.setProperty(ChartReportItemConstants.PROPERTY_CHART, copy);
		return Window.OK;
	}

	private static final class ChartDialog extends Dialog {
		private final Chart chart;
		private final List<Axis> axes = new ArrayList<>();
		private Text title;
		private final List<Text> axisTitles = new ArrayList<>();

		ChartDialog(Shell shell, Chart chart) {
			super(shell);
			this.chart = chart;
			if (chart instanceof ChartWithAxes chartWithAxes) {
				for (Axis base : chartWithAxes.getAxes()) {
					axes.add(base);
					axes.addAll(base.getAssociatedAxes());
				}
			}
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Edit Chart"); //$NON-NLS-1$
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			title = field(area, "Title:", chart.getTitle().getLabel().getCaption().getValue()); //$NON-NLS-1$
			for (int i = 0; i < axes.size(); i++) {
				// The axes list holds each base axis followed by its associated axes. Only the
				// first entry is labelled X and every other one Y, so a second base axis, if there
				// is one, is labelled Y as well.
				axisTitles.add(field(area, (i == 0 ? "X" : "Y") + " axis title:", axes.get(i).getTitle().getCaption().getValue())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return area;
		}

		private static Text field(Composite parent, String label, String value) {
			new Label(parent, SWT.NONE).setText(label);
			Text text = new Text(parent, SWT.BORDER);
			text.setText(value == null ? "" : value); //$NON-NLS-1$
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 300;
			text.setLayoutData(data);
			return text;
		}

		@Override
		protected void okPressed() {
			chart.getTitle().getLabel().getCaption().setValue(title.getText());
			for (int i = 0; i < axes.size(); i++) {
				axes.get(i).getTitle().getCaption().setValue(axisTitles.get(i).getText());
			}
			super.okPressed();
		}
	}
}
