/*
 * Walks the ANTLR parse tree of a report filter and turns it into FilterNode objects. Terminals
 * yield their text, numeric literals become Integer or Double values, and positional payoff,
 * tracker and distribution references become nodes with zero-based indexes. Bare names are
 * resolved case-insensitively against payoff aliases first, then tracker names, then distribution
 * names. A condition becomes a comparative node when either side is a node, AND and OR join two
 * nodes, and arithmetic between two numbers is evaluated by a Nashorn script engine.
 */
package com.dradalia.treeagepro.report.filter;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.filter.parser.FilterBaseVisitor;
import com.dradalia.treeagepro.report.filter.parser.FilterParser;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.core.runtime.Assert;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class MCVisitor extends FilterBaseVisitor<Object> {

    /**
     * Each list position holds the set of aliases for the payoff at that position, and the
     * position becomes the node index.
     */
    private final List<Set<String>> payoffNames;

    private final List<String> trackerNames;

    private final List<String> distNames;

    public MCVisitor( List<Set<String>> payoffNames, List<String> trackerNames, List<String> distNames ) {
        this.payoffNames = payoffNames;
        this.trackerNames = trackerNames;
        this.distNames = distNames;
    }

    @Override
    public Object visitAtom( FilterParser.AtomContext ctx ) {
        // Only String results, which are names that reached here as terminal text, are looked up.
        // Anything else is returned unchanged.
        Object result = super.visitAtom( ctx );

        if (result instanceof  String) {
            // These checks run only when a name is used, so a filter that uses only positional
            // references can be built with null name lists.
            Assert.isNotNull( payoffNames, "Can't reference payoff by name" );
            Assert.isNotNull( trackerNames, "Can't reference tracker by name" );
            Assert.isNotNull( distNames, "Can't reference dist by name" );

            int index = -1;
            for (int i=0; i < payoffNames.size(); i++) {
                // The break leaves only the alias loop and the outer loop keeps going, so when a
                // name appears in several payoff sets the last matching position wins. For
                // trackers and distributions the first match wins. Example: trackerNames ["Cost",
                // "QALY"] and the name "qaly" give a TRACKER node with index 1.
                for (String alias : payoffNames.get( i )) {
                    if ( alias.equalsIgnoreCase( (String) result ) ) {
                        index = i;
                        break;
                    }
                }
            }
            if (index != -1) {
                return new FilterNode( FilterNode.Type.PAYOFF, index );
            }

            index = -1;
            for (int i=0; i < trackerNames.size(); i++) {
                if (trackerNames.get( i ).equalsIgnoreCase( (String) result )) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                return new FilterNode( FilterNode.Type.TRACKER, index );
            }

            index = -1;
            for (int i=0; i < distNames.size(); i++) {
                if (distNames.get( i ).equalsIgnoreCase( (String) result )) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                return new FilterNode( FilterNode.Type.DISTRIBUTION, index );
            }
        }

        return result;
    }

    @Override
    public Object visitPayoff( FilterParser.PayoffContext ctx ) {
        // The number is read from the third child. Integer.valueOf throws NumberFormatException if
        // that text is not an integer, and the assertion rejects 0 and negative numbers. Example:
        // position 3 becomes index 2.
        Integer pos = Integer.valueOf( ctx.getChild( 2 ).getText() );

        Assert.isTrue( pos > 0 );

        return new FilterNode( FilterNode.Type.PAYOFF, oneToZeroBased( pos ) );
    }

    @Override
    public Object visitTracker( FilterParser.TrackerContext ctx ) {
        Integer pos = Integer.valueOf( ctx.getChild( 2 ).getText() );

        Assert.isTrue( pos > 0 );

        return new FilterNode( FilterNode.Type.TRACKER, oneToZeroBased( pos ) );
    }

    @Override
    public Object visitCondition( FilterParser.ConditionContext ctx ) {
        // The operator arrives as a String because visiting a terminal returns its text.
        Object left = visit( ctx.getChild( 0 ) );
        String operation = (String)visit( ctx.getChild( 1 ) );
        Object right = visit( ctx.getChild( 2 ) );

        // Both branches make the same call, so any condition with a node on at least one side
        // becomes comparative, and one with no node falls back to the default visit.
        if (left instanceof FilterNode && right instanceof FilterNode) {
            return FilterNode.comparative( operation, left, right );
        }
        else if ((left instanceof FilterNode) || (right instanceof FilterNode)) {
            return FilterNode.comparative( operation, left, right );
        }
        else {
            return super.visitCondition( ctx );
        }
    }

    @Override
    public Object visitExpr( FilterParser.ExprContext ctx ) {

        if (ctx.getChildCount() == 1 && (ctx.getChild( 0 ) instanceof FilterParser.AtomContext)) {
            visit( ctx.getChild( 0 ) );
        }
        else if ( ctx.getChildCount() == 3) {
            Object left = visit( ctx.getChild( 0 ) );
            Object operation = visit( ctx.getChild( 1 ) );
            Object right = visit( ctx.getChild( 2 ) );

            // Example: 2 * 1.5K is evaluated as the text "2 * 1500.0", giving 3000.0. A
            // non-numeric script result or a ScriptException is logged or ignored and the default
            // visit runs instead. Each evaluation creates a new engine.
            if ((left instanceof Number) && (right instanceof Number) && (operation instanceof String)) {
                //do math
                NashornScriptEngineFactory factory = new NashornScriptEngineFactory();
                ScriptEngine engine = factory.getScriptEngine();
                try {
                    Object obj = engine.eval( String.format( "%s %s %s", left, operation, right ) );
                    if (obj instanceof Number) {
                        return obj;
                    }
                } catch ( ScriptException e ) {
                    LoggingUtil.getLog().error( "", e );
                }
            }
        }
        return super.visitExpr( ctx );
    }

    @Override
    public Object visitDist( FilterParser.DistContext ctx ) {
        Integer pos = Integer.valueOf( ctx.getChild( 2 ).getText() );

        Assert.isTrue( pos > 0 );

        return new FilterNode( FilterNode.Type.DISTRIBUTION, oneToZeroBased( pos ) );
    }

    /**
     * Returning the raw text lets operators and names reach visitCondition, visitExpr and
     * visitAtom as Strings.
     */
    public Object visitTerminal( TerminalNode node ) {
        return node.getText();
    }

    public Object visitRealValue( FilterParser.RealValueContext ctx ) {
        String val = ctx.getText();

        // Group 1 is the signed number. Because the suffix checks form an else-if chain, only the
        // first suffix present is applied. Example: "2.5M" gives 2500000.0. find() can match
        // inside a longer text, and when nothing matches the result is the Integer 0 rather than a
        // Double.
        Pattern pattern = Pattern.compile( "([\\+\\-]?(([0-9]*\\.[0-9]+)|([0-9]+\\.?[0-9]*)))([Kk])?([Mm])?([Bb])?" );
        Matcher matcher = pattern.matcher( val );

        if (matcher.find()) {
            double d = Double.parseDouble( matcher.group( 1 ) );
            // groups 5, 6 and 7 hold the K, M and B suffixes
            if (matcher.group( 5 ) != null) {
                d *= 1_000;
            }
            else if (matcher.group( 6 ) != null) {
                d *= 1_000_000;
            }
            else if (matcher.group( 7 ) != null) {
                d *= 1_000_000_000;
            }
            return d;
        }
        return 0;
    }

    /**
     * Example: "+12" gives the Integer 12. Text outside the int range throws
     * NumberFormatException.
     */
    public Object visitIntValue( FilterParser.IntValueContext ctx ) {
        String val = ctx.getText();

        if (val.charAt( 0 ) == '+') {

            //check if first character is +
            val = val.substring( 1 );
        }

        return Integer.valueOf( val );
    }


    //strip out ( )
    @Override
    public Object visitFilterNested( FilterParser.FilterNestedContext ctx ) {
        return visit( ctx.getChild( 1 ) );
    }

    @Override
    public Object visitStringValue( FilterParser.StringValueContext ctx ) {
        return stripQuotes( ctx.getText() );
    }


    @Override
    public Object visitFilterLogicalOr( FilterParser.FilterLogicalOrContext ctx ) {
        return visitFilterLogical( ctx, FilterNode.Type.OP_OR );
    }

    @Override
    public Object visitFilterLogicalAnd( FilterParser.FilterLogicalAndContext ctx ) {
        return visitFilterLogical( ctx, FilterNode.Type.OP_AND );
    }

    public Object visitFilterLogical( FilterParser.FilterContext ctx, FilterNode.Type type ) {
        // Child 1 is the operator keyword and is skipped, because the node type already carries
        // it. Both operands must be nodes; otherwise the method returns null and no node is built.
        Object lhs = visit( ctx.getChild( 0 ) );
        Object rhs = visit( ctx.getChild( 2 ) );

        if (lhs instanceof FilterNode && rhs instanceof FilterNode) {
            FilterNode node = new FilterNode( type );
            node.setChildren( (FilterNode)lhs, (FilterNode)rhs );
            return node;
        }
        else {
            System.out.println("?");
        }
        return null;
    }




    private static int oneToZeroBased( int index ) {
        // The decrement acts on the parameter copy, so the result is index minus one.
        return --index;
    }

    private static String stripQuotes( String text ) {
        // Every double quote, including quotes inside the text, becomes a space before trimming.
        // Example: "\"Cost\"" gives Cost and "a\"b" gives "a b".
        text = text.replace( '\"', ' ' );
        return text.trim();
    }


}
