/*
 * Lets the user edit the willingness-to-pay, the net monetary benefit indifference threshold, the
 * simulation iteration range and, when showNetBen is set, a net monetary or net health benefit
 * calculation type held in a MonteCEParametersData object. createDialogArea fills the text fields
 * and radios from that object. validateInput parses the four text fields and sets or clears the
 * dialog's error message. okPressed writes the widget values back into the same object before the
 * superclass handles OK. getReportParameters then builds its map from the object, not from the
 * widgets.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloParametersDialog;

import java.util.HashMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog provides the user with controls for setting the parameters which are necessary for
 * generating a Monte Carlo Net Benefit & Incremental Cost-Effectiveness Report.
 *
 * @see Dialog
 */
public class MonteCarloNetBenefitIndifferenceParametersDialog extends MonteCarloParametersDialog {

  /**
   * Text fields for willingness-to-pay, iteration start, iteration end and the indifference
   * threshold; createDialogArea creates them and both okPressed and validateInput read them.
   */
  private Text textWill;
  private Text textStart;
  private Text textEnd;
  private Text textNMBThresh;
  /**
   * The calculation-type radios are created only when showNetBen is true; otherwise they stay
   * null, and okPressed reads them under the same flag.
   */
  private Button radioMonetary;
  private Button radioHealth;
  /**
   * Shared with the caller: the initial widget values come from it, and okPressed stores the
   * edited values back into it, so the caller sees the result through its own reference.
   */
  private final MonteCEParametersData monteNetBenParamsData;
  /**
   * Fixed at construction; it decides both whether the calculation-type group is built and whether
   * okPressed updates the calculation type.
   */
  private final boolean showNetBen;

  /**
   * The constructor for the dialog. 'MonteCEParametersData' is the data object the dialog uses to
   * store user-defined settings.
   *
   * @param parentShell               The dialog's parent shell.
   * @param monteNetBenParamsData     The user-specified Monte Carlo report parameters provided by
   *                                  the caller.
   * @param showNetBen                Whether the calculation type choice is shown.
   */
  public MonteCarloNetBenefitIndifferenceParametersDialog(Shell parentShell, 
      MonteCEParametersData monteNetBenParamsData, boolean showNetBen) {
    super(parentShell);
    this.monteNetBenParamsData = monteNetBenParamsData;
    this.showNetBen = showNetBen;
    int shellStyle = getShellStyle();
    // ORs SWT.RESIZE into the inherited style bits, so the existing style flags are kept and
    // resizing is added.
    this.setShellStyle(shellStyle | SWT.RESIZE);
  }

  /*
   * Sets the dialog's title.
   */
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_MonteCarloCENetBenefitParameters);
    // The initial size of 300 by 400 pixels is applied after the superclass has configured the
    // shell.
    shell.setSize(300, 400);
  }

  /**
   * Method creates the body of the dialog
   */
  protected Control createDialogArea(Composite parent) {
    // Everything below is added under the superclass's dialog area, and that same composite is
    // returned.
    Composite composite = (Composite) super.createDialogArea(parent);

    GridData data;

    Composite mainComposite = new Composite(composite, SWT.NONE);
    data = new GridData(GridData.FILL_BOTH);
    mainComposite.setLayoutData(data);
    GridLayout gl = new GridLayout();
    gl.marginWidth = 0;
    gl.marginHeight = 0;
    mainComposite.setLayout(gl);

    // FILL_BOTH turns on grabbing in both directions, so vertical grabbing is switched back off
    // and the group widens with the dialog without stretching vertically.
    data = new GridData(GridData.FILL_BOTH);
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = false;
    data.grabExcessHorizontalSpace = true;

    // willingness to pay
    Group grpWill = new Group(mainComposite, SWT.NONE);
    grpWill.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_WTP);
    grpWill.setLayoutData(data);
    gl = new GridLayout();
    grpWill.setLayout(gl);
    data = new GridData(GridData.FILL_BOTH);
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = false;
    data.grabExcessHorizontalSpace = true;
    // A small preferred width of 25; horizontal grabbing still lets the field widen with the
    // dialog.
    data.widthHint = 25;
    textWill = new Text(grpWill, SWT.BORDER);
    textWill.setLayoutData(data);
    // Shows the stored value's toString, so a stored 50000.0 appears as "50000.0".
    textWill.setText(monteNetBenParamsData.getWillingnessToPay().toString());

    // net monetary benefit indifference threshold
    textNMBThresh = DialogUtilities.createTextBoxAndLabel(mainComposite,
        Messages.dlg_MonteCarloICEReportParametersDialog_CostIndifferenceThreshold, false);
    // A copy of the willingness-to-pay field's GridData, because an SWT GridData must not be
    // shared between controls.
    textNMBThresh.setLayoutData(GridDataFactory.copyData(data));
    textNMBThresh.setText(String.valueOf(monteNetBenParamsData.getNmbIndifferenceThreshold()));

    // calculation type
    if (showNetBen) {
      GridData ggd = new GridData(GridData.FILL_BOTH);
      ggd.grabExcessHorizontalSpace = true;
      ggd.grabExcessVerticalSpace = false;
      ggd.horizontalSpan = 2;
      Group grpCalcType = new Group(mainComposite, SWT.NONE);
      grpCalcType.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_CalculationType);
      grpCalcType.setLayoutData(ggd);
      gl = new GridLayout();
      grpCalcType.setLayout(gl);
      radioMonetary = new Button(grpCalcType, SWT.RADIO);
      radioMonetary.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_NetMonetaryBenefits);
      radioHealth = new Button(grpCalcType, SWT.RADIO);
      radioHealth.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_NetHelthBenefits);
      // Health benefit is preselected when the data object holds it; otherwise monetary benefit.
      boolean health = monteNetBenParamsData.getCalculationType() == PrefConst.CalcTypeCE.nhb;
      radioMonetary.setSelection(!health);
      radioHealth.setSelection(health);
    }

    // simulation start & end
    data = new GridData(GridData.FILL_BOTH);
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = false;
    data.grabExcessHorizontalSpace = true;
    Group simGroup = new Group(mainComposite, SWT.NONE);
    simGroup.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_IterationRange);
    simGroup.setLayoutData(data);
    gl = new GridLayout();
    simGroup.setLayout(gl);
    textStart = DialogUtilities.createTextBoxAndLabel(simGroup, Messages.dlg_MonteCarloNetBenefitParametersDialog_Start, false);
    GridData data1 = new GridData(GridData.FILL_BOTH);
    data1.grabExcessHorizontalSpace = true;
    data1.grabExcessVerticalSpace = false;
    data1.grabExcessHorizontalSpace = true;
    data1.widthHint = 25;
    textStart.setLayoutData(data1);
    textStart.setText(monteNetBenParamsData.getStartIteration().toString());
    textEnd = DialogUtilities.createTextBoxAndLabel(simGroup, Messages.dlg_MonteCarloNetBenefitParametersDialog_End, false);
    // Copies data1 rather than reusing it, for the same no-sharing rule.
    textEnd.setLayoutData(GridDataFactory.copyData(data1));
    textEnd.setText(monteNetBenParamsData.getEndIteration().toString());

    // Add the textboxes to those being validated on modification.
    addValidatingControls(new Control[]{textWill, textNMBThresh, textStart, textEnd});

    return composite;
  }

  /**
   * Set the values of the 'MonteCEParametersData' object with the values from the inputs made by
   * the user.
   */
  protected void okPressed() {
    // get values to return
    monteNetBenParamsData.setWillingnessToPay(Double.valueOf(textWill.getText()));
    // Parsing here has no catch, so a text that does not parse throws NumberFormatException out of
    // okPressed, and any fields already set stay set.
    monteNetBenParamsData.setNMBIndifferenceThreshold(Double.valueOf(textNMBThresh.getText()));
    monteNetBenParamsData.setStartIteration(Integer.valueOf(textStart.getText()));
    monteNetBenParamsData.setEndIteration(Integer.valueOf(textEnd.getText()));
    if (showNetBen) {
      // A selected monetary radio maps to nmb and anything else to nhb; when showNetBen is false,
      // the stored calculation type is left unchanged.
      monteNetBenParamsData.setCalculationType(radioMonetary.getSelection() ? PrefConst.CalcTypeCE.nmb : PrefConst.CalcTypeCE.nhb);
    }
    // Delegates only after every value has been stored in the data object.
    super.okPressed();
  }

  /**
   * Checks willingness-to-pay, threshold, start and end in that order and stops at the first
   * problem. A parse failure is caught by the inner catch and shows a localized message. A range
   * violation throws a plain Exception, which passes the inner catch (that catch takes only
   * NumberFormatException) and reaches the outer one, whose message text becomes the error.
   */
  protected void validateInput() {
    // These starting values are replaced by the parsed text before any comparison uses them.
    double will = monteNetBenParamsData.getWillingnessToPay().doubleValue();
    int start = monteNetBenParamsData.getStartIteration().intValue();
    int end = monteNetBenParamsData.getEndIteration().intValue();

    // make sure the user inputs are legal
    // check will first as might result in exception
    try {
      try {
        will = Double.valueOf(textWill.getText());
        if (will < 0) {
          // For "-5", Double.valueOf gives -5.0, which lands here, and the outer catch shows this
          // English text.
          throw new Exception("Invalid wtp entered; must be >= 0.");
        }
      } catch (NumberFormatException nfe) {
        setErrorMessage(Messages.dlg_MonteCarloNetBenefitParametersDialog_WTPShouldBeNonNegative);
        return;
      }

      try {
        // The same local is reused for the threshold, since the willingness-to-pay value has
        // already passed.
        will = Double.valueOf(textNMBThresh.getText());
        if (will < 0) {
          // A negative threshold also rewrites the field text to "0." before the error is
          // reported.
          textNMBThresh.setText("0.");
          throw new Exception("Invalid net monetary benefit threshold entered; must be >= 0.");
        }
      } catch (NumberFormatException nfe) {
        setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_NMBThresholdShouldBeNonNegative);
        return;
      }

      // get iterations
      try {
        start = Integer.valueOf(textStart.getText());
        // Start must be at least 1; for "0" this throws, and the outer catch shows the message.
        if (start < 1)
          throw new Exception("Invalid start; cannot be negative");
      } catch (NumberFormatException nfe) {
        setErrorMessage(Messages.dlg_MonteCarloNetBenefitParametersDialog_StartIterationShouldBePositive);
        return;
      }

      try {
        end = Integer.valueOf(textEnd.getText());
        // End is compared with the data object's maximum first and then with the start parsed
        // above; for example, start 10 and end 5 gives the ordering error.
        if (end > monteNetBenParamsData.getMaxIteration())
          throw new Exception("End iteration outside upper limit");
        if (end < start)
          throw new Exception("End iteration must be >= start iteration");
      } catch (NumberFormatException nfe) {
        setErrorMessage(Messages.dlg_MonteCarloNetBenefitParametersDialog_StartIterationShouldBeValid);
        return;
      }
    } catch (Exception e) {
      // Shows the range message from the first failed check and keeps the error message clear call
      // below from running.
      setErrorMessage(e.getMessage());
      return;
    }

    // nothing in error; clear the message
    setErrorMessage(null);
  }

  /**
   * Reads the data object rather than the widgets, so the map holds what okPressed last stored, or
   * the caller's values if nothing was stored. The calculation type is included even when
   * showNetBen hides its choice.
   */
  public ReportParameters getReportParameters() {
    HashMap<String, Object> reportDesignParameters = new HashMap<>();
    reportDesignParameters.put("willingnessToPay", monteNetBenParamsData.getWillingnessToPay());
    reportDesignParameters.put("netBenCalcType", monteNetBenParamsData.getCalculationType());
    reportDesignParameters.put("startIteration", monteNetBenParamsData.getStartIteration());
    reportDesignParameters.put("endIteration", monteNetBenParamsData.getEndIteration());

    ReportParameters reportParameters = new ReportParameters();
    reportParameters.setReportDesignParameters(reportDesignParameters);
    return reportParameters;
  }
}
