/*
 * SWT page that edits two shared settings in MarkovWizardData: the choice between within-cycle and
 * half-cycle correction, and the time horizon in cycles. Both are written straight into wizardData
 * as the user edits. activate copies the stored values back into the controls, and isValid reports
 * whether the horizon text currently parses as a number.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MarkovSettingsPage extends Composite {
	private MarkovWizardData wizardData;
	private Text timeHorizonText;
	private Button wccCheckBox;
	private Button hccCheckBox;
	private Label hintLabel;
	
	public MarkovSettingsPage(MarkovModelWizardDialog dialog, Composite parent, MarkovWizardData wizardData) {
		super(parent, SWT.NONE);
		this.wizardData = wizardData;

		setLayout(GridLayoutFactory.fillDefaults().create());
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		Group wccGroup = DialogUtilities.createLittleGroup(this, "WCC");
		wccGroup.setLayout(new GridLayout(1, false));
		hccCheckBox = DialogUtilities.createRadioButton(wccGroup, "Traditional Half-Cycle Correction", false, 1);
		wccCheckBox = DialogUtilities.createRadioButton(wccGroup, "Within-Cycle Correction", false, 1); 
		
		// Both radio buttons share one listener that reads only the within-cycle button, so
		// selecting either one keeps wizardData.wcc in sync.
		SimpleSelectionListener listener = () -> wizardData.wcc = wccCheckBox.getSelection();
		wccCheckBox.addSelectionListener(listener);
		hccCheckBox.addSelectionListener(listener);
		
		Composite ch2 = new Composite(this, SWT.NONE);
		ch2.setLayout(GridLayoutFactory.swtDefaults().margins(10, 5).numColumns(3).create());
		ch2.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		Label timeHorizonLabel = new Label(ch2, SWT.NONE);
		timeHorizonLabel.setText("Time horizon:");
		
		timeHorizonText = DialogUtilities.createText(ch2);
		timeHorizonText.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create());
		// Unparsable text leaves the stored horizon and the hint as they were, but the dialog
		// buttons are still refreshed so isValid can block progress.
		timeHorizonText.addModifyListener(evt -> {
			String timeHorizonStr = timeHorizonText.getText();
			Optional<Double> timeHorizon = MathUtils.tryParseNumber(timeHorizonStr);
			if (timeHorizon.isPresent()) {
				wizardData.timeHorizon = timeHorizon.get();
				// The hint shows the typed text, while the generator writes the horizon without
				// trailing zeros.
				hintLabel.setText("This will set the Markov Termination Condition to \"_stage = " + timeHorizonStr + "\"");
			}

			dialog.updateButtons();
		});
		
		Label hintLabel2 = new Label(ch2, SWT.NONE);
		hintLabel2.setText("(how many cycles the model should run)");
		
		// The modify listener above uses this label. It is created here and before any text is
		// set, because no modify event fires during construction.
		hintLabel = new Label(ch2, SWT.NONE);
		hintLabel.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
	}
	
	public void activate() {
		// For example, a stored 40.0 shows as "40". Setting the text fires the modify listener,
		// which stores the value again and fills in the hint.
		timeHorizonText.setText(BigDecimal.valueOf(wizardData.timeHorizon).stripTrailingZeros().toPlainString());
		// The two radio buttons are set explicitly to opposite states, so exactly one of them is
		// selected to match wizardData.wcc.
		wccCheckBox.setSelection(wizardData.wcc);
		hccCheckBox.setSelection(!wizardData.wcc);
		
		timeHorizonText.setFocus();
	}

	public boolean isValid() {
		return MathUtils.tryParseNumber(timeHorizonText.getText()).isPresent();
	}
}
