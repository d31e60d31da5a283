/*
 * Base for the imported distribution types: sampling yields -999.0 or false, and parsing prints a
 * to-do note.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.distributions;

import java.util.ArrayList;

public class DistAnalyze extends DistributionImporter {
   public double Sample (int stream) {return -999.0;}
   public boolean MultiSample (DistSamplerImporter.DistSampCache storage, int stream) {return false;}
   public void FromText (ArrayList <String> wordList) {
System.err.println ("TO-DO: distribution (types) from list of Parseables");
   }
}
