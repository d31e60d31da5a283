/*
 * Wraps an expression string together with its numeric formatting and parses it into a syntax tree
 * on first use. Instances come from a static cache keyed by the string alone. getInstance returns
 * the shared object unless the cached one has different formatting, in which case a new instance
 * replaces it.
 */
package com.dradalia.treeagepro.analysis.parser.internal;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.dradalia.model.tree.Parseable;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.util.math.ParseableI;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ParseableAnalyze implements ParseableI {
	/**
	 * Instances are shared per expression string across callers using the same formatting until clearCache runs. Each
	 * instance keeps its lazily parsed tree.
	 */
	private final static Map<String, ParseableAnalyze>	parseablesCache	= new ConcurrentHashMap<>();
	private final String								realParseable;
	private ASTNode										lazyAST;
	private final NumericFormatting						nf;

	public ParseableAnalyze(Parseable rawParseable, NumericFormatting nf) {
		this(rawParseable != null ? rawParseable.getValue() : null, nf);
	}

	public ParseableAnalyze(String realParseable, NumericFormatting nf) {
		this.realParseable = realParseable;
		this.nf = nf;
	}

	public static void clearCache() {
		parseablesCache.clear();
	}

	public static ParseableAnalyze getInstance(Parseable parseable, NumericFormatting nf) {
		if (parseable == null) {
			return new ParseableAnalyze((String) null, nf);
		}
		return getInstance(parseable.getValue(), nf);
	}

	public static ParseableAnalyze getInstance(String parseable, NumericFormatting nf) {
		// the cache map does not accept null keys
		if (parseable == null) {
			return new ParseableAnalyze((String) null, nf);
		}
		ParseableAnalyze analyze = parseablesCache.get(parseable);
		// Formatting is compared but is not part of the key. Asking for "x+1" with format F1 and
		// then F2 stores a new instance for F2, and a later F1 request replaces it again.
		if (analyze == null || !Objects.equals(analyze.nf, nf)) {
			analyze = new ParseableAnalyze(parseable, nf);
			parseablesCache.put(parseable, analyze);
		}
		return analyze;
	}

	public boolean isProbRemainder() {
		// True when the trimmed text starts with '#', as in " #"; null or blank text gives false.
		if (realParseable != null && !realParseable.trim().isEmpty() && (realParseable.trim().charAt(0) == '#'))
			return true;
		else
			return false;
	}

	@Override
	public String getValue() {
		return realParseable;
	}

	public ASTNode getAST() {
		// Parsed once and kept; null text is parsed as the empty string.
		if (lazyAST == null)
			lazyAST = Parser.parse(realParseable == null ? "" : realParseable, nf);
		return lazyAST;
	}

	public boolean isEmpty() {
		return Strings.isNullOrEmpty(getValue());
	}

	public Double getDouble(NumericFormatting nf) {
		// The formatting passed in is used when it is non-null. If both it and the instance's
		// formatting are null, Guava's firstNonNull throws.
		return MoreObjects.firstNonNull(nf, this.nf).parseDouble(getValue());
	}

}
