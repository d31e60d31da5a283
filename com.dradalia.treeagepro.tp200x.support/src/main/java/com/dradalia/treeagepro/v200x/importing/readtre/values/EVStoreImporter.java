/*
 * Groups three double fields and a double array, with a specialIO hook that takes an archive and a
 * file version.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class EVStoreImporter {
  double ev, e, c;
  double[] ma_values;

  void specialIO( zArchive archive, FileVersion vers) throws IOException {
  }
}
