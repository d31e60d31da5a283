/*
 * Tests for, locates and replaces a search term in text, with whole-word matching and case
 * sensitivity chosen at construction. The term is lower-cased once when matching ignores case, and
 * each searched text is lower-cased the same way before comparison. Whole-word tests share one
 * pattern string built in the constructor that must match a whole text.
 */
package com.dradalia.treeagepro.util;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchTextMatcher {
	private final boolean matchWholeWord;
	private final boolean caseSensitive;
	private final String what;
	private final String wholeWordPattern;

	public SearchTextMatcher(String what, boolean matchWholeWord, boolean caseSensitive) {
		this.matchWholeWord = matchWholeWord;
		this.caseSensitive = caseSensitive;
		this.what = caseSensitive ? what : what.toLowerCase();
		// (?s) lets . cross line breaks, and the outer .* let String.matches, which needs a full
		// match, find the bounded word anywhere.
		wholeWordPattern = "(?s).*\\b" + Pattern.quote(String.valueOf(this.what)) + "\\b.*";
	}

	public boolean findString(String where) {
		if (where == null || where.isEmpty() || what == null || what.isEmpty())
			return false;
		final var where2 = caseSensitive ? where : where.toLowerCase();
		return matchWholeWord ? where2.matches(wholeWordPattern) : where2.contains(what);
	}

	/**
	 * Returns [start, end) pairs of non-overlapping matches in positions of the original string,
	 * even though leading whitespace is stripped before searching. Example: "  ab ab" searched for
	 * ab gives offset 2 and pairs [2,4] and [5,7].
	 */
	public List<int[]> getSearchStringInd(String st) {
		var st2 = st.replaceAll("^\\s+", "");
		var offset = st.length() - st2.length();
		if (!caseSensitive)
			st2 = st2.toLowerCase();
		var ret = new ArrayList<int[]>();
		// an empty search string would match at the same index forever
		if (what.isEmpty())
			return ret;
		for (var x = -1;;) {
			var x2 = st2.indexOf(what, x);
			if (x2 == -1)
				return ret;
			var matchingsubstring = new int[] { x2, (x = x2 + what.length()) };
			if (x > st2.length())
				return ret;
			if (!matchWholeWord || isWholeWord(st2, matchingsubstring))
				ret.add(new int[] { matchingsubstring[0] + offset, matchingsubstring[1] + offset });
		}
	}

	/**
	 * Tests the match with at most one neighbouring character on each side, so ab inside "cab "
	 * fails because c and a leave no word boundary.
	 */
	private boolean isWholeWord(String st, int[] tupel) {
		var b = tupel[0] == 0 ? 0 : tupel[0] - 1;
		var e = tupel[1] == st.length() ? tupel[1] : tupel[1] + 1;
		var whole = st.substring(b, e);
		return whole.matches(wholeWordPattern);
	}

	/**
	 * replaceThis, not the constructed term, is what gets replaced; only the flags come from this
	 * matcher. Null or empty input returns st unchanged.
	 */
	public String replace(String st, String replaceThis, String withThis) {
		if (Strings.isNullOrEmpty(st) || Strings.isNullOrEmpty(replaceThis) || withThis == null)
			return st;
		final var quoted = Pattern.quote(replaceThis);
		final var replacement = Matcher.quoteReplacement(withThis);
		final var flags = (!caseSensitive ? Pattern.CASE_INSENSITIVE : 0);
		if (matchWholeWord)
			return Pattern.compile("\\b" + quoted + "\\b", flags).matcher(st).replaceAll(replacement);
		// LITERAL treats replaceThis as plain text, and quoteReplacement keeps $ and \ in withThis
		// literal.
		final var mat = Pattern.compile(replaceThis, flags | Pattern.LITERAL).matcher(st);
		var sb = new StringBuilder();
		while (mat.find())
			mat.appendReplacement(sb, replacement);
		mat.appendTail(sb);
		return sb.toString();
	}
}
