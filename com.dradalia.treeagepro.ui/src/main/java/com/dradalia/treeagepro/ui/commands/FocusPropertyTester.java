/*
 * Answers two expression properties that gate copy commands. isCopyText is true when the receiver
 * string is the simple class name of Text, StyledText or CCombo. isCopyTreeElement is true when
 * the receiver view site's id is in SUPPORTED_VIEWS. Any other property or receiver type gives
 * false, and args and expectedValue are ignored.
 */
package com.dradalia.treeagepro.ui.commands;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;

public class FocusPropertyTester extends PropertyTester {

  public static final List<String>  SUPPORTED_VIEWS =  List.of("com.dradalia.treeagepro.ui.views.VariableProperties",
      "com.dradalia.treeagepro.ui.views.TrackerProperties", "com.dradalia.treeagepro.ui.views.DistributionProperties",
      "com.dradalia.treeagepro.ui.views.TreeProperties", "com.dradalia.treeagepro.ui.views.NodeProperties",
      "com.dradalia.treeagepro.ui.views.Blendings",  "com.dradalia.treeagepro.ui.views.TableProperties");
  /**
   * Holds simple class names because test compares them with a receiver string; fully qualified
   * names would never match.
   */
  public static final List<String> IGNORED_TYPES = List.of(Text.class.getSimpleName(),
      StyledText.class.getSimpleName(), CCombo.class.getSimpleName());
  
  public static final String COPY_TEXT = "isCopyText";
  public static final String COPY_TREE_ELEMENT = "isCopyTreeElement";

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean isProperty = false;
    if (property.equals(COPY_TEXT) && (receiver instanceof String)) {
      isProperty = IGNORED_TYPES.contains(receiver);
    } else if (property.equals(COPY_TREE_ELEMENT) && (receiver instanceof IViewSite)) {
      IViewSite viewInfo = (IViewSite) receiver;
      String id = viewInfo.getId();
      isProperty = SUPPORTED_VIEWS.contains(id); 
    }
    return isProperty;
  }

}
