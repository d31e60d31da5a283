/*
 * Holds a tree document's extra info as three lists (ints, doubles and strings) that subclasses
 * fill from, or write to, a legacy archive, and reads single values by enum ordinal. The
 * extraLongs enum fixes what each int slot means, and the prefs_* constants mark index ranges
 * within it. The strings are joined inside an extraDocInfo root element and parsed lazily, once,
 * into a DOM document that callers reach through getXMLRoot, xpathEvaluate and
 * getTextFromAttribute. The setters replace whole lists, but a document that has already been
 * parsed is kept as it is.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extra meta information and convenience methods for working with the
 * extraDocInfo of a tree document: saved lists of longs, doubles and strings,
 * where the strings together form an XML document.
 *
 */
public abstract class ExtraDocInfoMgr {

  /*
   * The default values used when padding the lists
   */
  final static int defaultLong = -1;
  /**
   * These defaults pad a list when ExtraDocInfoImporter.resize grows it to a count read from the
   * archive, so slots the archive never fills keep these values.
   */
  final static double defaultDouble = 0.0;
  final static String defaultString = "";

  /*
   * XML framing for the saved strings
   */
  final static String xmlDeclaration = "<?xml version=\"1.0\" standalone=\"no\" ?>";
  final static String xmlRootTag = "extraDocInfo";
  /**
   * The saved strings carry no root of their own; getXML puts them between these two tags so the
   * parser sees exactly one root element.
   */
  final static String xmlBeginDocument = "\n<" + xmlRootTag + ">\n";
  final static String xmlEndDocument = "</" + xmlRootTag + ">\n";

  public final static String XML_PAYOFFNAMES_TAG = "customPayoffsInfo";
  public final static String XML_ONEPAYOFF_TAG = "payoff";
  public final static String XML_INDEX_ATTR = "index";
  public final static String XML_NAME_ATTR = "name";

  public final static String XML_CATEGORY_FORMAT_TAG = "categoryFormat";
  public final static String XML_GROUP_DIRECT_VARS_FIRST_ATTR = "directVarsFirst";
  public final static String XML_CATEGORY_TITLE_PREFIX_ATTR = "prefix";
  public final static String XML_CATEGORY_TITLE_SUFFIX_ATTR = "suffix";
  public final static String XML_END_CATEGORY_MARKER_ATTR = "endMarker";

  public final static String XML_DOCUMENT_TERMINALNOTE_TAG = "terminalColumnsNote";

  public final static String XML_TDOC_PROPERTIES_TAG = "documentProperties";
  public final static String XML_TDOC_LOCKED_ATTR = "documentLocked";
  public final static String XML_TDOC_PASSWORD_ATTR = "documentPassword";
  public final static String XML_TDOC_CREATOR_ATTR = "documentCreator";
  public final static String XML_TDOC_DESCRIPTION_ATTR = "documentDescription";

  /*
   * Indices into the saved list of longs, with their preference names
   */
  public enum extraLongs {
    /**
     * A constant's ordinal is its index in the longs list, counting from zero here. Inserting or
     * reordering constants therefore changes which saved value each one reads.
     */
    saveAs507ForSpecialBindings("-1"),
    prefs_leftDockSize("-1"),
    prefs_topDockSize("-1"),
    prefs_rightDockSize("-1"),
    prefs_bottomDockSize("-1"),
    prefs_treeExplorerDockIndicator("-1"),
    prefs_treeExplorerDockOrder("-1"),
    prefs_treeExplorerWidth("-1"),
    prefs_treeExplorerHeight("-1"),
    prefs_treeExplorerFloatingX("-1"),
    prefs_treeExplorerFloatingY("-1"),
    prefs_treeExplorerFlags("-1"),
    prefs_propertyGridDockIndicator("-1"),
    prefs_propertyGridDockOrder("-1"),
    prefs_propertyGridWidth("-1"),
    prefs_propertyGridHeight("-1"),
    prefs_propertyGridFloatingX("-1"),
    prefs_propertyGridFloatingY("-1"),
    prefs_propertyGridFlags("-1"),
    /**
     * Ordinal 19; getPreference returns "displayPathProbabilities" for it, while most entries hold
     * the "-1" sentinel.
     */
    prefs_rollbackEVandProbs("displayPathProbabilities"),
    prefs_nodeNumbers("-1"),
    prefs_suppressClonesDynamically("-1"),
    prefs_arrowsAnchorToNodes("-1"),
    prefs_nfProbsBranchOverride("-1"),
    prefs_nfProbsBranchSciNot("-1"),
    prefs_nfProbsBranchSigDigsAuto("-1"),
    prefs_nfProbsBranchSigDigs("-1"),
    prefs_nfProbsPathOverride("-1"),
    prefs_nfProbsPathSciNot("-1"),
    prefs_nfProbsPathSigDigsAuto("-1"),
    prefs_nfProbsPathSigDigs("-1"),
    prefs_debugPaneDockIndicator("-1"),
    prefs_debugPaneDockOrder("-1"),
    prefs_debugPaneWidth("-1"),
    prefs_debugPaneHeight("-1"),
    prefs_debugPaneFloatingX("-1"),
    prefs_debugPaneFloatingY("-1"),
    prefs_debugPaneFlags("-1"),
    prefs_showErrorsInDebugPane("-1"),
    prefs_showAbstractsInDebugPane("-1"),
    prefs_showResultsInDebugPane("-1"),
    prefs_showParsingInDebugPane("-1"),
    prefs_highlightNodeDebugged("-1"),
    prefs_varGroupingInTreePane("categoriesInTreeWindow"),
    prefs_varGroupingInPropGridEtc("categoriesInPropertiesGrid"),
    prefs_reportExtraAttr("calculateExtraPayoffs"),
    backCompatibilityNewFuncs("-1"),

    prefs_monteSampleSomeSave("-1"),
    prefs_monteAdvOptsSave("-1"),
    prefs_monteAdvOptsUseSeed("seedRandomNumberGenerator"),
    prefs_monteAdvOptsSeedValue("generatorSeed"),
    prefs_monteAdvOptsOverrideNumThreads("setNumberOfThreads"),
    prefs_monteAdvOptsNumThreads("numberOfThreads"),
    prefs_monteAdvOptsPreOptimize("monte_AdvOptsPreOptimize"),
    prefs_monteAdvOptsDownstream("monteDownstreamMethod"),
    prefs_mBindWindDockIndicator("-1"),
    prefs_mBindWindDockOrder("-1"),
    prefs_mBindWindWidth("-1"),
    prefs_mBindWindHeight("-1"),
    prefs_mBindWindFloatingX("-1"),
    prefs_mBindWindFloatingY("-1"),
    prefs_mBindWindFlags("-1"),
    prefs_varWindDockIndicator("-1"),
    prefs_varWindDockOrder("-1"),
    prefs_varWindWidth("-1"),
    prefs_varWindHeight("-1"),
    prefs_varWindFloatingX("-1"),
    prefs_varWindFloatingY("-1"),
    prefs_varWindFlags("-1"),
    prefs_trackersEvalFirstOrderOnly("evaluateTrackersFirstOrderOnly"),
    prefs_allowOptimizeVariables("-1"),
    prefs_useCustomPayoffNames("useCustomPayoffNames"),
    prefs_showTerminalColumnsNote("terminalColNote"),
    prefs_monteAdvOptsSizeMemBreak("MONTE_MEM_BREAK"),
    prefs_debugPaneMaxLines("-1"),
    prefs_finderPaneDockIndicator("-1"),
    prefs_finderPaneDockOrder("-1"),
    prefs_finderPaneWidth("-1"),
    prefs_finderPaneHeight("-1"),
    prefs_finderPaneFloatingX("-1"),
    prefs_finderPaneFloatingY("-1"),
    prefs_finderPaneFlags("-1"),
    prefs_nodeOutlinePaneDockIndicator("-1"),
    prefs_nodeOutlinePaneDockOrder("-1"),
    prefs_nodeOutlinePaneWidth("-1"),
    prefs_nodeOutlinePaneHeight("-1"),
    prefs_nodeOutlinePaneFloatingX("-1"),
    prefs_nodeOutlinePaneFloatingY("-1"),
    prefs_nodeOutlinePaneFlags("-1"),
    prefs_nodeOutlinePaneWrap("-1"),
    prefs_debugPaneWrap("-1"),
    prefs_tdocmem_numVOI("monteNumVOISamples"),
    prefs_tdocmem_run1stOrderParallel("monteRunTrials"),
    prefs_tdocmem_numSetsParallelTrials("monteNumSetsParallelTrials"),
    prefs_tdocmem_sumParallelTrials("monteSumTrialSets"),
    /**
     * Ordinal 95, equal to the number of real entries before it; its preference is empty rather
     * than "-1".
     */
    MAX_EXTRA_LONGS(""),
    ;

    // Name of the matching preference; "-1" where there is none
    private final String preference;

    extraLongs(String pref) {
      this.preference = pref;
    }

    /**
     * Returns "-1" for slots with no matching preference, so callers must test for that value
     * before using it as a name.
     */
    public String getPreference() {
      return preference;
    }
  } // extraLongs;

  public enum extraDoubles {
    /**
     * The only constant is this marker at ordinal 0, so no named double slots exist.
     */
    MAX_EXTRA_DOUBLES;

    // Always null: there is no preference name for the value
    public String getPreference() {
      return null;
    }
  }

  /*
   * First and last indices of preference groups in extraLongs
   */
  public final static int prefs_0500_FIRST_INDEX = extraLongs.prefs_leftDockSize.ordinal();
  public final static int prefs_0501a_FIRST_INDEX = extraLongs.prefs_rollbackEVandProbs.ordinal();
  public final static int prefs_0501b_FIRST_INDEX = extraLongs.prefs_debugPaneDockIndicator.ordinal();
  public final static int prefs_0501c_FIRST_INDEX = extraLongs.prefs_showAbstractsInDebugPane.ordinal();
  public final static int prefs_0620_FIRST_INDEX = extraLongs.prefs_monteSampleSomeSave.ordinal();
  /**
   * Each group is an inclusive ordinal range; for example, the 0620 group runs from ordinal 47 to
   * 54, eight longs.
   */
  public final static int prefs_0620_LAST_INDEX = extraLongs.prefs_monteAdvOptsDownstream.ordinal();
  public final static int prefs_0621_FIRST_INDEX = extraLongs.prefs_mBindWindDockIndicator.ordinal();
  public final static int prefs_0621_LAST_INDEX = extraLongs.prefs_varWindFlags.ordinal();
  public final static int prefs_0622_FIRST_INDEX = extraLongs.prefs_trackersEvalFirstOrderOnly.ordinal();
  public final static int prefs_0622_LAST_INDEX = extraLongs.prefs_showTerminalColumnsNote.ordinal();
  public final static int prefs_0630_FIRST_INDEX = extraLongs.prefs_monteAdvOptsSizeMemBreak.ordinal();
  public final static int prefs_0630_LAST_INDEX = extraLongs.prefs_debugPaneWrap.ordinal();
  public final static int prefs_0631_LAST_INDEX = extraLongs.prefs_tdocmem_run1stOrderParallel.ordinal();
  public final static int prefs_0640_LAST_INDEX = extraLongs.prefs_tdocmem_sumParallelTrials.ordinal();
  /*
   * XPath used to query the XML document
   */
  protected XPath xpath;

  /*
   * The actual saved extra data
   */
  private ArrayList<Integer> longs;

  private ArrayList<Double> doubles;

  private ArrayList<String> zstrings;

  /*
   * The XML document parsed from the saved strings.
   */
  protected Document doc;

  /**
   * Starts with empty lists and no document; doc stays null until getXML first builds it.
   */
  protected ExtraDocInfoMgr() {
    xpath = XPathFactory.newInstance().newXPath();
    longs = new ArrayList<>();
    doubles = new ArrayList<>();
    zstrings = new ArrayList<>();
  }

  /**
   * Any enum works as the index, because only its ordinal is used; extraLongs.prefs_leftDockSize
   * reads longs.get(1). An index at or beyond the list size throws IndexOutOfBoundsException from
   * ArrayList.get.
   */
  public Integer getLong(Enum<?> idx) {
    return longs.get(idx.ordinal());
  }

  public Double getDouble(Enum<?> idx) {
    return doubles.get(idx.ordinal());
  }

  public String getString(Enum<?> idx) {
    return zstrings.get(idx.ordinal());
  }

  /**
   * Sizes are narrowed to short to match the counts stored in the archive.
   */
  public short ctLongs() {
    return (short) longs.size();
  }

  public short ctDoubles() {
    return (short) doubles.size();
  }

  public short ctStrings() {
    return (short) zstrings.size();
  }

  /**
   * With XPathConstants.NODE the result is the first matching node in document order, cast to a
   * DOM Node.
   */
  public Node xpathEvaluate(String expression, Node contextNode)
      throws XPathExpressionException {
    return (Node) xpath.evaluate(expression, contextNode, XPathConstants.NODE);
  }

  /**
   * Gives the attribute's value, or dflt when the node has no attribute of that name.
   * getAttributes is null for nodes that are not elements, so crNode should be an element.
   */
  public static String getTextFromAttribute(Node crNode, String attr, @SuppressWarnings("SameParameterValue") String dflt) {
    Node attrNode = crNode.getAttributes().getNamedItem(attr);
    return (attrNode != null) ? attrNode.getNodeValue() : dflt;
  }

  /*
   * Create/fetch the root node
   */
  public Node getXMLRoot(String emptyMessage) throws IOException {
    Node root = null;
    // Any failure in parsing or configuring the parser is rethrown as an IOException, so callers
    // handle only that one checked type.
    try {
      getXML();
      root = doc.getDocumentElement();
    } catch (Exception xx) {
      throw new IOException(xx);
    }
    if (root == null) {
      String empty = xmlEmptyDocument(emptyMessage);
      doc.setTextContent(empty);
      root = doc.getDocumentElement();
    }
    return root;
  }

  /**
   * Parses only on the first call and then reuses doc, so later changes to zstrings are not seen.
   * It always returns true; failures arrive as exceptions.
   */
  protected boolean getXML() throws SAXException, IOException, ParserConfigurationException {

    // If not already parsed, create it from the saved strings.
    if (doc == null) {
      StringBuilder xmlStringBuilder = new StringBuilder();

      xmlStringBuilder.append(xmlBeginDocument);
      // The strings are joined with no separator, so one element may span several strings. For
      // example, ["<a x=\"1\"/>", "<b/>"] becomes "\n<extraDocInfo>\n<a
      // x=\"1\"/><b/></extraDocInfo>\n". With an empty list the root element is left with only
      // whitespace inside.
      for (String xmlString : zstrings) {
        xmlStringBuilder.append(xmlString);
      }
      xmlStringBuilder.append(xmlEndDocument);

      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      StringReader istrReader = new StringReader(xmlStringBuilder.toString());
      doc = builder.parse(new InputSource(istrReader));
      istrReader.close();
    }
    return true;
  }

  /**
   * With emptyMessage "none" the result is "\n<extraDocInfo>\n<!-- none -->\n</extraDocInfo>\n";
   * with null, the comment line is left out.
   */
  public static String xmlEmptyDocument(String emptyMessage) {
    StringBuilder sb = new StringBuilder(xmlBeginDocument);
    if (emptyMessage != null) {
      sb.append("<!-- ");
      sb.append(emptyMessage);
      sb.append(" -->\n");
    }
    sb.append(xmlEndDocument);
    return sb.toString();
  }

  /**
   * Stores the given list itself, not a copy, and leaves any parsed doc untouched.
   */
  public void setLongs(ArrayList<Integer> longs) {
    this.longs = longs;
  }

  /**
   * Returns the live list; ExtraDocInfoImporter grows and fills it in place through this getter.
   */
  public ArrayList<Integer> getLongs() {
    return longs;
  }

  public void setDoubles(ArrayList<Double> doubles) {
    this.doubles = doubles;
  }

  public ArrayList<Double> getDoubles() {
    return doubles;
  }

  public void setZstrings(ArrayList<String> zstrings) {
    this.zstrings = zstrings;
  }

  /**
   * Returns the live list whose strings getXML joins into the XML text.
   */
  public ArrayList<String> getZstrings() {
    return zstrings;
  }
}
