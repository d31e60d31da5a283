package com.dradalia.treeagepro.ui.util;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public final class KeyStrokeUtil {

  private KeyStrokeUtil() {
    // private constructor
  }
  
  /**
   * @return Undo KeyStroke (e.g. CTRL + Z)
   */
  public static KeyStroke getUndoKeyStroke() {
    // SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS.
    return getKeyStroke(IWorkbenchCommandConstants.EDIT_UNDO, SWT.MOD1, 'Z');
  }
  
  /**
   * @return Redo KeyStroke (e.g. CTRL + Shift + Z)
   */
  public static KeyStroke getRedoKeyStroke() {
    return getKeyStroke(IWorkbenchCommandConstants.EDIT_REDO, SWT.MOD1 | SWT.MOD2, 'Z');
  }

  /**
   * @return Content Assist Proposal KeyStrokes (CTRL + Space if no binding is active)
   */
  public static List<KeyStroke> getContentAssistProposalKeyStrokes() {
    IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
    // Only key bindings are expected; each trigger is cast to KeyStroke.
    TriggerSequence[] sequence = bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$

    Stream.Builder<KeyStroke> builder = Stream.builder();
    for (TriggerSequence seq : sequence) {
      // Multi-stroke bindings contribute only their first stroke.
      KeyStroke keyStroke = (KeyStroke) seq.getTriggers()[0];
      builder.add(keyStroke);
    }

    List<KeyStroke> strokeList = builder.build().toList();
    // Never empty: with no active binding the result is MOD1 + Space.
    return strokeList.isEmpty() ? List.of(KeyStroke.getInstance(SWT.MOD1, SWT.SPACE)) : strokeList;
  }

  /**
   * @return Format KeyStroke (e.g. CTRL + Shift + F)
   */
  public static KeyStroke getFormatKeyStroke() {
    // Fixed keystroke; no active binding is consulted.
    return KeyStroke.getInstance(SWT.MOD1 | SWT.MOD2, 'F');
  }

  /**
   * @return Line break keystroke (for a multi-line text component)
   */
  public static KeyStroke getLineBreakKeyStroke() {
    // SWT.CR is carriage return, so this is MOD1 + Enter.
    return KeyStroke.getInstance(SWT.MOD1, SWT.CR);
  }

  /**
   * @return Indent keystroke (for a text component)
   */
  public static KeyStroke getIndentKeyStroke() {
    // SWT.MOD2 is Shift, so this is Shift + Space.
    return KeyStroke.getInstance(SWT.MOD2, SWT.SPACE);
  }
  
  /**
   * @param commandId The command ID for which to obtain the active keystroke binding. 
   * @return "Best" KeyStroke currently associated with the specified command, if any. 
   * 
   * @see KeyStrokeUtil#getKeyStroke(String, int, int)
   */
  public static KeyStroke getKeyStroke(String commandId) {
    IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
    TriggerSequence seq = bindingService.getBestActiveBindingFor(commandId);
    // Unlike the three-argument overload, a multi-stroke binding returns its first stroke, and
    // null means no binding.
    return seq != null && seq.getTriggers().length >= 1 ? (KeyStroke) seq.getTriggers()[0] : null;
  }
  
  /**
   * @param commandId The command ID for which to obtain the active keystroke binding. 
   * @param defaultModifierKeys Modifier keys that are taken into consideration if a default keystroke is needed. 
   * @param defaultNaturalKey Natural keys that are taken into consideration if a default keystroke is needed. 
   * @return If there is an active keystroke binding for the command ID, returns the "best" binding for the command ID. 
   *         This code silently ignores sequences of more than one stoke though. Otherwise, returns a 
   *         {@code KeyStroke.getInstance(defaultModifierKeys, defaultNaturalKey);} with the constant values provided by the caller.
   */
  public static KeyStroke getKeyStroke(String commandId, int defaultModifierKeys, int defaultNaturalKey) {
    IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
    TriggerSequence seq = bindingService.getBestActiveBindingFor(commandId);
    // Never null: an unbound command or a multi-stroke binding yields the caller's default.
    return seq != null && seq.getTriggers().length == 1 ? 
        (KeyStroke) seq.getTriggers()[0] : KeyStroke.getInstance(defaultModifierKeys, defaultNaturalKey);
  }
}
