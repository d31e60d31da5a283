/*
 * Filter expressions for Monte Carlo results, e.g.
 *   payoff(1) > 1.5K and (tracker(2) <= 3 or "my dist" != 0)
 * MCVisitor (report.filter) turns the tree into FilterNode trees; the child positions it reads
 * are fixed here: payoff/tracker/dist hold the 1-based number as child 2, a condition and a
 * binary expr are left, operator token, right, and FilterNested holds its filter as child 1.
 */
grammar Filter;

options { caseInsensitive = true; }

// No EOF child here: the visitor's result is the last child's, which must be the filter. The
// predicate still makes text left after the filter a syntax error.
filter0
    : filter { _input.LA(1) == EOF }? <fail={"unexpected text after the filter"}>
    ;

filter
    : LPAREN filter RPAREN        # FilterNested
    | filter AND filter           # FilterLogicalAnd
    | filter OR filter            # FilterLogicalOr
    | condition                   # FilterCondition
    ;

condition
    : expr (LT | LE | GT | GE | EQ | NEQ) expr
    ;

expr
    : expr (MUL | DIV) expr
    | expr (ADD | SUB) expr
    | atom
    ;

// A bare name or a quoted one is a payoff alias, tracker or distribution name.
atom
    : payoff
    | tracker
    | dist
    | func
    | realValue
    | intValue
    | stringValue
    | ID
    ;

payoff  : PAYOFF LPAREN INT RPAREN ;
tracker : TRACKER LPAREN INT RPAREN ;
dist    : DIST LPAREN INT RPAREN ;

func
    : ID LPAREN (expr (COMMA expr)*)? RPAREN
    ;

realValue   : (ADD | SUB)? REAL ;
intValue    : (ADD | SUB)? INT ;
stringValue : STRING ;

PAYOFF  : 'payoff' ;
TRACKER : 'tracker' ;
DIST    : 'dist' ;
AND     : 'and' | '&&' ;
OR      : 'or' | '||' ;

LPAREN : '(' ;
RPAREN : ')' ;
COMMA  : ',' ;

LE  : '<=' ;
GE  : '>=' ;
NEQ : '!=' ;
LT  : '<' ;
GT  : '>' ;
EQ  : '=' ;

ADD : '+' ;
SUB : '-' ;
MUL : '*' ;
DIV : '/' ;

// A decimal number, or any number with a K, M or B multiplier (1.5K, 2M).
REAL
    : ([0-9]* '.' [0-9]+ | [0-9]+ '.' [0-9]*) [kmb]?
    | [0-9]+ [kmb]
    ;
INT : [0-9]+ ;

STRING : '"' ~["\r\n]* '"' ;
ID     : [a-z_] [a-z_0-9]* ;

WS : [ \t\r\n]+ -> skip ;
