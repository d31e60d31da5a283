/*
 * Keeps a fixed-size array of buttons that behave as one exclusive radio group. Buttons added with
 * set(int, Button) get a shared listener that clears every other selected button when one becomes
 * selected. The query and bulk methods walk the whole array and expect every slot to be filled.
 */
package com.dradalia.treeagepro.ui.util;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * This class provides easy operations with a group of radio buttons.
 */
public class Radios {

  private final Button[] radios;

  private final SelectionListener selector = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      // deselect all other radios
      Button selb = (Button) e.getSource();
      // Deselection events also reach this listener, so only a newly selected button clears the
      // others.
      if (selb.getSelection()) {
        for (Button button : radios) {
          if (button != selb && button.getSelection()) {
            button.setSelection(false);
          }
        }
      }
    }
  };

  /**
   * Constructor.
   * 
   * @param size
   *          a number of radios
   */
  public Radios(int size) {
    assert (size > 0) : "size of radios group must be greater than zero";
    radios = new Button[size];
  }

  /**
   * Set a button on a specified position.
   * 
   * @param index
   *          a position
   * @param button
   *          a button
   */
  public void set(int index, Button button) {
    // Checked only when assertions are enabled; each button added here gets the shared exclusivity
    // listener.
    assert (radios[index] == null) : "radio with given index already set";
    radios[index] = button;
    button.addSelectionListener(selector);
  }

  /**
   * Copies the first size entries, so the array must hold at least that many; no listener is
   * attached on this path.
   */
  public void set(final Button[] buttons) {
    for (int i = 0; i < radios.length; i++) {
      radios[i] = buttons[i];
    }
  }

  public int getSelectedIndex() {
    for (int i = 0; i < radios.length; i++) {
      if (radios[i].getSelection()) {
        return i;
      }
    }
    // -1 means no button in the group is selected.
    return -1;
  }

  public Button getButtton(int index) {
    // An index at or past the group size gives null; a negative index throws.
    return index >= radios.length ? null : radios[index];
  }

  public void select(int index) {
    for (int i = 0; i < radios.length; i++) {
      // An index outside 0 to size-1 leaves every button deselected.
      radios[i].setSelection(i == index);
    }
  }

  public boolean isEnabled() {
    // Only the first button is checked, which relies on setEnabled keeping all buttons alike.
    return radios[0].isEnabled();
  }

  public void setEnabled(boolean value) {
    for (Button button : radios) {
      button.setEnabled(value);
    }
  }
}
