/*
 * Parses filter text into an ANTLR tree and can run an MCVisitor over it. createRuleContext builds
 * a lexer with a flag-setting error listener and a parser, parses from the filter0 rule, and
 * returns null if the lexer flagged an error or the parser counted syntax errors. parse returns
 * null in that case and otherwise returns whatever the visitor produces. Each call builds its own
 * lexer, parser and listener, so no state is shared between calls.
 */
package com.dradalia.treeagepro.report.filter;

import com.dradalia.treeagepro.report.filter.parser.FilterLexer;
import com.dradalia.treeagepro.report.filter.parser.FilterParser;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public final class ParserHelper {

    /**
     * Attached only to the lexer. Parser errors are detected through the parser's own error count,
     * and the parser keeps its default listeners. BaseErrorListener.syntaxError does nothing, so
     * the only effect is setting the flag.
     */
    private static final class CustomErrorListener extends BaseErrorListener{

        private boolean error = false;

        @Override
        public void syntaxError( Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e ) {
            super.syntaxError( recognizer, offendingSymbol, line, charPositionInLine, msg, e );

            setError( true );
        }

        public boolean isError() {
            return error;
        }

        private void setError( boolean error ) {
            this.error = error;
        }
    }

    public static ParserRuleContext createRuleContext( String script ) {
        FilterLexer lexer = new FilterLexer( new ANTLRInputStream( script ) );
        CustomErrorListener errorListener = new CustomErrorListener();
        lexer.addErrorListener( errorListener );
        FilterParser parser = new FilterParser( new CommonTokenStream( lexer ) );



        // The lexer hands over tokens as the parser asks for them, so its errors are recorded
        // during this call and the flag must be read afterwards.
        ParserRuleContext context = parser.filter0();

        if (errorListener.isError() || parser.getNumberOfSyntaxErrors() != 0) {
            return null;
        }
        return context;
    }

    public static Object parse( String script, MCVisitor visitor ) {
        ParserRuleContext context = createRuleContext( script );
        // A null result can come either from a syntax error or from the visitor itself, for
        // example when a logical operand is not a node.
        if (context == null) {
            return null;
        }
        return context.accept( visitor );
    }


}
