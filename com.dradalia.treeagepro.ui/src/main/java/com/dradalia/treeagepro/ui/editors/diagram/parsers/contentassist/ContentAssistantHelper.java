package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.google.common.base.CharMatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers over serialized expression text. Arguments are separated by ';', and offsets are
 * character indices into the string.
 */
public final class ContentAssistantHelper {

	/*--------------------------------------*                                 
	 |           Constants                  |                                 
	 *--------------------------------------*/

	static final List<Character> ARGUMENT_START_CHARS = Arrays.asList('(', ';');
	/**
	 * ';' is in both lists because it ends one argument and starts the next.
	 */
	static final List<Character> ARGUMENT_END_CHARS   = Arrays.asList(')', ';');
	static final List<Character> OPENING_PARENTHESIS   = Collections.singletonList('(');

	/*--------------------------------------*                                 
	 |           Constructors               |                                 
	 *--------------------------------------*/

	private ContentAssistantHelper(){}

	/*--------------------------------------*                                 
	 |        Public Static Methods         |                                 
	 *--------------------------------------*/	

	/**
	 * Creates a content assistant for the given text viewer
	 * @param textViewer The text viewer, for which a content assistant is to be created
	 * @param completionProcessor  an <code>IContentAssistProcessor</code> for completion proposals
	 * @param helpEnabled a boolean to decide whether the help is enabled or not
	 * @param allowsArguments a boolean to allow selecting the method arguments, can be later enabled/disabled by the assistent if there are multiple signatures
	 */
	public static ContentAssistant createTextContentAssistant(TextViewer textViewer,
			IContentAssistProcessor completionProcessor, boolean helpEnabled, boolean allowsArguments){
		ContentAssistant assistant = new ParseableContentAssistant(helpEnabled, allowsArguments);

		assistant.enableAutoActivation(true);
		assistant.enableAutoInsert(true);

		assistant.setContentAssistProcessor(completionProcessor, IDocument.DEFAULT_CONTENT_TYPE);

		assistant.setInformationControlCreator(new AbstractReusableInformationControlCreator() {
			@Override
			protected IInformationControl doCreateInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, new HTMLTextPresenter(true));
			}
		});

		// Unregister content assist when text viewer is disposed
		assistant.install(textViewer);
		textViewer.getTextWidget().addDisposeListener(e -> assistant.uninstall());

		return assistant;
	}

	/**
	 * Checks if the given {@code strToCheck} is a placeholder argument
	 */
	static boolean isPlaceholderArgument(String strToCheck){
		// The whole string must be '<', then one or more letters, digits, underscores, separator
		// or control characters, then '>'. "<rate 1>" matches, but "<>" and "<a>b" do not.
		final String regex = "<[\\p{L}\\p{N}_\\pZ\\p{Cc}]+>";
		return strToCheck.matches(regex);
	}

	/**
	 * Checks if the {@code offset} points at placeholder-argument in the {@code fullSerialization}.
	 * Returns the selection-{@link Point} of the Placeholder Argument, or {@code null} if not 
	 * found.
	 */
	static Point isAtPlaceholderArgument(String fullSerialization, int offset){
		// indexOfToRight counts from offset, so the absolute index of '>' is offset +
		// indexOfToRight. For "f(<x>)" at offset 3, '<' is at 2 and '>' at 4, giving Point(2, 5).
		// Unlike the other helpers, this Point is start and end, not start and length.
		final int indexOfToRight = fullSerialization.substring(offset).indexOf('>');
		final int indexOfToLeft  = fullSerialization.substring(0, offset).lastIndexOf('<');

		if(indexOfToLeft >=0 && indexOfToRight >= 0){
			String placholderArgument = fullSerialization.substring(indexOfToLeft, offset + indexOfToRight + 1);
			if(isPlaceholderArgument(placholderArgument)){
				final int endSelection = (offset + indexOfToRight + 1);	
				return new Point(indexOfToLeft, endSelection);
			}
		}

		return null;
	}

	/**
	 * Finds the start of the parameter list (= the first character after the opening parenthesis)
	 * @param text
	 * @param offset
	 * @return
	 */
	static int getParStart(String text, int offset){	
		return getCharacterPreviousOccurence(text, offset, OPENING_PARENTHESIS);
	}

	/**
	 * Scans left from offset - 1, passing over balanced (...) groups. Returns the index just after
	 * the first match at depth 0, or -1 if there is none. For "f(a(b;c);d" at offset 10 the ';' at
	 * 5 is nested, so the result is 9.
	 */
	static int getCharacterPreviousOccurence(String text, int offset, List<Character> chars){
		if (offset < 0 || offset > text.length())
			throw new IllegalArgumentException("Offset is out of bounds: length = " + text.length() + ", offset = " + offset);

		int parenthesisCount = 0;
		for (int i = offset - 1; i >= 0; i--) {
			char ch = text.charAt(i);

			if(chars.contains(ch)){
				if(parenthesisCount == 0)
					return i + 1;
			}

			if (ch == ')')
				++parenthesisCount;
			if (ch == '(')
				--parenthesisCount;
		}

		return -1;
	}


	/**
	 * Returns the index of the match itself, not one past it. Returns text.length() when no match
	 * lies right of offset, and callers treat that value as "not found".
	 */
	static int getCharacterNextOccurence(String text, int offset, List<Character> chars) {		
		int unclosedParentheses = 0;

		int i;
		for (i = offset; i < text.length(); i++) {
			char ch = text.charAt(i);			

			if (chars.contains(ch) && unclosedParentheses == 0)
				return i;

			if (ch == '(') 
				unclosedParentheses++;
			if (ch == ')') 
				unclosedParentheses--;
		}

		return text.length();
	}

	/**
	 * Finds a selection of the next argument to the right of the caret.
	 * The next argument is defined as the text between the caret and the next closing parenthesis.
	 * If there is no non-white space character between the caret and the next closing parenthesis,
	 * next argument is defined as the text between the next argument separator and the next closing parenthesis.
	 * 
	 * @param text
	 * @param offset
	 * @return
	 */
	static Point findArgumentSelection(String text, int offset){
		// Results are (offset, length) with a negative length, so the range runs back from x to x
		// + y. For "f(a; bb)" at offset 5 this gives Point(7, -2), covering "bb".
		final int parStart = getCharacterPreviousOccurence(text, offset, ARGUMENT_START_CHARS);
		if (parStart < 0) {
			return new Point(offset, 0);
		}

		final int offsetNoSpace = skipWhitespaces(text, parStart);	
		final int nextParEnd = getCharacterNextOccurence(text, offset, ARGUMENT_END_CHARS);

		if(nextParEnd == text.length())
			return new Point(nextParEnd, 0);
		else{
			String between = text.substring(offset, nextParEnd);

			// Only blank text lies before the next ')' or ';'. At a ')' the caret moves past it;
			// at a ';' the following argument is selected instead.
			if(CharMatcher.whitespace().matchesAllOf(between)){
				if(text.charAt(nextParEnd) == ')')
					return new Point(nextParEnd + 1, 0);
				else
					return findNextArgumentSelection(text, nextParEnd + 1);


			} else
				return new Point(nextParEnd, offsetNoSpace - nextParEnd); 
		}
	}

	private static Point findNextArgumentSelection(String text, int offset){

		final int offsetNoSpace = skipWhitespaces(text, offset);	
		final int nextParEnd = getCharacterNextOccurence(text, offset, ARGUMENT_END_CHARS);

		return new Point(nextParEnd, offsetNoSpace - nextParEnd); 
	}

	static Point findArgumentSelectionLeft(String text, int offset){
		final int parStart = getCharacterPreviousOccurence(text, offset, ARGUMENT_START_CHARS);
		if (parStart < 0)
			return new Point(offset, 0);

		final int nextParEnd = getCharacterNextOccurence(text, offset, ARGUMENT_END_CHARS);

		String between = text.substring(parStart, offset);

		if(CharMatcher.whitespace().matchesAllOf(between)){
			// parStart is one past the '(' or ';' found, so parStart - 1 is that character and is
			// never negative.
			if(text.charAt(parStart - 1) == '(')
				return new Point(parStart - 1, 0);
			else
				return findPreviousArgumentSelection(text, parStart - 1);
		} else {
			final int offsetNoSpace = skipWhitespaces(text, parStart);	
			return new Point(nextParEnd, offsetNoSpace - nextParEnd); 
		}
	}

	private static Point findPreviousArgumentSelection(String text, int offset){
		int end = offset;
		// If there is no earlier '(' or ';', the argument starts at the beginning of the text.
		int parStart = getCharacterPreviousOccurence(text, offset, ARGUMENT_START_CHARS);
		if (parStart < 0)
			parStart = 0;

		final int offsetNoSpace = skipWhitespaces(text, parStart);	
		return new Point(end, offsetNoSpace - end); 
	}

	/**
	 * True only when the result is an empty selection exactly at offset, as when no '(' or ';'
	 * lies to its left.
	 */
	public static boolean noMoreArgumentsOnTheRight(String text, int offset){
		Point p = findArgumentSelection(text, offset);
		if(p.x == offset && p.y == 0)
			return true;
		return false;
	}
	
	public static boolean noMoreArgumentsOnTheLeft(String text, int offset){
		Point p = findArgumentSelectionLeft(text, offset);
		if(p.x == offset && p.y == 0)
			return true;
		
		return false;
	}
	
	private static int skipWhitespaces(String text, int offset){
		while(offset < text.length() && CharMatcher.whitespace().matches(text.charAt(offset))){
			offset++;
		}
		return offset;
	}

	/**
	 * Finds the current function in the <code>serialization</code>, which positioned at the caret.
	 * The function is found by searching for itself.
	 *
	 * @return a name of the current function. <code>null</code> if there is no current function. 
	 */
	static String getCurrentFunctionName(String serialization, int offset){
		int parStart = getParStart(serialization, offset); // find the left parenthesis

		// parStart - 1 is the '('. A value of -1 means none was found, and 1 means '(' is the
		// first character, which leaves no room for a name.
		if(parStart <= 1) 
			return null;

		// Takes the identifier right before '(', allowing spaces between them: "x + max (a" yields
		// "max".
		final Pattern funcNamePattern = Pattern.compile("([a-zA-Z_][a-zA-Z_0-9]*)\\s*$", Pattern.DOTALL); 

		Matcher m = funcNamePattern.matcher(serialization.substring(0, parStart - 1));
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Returns the arguments from the Cm documnetation. 
	 * If the documention is empty, than returns default argument, generated 
	 * from the implementation.
	 *
	 * @param documentation CM documentaion.
	 * @param defaultArgs arguments from implementation. 
	 * @return arguments documential.
	 */
	public static List<String> getArgsFromDocumentation(String documentation, List<String> defaultArgs) {
		// Only the first name(...) counts, and the lazy match stops at the first ')'. "Max(a, b;
		// c)" gives [a, b, c] and "Max()" gives an empty list. defaultArgs are returned only when
		// no such pattern occurs.
		final Pattern funcArgsPattern = Pattern.compile("\\s*([a-zA-Z_][a-zA-Z_0-9]*)\\s*\\((.*?)\\)", Pattern.DOTALL); 

		Matcher m = funcArgsPattern.matcher(documentation);
		if(m.find()){
			String args = m.group(2);
			if(args == null || args.isEmpty() || CharMatcher.whitespace().matchesAllOf(args))
				return List.of();

			return (Stream.of(args.split("(\\s*,\\s*)|(\\s*;\\s*)")).toList());
		}

		return defaultArgs;
	}

	/**
	 * Returns the offset of the first argument in function-call {@code funct}.
	 * The {@code paramList} is the list of parameters
	 *
	 * @param funcOffsetEnd The position of the caret immediatly before "(".
	 * @param funcName The name of the function, starting at {@code funcOffsetEnd} .
	 * @param paramList The serial parameter list in a single line following the opening parenthesis, 
	 * not containing the closing parenthesis, only a string before the first argument separator is considered
	 * @return the offset of the first argument in the function-call.
	 */

	public static Point getFunctionSelection(int funcOffsetEnd, String funcName, List<String> paramList) {

		if(paramList.isEmpty()){
			// With no parameters the caret goes past the name and two more characters: 10 + 3 + 2
			// = 15 for a three-letter name starting at 10.
			final int firstArgumentOffsetEnd = funcOffsetEnd + funcName.length() + 2;	
			return new Point(firstArgumentOffsetEnd, 0);
		} else {
			// The first parameter plus two delimiting characters is selected backwards from its
			// end. Start 10, "max" and parameter "a" give 10 + 3 + 1 + 3 = 17, so Point(17, -3).
			final int selectLength = paramList.get(0).length() + 2;
			final int firstArgumentOffsetEnd = funcOffsetEnd + funcName.length() + 1 + selectLength;	
			return new Point(firstArgumentOffsetEnd, -selectLength);
		}
	}

	/**
	 * Returns the index of the current argument which is positioned right before the {@code offset}.
	 * @param text
	 * @param offset
	 * @return
	 */
	static int indexOfArgument(String text, int offset){
		// Counts the ';' at depth 0 between offset and the enclosing '(', skipping nested groups.
		// The loop never reads index 0. For "f(a;g(b;c);d" at its end, the result is 2.
		int depth = 0;
		int argIndex = 0;	
		for(int i = offset - 1; i > 0; i--){

			final char ch = text.charAt(i);

			if(ch == ')')
				depth++;
			else if(ch == '('){
				if(depth > 0)
					depth--;
				else
					break;
			} else if(ch == ';' && depth == 0){
				argIndex++;
			}
		}		
		return argIndex;
	}

	/**
	 * Highlights the current argument in based on the position in the serialized. If it is past the last fit argument or excess argument,
	 * then the last fit argument is highlighted by the bold-font. If the there is no parameters the info "No arguments" is returned.
	 * @param text
	 * @param offset
	 * @param paramListList
	 * @param hideExcessArgument
	 * @return
	 */
	public static String highlightArg(String text, int offset, List<List<String>> paramListList, boolean hideExcessArgument) {
		// Only the first signature is checked for being empty, and paramListList must hold at
		// least one list.
		if(paramListList.get(0).isEmpty())
			return "No arguments";

		final int argIndex = indexOfArgument(text, offset);
		final List<String> processed = firstFitArgs(paramListList, argIndex);

		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < processed.size(); i++){
			if(i > 0 )
				sb.append("; ");

			// With excess arguments hidden, an index past the last parameter bolds the last one
			// instead.
			if(i == argIndex || (hideExcessArgument && i == processed.size() - 1 && argIndex >= processed.size())){
				sb.append("<b>").append(processed.get(i)).append("</b>");
			}
			else{
				sb.append(processed.get(i));
			}
		}

		if(!hideExcessArgument && argIndex >= processed.size())
			sb.append("; <b>excess argument</b>");

		return sb.toString();
	}

	/**
	 * Returns the first possibly fit arguments.
	 * Due to multiple overloading possibilities, it is possible that the additional arguments 
	 * fit to some other later functions. Therefore, the offset of the current argument is evaluated
	 * along with the possible arguments. In case there is more functions, arguments to the left
	 * are removed until the last one function or the function with possibly still possible arg index.
	 *
	 * @param paramListList list of lists of parameters
	 * @param paramIndex the index of the current parameter
	 * @return
	 */
	private static List<String> firstFitArgs(List<List<String>> paramListList, int paramIndex){
		// Overloads are tried in order: the first with more than paramIndex parameters wins,
		// otherwise the last one is used. [a] and [a; b; c] with index 2 give the second.
		if(paramListList.size() == 1)
			return paramListList.get(0);
		else{
			List<String> firstArgs = paramListList.get(0);
			if(paramIndex < firstArgs.size()){
				return firstArgs;
			}
			else{ 
				return firstFitArgs(paramListList.subList(1, paramListList.size()), paramIndex);
			}
		}
	}
}
