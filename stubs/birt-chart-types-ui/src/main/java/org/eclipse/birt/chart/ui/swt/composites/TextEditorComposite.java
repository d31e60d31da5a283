/*
 * Stand-in for BIRT's text field of the format sheets (org.eclipse.birt.chart.ui.swt.composites, served only
 * from p2 sites): a text control that tells its listeners of each change.
 */
package org.eclipse.birt.chart.ui.swt.composites;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TextEditorComposite extends Composite implements ModifyListener {

    public static final int TEXT_MODIFIED = 0;

    private final Text txtValue;

    private final List<Listener> listeners = new ArrayList<>();

    public TextEditorComposite(Composite parent, int iStyle) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        txtValue = new Text(this, iStyle);
        txtValue.addModifyListener(this);
    }

    public void setText(String sText) {
        txtValue.setText(sText == null ? "" : sText); //$NON-NLS-1$
    }

    public String getText() {
        return txtValue.getText();
    }

    @Override
    public void setEnabled(boolean bState) {
        txtValue.setEnabled(bState);
        super.setEnabled(bState);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Listeners hear of every change, setText included, while BIRT's composite only marks the
        // text changed and tells them when focus leaves or Enter is pressed.
        Event event = new Event();
        event.widget = this;
        event.type = TEXT_MODIFIED;
        event.data = getText();
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.handleEvent(event);
        }
    }
}
