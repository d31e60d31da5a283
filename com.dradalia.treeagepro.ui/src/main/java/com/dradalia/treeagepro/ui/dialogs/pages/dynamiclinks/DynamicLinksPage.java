/*
 * Provides a preferences page that links tree variables to named ranges in a spreadsheet document
 * chosen through a file editor group. Three collapsible sections hold table editors for inputs,
 * outputs and analysis inputs, and a report button sits below them. The page keeps one provider
 * for the chosen file, and each time it is opened or replaced it is passed, with its range names,
 * to all three editors. fillFields loads the saved links into the editors and opens the provider,
 * and saveFields writes the editors' lists back. createControls must run before fillFields,
 * setDlinkProvider, refreshEditors or refreshControls, because they use the editors and the button
 * it creates.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import com.google.common.collect.ImmutableSortedMap;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.editors.util.CommandUtils;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DynamicLinksPage extends TreePreferencesPage
{
    private DynamicLinksFileEditor fileEditor;
    private final TreeDocument treeDocument;
    private DynamicLinksInputEditor inputsEditor;
    private DynamicLinksOutputEditor outputsEditor;
    private DynamicLinksAnalysisInputEditor analysisEditor;
    /**
     * Created on first use by getDynamicLinks, so fillFields, saveFields and createControls all
     * share one object.
     */
    private DynamicLinkPrefs dynamicLinks;
    /**
     * Null until a file opens successfully, and null again after an open attempt throws, because
     * setDlinkProvider clears it first.
     */
    private DynamicLinksProvider dlinkProvider;
    /**
     * Built from the current display, so the page must be constructed on the UI thread; it is
     * disposed in dispose.
     */
    private final Clipboard clipboard;
    /**
     * Enabled only once a provider has been opened.
     */
    private Button bilinksReport;

	public DynamicLinksPage(final TreeDocument treeDocument) 
    {
		super(Messages.DynamicLinksPage_DynamicLinks);
		this.treeDocument = treeDocument;
		clipboard = new Clipboard(Display.getCurrent());
	}

	public DynamicLinksProvider getDlinkProvider() {
		return dlinkProvider;
	}

	/**
	 * Quits the old provider's application before opening the new one. Returns true whenever the
	 * factory call does not throw, even if it yields no provider; in that case the editors get
	 * null range names and the report button stays disabled. On an exception the editors keep the
	 * old state, the error message is left in place and canOpen is unchanged, but the controls are
	 * still refreshed.
	 */
	boolean setDlinkProvider(final String linkFilePath) 
    {
        if(dlinkProvider != null) 
        {
        	dlinkProvider.quitApplication();
        	dlinkProvider = null;
        }

		boolean success = false;

		try 
		{
			dlinkProvider = DynamicLinksProviderFactory.getDynamicLinksProvider(linkFilePath, true, treeDocument);
			final List<String> rangeNames = dlinkProvider != null ? dlinkProvider.getAllRangesNames(true) : null;
	        inputsEditor.onProviderUpdate(dlinkProvider, rangeNames);
	        outputsEditor.onProviderUpdate(dlinkProvider, rangeNames);
	        analysisEditor.onProviderUpdate(dlinkProvider, rangeNames);
			setErrorMessage(null);
			// Setting canOpen here makes the next refreshEditors skip re-selecting the workbook
			// once.
			canOpen = true;
			success = true;
			bilinksReport.setEnabled(dlinkProvider != null);
		} 
		catch(Exception ex)
		{
			LoggingUtil.getLog().error("", ex);
		}
		refreshControls();
		
		return success;
	}

	/**
	 * Returns whatever provider is set after the file dialog closes, which is null if none was
	 * opened.
	 */
	public DynamicLinksProvider getOrOpenDlinkProvider()
	{
		if(getDlinkProvider() == null)
		{
			fileEditor.openFileDialog();
		}
		return getDlinkProvider();
	}

	/**
	 * Does nothing here; the report button calls it before running its command.
	 */
	protected void closeOk() 
    {
	}
	
	/**
	 * Each expand or collapse reflows the enclosing scrolled composite, so its minimum size
	 * follows the new section height.
	 */
	private Section createSection(final FormToolkit toolkit, final Composite parent, final String text)
	{
        final Section section = toolkit.createSection(parent, Section.TWISTIE);
        section.setText(text);
        section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        final Composite sectionClient = DialogUtilities.createComposite(section);
        section.setClient(sectionClient);
        section.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        section.addExpansionListener(IExpansionListener.expansionStateChangedAdapter(e -> reflowScrollComposite()));
        return section;
	}
	
    @Override
    protected Control createControls(final Composite parent) 
    {
        final GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        final Group fileGroup = new Group(parent, SWT.NONE);
        fileGroup.setText(Messages.DynamicLinksPage_ExcelSourceFile);
        fileGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        final GridLayout fileGridLayout = new GridLayout();
        fileGroup.setLayout(fileGridLayout);

    	// The file editor gets this page and reports a chosen file back through it.
    	fileEditor = new DynamicLinksFileEditor(this, fileGroup);
    	
        final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        final Form form = toolkit.createForm(parent);
        // The toolkit lives as long as the form and is disposed with it.
        form.addDisposeListener(e -> toolkit.dispose());
        form.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));
        form.getBody().setLayout(GridLayoutFactory.swtDefaults().spacing(0, 10).create());
        form.getBody().setBackground(parent.getBackground());
        
        final Section inputsSection = createSection(toolkit, form.getBody(), Messages.DynamicLinksPage_InputsToExcel);
        inputsEditor = new DynamicLinksInputEditor((Composite)inputsSection.getClient(), 
        	getTreeVariables(), this);
        // A section starts expanded only when saved links of its kind exist.
        inputsSection.setExpanded(!getDynamicLinks().getLinkInputs().isEmpty());

        final Section outputsSection = createSection(toolkit, form.getBody(), Messages.DynamicLinksPage_OutputsFromExcel);
        outputsEditor = new DynamicLinksOutputEditor((Composite)outputsSection.getClient(),
        	getVarDefinitions(), this);
        outputsSection.setExpanded(!getDynamicLinks().getLinkOutputs().isEmpty());

        final Section analysisSection = createSection(toolkit, form.getBody(), Messages.DynamicLinksPage_AnalysisInputsToExcel);
        analysisEditor = new DynamicLinksAnalysisInputEditor((Composite)analysisSection.getClient(), this);
        analysisSection.setExpanded(!getDynamicLinks().getLinkStatistics().isEmpty());
        
        // The path is read-only, so the file can only be changed through the dialog or a pasted
        // link.
        fileEditor.getTextControl(fileGroup).setEditable(false);
        
        try 
        {
        	// Builds one filter string from every provider's extensions and skips any already
        	// present. The two checks are needed because a middle entry is followed by ';' and the
        	// last one is not. For example, providers with ["abc","ab"] and ["abc"] give
        	// "*.abc;*.ab": "ab" passes both checks, since "*.abc" neither contains "*.ab;" nor
        	// ends with "*.ab".
        	final StringBuilder extensions = new StringBuilder();
			for(DynamicLinksProvider excelFactory : DynamicLinksProviderFactory.getDynamicLinksProviders())
			{
				for(String exc : excelFactory.getDocumentExtensions())
				{
					if(!extensions.toString().contains("*." + exc + ";")
					&& !extensions.toString().endsWith("*." + exc))
					{
						if(extensions.length() > 0)
						{
							extensions.append(';');
						}
						extensions.append("*.").append(exc);
					}
				}
			}
			fileEditor.setFileExtensions(new String[] { extensions.toString() });
		} 
		catch (CoreException ex) 
		{
			LoggingUtil.getLog().error("", ex);
		}        
        
        // Disabled until a provider exists; when clicked it first calls closeOk and then runs the
        // report command by its id.
        bilinksReport = DialogUtilities.createButtonWH(parent, "BiLinks report");
        bilinksReport.addSelectionListener((SimpleSelectionListener) () -> 
        { 
        	closeOk();
        	CommandUtils.executeCommandById("com.dradalia.treeagepro.ui.report.reportBiLinks");
        });        
        bilinksReport.setEnabled(false);
        
        return parent;
    }
    
    /**
     * Walks up the parents of the inputs editor to the nearest ScrolledComposite, so the page must
     * sit inside one. It then relayouts it and resets its minimum size to the page's computed
     * size.
     */
    protected void reflowScrollComposite() 
    {
        Composite control = inputsEditor.getParent();
        while(!(control instanceof ScrolledComposite)) {
            control = control.getParent();
        }
        control.layout(true, true);
        ((ScrolledComposite)control).setMinSize(computeSize());
    }

    /**
     * A one-shot flag that is true right after a provider is opened. The next refreshEditors
     * clears it instead of calling selectWorkbook.
     */
    private boolean canOpen = true;
    
	/**
	 * getApplicationName serves as a liveness probe. If canOpen is false, the workbook is
	 * re-selected by file name, and a failed selection or an exception returns without updating
	 * the editors. If canOpen is true, an exception is ignored, the flag stays set and the editors
	 * are still updated. With no provider, the flag is cleared and the editors receive null.
	 */
	protected void refreshEditors() 
	{
        if(dlinkProvider != null)
        {
			try 
			{
				dlinkProvider.getApplicationName();
				if(canOpen)
				{
					canOpen = false;
				} 
				else if(!dlinkProvider.selectWorkbook(getFileName()))
				{
					return;
				}
			} 
			catch(Exception ex)
			{
				if(!canOpen)
				{
					return;
				}
			}
        }
        else
		{
        	canOpen = false;
		}
        
		final List<String> rangeNames = dlinkProvider != null ? dlinkProvider.getAllRangesNames(true) : null;
		outputsEditor.onProviderUpdate(dlinkProvider, rangeNames);
        inputsEditor.onProviderUpdate(dlinkProvider, rangeNames);
        analysisEditor.onProviderUpdate(dlinkProvider, rangeNames);
	}

    @Override
    protected void fillFields() 
    {
    	// Links are sorted in the stored lists before the editors copy them.
    	getDynamicLinks().sortLinks();
    	
        inputsEditor.setLinks(getDynamicLinks().getLinkInputs());
        outputsEditor.setLinks(getDynamicLinks().getLinkOutputs());
        analysisEditor.setLinks(getDynamicLinks().getLinkStatistics());

        final String relativeFilePath = getDynamicLinks().getFile();
        fileEditor.setFileName(relativeFilePath);        
        // The stored path is relative to the tree document and is resolved to an absolute path
        // before it is opened.
        final String linkFilePath = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(relativeFilePath, treeDocument);
        
        try 
		{
			try 
			{
				dlinkProvider = DynamicLinksProviderFactory.getDynamicLinksProvider(linkFilePath, true, treeDocument);
				if(dlinkProvider != null) 
				{
					bilinksReport.setEnabled(true);
				}
			} 
			catch(Exception ex)
			{
				// A failure whose message mentions "spreadsheet" is retried with only the file
				// name, resolved against the document. For example, a stored "data/model.ext"
				// becomes "model.ext", the user is told which path was found, and the shorter name
				// replaces the one shown.
				if(ex.getMessage().contains("spreadsheet")) 
				{
					String fileName = new File(relativeFilePath).getName();
					String path = DynamicLinksProviderFactory.FilePathAdaptor.toAbsolutePath(fileName, treeDocument);
					dlinkProvider = DynamicLinksProviderFactory.getDynamicLinksProvider(path, true, treeDocument);
					MessageDialog.openInformation(getShell(), Messages.dlg_DynamicLinksEditor_SpreadsheetError,
							MessageFormat.format(Messages.dlg_DynamicLinksEditor_SpreadsheetErrorMsg, 
							linkFilePath + Messages.DynamicLinksPage_Found + path));
					fileEditor.setFileName(fileName);
				}
				else 
				{
					// Any other failure, including one from the retry, ends in the outer handler,
					// which only sets the common error message.
					throw ex;
				}
			}
		} 
		catch(Exception ex)
		{
			setErrorMessage(Messages.dlg_DynamicLinksEditor_SpreadsheetErrorCommonMsg);
		}
        // Called on success and on failure, so the editors always get the current provider state.
        refreshEditors();
    }
	
	private DynamicLinkPrefs getDynamicLinks() 
	{
		if(dynamicLinks == null) 
		{
			dynamicLinks = new DynamicLinkPrefs(getPrefSet());
		}
		return dynamicLinks;
	}
	
	@Override
	protected void refreshControls() 
	{
        inputsEditor.refreshControls();
        outputsEditor.refreshControls();
        analysisEditor.refreshControls();
	}

    /**
     * Each stored list is cleared and refilled in place with copies of the editor's elements. The
     * file name is stored as well, and then everything is saved.
     */
    @Override
    protected void saveFields() 
    {
    	getDynamicLinks().getLinkInputs().clear();
        getDynamicLinks().getLinkInputs().addAll(inputsEditor.getLinks());
        getDynamicLinks().getLinkOutputs().clear();
        getDynamicLinks().getLinkOutputs().addAll(outputsEditor.getLinks());
        getDynamicLinks().getLinkStatistics().clear();
        getDynamicLinks().getLinkStatistics().addAll(analysisEditor.getLinks());
        getDynamicLinks().setFileURI(getFileName());
        getDynamicLinks().saveItems();
    }
    
    /**
     * Runs only while the page's controls exist and are visible. Each output link with a non-blank
     * tree variable that exists in the document redefines that variable at the active root node.
     * For example, tree variable "cost" linked to range "Total" gets the definition
     * BilinkName("Total").
     */
    @Override
    public boolean performOk()
    {
    	// -- define linked output variables as BilinkName before save -- 
        if(isControlCreated() && getControl().isVisible())
        { 
            final List<DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet> outLinks = outputsEditor.getLinks();
            for(DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet outputLink : outLinks)
            {
                final String varName = outputLink.getTreeVariable();
                if(varName == null || varName.isBlank()) continue;
                
                final Variable treeVariable = treeDocument.findVariable(varName);
                if(treeVariable == null) continue;
                
                final String bilinkName = outputLink.getExcelVariable();
                SemanticUtil.defineVariable(treeDocument.getActiveRootNode(), treeVariable,
                		"BilinkName(\"" + bilinkName + "\")", "");
            }
        }
    	return super.performOk(); 
    }

    private List<String> getTreeVariables()
    {
    	// Returns an unmodifiable list of names in case-insensitive order.
    	return treeDocument.getVariables().stream().map(v -> v.getNameID())
    			.sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    private Map<String, String> getVarDefinitions()
    {
    	// Case-insensitive keys mean that two variables whose names differ only in case count as
    	// duplicates, which makes build() throw.
    	final ImmutableSortedMap.Builder<String, String> builder = 
    			ImmutableSortedMap.orderedBy(String.CASE_INSENSITIVE_ORDER);
    	for(Variable var : treeDocument.getVariables())
    	{
    		final String value = SemanticUtil.getVariableRootDefinition(var);
    		builder.put(var.getNameID(), value);
    	}
    	return builder.build();
    }

    public String getFileName()
    {
    	return fileEditor.getFileName();
    }

    @Override
    public void dispose()
    {
    	clipboard.dispose();

    	super.dispose();
    }

    /**
     * Reads the link on the clipboard, and the factory picks the provider that understands it. If
     * the link's file differs from the current one, the user is asked before switching, but only
     * when a file is set and input or output links exist. Switching changes the file name, clears
     * the error and sets canOpen. Returns null when there is no path, the user declines, no
     * provider is open, or the lookup throws.
     */
    public String getClipboardCellName()
    {
		final String[] clipboardLink = (String[])clipboard.getContents(new LinkTransfer());
		String path = null;
		try
		{
			final DynamicLinksProvider dlinksProv = DynamicLinksProviderFactory.getDynamicLinksProvider(clipboardLink);
			if(dlinksProv != null) path = dlinksProv.getClipboardFileName(clipboardLink[1]);
		}
		catch(CoreException ex)
		{
		}
		
		// -- parse link --
		if(path == null) return null;
		
		// -- auto-switch of file --
		if(!path.equals(getFileName()))
		{
			if(getFileName() != null && hasLinks())
			{
				if(!MessageDialog.openQuestion(getShell(), Messages.dlg_DynamicLinksEditor_PasteLink, MessageFormat.format(
						Messages.dlg_DynamicLinksEditor_ClipboardNewLinkMsg, path))) return null;
			}
			fileEditor.setFileName(path);
			
	        setErrorMessage(null);
	        canOpen = true;
		}
		
		// -- get current dynamic links provider --
		if(getDlinkProvider() == null) return null;
		
		// -- get link --
		try
		{
			return getDlinkProvider().getClipboardFieldName(clipboardLink);
		}
		catch(Exception ex)
		{
			return null;
		}
    }
    
    /**
     * True when no provider recognises the clipboard content or the lookup throws.
     */
    public boolean isClipboardEmpty()
    {
		final String[] clipboardLink = (String[])clipboard.getContents(new LinkTransfer());
		final DynamicLinksProvider dlinksProv;
		try
		{
			dlinksProv = DynamicLinksProviderFactory.getDynamicLinksProvider(clipboardLink);
		}
		catch(Exception ex)
		{
			return true;
		}
		if(dlinksProv == null) return true;
    	
    	return false;
    }

    /**
     * Counts only input and output links, not analysis links. Returns false before the editors
     * exist.
     */
    private boolean hasLinks()
    {
    	if(inputsEditor != null && outputsEditor != null)
    	{
    		return (!inputsEditor.getLinks().isEmpty()) || (!outputsEditor.getLinks().isEmpty());
    	}
    	
    	return false;
    }
    
    @Override
    public String getDescription2()
    {
    	return "Configure dynamic links between the model and an Excel document.";
    }
    
    public TreeDocument getTreeDocument()
    {
    	return treeDocument;
    }
    
	@Override
	public void performHelp() 
	{
		super.performHelp();
	}

    /**
     * Disposes the previous editors and their buttons, then adds one down-arrow button per row for
     * each listed column. For example, 2 columns and 3 rows give 6 buttons. Clicking a button
     * edits the element that elementFunctor maps the captured row index to. The buttons are bound
     * to the current TableItems, so the helper must run again after the rows change.
     */
    static void addComboEditors(final Table table, final TableViewer viewer, final List<TableEditor> editors,
    		final Function<Integer, Object> elementFunctor, final int... columns)
    {
    	editors.stream().forEach(e -> { e.getEditor().setVisible(false); e.getEditor().dispose(); e.dispose(); });
    	editors.clear();
    	
        final TableItem items[] = table.getItems();
        for(int column : columns) 
        {
            for(int row = 0; row < items.length; ++row) 
            {
                final TableEditor editor = new TableEditor(table);
                editor.horizontalAlignment = SWT.RIGHT;
                editor.minimumWidth = 20;
                
                final Button edtButton = new Button(table, SWT.ARROW | SWT.DOWN);
                editor.setEditor(edtButton, items[row], column);
                
                final int thisRow = row;
                edtButton.addSelectionListener((SimpleSelectionListener) () -> viewer.editElement(elementFunctor.apply(thisRow), column));
                editors.add(editor);
            }
        }
    }
}
