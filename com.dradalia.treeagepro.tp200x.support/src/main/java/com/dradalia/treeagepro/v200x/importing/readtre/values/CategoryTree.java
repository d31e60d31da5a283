/*
 * Converts a document's Category hierarchy to an XML string and back, and also defines a plain
 * CategoryTree node with parent, children, name and expansion state. Export builds a DOM under a
 * documentCategories root and recurses through each category's subcategories before its variables,
 * then serialises the result. Import starts from the children element under a given node and
 * creates a Category for each category element beneath the importer's categories root. It then
 * recurses into nested children and attaches variables looked up by name. Variables are written
 * and matched only by their name id.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocExtraInfoImporter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CategoryTree implements Comparable<CategoryTree> {
  /**
   * Null for a root node; the constructor adds each node to its parent's children list.
   */
  CategoryTree parent;
  List<CategoryTree> children = new ArrayList<CategoryTree>();
  String name;
  
  /**
   * Upper-case copy of name, set by the constructor; setName leaves it unchanged, so code that
   * renames a node must also call setNameU.
   */
  String nameU;
  String description;

  boolean expanded = false;

  /* =================================================================

      Import to/from XML

 ================================================================= */
  public static final String XML_CATEGORY_TAG = "category";
  /**
   * These tag names also serve as the attribute names for a category's name and description.
   */
  public static final String XML_CATEGORY_NAME_TAG = "name";
  public static final String XML_CATEGORY_DESCRIPTION_TAG = "description";
  public static final String XML_CATEGORY_CHILDREN_TAG = "children";
  public static final String XML_CATEGORY_VARIABLES_TAG = "variables";

  /**
   * Categories are exported to XML as:
   * - category has child nodes children and variables
   * - children node has child nodes of type category
   * - category has xml attributes name and description
   * - variables node has child nodes variable
   * - variable has xml attribute name
   * <documentCategories>
   *    <children>
   *      <category name="categoryName" description="categoryDescription">
   *        <variables>
   *          <variable name="someVariable"/>
   *          ...
   *        </variables>
   *      </category>
   *      ...
   *    </children>
   * </documentCategories>
   */
  public static String makeXMLfromCategoriesList(TreeDocument doc) {
    StringWriter outputString = new StringWriter();
    try {
      // create xml document from scratch
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document xmlDoc = dBuilder.newDocument();
      // Document root node
      Element rootElement = xmlDoc.createElement("documentCategories");
      xmlDoc.appendChild(rootElement);
      // Start sub tree
      addChildren(xmlDoc, rootElement, doc.getCategoriesRoot(), doc);
      // convert result to string
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      Source source = new DOMSource(xmlDoc);
      Result result = new StreamResult(outputString);
      transformer.transform(source, result);
    } catch (Exception err) {
      // Any failure is only printed, and the method then returns whatever the writer holds, which
      // can be an empty string.
      System.out.println(err.getMessage());
    }
    return outputString.toString();
  }

  private static void addChildren(Document xmlDoc, Element root, Category catRoot, TreeDocument doc) {
    // A children element is emitted only when there are subcategories, and a variables element
    // only when there are elements, children first; a category with neither becomes an empty
    // element. For example, one subcategory Costs holding variable cDrug gives a children element
    // with a category named Costs, whose variables element holds one variable named cDrug.
    if (catRoot.getSubcategories().size() > 0)
      addCategoriesTree(xmlDoc, root, catRoot, doc);

    if (catRoot.getElements().size() > 0)
      addVariables(xmlDoc, root, catRoot, doc);
  }

  private static void addCategoriesTree(Document xmlDoc, Element root, Category catRoot, TreeDocument doc) {
    // add children category
    Element catChildren = xmlDoc.createElement(XML_CATEGORY_CHILDREN_TAG);
    root.appendChild(catChildren);
    Element child;
    for (Iterator<Category> iterator = catRoot.getSubcategories().iterator(); iterator.hasNext();) {
      Category catChild = iterator.next();
      child = xmlDoc.createElement(XML_CATEGORY_TAG);
      child.setAttribute(XML_CATEGORY_NAME_TAG, catChild.getName());
      // The description attribute is left out when empty, and import then reads that category's
      // description as an empty string.
      if (!StringUtil.isEmpty(catChild.getDescription())) {
        child.setAttribute(XML_CATEGORY_DESCRIPTION_TAG, catChild.getDescription());
      }
      catChildren.appendChild(child);
      addChildren(xmlDoc, child, catChild, doc);
    }
  }

  private static void addVariables(Document xmlDoc, Element root, Category catRoot, TreeDocument doc) {
    // add variables
    Element catVariables = xmlDoc.createElement(XML_CATEGORY_VARIABLES_TAG);
    root.appendChild(catVariables);
    Element child;
    for (Iterator<TreeElement> iterator = catRoot.getElements().iterator(); iterator.hasNext();) {
      TreeElement catVariable = iterator.next();
      // only the id is exported, as the name attribute
      child = xmlDoc.createElement(CategoryVariable.XML_VARIABLE_TAG);
      child.setAttribute(CategoryVariable.XML_VARIABLE_NAME_TAG, catVariable.getNameID());
      catVariables.appendChild(child);
    }
  }
  
	public static void makeCategoriesListFromXML(TreeDocExtraInfoImporter doc, Node node)
	  throws XPathExpressionException
	{
	  // Returns without changes when the node has no children element, leaving the categories root
	  // as it was.
	  Node child = doc.xpathEvaluate(XML_CATEGORY_CHILDREN_TAG, node);
	  if (child == null) {
	    return;
    }

	  // Top-level categories are attached to the importer's own categories root, not to a new
	  // node.
	  Category subRoot = doc.getData().categoriesRoot;

    Node grandchild = doc.xpathEvaluate(XML_CATEGORY_TAG, child);

	  // Every following sibling is passed to makeFromXML, so the children element must hold only
	  // category elements, with no whitespace or other nodes between them.
	  while (grandchild != null) {
      CategoryTree.makeFromXML(doc, grandchild, subRoot);
      grandchild = grandchild.getNextSibling();
	  }
	}

	/**
	 * Creates a category from the given category node, adds it to the given
	 * parent category and processes its children and variables.
	 */
  static Category makeFromXML(TreeDocExtraInfoImporter doc, Node node, Category category) 
	  throws XPathExpressionException
	{
    // Category name
    String name = node.getAttributes().getNamedItem(CategoryTree.XML_CATEGORY_NAME_TAG).getNodeValue();
    // Category description
    Node descAttr = node.getAttributes().getNamedItem(CategoryTree.XML_CATEGORY_DESCRIPTION_TAG);
    // A description attribute takes precedence; otherwise the text of a description child element
    // is used.
    Node subNode = doc.xpathEvaluate(CategoryTree.XML_CATEGORY_DESCRIPTION_TAG, node);
    // The description becomes "" when neither the attribute nor a description node with text is
    // present, so it is never null.
    String description = (descAttr != null) ? descAttr.getNodeValue()
        : (subNode == null || subNode.getFirstChild() == null) ? "" : subNode.getFirstChild().getNodeValue();
    // create new category 
    Category cat = TreeFactory.eINSTANCE.createCategory();
    // The name attribute read above is required; without it getNamedItem returns null and the read
    // throws NullPointerException.
    cat.setName(name);
    cat.setDescription(description);
    // The category is added to its parent before its own children are read, so the tree is built
    // in document pre-order.
    category.getSubcategories().add(cat);
    // process children
    makeCategoriesTreeFromXML(doc, node, cat);
    // process variables
    makeVariablesFromXML(doc, node, cat);

    return cat;
 	}

  /**
   * Recursively creates the categories structure
   * <children>
   *   <category ... />
   *   ...
   * </children>
   */
  static void makeCategoriesTreeFromXML(TreeDocExtraInfoImporter doc, Node node, Category category) 
	  throws XPathExpressionException 
	{
    // Same sibling walk as makeCategoriesListFromXML but under the given category, recursing
    // through makeFromXML to any depth.
    Node nodeChildren = doc.xpathEvaluate(CategoryTree.XML_CATEGORY_CHILDREN_TAG, node);
    if (nodeChildren == null) {
      return;
    }
    Node nodeCategory = doc.xpathEvaluate(CategoryTree.XML_CATEGORY_TAG, nodeChildren);
    while (nodeCategory != null) {
      makeFromXML(doc, nodeCategory, category);
      nodeCategory = nodeCategory.getNextSibling();
    }
	}

  /**
   * Assigns the listed document variables to the category
   * <variables>
   *   <variable name="variableName"/>
   *   ...
   * </variables> 
   */
  static void makeVariablesFromXML(TreeDocExtraInfoImporter doc, Node node, Category category) 
	  throws XPathExpressionException 
	{
    Node nodeChildren = doc.xpathEvaluate(CategoryTree.XML_CATEGORY_VARIABLES_TAG, node);
    if (nodeChildren == null) {
      return;
    }
    // handle node variable
    Node nodeVar = doc.xpathEvaluate(CategoryVariable.XML_VARIABLE_TAG, nodeChildren);
    while (nodeVar != null) {
    	// A null lookup result is skipped, so only names the importer resolves are tied to the
    	// category.
    	VariableImporter var = CategoryVariable.getFromXML(doc, nodeVar);
    	if (var != null) {
    	  var.setCategory(category);
      }
      nodeVar = nodeVar.getNextSibling();
    }
	}
	
	
	/**
	 * Registers the node with its parent at construction; a null name throws NullPointerException
	 * from toUpperCase.
	 */
	CategoryTree(String name_, CategoryTree parent_) {
		name = name_; 
		nameU = name_.toUpperCase();
		parent = parent_;
		
		if (parent_ != null)
			parent_.children.add(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameU() {
		return nameU;
	}

	public void setNameU(String nameU) {
		this.nameU = nameU;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public CategoryTree getParent() {
		return parent;
	}
	
	public List<CategoryTree> getChildren() {
		return children;
	}

	@Override
	public int compareTo(CategoryTree obj) {
		// Orders by the case-sensitive name, not nameU, so Zeta sorts before alpha.
		return this.getName().compareTo(obj.getName());
	}
	
  /**
   * A null first operand counts as less, even when both are null, and a null second operand never
   * does. Otherwise the result is compareTo below zero, so Alpha against beta gives true and beta
   * against Alpha gives false.
   */
  boolean dereferencingLessThan(CategoryTree op1, CategoryTree op2) {
	  if(op1 == null)
	    return true;
	  if(op2 == null)
	    return false;

    if( op1.compareTo(op2) < 0)
      return true;
    else
      return false;
  }

}
