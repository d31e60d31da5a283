/*
 * Holds a number and a string read from an archive, with the stored layout chosen by file version.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

public class DoubleStringImporter {
  double d;
  String s;

  public DoubleStringImporter() {}
  
  public DoubleStringImporter(double new_d) {
    d = new_d;
  }

  void specialIO(zArchive file, FileVersion vers) throws IOException {
    try {
      // Versions up to v35b2 store only a float, and s becomes empty; later versions store a
      // double followed by a string.
      if(vers.lte(FileRevision.v35b2)) {
        d = file.readFloat();
        s = "";
      } else {
        d = file.readDouble();
        s = file.readIndString();
      }
    } catch (IOException e) {
      LoggingUtil.getLog().error("", e);
      throw new IOException();
    }
  }
}
