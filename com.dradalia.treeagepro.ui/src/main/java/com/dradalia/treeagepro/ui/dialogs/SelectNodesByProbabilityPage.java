/*
 * Builds the input form for selecting nodes by probability: a two-column body holding a list of
 * six comparison operators on the left and a labeled target-value text field on the right.
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class SelectNodesByProbabilityPage extends SelectNodesBasePage
{
  private List signs;

  private Text text;

  /**
   * The implicit base constructor runs first and leaves the page invalid; only the title is set
   * here.
   */
  public SelectNodesByProbabilityPage()
  {
    setTitle("Probability Value is"); //$NON-NLS-1$
  }

  @Override
  protected Control createContents(final Composite parent)
  {
    super.noDefaultAndApplyButton();

    // comparison sign list next to the target value field
    final Composite body = DialogUtilities.createComposite(parent, 2);

    final String[] signValues =
    {
      "<", "<=", "=", "<>", ">=", ">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    };

    this.signs = new List(body, SWT.BORDER | SWT.SINGLE);
    GridData gridData = new GridData();
    gridData.widthHint = 50;
    signs.setLayoutData(gridData);

    // The loop bound matches the six entries of signValues, and index 0 then preselects "<" as the
    // default operator.
    for (int i = 0; i < 6; i++)
    {
      this.signs.add(signValues[i]);
    }
    this.signs.setSelection(0);

    final Composite paneText = DialogUtilities.createComposite(body);
    // Fills the second column horizontally, shifted 10 pixels away from the sign list.
    paneText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    ((GridData) paneText.getLayoutData()).horizontalIndent = 10;

    final Label lbl_Value = new Label(paneText, SWT.NONE);
    lbl_Value.setText("Target value:"); //$NON-NLS-1$
    this.text = new Text(paneText, SWT.BORDER);
    this.text.setLayoutData(new GridData());
    ((GridData) this.text.getLayoutData()).widthHint = 200;

    return body;
  }
}
