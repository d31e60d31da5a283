package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IDialogSettingsProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** A dialog whose bounds are persisted in the dialog settings of a plugin */
public interface IPersistableDialog {

	/** Which plugin provides the dialog settings for this dialog */
	public Plugin getPlugin();

	/**
	 * These are the key names JFace Dialog reads for persisted bounds, so values seeded under them
	 * become the initial size.
	 */
	public static final String DIALOG_WIDTH = "DIALOG_WIDTH";
	public static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";

	/** Size stored when no size is persisted yet, or null for none */
	default public Point getDefaultInitialSize() {
		return null;
	}

	default public IDialogSettings getDialogBoundsSettings() {
		Plugin plugin = getPlugin();
		IDialogSettingsProvider dialogSettingsProvider = PlatformUI.getDialogSettingsProvider(plugin.getBundle() );
		IDialogSettings pluginDialogSettings = dialogSettingsProvider.getDialogSettings();
		// One section per simple class name, so two dialog classes with the same simple name in
		// different packages share their size.
		IDialogSettings settings = DialogSettings.getOrCreateSection( pluginDialogSettings, getClass().getSimpleName());
		this.initBoundsSettings( settings);
		return settings;
	}

	static void computeMinimumSize(Shell shell) {
		// set the minimum size to correspond closely to the initial size
		shell.setMinimumSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true ));
	}

	private void initBoundsSettings( IDialogSettings settings ) {
		// -1 marks a missing value. getInt throws NumberFormatException for an absent key. If the
		// width is missing, the height is never read and both stay -1.
		int currentWidth = -1;
		int currentHeight = -1;
		try {
			currentWidth = settings.getInt(DIALOG_WIDTH);
			currentHeight = settings.getInt(DIALOG_HEIGHT);
		} catch (NumberFormatException ex) {
			// ignore - will use defaults
		}
		// Only missing values are filled in, so a persisted size always wins over
		// getDefaultInitialSize.
		if( (currentWidth == -1) || (currentHeight == -1) ) {
			Point defaults = getDefaultInitialSize();
			if( defaults != null ) {
				if( currentWidth == -1 ) {
					settings.put(DIALOG_WIDTH, defaults.x);
				}
				if( currentHeight == -1 ) {
					settings.put(DIALOG_HEIGHT, defaults.y);
				}
			}
		}
	}

}
