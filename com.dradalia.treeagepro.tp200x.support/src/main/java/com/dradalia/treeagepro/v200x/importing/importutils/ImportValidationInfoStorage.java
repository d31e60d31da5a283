/*
 * Collects two import problems as flags, reports whether either is set, and builds a user message
 * listing each set one.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.tp200x.support.l10n.Messages;

public class ImportValidationInfoStorage
{
	public boolean incorrectCharaacter = false;
	public boolean payoffNumber = false;
	
	public ImportValidationInfoStorage()
	{
		
	}
	
	public boolean isErrorsPresent()
	{
		return incorrectCharaacter | payoffNumber;
	}
	
	public String getMessage()
	{
		// The header line always appears. Each set flag adds a line after a blank one, so with no
		// flag set only the header and a newline remain.
		String message = Messages.dlg_ImportValidationInfoStorage_modelCannotBePropertlyTranslated + "\n";//$NON-NLS-1$
		if(incorrectCharaacter)
		{
			message += "\n" + Messages.dlg_ImportValidationInfoStorage_charactersRestriction; //$NON-NLS-1$
		}
		if(payoffNumber)
		{
			message += "\n" + Messages.dlg_ImportValidationInfoStorage_numberOfPayoffSetRestriction;//$NON-NLS-1$
		}
		return message;
	}
}
