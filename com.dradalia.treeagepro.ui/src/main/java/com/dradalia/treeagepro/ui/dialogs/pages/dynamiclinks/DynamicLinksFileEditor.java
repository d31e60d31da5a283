/*
 * Edits the path of the spreadsheet a tree links to, through a browse button and an extra Edit
 * button that lets the user type the path. Paths from the file dialog and from the Edit button go
 * through setStringValue. It converts the path to its stored relative form and skips it if
 * unchanged. It then asks the page to open a provider for the resolved path, keeping the new path
 * only if that works or the user confirms. The stored form is kept in localStringValue and
 * returned by getFileName, while the text field shows its decoded form.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DynamicLinksFileEditor extends FileFieldEditor
{
    private final DynamicLinksPage dlPage;
    private Button editButton;
    private String localStringValue;

    public DynamicLinksFileEditor(DynamicLinksPage dlPage, Composite parent)
    {
        super("", "", parent); //$NON-NLS-1$ //$NON-NLS-2$
        this.dlPage = dlPage;
    }

    public void openFileDialog()
    {
        // changePressed shows the file dialog and gives null when it is cancelled, which leaves
        // the value as it was.
        String filename = changePressed();
        if (filename != null)
        {
            setStringValue(filename);
        }
    }

    @Override
    public void setStringValue(String filePath)
    {
        TreeDocument doc = dlPage.getTreeDocument();

        // The path is converted to the document-relative form that is stored and compared, and
        // back to an absolute path for opening the provider.
        String dradaliaRelativePath = DynamicLinksProviderFactory.FilePathAdaptor.fromPath(filePath, doc);
        String resolvedPath = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(dradaliaRelativePath, doc);

        if (dradaliaRelativePath == null || dradaliaRelativePath.equals(getFileName()))
        {
            return; // -- nothing is changed
        }

        // The confirm dialog appears only when the provider cannot be set; confirming keeps the
        // new path anyway, while cancelling keeps the old one.
        if (!dlPage.setDlinkProvider(resolvedPath)
            && !MessageDialog.openConfirm(getShell(), Messages.dlg_DynamicLinksEditor_LinkSpreadsheet,
            MessageFormat.format(Messages.dlg_DynamicLinksEditor_SpreadsheetErrorMsg,
                resolvedPath + Messages.DynamicLinksFileEditor_UseBadLocation)))
        {
            return;
        }

        setFileName(dradaliaRelativePath);
    }

    public void setFileName(String fileName)
    {
        localStringValue = fileName;
        // The text shows the decoded path, while localStringValue keeps the encoded form that
        // getFileName returns.
        fileName = DynamicLinksProviderFactory.FilePathAdaptor.decode(localStringValue);
        super.setStringValue(fileName);
    }

    public String getFileName()
    {
        // An empty or null value gives null; any other value is returned trimmed.
        return StringUtil.isEmpty(localStringValue) ? null : localStringValue.trim();
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        // The parent grid lays out one column fewer, which leaves the last column for the Edit
        // button.
        super.doFillIntoGrid(parent, numColumns - 1);

        editButton = getChangeControl2(parent);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        // At least the standard dialog button width, and wider if the label needs it.
        gd.widthHint = Math.max(convertHorizontalDLUsToPixels(editButton, IDialogConstants.BUTTON_WIDTH),
            editButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        editButton.setLayoutData(gd);
    }

    static boolean warnOnce = false;

    @Override
    protected String changePressed()
    {
        return super.changePressed();
    }


    protected String changePressed2()
    {
        String value = getTextControl().getText();
        if (new File(value).exists() && !warnOnce)
        {
            warnOnce = true;
        }

        InputDialog dlg = new InputDialog(getShell(), Messages.DynamicLinksFileEditor_Location,
            Messages.DynamicLinksFileEditor_ManualEdit, value, null);
        // Any close other than Cancel returns the typed text.
        if (dlg.open() != InputDialog.CANCEL)
        {
            return dlg.getValue();
        } else
        {
            return null;
        }
    }

    protected Button getChangeControl2(Composite parent)
    {
        if (editButton == null)
        {
            editButton = new Button(parent, SWT.PUSH);
            editButton.setText(Messages.DynamicLinksFileEditor_Edit);
            editButton.setFont(parent.getFont());
            editButton.addSelectionListener((SimpleSelectionListener) () ->
            {
                String fileName = changePressed2();
                if (fileName != null)
                {
                    setStringValue(fileName);
                }
            });
            // Cleared on dispose so that a later call builds a new button.
            editButton.addDisposeListener(event -> editButton = null);
        } else
        {
            checkParent(editButton, parent);
        }

        return editButton;
    }

    // label, text, browse button and edit button
    @Override
    public int getNumberOfControls()
    {
        return 4;
    }
}
