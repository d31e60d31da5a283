/*
 * Scans the widget's whole text with one regex whose alternatives capture comments, double-quoted
 * strings and lowercase words, then colours each match by whichever group matched. Words that are
 * neither keywords nor "dradalia" get no style.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

/**
 * Colours Python comments, double-quoted strings, keywords and the word "dradalia" in a StyledText.
 * Callers clear the existing styles first.
 */
public class PythonHighlighter
{

  private static final String keywords =
      "and as assert break class continue def del elif else except exec finally for from global if "
          + "import in is lambda not or pass print raise return try while with yield";

  /**
   * Built by splitting on single spaces; every keyword is lowercase, so each can match the word
   * alternative.
   */
  private static final Set<String> keywordsMap = ImmutableSet.copyOf(keywords.split(" "));

  public static void highlight(final StyledText text)
  {
    // Group 1 runs from # to line end; group 2 takes escape pairs, so "a\"b" is one string, and
    // (?s) lets strings cross newlines; group 5 needs word boundaries, so "Print" or "print2"
    // never match.
    final String patternString = "(?s)(#[^\\n]*)|(\"((\\\\.)|.)*?\")|(\\b([a-z]+?)\\b)";
    final Pattern pattern = Pattern.compile(patternString);
    final Matcher matcher = pattern.matcher(text.getText());

    while (matcher.find())
    {
      try
      {
        final int begin = matcher.start();
        final int end = matcher.end();
        final int length = end - begin;
        Color color = null;
        if (matcher.group(1) != null)
        {
          color = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        }
        else if (matcher.group(2) != null)
        {
          color = text.getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
        }
        else if (matcher.group(5) != null)
        {
          if (keywordsMap.contains(matcher.group()))
          {
            color = text.getDisplay().getSystemColor(SWT.COLOR_BLUE);
          }
          else
          {
            if (matcher.group().equals("dradalia"))
            {
              color = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
            }
          }
        }
        if (color != null)
        {
          // Offsets come straight from the matcher, so they index the same text the widget holds.
          text.setStyleRange(new StyleRange(begin, length, color, null));
        }
      }
      catch (final Exception e)
      {
      }
    }
  }
}
