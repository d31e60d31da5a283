package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DMImportTools {

	// branch name is everything past :
	static String dmEvalBranchName(String cmt){
		return dmGetPostColon(cmt);
	}

	// get everything past :
	static String dmGetPostColon(String cmt){
		int colon = cmt.indexOf(':');
		if( colon < 0)
			return "";
		return cmt.substring( colon+1).trim();
	}

	// return number of function args
	static int dmExtractFunctionArgs( String function, ArrayList<String> args){
		
		int nArgs=0;
		int nestingCount=0;
		// All whitespace is dropped first, so returned arguments never contain spaces.
		function = function.replaceAll("\\s", "");
		int pos = 0;
		int argStart = pos;
		// Scanning stops only at the unmatched ")" or a NUL character, so the input must contain
		// one of them.
		while( true){
			if( function.charAt( pos) == '(' || function.charAt( pos) == '['){
				++nestingCount;
			}else if( function.charAt( pos) == ']'){
				--nestingCount;
			}else if( function.charAt( pos) == ')'){
				if( --nestingCount < 0) {
					args.add( function.substring( argStart, pos).trim());
					return ++nArgs;
				}
			}else if( (function.charAt( pos) == ',' || function.charAt( pos) == ';')
							&& (nestingCount == 0)){
				args.add( function.substring( argStart, pos).trim());
				++nArgs;
				// Skips past the separator; continue avoids the ++pos below.
				argStart = ++pos;
				continue;
			}else if( function.charAt( pos) == 0) 
				return nArgs;	// stop at NUL, treating a missing ")" as OK
			++pos;
		}
	}

	static VariableDefinition dmEvalBinding( String bindingName, boolean fileHas8CharLimit){
		// The leading "B:" is removed, so the first remaining ':' ends the variable name.
		String binding = bindingName.replaceFirst("^\\s*B:",""); // remove B:
		binding = binding.trim();

		// two modes:
		//			name limited to 8 chars
		//			full size name

		int nameLen = fileHas8CharLimit ? 8 : binding.indexOf(':');

		VariableDefinition vd = TreeFactory.eINSTANCE.createVariableDefinition();
		vd.setVariable( binding.substring( 0, Math.min( nameLen, binding.indexOf(':'))).trim());
		vd.setValue( binding.substring( binding.indexOf(':')+2).trim()); // assumes ': ' seperates variable and value

		return vd;
	}

	/**
	 * @param function		function containing the dual keyword
	 * @param values		rtns strings
	 * @return ok
	 */
	static boolean dmSplitDual( String function, String[] values, int idx1, int idx2){
		function = function.trim();
		int dualLocation = function.toUpperCase().indexOf("DUAL");
		// Returns false when DUAL is absent.
		if( dualLocation < 0) return false;	// not found
		
		ArrayList<String> args = new ArrayList<String>();

		// Skips "DUAL" and the character after it; only exactly two
		// arguments count as success.
		if( 2 == DMImportTools.dmExtractFunctionArgs( function.substring( dualLocation + "DUAL".length()+1), args)){
			values[idx1] = args.get( 0);
			values[idx2] = args.get( 1);

			return true;
		}
		return false;
	}

	static boolean VarFirstChar( char ch){
		return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_');	// first char to variable (no numbers)
	}

	static boolean VarAnyChar( char ch){
		return (VarFirstChar( ch) || (ch >= '0' && ch <= '9'));	// all other chars of variable
	}

	static boolean VarNameChecks(String varName, boolean logImportErr){
		return SemanticUtil.isValidNameVariableTrackerTableDist(varName);

	}

	/**
	 *
	 * @param name			test if valid name (Since there are no DM Rules - check that proposed name is legal)
	 * @param newNameInfo	old name, new name
	 * @return new name or null if not allowed
	 */
	static String dmCheckVarName( String name, ArrayList<String> newNameInfo){	// null if VarName can't be created
		if( VarNameChecks(name, false))
			return name;
		String testIfBuiltIn = name.toUpperCase();
		String DMNames[] = { "M.CYCLE", "M.CYCSUM", "M.CUMSUM"};
		for( String str: DMNames)
			if( str.equalsIgnoreCase( testIfBuiltIn))
				break;
		// '.', '@' and '~' become '_', e.g. "M.CYCLE" becomes "M_CYCLE".
		String newName = name.replaceAll("[\\.\\@\\~]", "_");
		final boolean changed = ! newName.equals( name);
		// Old and new names are appended as a pair, so newNameInfo grows by two per rename.
		if( changed && VarNameChecks(newName, false)){
			newNameInfo.add( name);
			newNameInfo.add( newName);
			return newName;
		}

		return null;
	}

	// false if binding contains ";" or ":="
	static boolean dmCheckBinding( String binding){
		return !binding.contains(";") && !binding.contains(":=");
	}

	static String dmReplaceFunction( String function, String oldString, String newString){
		// oldString goes into the regex as is, so regex metacharacters in it keep their regex
		// meaning; the match is case-insensitive and needs "(" right after the name.
		Pattern p = Pattern.compile( "\\b" + oldString + "\\(",Pattern.CASE_INSENSITIVE);
		return p.matcher(function).replaceAll(newString + "\\(");
	}

	static String dmReplaceWord( String function, String oldString, String newString){
		Pattern p = Pattern.compile( "\\b" + oldString + "\\b",Pattern.CASE_INSENSITIVE);
		// newString is a replacement string, so '$' and '\' in it are treated specially.
		return p.matcher(function).replaceAll( newString);
	}

	// rtn null if didn't modify, else new name
	static String dmTruncate8( String input){ // assume input isn't negative number
		String output = input;
		int max = input.length();
		int i = 0;
		boolean modified = false;
		while( true) {
			while( i < output.length()	// find first variable char
					&& ! VarFirstChar( output.charAt( i))) ++i;

			if( i == max){	// none found
				if( modified)
					return output;
				return null;
			}

			int j = i + 1;
			while( j < output.length()	// find subsequent
					&& VarAnyChar( output.charAt( j))) ++j;

			if( j-i > 8){		// only truncation allowed
				String oldName = output.substring( i, j);
				output = output.replaceFirst( "\\b" + oldName, output.substring( i, i+8));
				modified = true;
				// Resume scanning right after the kept 8 characters.
				j = i+8;
			}
			i = j;
		}
	}
}
