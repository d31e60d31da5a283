/*
 * Reads and writes the DDE subscriber and publisher records of the archive format and turns
 * imported ones into DynamicLinkPrefs entries. Each record starts with an Edition block, which
 * Edition.ioImport reads as file version, index, two shorts, a type byte, FileWrap data and
 * server, topic and item strings; subscribers add a version and trailing fields. Export writes one
 * record per link from the active preferences, using Edition.ioExport and mostly zero or empty
 * values. resolveOldDDELinks copies imported subscribers and publishers into the document's link
 * preferences and saves them.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs;
import com.dradalia.treeagepro.v200x.importing.importutils.FileWrap;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.TreeDocumentProxyImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class LinkDDEImporter {

  public static class Subscriber extends XListable<Subscriber> {
    public static void ioExport(TreeDocument doc, zArchive zFile) {
      // Subscriber records come from the active preference set's DDE subscribers, so the count
      // written matches the records that follow.
      List<DynamicLinkPrefs.DDELinkOutputFromApp> links = new DynamicLinkPrefs(doc.getActivePreferencesSet()).getDDESubscribers();
      // export the number of dde links and the boolean versionslot
      try {
        XListBase.ioExport(links.size(), true, links.size() + 1, zFile);
        for (DynamicLinkPrefs.DDELinkOutputFromApp link: links) {
          // Edition, FileVersion, recentData, UserDesc, circleFlags
          Edition.ioExport(link, zFile);
          // These writes fill the version, recentData, userDesc and requiresCircleLink slots that
          // ioImport reads after the Edition block, using empty strings and zero.
          zFile.writeAppVersion();
          zFile.writeIndString("");
          zFile.writeIndString("");
          zFile.writeShort((short)0);
        }
      } catch (IOException e) {
        LoggingUtil.getLog().error("", e);
        // The IOException is logged and rethrown unchecked because ioExport declares no checked
        // exceptions.
        throw new UncheckedIOException(e);
      }
    }

    LinkDDEImporter.Edition edition = new Edition(); 
    private short requiresCircleLink;

    /**
     * index is set only by Edition.ioImport, so calling this before an import unboxes null and
     * throws NullPointerException.
     */
    public Integer getIndex() {
      return edition.index.intValue();
    }
    
    public String getServer() {
      return edition.server;
    }
    
    public String getTopic() {
      return edition.topic;
    }
    
    public String getItem() {
      return edition.item;
    }

    public void LaunchDDE()  // subscriber only 
      throws IOException
    {
      System.err.println("Error -- requires DDE -- TO-DO ... ?");
    }
    
    ////////////////////////////////
    
    @Override
    public int compareTo(Subscriber obj) {
      return 0;
    }
    
    ////////////////////////////////
    
    private String userDesc;
    public void setUserDesc(String str_) {
      userDesc = str_;
    }
    public String getUserDesc() {
      return userDesc;
    }
    
    
    ////////////////////////////////
    
    private String recentData;
    public void setRecentData(String str_) {
      recentData = str_;
    }
    public String getRecentData() {
      return recentData;
    }
    
    ////////////////////////////////
    public void setRequiresCircleLink(short flag_) {
      requiresCircleLink = flag_;
    }
    public short getRequiresCircleLink() {
      return requiresCircleLink;
    }
    ////////////////////////////////
    
    @Override
    public void ioImport(zArchive archive) throws IOException {
      FileVersion vers;
      
      edition.ioImport(archive);
      // A second version read follows the Edition block and decides whether the v30 fields are
      // present.
      vers = archive.readFileVersion();
      
      recentData = archive.readIndString();
      
      // Older files stop after recentData, leaving userDesc null and requiresCircleLink zero.
      if(vers.gte(FileRevision.v30)) {
        userDesc = archive.readIndString();
        requiresCircleLink = archive.readShort();
      }
      
      if(edition.type == EditionType.edt_dde)
        LaunchDDE();
    }
  }

  //////////////////////////////////////////////////////
  //	  
  //	  Publisher
  //	
  //////////////////////////////////////////////////////
  public static class Publisher extends XListable<Publisher>	{
    public static void ioExport(TreeDocument doc, zArchive zFile) {
      // Publisher records hold only the Edition block, matching ioImport below.
      List<DynamicLinkPrefs.DDELinkInputToApp> links = new DynamicLinkPrefs(doc.getActivePreferencesSet()).getDDEPublishers();
      try {
        XListBase.ioExport(links.size(), true, links.size() + 1, zFile);
        for (DynamicLinkPrefs.DDELinkInputToApp link: links) {
          Edition.ioExport(link, zFile);
        }
      } catch (IOException e) {
        LoggingUtil.getLog().error("", e);
        throw new UncheckedIOException(e);
      }
    }

    LinkDDEImporter.Edition edition = new Edition();

    public Integer getIndex() {
      return edition.index.intValue();
    }
    public String getServer() {
      return edition.server;
    }
    public String getTopic() {
      return edition.topic;
    }
    public String getItem() {
      return edition.item;
    }

    @Override
    public void ioImport(zArchive zFile) throws IOException
    {
      edition.ioImport(zFile);
    }

    @Override
    public int compareTo(Publisher obj) {
      return 0;
    }
  }


  //////////////////////////////////////////////////////
  //	  
  //	  Edition
  //	
  //////////////////////////////////////////////////////
  enum EditionType {
    edt_none, edt_dde, edt_file, edt_mac
  }

  public static class Edition {
    /**
     * Boxed, so they stay null until ioImport fills them; sectLen and aliasLen are set only for
     * edt_mac editions.
     */
    Short index, sectLen, aliasLen;
    
    /**
     * Writes the block in the order ioImport reads it: app version, three zero shorts for index,
     * published flag and the skipped short, the type ordinal as a byte, FileWrap data, then empty
     * server, topic and item strings.
     */
    protected static void ioExport(DynamicLinkPrefs.Link link, zArchive archive) {
      try {
        archive.writeAppVersion();
        archive.writeShort((short)0);
        archive.writeShort((short)0);
        archive.writeShort((short)0);
        EditionType type = EditionType.edt_dde;
        archive.writeByte((short)type.ordinal()); // edition type
        // FileWrap data
        FileWrap fw = new FileWrap();
        fw.io(archive);
        archive.writeIndString("");
        archive.writeIndString("");
        archive.writeIndString(""); // item
        if (type.equals(EditionType.edt_mac)) {
          byte[] data = null;
          byte[] alias = null;
          Short sectLen = 0, aliasLen = 0;
          archive.putBulk(sectLen, data);
          archive.putBulk(aliasLen, alias);
        }
      } catch (IOException e) {
        LoggingUtil.getLog().error("", e);
        throw new UncheckedIOException(e);
      }
    }
    EditionType type;
    byte[] sect;
    byte[] alias;
    
    String server;
    String topic;
    String item;
		
    FileWrap file;
		
    boolean savedWithDoc;

    public Edition() {
      // An edition starts as edt_dde with a new FileWrap until ioImport overwrites both.
      type = EditionType.edt_dde;
      file = new FileWrap();
    }

    public void ioImport(zArchive file) throws IOException {
      short edition_type = (short)type.ordinal();
      file.readFileVersion();

      index = file.readShort();
      short edition_published = file.readShort();
      file.readShort();
      edition_type = file.readByte();
      this.file.io(file);

      server = file.readIndString();

      topic = file.readIndString();

      item = file.readIndString();

      // Any edition read from an archive is marked as saved with the document.
      savedWithDoc = true;

      // Mac editions carry two length shorts followed by that many bulk bytes each; lengths 4 and
      // 2, for example, are followed by 6 bytes in all. A negative length throws
      // NegativeArraySizeException.
      if (edition_type == (short)EditionType.edt_mac.ordinal()) {
        sectLen = file.readShort();
        aliasLen = file.readShort();

        sect = new byte[sectLen];
        alias = new byte[aliasLen];
        sect = file.getBulk(sectLen);
        alias = file.getBulk(aliasLen);
      }
      
      // The index check comes after every field is read, so a rejected record has already consumed
      // its bytes; a negative index aborts with an IOException.
      if (index < 0) {
        System.err.println("DDE io error");
        throw new IOException();
      }

      // edition_type is used as an EditionType ordinal. A value outside 0 to 3 throws
      // ArrayIndexOutOfBoundsException.
      type = EditionType.values()[edition_type];
    }
  }


  //=================================================================
  //	
  //	GBPLink resolvers for old++pre-dyno to dyno file versions
  //	
  //=================================================================

  // DDE links:
  public static void resolveOldDDELinks(TreeDocumentProxyImporter.TreeDocumentData docData) {
    ArrayList<Subscriber> subList = docData.subs.vect;
    ArrayList<Publisher> pubList = docData.pubs.vect;

    for (Subscriber sub: subList) {
      // Each subscriber becomes an output link with its index, item, topic, server and user
      // description, appended after any links already in the preferences.
      DynamicLinkPrefs.DDELinkOutputFromApp link = new DynamicLinkPrefs.DDELinkOutputFromApp(sub.getIndex(), sub.getItem(), sub.getTopic(), sub.getServer(), sub.getUserDesc());
      docData.dynamicLinkPrefs.getDDESubscribers().add(link);
    }
    
    for (Publisher pub: pubList) {
      // Publishers become input links without a user description.
      DynamicLinkPrefs.DDELinkInputToApp link = new DynamicLinkPrefs.DDELinkInputToApp(pub.getIndex(), pub.getItem(), pub.getTopic(), pub.getServer());
      docData.dynamicLinkPrefs.getDDEPublishers().add(link);
    }
    
    // persist
    docData.dynamicLinkPrefs.saveItems();
  }
}
