/*
 * Reports import problems for one DMImportProcessor: collectErrorStrings turns the processor's bad
 * bindings into an indented block of text, Err tests its error code, and ShowErr shows that text
 * in an error dialog and then returns Err.
 */
package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.treeagepro.importer.dm.l10n.Messages;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;

class DMImportMsgs {

  private final DMImportProcessor dmImportProcessor;

  DMImportMsgs(DMImportProcessor dmImportProcessor) {
    this.dmImportProcessor = dmImportProcessor;
  }

  void appendErrorStrings(String header, String indent,
                          ArrayList<String> fill,
                          StringBuffer aStringBuffer)
  {
    int i = 0;
    int max = fill.size();
    // An empty list adds nothing, not even the header, so the buffer stays empty when there is
    // nothing to report.
    if (max > 0) {
      aStringBuffer.append(header).append("\n");
      while (i < max) {
        aStringBuffer
            .append(indent)
            .append(fill.get(i++))
            .append("\n");
      }
    }
  }

  StringBuffer collectErrorStrings()
  {
    StringBuffer aStringBuffer = new StringBuffer();

    appendErrorStrings(Messages.ImportDMFile_sh_errBindings, "   ",
        this.dmImportProcessor.getBadBindings(), aStringBuffer);

    return aStringBuffer;
  }

  boolean Err()
  {
    if (this.dmImportProcessor.getErr() != DMImportProcessor.DMErr.dm_noErr)
      return true;
    return false;
  }

  boolean ShowErr()
  {
    StringBuffer aStringBuffer = this.dmImportProcessor.getMsgs().collectErrorStrings();
    // The dialog appears only if bad bindings exist, but the return value follows the error code
    // alone.
    if (aStringBuffer.length() > 0) {
      MessageDialog.openError(null, Messages.ImportDMFile_sh_DMconvert,
          aStringBuffer.toString());
    }
    return Err();
  }

}
