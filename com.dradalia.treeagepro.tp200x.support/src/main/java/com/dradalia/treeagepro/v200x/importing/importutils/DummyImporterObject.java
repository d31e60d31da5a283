package com.dradalia.treeagepro.v200x.importing.importutils;

import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XMappable;

import java.io.IOException;

/**
 * Placeholder importer object that can never be constructed:
 * its constructor always throws.
 *
 */
public final class DummyImporterObject extends XMappable<DummyImporterObject> {

  /**
   * Reads nothing from the archive.
   */
  @Override
  public void ioImport(zArchive archive) throws IOException {}
  /**
   * Always throws because we don't really want to 'import' anything
   */
  public DummyImporterObject() throws IOException {
    // Any attempt to create this type fails with an IOException.
    throw new IOException("Should not happen");
  }
  /**
   * All instances compare as equal.
   */
  @Override
  public int compareTo(DummyImporterObject o) { return 0; }
}
