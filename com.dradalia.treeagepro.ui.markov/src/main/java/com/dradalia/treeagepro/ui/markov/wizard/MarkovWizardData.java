/*
 * Holds the Markov wizard's settings (a square matrix of states and their transitions, a time
 * horizon, a flag and optional calibration data) and stores them as presets in instance-scope
 * Eclipse preferences. save turns the object into Java-serialized bytes, adds the transient
 * calibration data by hand, maps the bytes to a string and stores it under the timestamp.
 * getSavedPresets reads every entry back the same way and returns them newest first.
 * setNumberOfStates keeps each state's transition list the same length as the state list.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.StateToSurvivalData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

// Used for serializing internally.
final class MarkovWizardData implements Serializable {
	private static final long serialVersionUID = 9123521380928070154L;
	/**
	 * ISO-8859-1 maps every byte 0–255 to exactly one char and back, so the serialized bytes
	 * survive being held in a preference String.
	 */
	private static final String CHARSET = "ISO-8859-1"; // So no mismatches for binary data.

	String name;
	long timestamp;

	/**
	 * Three default states; only the last is created with true as its second argument.
	 */
	List<MarkovModelWizardState> states = new ArrayList<MarkovModelWizardState>(
		List.of(new MarkovModelWizardState("Pre-Progression", false), new MarkovModelWizardState("Post-Progression", false), new MarkovModelWizardState("Dead", true)));

	double timeHorizon;
	boolean wcc;
	/**
	 * Because it is transient, writeEntry and readEntry add it after the object behind a boolean
	 * marker.
	 */
	transient MarkovCalibrationData calibrationData;	// not serialized by default; written separately

	/**
	 * setNumberOfStates(3) builds a 3x3 transition grid before the loop below marks the first two
	 * rows.
	 */
	public MarkovWizardData() {
		// Create the transition lists for the default states.
		setNumberOfStates(states.size());

		// Default transitions of the first two states:
		//  | S1 S2 S3
		// S1| T  T  T
		// S2| F  T  T
		for (int i = 0; i < 3; i++) {
			states.get(0).transitions.get(i).transition = true;
			states.get(1).transitions.get(i).transition = (i > 0);
		}

		states.get(0).transitions.get(0).name = "Stay in Pre-Progression";
		states.get(0).transitions.get(1).name = "Progress"; states.get(0).transitions.get(1).shortName = "Progress";
		states.get(0).transitions.get(2).name = "Die Pre-Progression";      states.get(0).transitions.get(2).shortName = "Die_Pre_Prog";
		states.get(1).transitions.get(1).name = "Stay in Post-Progression";
		states.get(1).transitions.get(2).name = "Die Post-Progression";     states.get(1).transitions.get(2).shortName = "Die_Post_Prog";

		timeHorizon = 120;
	}

	/**
	 * The timestamp is the preference key, so keepTimeStamp true overwrites the same preset, while
	 * false makes a new key and so a new entry.
	 */
	public void save(String key, boolean keepTimeStamp) {
		name = key;

		if (!keepTimeStamp) {
			timestamp = System.currentTimeMillis();
		}

		IEclipsePreferences prefs = getPreferences();
		String string = writeEntry(this);

		// If serialization failed nothing is stored, but the flush below still runs.
		if (string != null) {
			prefs.put(Long.toString(timestamp), string);
		}

		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// Ignore.
		}
	}

	/**
	 * Entries that fail to read are removed from the node, though not flushed here.
	 */
	public static List<MarkovWizardData> getSavedPresets() {
		List<MarkovWizardData> blobInfos = new ArrayList<>();

		IEclipsePreferences prefs = getPreferences();

		try {
			for (String key : prefs.keys()) {
				// The key is passed as the default value; if the value is missing, deserializing
				// the key fails and the entry is dropped.
				MarkovWizardData blobInfo = readEntry(prefs.get(key, key));

				if (blobInfo != null) {
					blobInfos.add(blobInfo);
				} else {
					prefs.remove(key);
				}
			}
		} catch (BackingStoreException e) {
			// Ignore.
		}

		// Negating the timestamp gives descending order: 200 sorts before 100 because -200 < -100.
		return blobInfos.stream().sorted(Comparator.comparing(info -> -info.timestamp)).toList();
	}

	private static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode("markovWizardPresets");
	}

	/**
	 * Reads in exactly the order writeEntry wrote. Any failure is logged and yields null, which
	 * getSavedPresets treats as a bad entry.
	 */
	private static MarkovWizardData readEntry(String string) {
		try (
			var bis = new ByteArrayInputStream(string.getBytes(CHARSET));
			var ois = new ObjectInputStream(bis)) {

			MarkovWizardData result = (MarkovWizardData)ois.readObject();

			if (ois.available() > 0) {	// Calibration data follows only if it was written.
				boolean calibData = ois.readBoolean();
				if (calibData) {
					var md = new MarkovCalibrationData();
					result.setCalibrationData(md);

					List<String> colNames = (List<String>)ois.readObject();
					List<String> stateNames = (List<String>)ois.readObject();
					result.calibrationData.stateToSurvival = new StateToSurvivalData(colNames, stateNames);

					String entriesString = (String)ois.readObject();
					// Entries come from the string made by saveEntries, so only the positive
					// entries that were saved come back.
					md.stateToSurvival.setEntries(StateToSurvivalData.loadEntries(entriesString));
				}
			}

			return result;
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);

			return null;
		}
	}

	/**
	 * After the object, a true marker and three objects follow only when calibration data exists.
	 * Nothing at all follows otherwise, which readEntry detects through available().
	 */
	private String writeEntry(MarkovWizardData bi) {
		try (var bos = new ByteArrayOutputStream();
			 var oos = new ObjectOutputStream(bos)) {

			oos.writeObject(bi);

			if (bi.calibrationData != null) {
				oos.writeBoolean(true);

				StateToSurvivalData std = bi.calibrationData.stateToSurvival;
				oos.writeObject(std.getColumns());
				oos.writeObject(std.getStateNames());
				oos.writeObject(StateToSurvivalData.saveEntries(bi.calibrationData.stateToSurvival.getPositiveEntries()));
			}

			// Flushing first makes sure the buffered object data is in bos before it is turned
			// into a string.
			oos.flush();
			return bos.toString(CHARSET);
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);

			return null;
		}
	}

	/**
	 * Must use the same timestamp key that save wrote.
	 */
	public static void removeEntry(MarkovWizardData bi) {
		getPreferences().remove(Long.toString(bi.timestamp));

		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			// Ignore.
		}
	}

	/**
	 * value must not be negative, or subList throws. Example: going from 3 to 5 adds "State 4" and
	 * "State 5", then pads every row to 5 columns.
	 */
	public void setNumberOfStates(int value) {
		int size = states.size();
		if (value < size) {
			states.subList(value, size).clear();
		}

		for (int i = size; i < value; ++i) {
			states.add(new MarkovModelWizardState("State " + (i + 1), false));
		}

		// New states start with no transitions, so they get all value columns. The identity check
		// marks true only column i equal to the state's own position.
		for (var state : states) {
			size = state.transitions.size();
			if (value < size) {	// value is less than size, so we're deleting
				state.transitions.subList(value, size).clear();
			}

			for (int i = size; i < value; ++i) {
				state.transitions.add(new MarkovModelWizardTransition(state == states.get(i))); // self-transitions are true by default
			}
		}
	}

	public void setCalibrationData(MarkovCalibrationData calibrationData) {
		this.calibrationData = calibrationData;
	}
}
