/*
 * Writes every variable and tracker of the tree document to a zArchive as a single list. The
 * constructor merges both kinds, sorts them by name ID and writes a list header. It then writes
 * one record per element. Each record has the name ID, the comment, a sensitivity range, the
 * label, a tracker block, correlations and trailing shorts. From the strings after the range
 * onward, the fields follow the order in which VariableImporter.ioImport reads pull item, short
 * description, tracker short, two floats, shown, correlations, group flag and two shorts.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.emf.common.util.EList;

/**
 * Exports TreeCalc Variable and Tracker data.
 */
public class VariableExporter {

	/** The archive we are exporting to */
	final zArchive arc;

	/** The object containing the tree being exported */
	final DiagramExporter diagramExporter;

	/**
	 * Formats the low and high range bounds as strings with 9 as the precision argument, so it
	 * must be set before any record is written.
	 */
	private final NumericFormatting nf;

	/**
	 * Construct an exporter for the variables in the specified tree
	 *
	 * @param diagramExporter
	 *            the object containing the tree being exported
	 * @param arc
	 *            the archive we are exporting to
	 * @throws IOException
	 */
	public VariableExporter(final DiagramExporter diagramExporter, final zArchive arc) throws IOException {
		this.diagramExporter = diagramExporter;
		this.arc = arc;
		nf = diagramExporter.getNumericFormatting();

		@SuppressWarnings("unchecked")
		final EList<Variable> variables = diagramExporter.getTreeDocument().getVariables();
		@SuppressWarnings("unchecked")
		final EList<Tracker> trackers = diagramExporter.getTreeDocument().getTrackers();

		final ArrayList<TreeElement> list = new ArrayList<TreeElement>();
		list.addAll(variables);
		list.addAll(trackers);
		// Variables and trackers interleave in name-ID order rather than being grouped by kind.
		Collections.sort(list, SemanticUtil.TREE_ELEMENT_NAME_ID_V200X_ORDER);

		// Header is the count, a true flag and count plus one; for example, 3 elements write 3,
		// true, 4.
		XListBase.ioExport(list.size(), true,
				list.size() + 1,
				arc);

		for (final TreeElement element : list)
			ioExport(element);
	}

	void ioExport(final TreeElement element) throws IOException {
		// Stays 0 for trackers, which have no sensitivity ranges.
		byte hasSensitivityRanges = 0;
		Tracker tracker = null;
		Variable variable = null;

		if (element instanceof Variable) {
			variable = (Variable) element;
			hasSensitivityRanges = (byte) ((byte) variable.getSensitivityRanges().size() > 0 ? 1 : 0);
		} else
			tracker = (Tracker) element;

		// Always written as the first float of a tracker block; the importer reads and discards
		// that float.
		final float mcInit = 0;
		arc.writeAppVersion();
		arc.writeIndString(element.getNameID());
		arc.writeIndString(element.getComment());

		// An empty expression fills the parseable slot of every record.
		ParseableImporter.ioExport("", arc);

		arc.writeByte(hasSensitivityRanges);
		// Also called for trackers with a null variable, which writes a zero range and returns the
		// default of 4 intervals; the result is written as the record's last short.
		short sensitivityIntervals = ioExportSensitivityRange(variable);

		// Empty pull item and short description precede the label, so the label lands where the
		// importer reads shortDesc.
		arc.writeIndString("");
		arc.writeIndString(""); // pulltext
		arc.writeIndString(element.getLabel());

		if (tracker != null) {
			final int trackerFlag = 1;
			final float defaultValue = (float) tracker.getDefaultValue();
			// A 1 here is read back as mcTracker, which IsTracker treats as a tracker.
			arc.writeShort((short) trackerFlag);
			arc.writeFloat(mcInit);
			// The importer stores this second float as mcInit, so a tracker's default value
			// round-trips through that field.
			arc.writeFloat(defaultValue);
			arc.writeShort((short) (tracker.isShowInTree() ? 1 : 0));
		} else {
			arc.writeShort((short) 0);
			arc.writeFloat((float) 0.0);
			arc.writeFloat((float) 0.0);
			arc.writeShort((short) (variable.isShowInTree() ? 1 : 0));
		}

		// Writes only a 0 flag byte for trackers, because variable is null.
		VariableImporter.CorrelationImporter.ioExport(variable, arc);

		final String parseText = "";
		// parseText is empty, so x is always 0 and only the flag byte is written.
		final byte x = (byte) (!parseText.isEmpty() ? 1 : 0);
		arc.writeByte(x);
		if (x > 0)
			arc.writeIndString(parseText);
		// Read back as globalVar.
		arc.writeShort((short) 0);
		arc.writeShort(sensitivityIntervals);
	}

	static final ValueRange dummyRange = TreeFactory.eINSTANCE.createValueRange();

	/**
	 * Writes low as a double and a string, then high the same way, using only the first
	 * sensitivity range. It returns that range's interval count, or 4 when there is no variable or
	 * range.
	 */
	private short ioExportSensitivityRange(Variable var) throws IOException {
		short Nsn = 4;
		if (var == null || var.getSensitivityRanges().size() <= 0) {
			arc.writeDouble(0L); // low
			arc.writeIndString("0"); // low
			arc.writeDouble(0L); // high
			arc.writeIndString("0"); // high
		} else {
			final ValueRange range = var.getSensitivityRanges().get(0);
			Nsn = range.getIntervals();
			arc.writeDouble(range.getLowValue());
			String f; // scratch
			f = nf.formatDouble(range.getLowValue(), 9);
			arc.writeIndString(f);
			arc.writeDouble(range.getHighValue());
			f = nf.formatDouble(range.getHighValue(), 9);
			arc.writeIndString(f);
		}
		return Nsn;
	}

}
