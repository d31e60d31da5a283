/*
 * Writes a tree document's extra info to a legacy archive. The constructor writes a header of two
 * file versions and an empty string, then ioExport writes three counts followed by the longs,
 * doubles and strings, which is the order ExtraDocInfoImporter reads them back.
 */
package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.core.util.FileVersion;

import java.io.IOException;

/**
 * The exporter version of ExtraDocInfoMgr.
 *
 */
public abstract class ExtraDocInfoExporter extends ExtraDocInfoMgr {

  /*
   * Version of the application that created the document, with file revision 14.
   */
  protected FileVersion fvCreator;

  protected ExtraDocInfoExporter(zArchive arc) {
    super();
    fvCreator = FileVersion.appVersion.copy();
    fvCreator.setFileRev((short) 14);
    FileVersion localFv = FileVersion.appVersion.copy();
    localFv.setFileRev((short) 1);
    String dummySafety = "";
    arc.writeFileVersion(fvCreator);
    arc.writeFileVersion(localFv);
    arc.writeOldString(dummySafety);
  }

  protected void ioExport(zArchive arc, FileVersion fv) throws IOException {

    // Each count is cast to short, so a list longer than 32767 gives a negative count and its loop
    // writes no values.
    short ctLongs = (short) getLongs().size();
    short ctDoubles = (short) getDoubles().size();
    short ctStrings = (short) getZstrings().size();
    arc.writeShort(ctLongs);
    arc.writeShort(ctDoubles);
    arc.writeShort(ctStrings);
    for (int i = 0; i < ctLongs; i++) {
      arc.writeInt(getLongs().get(i));
    }
    for (int i = 0; i < ctDoubles; i++) {
      arc.writeDouble(getDoubles().get(i));
    }
    for (int i = 0; i < ctStrings; i++) {
      arc.writeOldString(getZstrings().get(i));
    }
  }
}
