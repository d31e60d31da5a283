package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A small notification in the corner of the screen with a title, a message and one link that
 * runs an action, shown through the platform's notification popup.
 */
public final class NotificationPopup {

	/** Width hint of the message, in pixels. */
	private static final int TEXT_WIDTH = 320;

	private NotificationPopup() {
		super();
	}

	/**
	 * Shows the popup; may be called from any thread.
	 *
	 * @param linkAction runs when the link is clicked, after the popup closed
	 */
	public static void show(String title, String text, String linkText, Runnable linkAction) {
		show(title, text, linkText, linkAction, null);
	}

	/**
	 * Shows the popup; may be called from any thread.
	 *
	 * @param linkAction runs when the link is clicked, after the popup closed
	 * @param closeAction runs whenever the popup closes (by its close button, fading out or the
	 *            link), or null
	 */
	public static void show(String title, String text, String linkText, Runnable linkAction, Runnable closeAction) {
		Display display = Display.getDefault();
		display.asyncExec(() -> {
			org.eclipse.jface.notifications.NotificationPopup[] popup = new org.eclipse.jface.notifications.NotificationPopup[1];
			popup[0] = org.eclipse.jface.notifications.NotificationPopup.forDisplay(display) //
					.title(title, true) //
					.content(parent -> {
						Composite content = new Composite(parent, SWT.NONE);
						GridLayoutFactory.fillDefaults().applyTo(content);
						Label message = new Label(content, SWT.WRAP);
						message.setText(text);
						GridDataFactory.fillDefaults().grab(true, false).hint(TEXT_WIDTH, SWT.DEFAULT).applyTo(message);
						Link link = new Link(content, SWT.NONE);
						link.setText("<a>" + linkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
						link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
							popup[0].close();
							linkAction.run();
						}));
						return content;
					}) //
					.build();
			popup[0].open();
			if (closeAction != null && popup[0].getShell() != null) {
				popup[0].getShell().addDisposeListener(e -> closeAction.run());
			}
		});
	}
}
