/*
 * Supplies the hazard rate to the survival machinery from a table looked up by time, with the
 * distribution's range equal to the table's index range. Problems found in the constructor, namely
 * a missing table or a first index other than 0, are stored as a message rather than thrown.
 * lookup and range raise that message as a RuntimeException when they are first used.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.util.math.TableLookup;

import java.util.Optional;

public class DistHazardTable extends DistHazard {

    private TreeTableDefinition tableDef;
    private TableLookup table;

    private String errorMessage;

    /**
     * Constructor.
     *
     * @param dist Reference to the definition of the distribution
     * @param nf   The settings for extracting formatted data from a number
     */
    public DistHazardTable(final TreeDistSamplerI dist, final NumericFormatting nf) {
        super(dist, nf);

        final Optional<TableLookup> treeTable = dist.getTreeTable();
        if (treeTable.isEmpty()) {
            final String tableName = dist.getTableName();
            errorMessage = String.format("Distribution \"%s\" references table \"%s\" that does not exist.", dist.getName(), tableName); //$NON-NLS-1$
        } else {
            this.table = treeTable.get();
            // The index must start at 0 to match the survival cache, which begins at time 0 with
            // survival 1.
            if (this.table.getIndexRangeLow() != 0.0) {
                errorMessage = "The table is not a proper hazard table. First index is not equal to 0.";
            }
        }

        // The table definition is built only when no error was recorded, so otherwise tableDef
        // stays null and checkError must run before it is used.
        if (errorMessage == null) {
            this.tableDef = ParserIdentifierTables.createTable(this.table.getTreeTable());
        }

    }

    @Override
    public double mean(final int index) {
        return 0.0; 
    }

    @Override
    double lookup(double x) {
        checkError();
        return this.tableDef.lookup(x);
    }

    @Override
    public DistributionRange range(final int index, boolean max) {
        checkError();
        return new DistributionRange(table.getIndexRangeLow(), table.getIndexRangeHigh(), true);
    }
    
    private void checkError() {
        if (this.errorMessage != null) {
            throw new RuntimeException(errorMessage);
        }
    }
}
