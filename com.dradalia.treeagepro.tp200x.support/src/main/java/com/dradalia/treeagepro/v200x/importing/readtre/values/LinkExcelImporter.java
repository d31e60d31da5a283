/*
 * Reads and writes spreadsheet link records of the archive format and converts imported ones,
 * together with variables that have a poke item, into spreadsheet link preferences. Each record is
 * a file version, an index short and four strings: source file, sheet name, range name and
 * description.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.emf.common.util.EList;

public class LinkExcelImporter extends XListable<LinkExcelImporter> {
	Short index;
	
	String source_file;
	String sheet_name;
	String range_name;
	String description;
  
  public static void ioExport(TreeDocument doc, zArchive zFile) {
    // Records are built from the active preferences' DDE subscriber links, taking the source file
    // from the server and the range name from the Excel variable.
    List<DynamicLinkPrefs.DDELinkOutputFromApp> links = new DynamicLinkPrefs(doc.getActivePreferencesSet()).getDDESubscribers();
    // export the number of links and the boolean versionslot
    try {
      XListBase.ioExport(links.size(), true, links.size() + 1, zFile);
      for (DynamicLinkPrefs.DDELinkOutputFromApp link: links) {
        // FileVersion, Index, source_File, sheet_name, range_name, description
        zFile.writeAppVersion();
        // The index is narrowed to a short, so values above 32767 wrap to negative ones.
        zFile.writeShort(link.getIndex().shortValue());
        zFile.writeIndString(link.getServer()); // source file
        zFile.writeIndString(""); // sheet name
        zFile.writeIndString(link.getExcelVariable()); // range name
        zFile.writeIndString(link.getDescription()); // description
      }
    } catch (IOException e) {
      LoggingUtil.getLog().error("", e);
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void ioImport(zArchive archive) throws IOException {
    archive.readFileVersion();
    // Fields are read in exactly the order ioExport writes them.
    index = archive.readShort();
    source_file = archive.readIndString();
    sheet_name = archive.readIndString();
    range_name = archive.readIndString();
    description = archive.readIndString();
  }

  @Override
  public int compareTo(LinkExcelImporter obj) {
    return 0;
  }
  
  /*=================================================================
	
				GBPLink resolvers for old++pre-dyno to dyno file versions
	
  =================================================================*/

  public static class BilinkDocumentImporter {
    public String circleLinkServer;
    public String circleLinkTopic;
    public String forceCalcExec;
    public short circleFlags;
  };

  public static void resolveDynamicLinks(TreeDocumentProxyImporter.TreeDocumentData docData, EList<Variable> variables) {

    ArrayList<LinkExcelImporter> linkVector = docData.duplexes.vect;
    TreeMap<String, VariableImporter> varMap = docData.varList.vect;

    for (LinkExcelImporter link: linkVector) {
      // Only index, range name and description are carried over; source file and sheet name are
      // dropped.
      DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet linkToXLS = new DynamicLinkPrefs.DynamicLinkOutputFromSpreadsheet(link.index.intValue(), link.range_name, link.description);
      docData.dynamicLinkPrefs.getLinkOutputs().add(linkToXLS);
    }

    // variables with a poke item become spreadsheet input links
    for (VariableImporter nodeThisImporter: varMap.values()) {
      // The TreeMap is walked in key order, so input links are appended sorted by key; a null
      // pokeItem throws NullPointerException here.
      if (!nodeThisImporter.pokeItem.isEmpty()) {
        // Each input link uses the variable's upper-case name, its poke item and its short
        // description.
        DynamicLinkPrefs.DynamicLinkInputToSpreadsheet linkInputToXLS = new DynamicLinkPrefs.DynamicLinkInputToSpreadsheet(nodeThisImporter.getNameU(), nodeThisImporter.pokeItem, nodeThisImporter.getShortDesc());
        docData.dynamicLinkPrefs.getLinkInputs().add(linkInputToXLS);
      }
    }
  }
}
