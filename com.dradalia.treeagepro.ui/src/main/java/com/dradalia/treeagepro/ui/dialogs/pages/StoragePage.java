/*
 * Lets the user choose whether raw data is stored on disk and which directory holds it, both kept
 * in the preference store under storeRawDataOnDisk and storagePath. fillFields loads both values
 * and falls back to the work temp folder when the path is empty. saveFields writes both back. The
 * directory editor's check and fillFields both refresh an info message that shows the free space
 * at the chosen path.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Storage preferences page
 */
public class StoragePage extends AbstractPreferencesPage {

  private DirectoryFieldEditor storageDirectoryPath;
  private Button storeRawDataOnDisk;

  public StoragePage() {
    super(Messages.StoragePage_Title);
  }

  @Override
  protected Control createControls(Composite parent) {
    parent.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).spacing(5, 15).create());

    storeRawDataOnDisk = new Button(parent, SWT.CHECK);
    storeRawDataOnDisk.setText(Messages.StoragePage_StoreRawDataOnDisk);
    storeRawDataOnDisk.setToolTipText(Messages.StoragePage_StoreRawDataOnDiskTooltip);

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).create());
    Label storageDirectoryPathLabel = new Label(composite, SWT.NONE);
    storageDirectoryPathLabel.setText(Messages.StoragePage_StorageDirectoryPath);

    Composite directoryPathComposite = new Composite(composite, SWT.NONE);
    directoryPathComposite.setLayoutData(DialogUtilities.createGridData());
    // The editor is placed without a label, because getLabelControl returns null. Whenever the
    // inherited directory check passes, it refreshes the free-space message for the typed path; a
    // failing check leaves the old message in place.
    storageDirectoryPath = new DirectoryFieldEditor("", "", directoryPathComposite) {
      @Override
      public Label getLabelControl(Composite parent) {
        return null;
      }

      @Override
      protected boolean doCheckState() {
        if (super.doCheckState()) {
          updateMessage(getStringValue());
          return true;
        }
        return false;
      }
    };
    storageDirectoryPath.setPage(this);
    // An empty path fails the editor's check.
    storageDirectoryPath.setEmptyStringAllowed(false);

    Label storageDirectoryPathTooltip = new Label(composite, SWT.NONE);
    storageDirectoryPathTooltip.setText(Messages.StoragePage_StorageDirectoryPathTooltip);

    return parent;
  }

  @Override
  protected void fillFields() {
    IPreferenceStore preferenceStore = getPreferenceStore();
    // The default of true applies only when the key has no stored value, so the box starts ticked
    // the first time the page is shown.
    if (!preferenceStore.contains("storeRawDataOnDisk"))
      preferenceStore.setDefault("storeRawDataOnDisk", true);

    storeRawDataOnDisk.setSelection(preferenceStore.getBoolean("storeRawDataOnDisk"));
    String storedPath = Strings.emptyToNull(preferenceStore.getString("storagePath"));
    // An empty or missing storagePath falls back to the work temp folder, and that path is what
    // gets saved if the user leaves the field as shown.
    var storagePath = storedPath != null ? storedPath
        : ResourcesManager.getInstance().getWorkTempFolderPath().toOSString();
    storageDirectoryPath.setStringValue(storagePath);
    updateMessage(storagePath);
  }

  private void updateMessage(String path) {
    File directory = new File(path);
    // getFreeSpace returns 0 for a path that names no partition, so a nonexistent directory shows
    // zero bytes free.
    setMessage("Free space on disk: " + StringUtil.humanReadableByteCount(directory.getFreeSpace()),
        IStatus.INFO);
  }

  @Override
  protected void saveFields() {
    getPreferenceStore().setValue("storeRawDataOnDisk", storeRawDataOnDisk.getSelection());
    String directoryPath = storageDirectoryPath.getStringValue();
    if (directoryPath != null)
      getPreferenceStore().setValue("storagePath", directoryPath);
  }
}
