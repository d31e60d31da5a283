package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

/**
 * Reads the extra document info (counted lists of longs, doubles and strings)
 * from a legacy archive, if the saved file version is compatible.
 *
 */
@SuppressWarnings("unused")
public abstract class ExtraDocInfoImporter extends ExtraDocInfoMgr {

  /*
   * The zarchive as it came in to us.
   */
  private final zArchive arc;
  private final FileVersion fvSavedLocal;
  private boolean hasMore;

  protected ExtraDocInfoImporter(zArchive arc) {
    super();
    this.arc = arc;
    FileVersion fvLocal = new FileVersion();
    fvSavedLocal = arc.readFileVersion();
    // Only the first version decides compatibility. The second version and the string are read
    // just to step past the header.
    hasMore = getVersionCompatible(fvSavedLocal);
    // On a failed read, nothing more is read from this archive.
    if (fvSavedLocal.ioError() || (!arc.good())) {
      // No extra info to read
      arc.clear();
      hasMore = false;
    } else if (hasMore) { // if file corrupted, it will be caught below
      fvLocal = arc.readFileVersion();
      String safety = arc.readOldString(); // in case read fails, we'll just skip next part
      if (fvLocal.ioError() || (!arc.good())) {
        arc.clear();
        hasMore = false;
      }
    }
  }

  /**
   * Does nothing unless the header was read cleanly. Read errors are logged, not thrown.
   */
  public void readInfo() {
    if (hasMore) {
      try {
        // The lists are filled first, because readInfo(fvSaved) works from them.
        ioImport(arc, fvSavedLocal);
        readInfo(fvSavedLocal);
      } catch (IOException e) {
        LoggingUtil.getLog().error("",e);
      } catch (XPathExpressionException e) {
        LoggingUtil.getLog().error("",e);
      }
    }
  }

  protected abstract void readInfo(FileVersion fvSaved) throws IOException, XPathExpressionException;

  protected abstract void getListsFromExtraDocInfo() throws IOException, XPathExpressionException;

  /*
   * Return whether the extra info should be read for the passed saved file version.
   */
  protected abstract boolean getVersionCompatible(FileVersion saveVers);

  /*
   * Import the counts, then the longs, doubles and strings.
   */
  protected void ioImport(zArchive arc, FileVersion fvSaved) throws IOException {

    short ctLongs;
    short ctDoubles;
    short ctStrings;

    // The counts are signed shorts and may be negative.
    ctLongs = arc.readShort();
    ctDoubles = arc.readShort();
    ctStrings = arc.readShort();

    // Pads the lists to the read counts
    resize(ctLongs, ctDoubles, ctStrings);

    // Uses set, not add, so the entry at index i must already exist after resize. For example, two
    // existing longs and a count of 5 get three -1 entries added, then indices 0 to 4 are
    // overwritten.
    for (short i = 0; i < ctLongs; i++) {
      getLongs().set(i, arc.readInt());
    }
    for (short i = 0; i < ctDoubles; i++) {
      getDoubles().set(i, arc.readDouble());
    }
    for (short i = 0; i < ctStrings; i++) {
      getZstrings().set(i, arc.readOldString());
    }
  }

  private void resize(short ctLongs, short ctDoubles, short ctStrings) {
    while (ctLongs > getLongs().size()) getLongs().add(defaultLong);
    // A negative count leaves the list empty.
    if (ctLongs < 0) getLongs().clear();

    while (ctDoubles > getDoubles().size()) getDoubles().add(defaultDouble);
    if (ctDoubles < 0) getDoubles().clear();

    while (ctStrings > getZstrings().size()) getZstrings().add(defaultString);
    if (ctStrings < 0) getZstrings().clear();
  }
}
