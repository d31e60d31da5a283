/*
 * Rewrites sequence text into JavaScript one line at a time. A line naming a non-sequence stored
 * analysis becomes "Name.run();". A "--" step becomes a root variable definition, a commented
 * runScript call, or a lower-cased comment. in() must run before out() or fixPosition(). It
 * records how many lines were fixed and how much each rewritten line changed in length, which the
 * editor reads to map error positions back.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceFilter {

	private static final String SET_VARIABLE = "set variable:";
	private static final String RUN_SCRIPT = "run script:";
	private static final String PREFIX = "--";
	private static final String RUN = ".run()";

	/**
	 * Read once at construction, so later changes to the preferences object are not seen here.
	 */
	List<StoredAnalysisPrefs.StoredAnalysis> items;
	String input;
	String[] original;
	String[] split;

	/**
	 * The key is the running total of rewritten line lengths, without newlines, up to and
	 * including a changed line. The value is that line's length change.
	 */
	HashMap<Integer, Integer> substractPosition = new HashMap<>();
	int fixes;

	public SequenceFilter(StoredAnalysisPrefs storedAnalyses) {
		items = storedAnalyses.getItems();
	}

	/**
	 * Each entry gets a trailing newline, and entries from getVariableLine or getScriptLine
	 * contain one of their own, so the output can have more lines than the input.
	 */
	public String out() {
		StringBuilder out = new StringBuilder();
		for (String line : this.split) {
			out.append(line).append("\n");
		}
		return out.toString();
	}

	public void in(String input) {
		this.input = input;
		// String.split drops trailing empty strings, so blank lines at the end are not carried
		// over. Two separate splits let split be rewritten while original keeps the input.
		this.original = input.split("\\n");
		this.split = input.split("\\n");
		// State is reset on each call, so only the latest input's fixes and shifts remain.
		substractPosition.clear();
		fixes = 0;

		// Renaming runs first. fixSetVariableSteps skips lines containing ".run()", so renamed
		// lines are left alone.
		completeNames();
		fixSetVariableSteps();

		if (fixes > 0) {
			int nFixes = 0;
			int line = 0;
			for (int i = 0; i < original.length && nFixes < fixes; i++) {
				line += split[i].length();

				if (!split.equals(original)) {
					// For example, "my tree" becoming "My_Tree.run();" gives 14-7=7, stored under
					// key 14 when it is the first line.
					int diff = split[i].length() - original[i].length();
					if (diff != 0) {
						nFixes++;
						substractPosition.put(line, diff);
					}
				}
			}
		}
	}

	/**
	 * Subtracts the length change of each recorded line whose key lies before the position. For
	 * example, with {14: 7}, position 20 becomes 13.
	 */
	public int fixPosition(int position) {
		int p = position;
		for (Map.Entry<Integer, Integer> entry : this.substractPosition.entrySet()) {
			// update the position for every change located before it
			if (entry.getKey() < position)
				p += -(entry.getValue());
		}

		return p;
	}

	/**
	 * Replace all the analysis names to the javascript way. Here are hacked all
	 * names by .run();
	 */
	void completeNames() {

		// Sequences are left out, so a sequence name is never turned into a run call.
		ArrayList<String> names = new ArrayList<String>();
		for (StoredAnalysisPrefs.StoredAnalysis analysis : items) {
			if (analysis.isSequence()) continue;
			names.add(analysis.getNameFixed());
		}

		int index = 0;
		for (String current : this.split) {

			if (!current.contains(RUN)) {
				for (String analysisName : names) {
					// Each non-word character becomes '_' and the comparison ignores case, so "my
					// tree" matches "My_Tree" and becomes "My_Tree.run();".
					String fixedName = current.trim().replaceAll("[^\\w]{1}", "_");
					if (fixedName.equalsIgnoreCase(analysisName)) {
						String line = analysisName + RUN + ";";
						this.split[index] = line;
						fixes++;
						break;
					}
				}
			}
			index++;
		}
	}

	void fixSetVariableSteps() {
		int i = -1;
		for (String current : split) {
			i++;
			if (current.contains(RUN))
				continue;

			String line = current.trim();
			String lowerCase = line.toLowerCase();
			// A "--" step counts as a fix even when no branch rewrites it. Its keyword must start
			// within the first five characters. Only a commented-out step is lower-cased.
			if (lowerCase.startsWith(PREFIX)) {
				fixes++;
				int setPosition = lowerCase.indexOf(SET_VARIABLE);
				int runPosition = lowerCase.indexOf(RUN_SCRIPT);
				// Example: "-- Set Variable: x=5" has setPosition 3 and becomes the original line
				// as a comment followed by Tree.defineRootVariable("x", "5");. The original case
				// is kept, and spaces around '=' are kept too.
				if (setPosition > -1 && setPosition < 5 && lowerCase.contains("=") && !lowerCase.endsWith("=")) {
					line = getVariableLine(line, setPosition);
					this.split[i] = line;
				} else if (runPosition > -1 && runPosition < 5 && lowerCase.contains("!")) {
					line = getScriptLine(line, runPosition);
					this.split[i] = line;
				} else if (lowerCase.startsWith(PREFIX)) {
					// any other step is just commented out
					line = "// " + lowerCase;
					this.split[i] = line;
				}
			}

		}
	}

	/**
	 * Returns two lines: the step commented out, then a commented runScript call with the text
	 * after "run script:".
	 */
	private String getScriptLine(String line, int runPosition) {
		String part = line.substring(runPosition + RUN_SCRIPT.length()).trim();
		StringBuilder variable = new StringBuilder();
		variable.append("// ").append(line).append("\n");
		variable.append("// TODO Tree.runScript(\"").append(part).append("\"");
		return variable.toString();
	}

	private String getVariableLine(String line, int setPosition) {
		String part = line.substring(setPosition + SET_VARIABLE.length()).trim();
		// The value is split[1], so anything after a second '=' is dropped.
		String[] split = part.split("=");

		StringBuilder variable = new StringBuilder();
		variable.append("// ").append(line).append("\n");		//Comment original line
		variable.append("Tree.defineRootVariable(\"");
		variable.append(split[0]).append("\", ").append("\"").append(split[1]).append("\");");

		return variable.toString();
	}

}
