package com.dradalia.model.tree.event;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.VariableDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;

/**
 * Searches and edits the expressions ({@link Parseable} values) of a tree document.
 */
public class TreeDocumentParseablesAdapter {

	/** What may not stand right before or after a name for it to be a whole identifier. */
	private static final String BEFORE = "(?<![\\w.$])";
	private static final String AFTER = "(?![\\w$])";

	private final TreeDocument document;

	public TreeDocumentParseablesAdapter(TreeDocument document) {
		this.document = document;
	}

	/**
	 * The expressions that use the element: those naming it (its name ID as a whole identifier, ignoring case),
	 * and the variable definitions or tracker modifications made for it. At most <code>limit</code> are returned;
	 * a limit below 1 returns all.
	 */
	public List<Parseable> findTreeElementUses(TreeElement element, int limit) {
		List<Parseable> result = new ArrayList<>();
		String name = element.getNameID();
		if (name == null || name.isEmpty()) {
			return result;
		}
		Pattern pattern = Pattern.compile(BEFORE + Pattern.quote(name) + AFTER, Pattern.CASE_INSENSITIVE);
		for (Parseable parseable : parseables()) {
			if (defines(parseable, name)
					|| (parseable.getValue() != null && pattern.matcher(parseable.getValue()).find())) {
				result.add(parseable);
				if (limit > 0 && result.size() >= limit) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The names (matching <code>nameRegex</code> as whole identifiers) that the expressions use right before a
	 * text matching <code>followingRegex</code>, each as written, with the list of expressions using it.
	 */
	public Map<String, Object> findTreeElementUses(String nameRegex, String followingRegex) {
		Pattern pattern = Pattern.compile(BEFORE + "(" + nameRegex + ")" + AFTER + "(?=\\s*" + followingRegex + ")");
		Map<String, Object> result = new LinkedHashMap<>();
		for (Parseable parseable : parseables()) {
			if (parseable.getValue() == null) {
				continue;
			}
			Matcher matcher = pattern.matcher(parseable.getValue());
			while (matcher.find()) {
				@SuppressWarnings("unchecked")
				List<Parseable> uses = (List<Parseable>)result.computeIfAbsent(matcher.group(1), n -> new ArrayList<Parseable>());
				if (!uses.contains(parseable)) {
					uses.add(parseable);
				}
			}
		}
		return result;
	}

	/**
	 * Replaces every occurrence of the text <code>from</code> (not a pattern) by <code>to</code> in the value of
	 * every expression of the document.
	 */
	public void replaceStringInParseable(String from, String to) {
		if (from == null || from.isEmpty()) {
			return;
		}
		for (Parseable parseable : parseables()) {
			String value = parseable.getValue();
			if (value != null && value.contains(from)) {
				parseable.setValue(value.replace(from, to));
			}
		}
	}

	private List<Parseable> parseables() {
		List<Parseable> result = new ArrayList<>();
		for (Iterator<EObject> i = document.eAllContents(); i.hasNext();) {
			EObject object = i.next();
			if (object instanceof Parseable parseable) {
				result.add(parseable);
			}
		}
		return result;
	}

	private static boolean defines(Parseable parseable, String name) {
		if (parseable instanceof VariableDefinition definition) {
			return name.equalsIgnoreCase(definition.getVariable());
		}
		if (parseable instanceof TrackerModification modification) {
			return name.equalsIgnoreCase(modification.getTracker());
		}
		return false;
	}
}
