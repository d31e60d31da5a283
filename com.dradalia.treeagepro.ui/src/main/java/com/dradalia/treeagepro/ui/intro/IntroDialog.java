/*
 * Opens a resizable intro dialog whose body is built by IntroComposite and which has its own title
 * and icon. The static show() method parents the dialog on the display's active shell. JFace then
 * asks getInitialSize for a fixed 1295 by 797 size, and getInitialLocation centers the dialog on
 * that shell, or on the primary monitor when there is no shell.
 */
package com.dradalia.treeagepro.ui.intro;

import com.dradalia.treeagepro.ui.Activator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class IntroDialog extends Dialog {
    private IntroDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setImage(Activator.getDefault().getImage("icons/full/intro/video.png"));
        newShell.setText("Intro to DradaLia Pro");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(1295, 797);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // This is null when show() found no active shell, so both the monitor and the center fall
        // back to the primary monitor.
        Composite parent = getShell().getParent();

        Monitor monitor = getShell().getDisplay().getPrimaryMonitor();
        if (parent != null) {
            monitor = parent.getMonitor();
        }

        /* Center on the parent if there is one, otherwise on the monitor, keeping the dialog vertically inside the client area */
        Rectangle monitorBounds = monitor.getClientArea();
        Point centerPoint;
        if (parent != null) {
            centerPoint = Geometry.centerPoint(parent.getBounds());
        } else {
            centerPoint = Geometry.centerPoint(monitorBounds);
        }

        // Only y is clamped. For a client area at y 0 with height 1080, the center y is 540, so y
        // is max(0, min(142, 283)) = 142. For an area 700 high, the result is max(0, min(-48,
        // -97)) = 0, which keeps the top edge visible.
        return new Point(centerPoint.x - (initialSize.x / 2),
                Math.max(monitorBounds.y, Math.min(centerPoint.y - (initialSize.y / 2), monitorBounds.y + monitorBounds.height - initialSize.y)));
    }

    @Override
    protected Control createContents(Composite parent) {
        return IntroComposite.createDialogComposite(parent, this);
    }

    public static void show() {
        new IntroDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).open();
    }
}
