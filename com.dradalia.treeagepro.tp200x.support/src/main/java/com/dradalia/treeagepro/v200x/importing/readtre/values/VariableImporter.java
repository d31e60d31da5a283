/*
 * Holds one variable record read from an XLIST archive. ioImport reads a file version first and
 * then reads each later field only when the version comparisons allow it. Fields absent from older
 * files keep whatever values they had before the call, such as those set by initDV. The nested
 * CorrelationImporter reads one correlation as a name and an inverse short. Its static ioExport
 * writes the same pairs after a flag byte and a list header. Instances order themselves by upper
 * case name, and categories accumulate through setCategory.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.values;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.CorrelationType;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPrefsReader;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XMappable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;

/**
 * A variable from an XLIST.
 *
 */
public class VariableImporter extends XMappable<VariableImporter> {

	/**
	 * One correlation entry: a name string followed by a short that is nonzero for an inverse
	 * link.
	 */
	public static class CorrelationImporter extends XListable<CorrelationImporter> {

		String nmU;
		public String getNmU() {
			return nmU;
		}
		public void setNmU(String nmU) {
			this.nmU = nmU;
		}
		public short getInverse() {
			return inverse;
		}
		short inverse;

		/** constructor
		 * @param nmU2 upper case name of the correlated variable
		 * @param inv nonzero for an inverse correlation
		 */
		public CorrelationImporter(String nmU2, short inv) {
			nmU = nmU2;
			inverse = inv;
		}

		public CorrelationImporter() {  }

		@Override
		public void ioImport(zArchive pRead) throws IOException {
			// Reads the same name then short order that ioExport writes for each correlation.
			nmU = pRead.readIndString();
			inverse = pRead.readShort();
		}

		/** Writes the correlations of the variable, if any, to the archive. */
		public static void ioExport(Variable v, zArchive arc) throws IOException {
			// A null variable or an empty list yields just a 0 flag byte.
			final EList<Correlation> correlations = v != null ? v.getCorrelations() : null;

			final byte x = (byte) (correlations != null && correlations.size() > 0 ? 1 : 0);
			arc.writeByte(x);
			if (x > 0) {
				// For example, 2 correlations write 2, true, 3, then two name and short pairs.
				XListBase.ioExport(correlations.size(), true, correlations.size() + 1, arc);
				for (final Correlation c : correlations) {
					arc.writeIndString(c.getVariable().getNameID());
					// Writes 1 only for NEGATIVE and 0 for any other type.
					arc.writeShort((short) (c.getType().equals(CorrelationType.NEGATIVE) ? 1 : 0));
				}
			}
		}

		@Override
		public int compareTo(CorrelationImporter o) {
			return 0;
		}

	}

	/**
	 * name of variable in upper case
	 */
	private String nameU;

	/** variable name */
	@Override
	public String toString() {
		// Falls back to the default object text until a name has been read.
		return (name != null ? getName() : super.toString());
	}

	/** long name */
	String name;


	/**
	 * variable comment
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	/**
	 * @return variable name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Filled by specialIO during ioImport; getLow and getHigh return their d values.
	 */
	DoubleStringImporter low = new DoubleStringImporter(), high = new DoubleStringImporter();

	public short getHasRange() {
		return hasRange;
	}

	public short getMcTracker() {
		return mcTracker;
	}

	public short getShown() {
		return shown;
	}

	public short getIntervals() {
		return intervals;
	}

	/**
	 * @param prefs
	 */
	public double getLow(final TreeCalcPrefsReader prefs) {
		// The prefs argument is not read.
		return (low.d);
	}

	/**
	 * @param prefs
	 */
	public double getHigh(final TreeCalcPrefsReader prefs) {
		return (high.d);
	}

	public float getMcInit() {
		return mcInit;
	}

	public double getFixMCInit() {
		return fixMCInit;
	}

	public String getPokeItem() {
		return pokeItem;
	}

	public String getPullItem() {
		return pullItem;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public XListArrayList<CorrelationImporter> getCorrels() {
		return correls;
	}

	/**
	 * hasRange takes the flag byte read before the bounds, and mcTracker above 0 marks a tracker.
	 */
	short hasRange, mcTracker, globalVar, shown;

	float mcInit;
	double fixMCInit;

	short intervals;

	String comment;
	String pokeItem;
	String pullItem;
	String shortDesc;

	XListArrayList<CorrelationImporter> correls;


	/**
	 * categories into which the variable is placed
	 */
	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Creates the list on first use, so getCategories returns null until a category is added.
	 */
	public void setCategory(Category category) {
		if (categories == null) {
			categories = new ArrayList<Category>();
		}

		categories.add(category);
	}

	/**
	 * variable's group name
	 */
	private String group;



	public boolean IsTracker() {
		if (mcTracker > 0)
			return true;
		return false;
	}

	/**
	 * Copies mcInit only when it lies strictly between -1e20 and 1e20. For example, 3.5f becomes
	 * fixMCInit, while 1e25f leaves fixMCInit unchanged.
	 */
	void FixInit() { // ignore overflowed initial values
		if (mcInit < 1e20f && mcInit > -1e20f)
			fixMCInit = mcInit;
	}

	void initDV() {
		hasRange = globalVar = mcTracker = 0;
		// Defaults to 4 intervals, the same value VariableExporter writes when a variable has no
		// range.
		intervals = 4;
		shown = 1;
		mcInit = 0;
		FixInit();
	}

	@Override
	public int compareTo(final VariableImporter v2) {
		// Needs nameU set on both sides, which ioImport does.
		return getNameU().compareTo(v2.getNameU());
	}

	@Override
	public void ioImport(final zArchive pRead) throws IOException {
		final byte zdis = (byte) hasRange;
		try {
			final FileVersion aVer = pRead.readFileVersion();

			name = pRead.readIndString();
			// Files before v260 store a separate upper case name and no comment. Later files store
			// a comment, and the upper case name is derived from name.
			if (aVer.lt(FileRevision.v260)) {
				setNameU(pRead.readIndString());
			} else {
				setNameU(name.toUpperCase());
				comment = pRead.readIndString();
			}

			ParseableImporter.ioImport(pRead);

			final byte z5 = pRead.readByte();

			low.specialIO(pRead, aVer);
			high.specialIO(pRead, aVer);

			// The flag byte is read before the bounds but stored only after both have been read.
			hasRange = z5;

			if (aVer.gte(FileRevision.v30))
				pokeItem = pRead.readIndString(); // 3.0
			if (aVer.gte(FileRevision.v30b2)) {
				pullItem = pRead.readIndString();
				shortDesc = pRead.readIndString();

				mcTracker = pRead.readShort();

				// The first float is discarded; the second becomes mcInit, which FixInit then
				// copies if in range.
				pRead.readFloat();
				mcInit = pRead.readFloat();
				FixInit();
			}
			// Uses a strict comparison, so a v30b2 file itself has no shown field and keeps the
			// prior value.
			if (aVer.gt(FileRevision.v30b2))
				shown = pRead.readShort();
			if (aVer.gte(FileRevision.v35b2)) {
				// correls is read only when this byte is positive; otherwise it keeps its previous
				// value.
				if (pRead.readByte() > 0)
					correls = XListUtilities.ioImportList(CorrelationImporter.class, pRead);
			}

			// Group flag, globalVar and intervals exist only in files newer than v50b8.
			if (aVer.gt(FileRevision.v50b8)) {
				// group name is present only when flagged
				final byte x = pRead.readByte();
				if (x > 0) {
					group = pRead.readIndString();
				}

				globalVar = pRead.readShort();
				intervals = pRead.readShort();
			}
		} catch (final IOException e) {
			// Any read failure is logged and rethrown as a new IOException with no message.
			LoggingUtil.getLog().error("", e);
			throw (new IOException());
		}

	}

	/**
	 * @param pseudoKey
	 *            the upper case name to set
	 */
	public void setNameU(final String pseudoKey) {
		this.nameU = pseudoKey;
	}

	/**
	 * @return the upper case name
	 */
	public String getNameU() {
		return nameU;
	}

}
