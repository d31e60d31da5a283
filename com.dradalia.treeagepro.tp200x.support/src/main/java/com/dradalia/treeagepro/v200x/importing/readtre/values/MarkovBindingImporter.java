/*
 * Reads and writes Markov bindings as four strings each: the target, its upper-case form, the user
 * name and its upper-case form. Export takes the target from a binding's value and the user name
 * from its name, matching the import order. Bindings compare and test equal by upper-case user
 * name only.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XMappable;

import java.io.IOException;

import org.eclipse.emf.common.util.EList;

public class MarkovBindingImporter extends XMappable<MarkovBindingImporter> {
	TreeNode parent;
	String pointsTo;
	String pointsToU;
	String userName;
	String userNameU;
	
  public enum TunnelBindType { 
    tbind_bad, tbind_normal, tbind_crossover, tbind_variable, tbind_table
  }

  public static String[] tunnelBindNames = { "", "TUNNEL CROSSOVER", "TUNNEL VARIABLE", "TUNNEL TABLE" };
  
  public static final String sh_tunnelBindParse = "TO-DO";
  
  public static void ioExport(EList<MarkovBinding> markovBindings, zArchive zFile) throws IOException {
    XListBase.ioExport(markovBindings.size(), true, markovBindings.size() + 1, zFile);
    for (MarkovBinding markovBinding: markovBindings) {
      // pointsTo, pointsTo upper case, user name, user name upper case
      zFile.writeIndString(markovBinding.getValue());
      zFile.writeIndString(markovBinding.getValue().toUpperCase());
      zFile.writeIndString(markovBinding.getName());
      zFile.writeIndString(markovBinding.getName().toUpperCase());
    }
  }
  
  @Override
  public void ioImport(zArchive zFile) throws IOException {
    pointsTo = zFile.readIndString();
    pointsToU = zFile.readIndString();
    userName = zFile.readIndString(); // user label
    userNameU = zFile.readIndString(); // user label
  }

  public void setParent(TreeNode newParent) { 
    parent = newParent;
  }

  /**
   * Each setter also refreshes the upper-case copy, so comparisons stay case-insensitive; a null
   * argument throws NullPointerException.
   */
  public void setUserName (String newUserName) { 
    userName = newUserName;
    userNameU =  userName.toUpperCase();
  }
  public void setPointsTo(String newPointsTo) { 
    pointsTo = newPointsTo;
    pointsToU = pointsTo.toUpperCase();
  }

  public String getUserName() {
    return userName;
  }
  
  public String getUserNameU() {
    return userNameU;
  }
  
  public String getPointsTo() {
    return pointsTo;
  }
  
  public String getPointsToU() {
    return pointsToU;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Casts without a type check, so a null or non-binding argument throws; user names Cost and
    // COST count as equal.
    if(compareTo((MarkovBindingImporter)obj) == 0)
	  return true;
    else
	  return false;
  }

  public int compareToString(String strU) {
    // Compares against an already upper-cased string, so callers must upper-case strU themselves
    // for a case-insensitive match.
    return userNameU.compareTo(strU);
  }

  @Override
  public int compareTo(MarkovBindingImporter obj) {
    return compareToString(obj.userNameU);
  }

  /**
   * postDetailed chooses the spaced separator, giving Name >> Target rather than Name>>Target.
   */
  void printPretty(String result, boolean postDetailed) {
    StringBuffer temp = new StringBuffer();
    temp.append(getUserName());
    if(postDetailed)
      temp.append(" >> ");
    else
      temp.append(">>");
    temp.append(getPointsTo());
}
}
