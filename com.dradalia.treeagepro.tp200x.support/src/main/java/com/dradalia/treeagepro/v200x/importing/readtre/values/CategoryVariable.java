/*
 * Resolves a variable XML element to the importer's document variable by the value of its name
 * attribute; the class holds only constants and this static lookup.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocExtraInfoImporter;

import org.w3c.dom.Node;

public class CategoryVariable  {
  public static final String XML_VARIABLE_TAG = "variable";  
  public static final String XML_VARIABLE_NAME_TAG = "name";
  
  private CategoryVariable() {};
  
  public static VariableImporter getFromXML(TreeDocExtraInfoImporter doc, Node node) {
    String varName = node.getAttributes().getNamedItem(XML_VARIABLE_NAME_TAG).getNodeValue();
    return doc.getDocVar(varName);
  }
}
