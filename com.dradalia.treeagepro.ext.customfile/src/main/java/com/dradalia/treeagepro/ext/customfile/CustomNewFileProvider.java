package com.dradalia.treeagepro.ext.customfile;

import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ext.NewFileProvider;
import com.dradalia.treeagepro.ext.customfile.l10n.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class CustomNewFileProvider implements NewFileProvider {
	protected URL template;

	/**
	 * The Dialog for the choice of the specific template
	 */
	protected class TemplateChoiceDialog extends Dialog {

		/**
		 * The Radio buttons created for all the options
		 */
		protected Button[] radioButtons;

		protected TemplateChoiceDialog(Shell parentShell) {
			super(parentShell);
		}

		/**
		 * Sets the dialog's title
		 * 
		 */
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(Messages.CustomNewFileProvider_TemplateChoice);
		}

		/**
		 * Creates the dialog area:
		 * 
		 * Creates the group containing the radio buttons
		 * 
		 * Creates one radio button for each template option
		 * 
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			((GridLayout) parent.getLayout()).marginLeft = 10;
			((GridLayout) parent.getLayout()).marginRight = 10;
			((GridLayout) parent.getLayout()).marginTop = 8;
			GridLayout layout = new GridLayout();
			composite.setLayout(layout);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 200;
			data.heightHint = 275;
			composite.setLayoutData(data);
			Label header = new Label(composite, SWT.NONE);
			header.setText(Messages.CustomNewFileProvider_ChooseTheTamplateYouNeed);
			URL[] options = getTemplatesOptions();
			// With no templates, only the header is shown and radioButtons stays null, which
			// okPressed checks for.
			if (options == null || options.length == 0)
				return composite;
			Group radioButtonsGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
			GridLayout groupLayout = new GridLayout();
			radioButtonsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			groupLayout.marginLeft = 15;
			radioButtonsGroup.setLayout(groupLayout);
			radioButtons = new Button[options.length];
			for (int i = 0; i < radioButtons.length; i++) {
				radioButtons[i] = new Button(radioButtonsGroup, SWT.RADIO);
				radioButtons[i].setText(URLtoString(options[i]));
				// The URL is stored on the button so okPressed can read the chosen template back
				// from it.
				radioButtons[i].setData(options[i]);
			}
			return composite;
		}

		/**
		 * Parses URL into a File Name String
		 * 
		 * @param url
		 *            The URL to get the file name from
		 * @return The File Name received by the URL file
		 */
		private String URLtoString(URL url) {
			String fileName = url.getFile();
			Matcher matcher = Pattern.compile("[\\/]?([\\s\\w]+)." //$NON-NLS-1$
					+ TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION).matcher(
					fileName);
			// For example, a file "Cost Model" with the template extension is shown as "Cost
			// Model". If nothing matches, the full path from getFile is shown.
			if (matcher.find()) {
				fileName = matcher.group(1);
			}
			return fileName;
		}

		/**
		 * When OK is pressed take the user choice from the radio buttons
		 * selection
		 * 
		 */
		@Override
		protected void okPressed() {
			// no radio buttons exist when no templates were found
			if (radioButtons != null) {
				// Every button is checked, and radio buttons allow at most one selection. If none
				// is selected, template keeps whatever value it already had.
				for (Button button : radioButtons) {
					if (button.getSelection())
						template = (URL) button.getData();
				}
			}
			super.okPressed();
		}

		/**
		 * Create only an OK button in the dialog
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, true);
		}

	}

	/**
	 * Get the URLs of all the template files
	 * 
	 * @return The URLs of all the template files
	 */
	protected URL[] getTemplatesOptions() {
		List<URL> list = new ArrayList<URL>();
		Bundle bundle = Platform.getBundle("com.dradalia.treeagepro.ext.customfile"); //$NON-NLS-1$

		if (bundle != null) {
			// The true flag also searches subfolders of /templates.
			Enumeration<URL> templates = bundle.findEntries("/templates", //$NON-NLS-1$
					"*." + TreeDiagramResourceFactory.TRETEMPLATE_EXTENSION, //$NON-NLS-1$
					true);
			if (templates != null) {
				while (templates.hasMoreElements()) {
					list.add(templates.nextElement());
				}
			}
		}
		// Never null: the array is empty when the bundle is absent or holds no matching entries.
		return list.toArray(new URL[list.size()]);

	}

	/**
	 * Opens the dialog and returns the InputStream of the user's chosen
	 * template.
	 * 
	 * @return The InputStream of the user's chosen template.
	 */
	public InputStream getFileContents() {
		TemplateChoiceDialog dialog = new TemplateChoiceDialog(PlatformUI
				.getWorkbench().getDisplay().getActiveShell());
		if (dialog.open() == Dialog.OK) {
			// Reached when no template was found or none was ever selected; the caller then gets
			// no contents.
			if (template == null)
				return null;
			try {
				return template.openStream();
			} catch (IOException e) {
				// A template that cannot be read is treated the same as no choice: null is
				// returned.
				return null;
			}
		}
		// Only an OK button exists, so this is reached when the dialog is closed another way, such
		// as the window's close box.
		return null;
	}

	/**
	 * The name to be displayed on New menu
	 */
	public String getName() {
		return Messages.CustomNewFileProvider_PickContributedTemplate;
	}

	/**
	 * Returns the icon for the object
	 */
	public Object getImageDescriptor() {
		return PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJ_ADD);
	}
}
