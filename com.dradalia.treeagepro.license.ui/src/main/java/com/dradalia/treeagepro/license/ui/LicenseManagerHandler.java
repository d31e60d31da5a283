package com.dradalia.treeagepro.license.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class LicenseManagerHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent e) throws ExecutionException {
        // Throws ExecutionException when there is no active shell, so the dialog is never given a
        // null shell.
        BaseLicenseManagerDialog.showDialog(HandlerUtil.getActiveShellChecked(e));
        // AbstractHandler requires null as the result.
        return null;
    }
}
