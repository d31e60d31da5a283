/*
 * Empty placeholder class for table query information.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.tables;

public class TableQueryInfo {}
