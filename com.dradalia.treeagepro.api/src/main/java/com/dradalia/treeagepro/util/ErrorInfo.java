package com.dradalia.treeagepro.util;

/**
 * An expression interface for error-reporting purposes.
 * 
 */
public interface ErrorInfo
{
    /**
     * Enums for the error values.
     */
    public enum ActiveErrors
    {
        /**
         * Callers use value, not ordinal: codes have gaps and are not in declaration order, so a
         * lookup by code must search the constants.
         */
        ACTIVE_NOERR(0), // no error

        ACTIVE_NONFATALERR(1), // non fatal error

        ACTIVE_UNINITILIZEDPARAM(2), // param set not called

        ACTIVE_WRONGINTERFACE(3), // wrong interface pair

        ACTIVE_BADPARAM(11), // bad parameter

        ACTIVE_BADOBJECT(12), // bad object pointer

        ACTIVE_NOTMODELDOC(13), // model document op attempted on non-model doc

        ACTIVE_NOTTREE(14), // tree op attempted on non-tree

        ACTIVE_NOTINFLUENCEDIAGRAM(15), // influence diagram op attempted on non-ID

        ACTIVE_INDEXOUTOFRANGE(16), // index out of range

        ACTIVE_ARGUMENTOUTOFRANGE(17), // argument out of range

        ACTIVE_VARIABLENOTDEFINED(18), // VariableUniqueID not defined

        ACTIVE_VARIABLENAMEBAD(19), // attempt to use variable without defining it first

        ACTIVE_NOTGRAPH(20), // graph op attempted on non-graph

        ACTIVE_NOMEMORY(21), // out of memory

        /**
         * 41 to 44 are token and ticket errors.
         */
        ACTIVE_NOTOKENS(41), // If all the tokens for a registered user are used up.

        ACTIVE_TICKETALREADYCREATED(42),
        ACTIVE_TICKETINVALIDSTRING(43),
        ACTIVE_TICKETFNF(44), // ticket file not found

        /**
         * 100 to 109 are node selection and analysis errors.
         */
        ACTIVE_NONODESEL(100), // no nodes or edges selected

        ACTIVE_BADCEMATCH(101), // the Excel model's exact matches were not correct

        ACTIVE_NODEFNS(102), // no def fns on any node

        ACTIVE_ANALYSISFAILED(103), // failed to do a requested op/analysis

        ACTIVE_NOTMARKOVNODE(104), // not a markov node

        ACTIVE_NOTDECISIONNODE(105), // not a decision node

        ACTIVE_BADUTILITYFUNC(106), // a bad utility Expression

        ACTIVE_NOROOTNODE(107), // No root nodes.

        ACTIVE_TOOMANYNODESSELECTED(108), // too many nodes selected

        ACTIVE_INITFROMTDOCFAILED(109), // failed to init m/l from a model's sat models

        /**
         * 300 to 305 concern value of information, distributions and branches.
         */
        ACTIVE_NOBASELINE(300), // No baseline chosen for value of information display

        ACTIVE_NOCOMPARATOR(301), // No comparator chosen for value of information display

        ACTIVE_NOWTP(302),

        /**
         * Declared before 303 and 304, so declaration order is not numeric order.
         */
        ACTIVE_NOOPTIMALSTRATEGY(305), // no selected strategy

        ACTIVE_BADBRANCH(303), // Bad branch pointer

        ACTIVE_BADDIST(304), // Bad distribution

        ACTIVE_SERVERBUSY(500), // Server is too busy to process request

        ACTIVE_SERVERLOADMODELFAILED(501), // server failed with error

        ACTIVE_DLLLOADFAILURE(900), // TRAC. Mapping of model to file failed

        ACTIVE_TIMEOUT(901), // TRAC. Timeout occurred waiting for DLL to get results

        ACTIVE_TASKEXCEPTION(902), // TRAC. Task exception occurred in DLL

        ACTIVE_DIALOGOPEN(903), // TRAC. A dialog is already open

        ACTIVE_NOTMONTECARLO(904), // If the GetSimIterations (NumberOfTrials) is not a number

        /**
         * 1000 to 1004 cover bilink, references, tables and distributions.
         */
        ACTIVE_BILINKFILENAMEMISMATCH(1000), // bilink file name does not match model

        ACTIVE_NOREFERENCES(1001), // no references to analyze

        ACTIVE_CANTCREATENEWTABLE(1002), // Cannot create new table

        ACTIVE_NOTABLEFOUND(1003), // No table

        ACTIVE_CANTCREATEDISTRIBUTION(1004), // Cannot create distribution

        /**
         * 2000 to 2003 are licence errors.
         */
        ACTIVE_NOEXCELMODULELICENSE(2000), // not allowed to export to Excel

        ACTIVE_NOHEALTHCAREMODULELICENSE(2001), // not allowed to use Healthcare import

        ACTIVE_NOLICENSE(2002), // license error

        ACTIVE_NODPMODULELICENSE(2003), // not allowed to use DP function

        /**
         * 3000 to 3006 are ME model errors; 3004 is unused.
         */
        ACTIVE_MEERR(3000), // ME model is broken

        ACTIVE_ME_STATELEADSNOWHERE(3001), // transition state dead end

        ACTIVE_ME_UNRESOLVEDSTATEJUMP(3002), // no probability given

        ACTIVE_ME_EMPTYINITIALPROB(3003), // no probability given

        ACTIVE_ME_DECISNODESNOTALLOWED(3005), // decision nodes are not allowed in the ME model

        ACTIVE_ME_TUNNELTERMINAL(3006), // tunnel node as a terminal is not allowed

        /**
         * 3100 to 3102 are table errors and 3200 to 3201 parser errors.
         */
        ACTIVE_TABLEERR(3100), // Error in table

        ACTIVE_TABLE_MISSING_BINDING(3101), // no binding was given for a table

        ACTIVE_TABLE_MISSING(3102), // Required table is missing

        ACTIVE_PARSERERR(3200), // General parse error

        ACTIVE_PARSER_VARUNDEF(3201), // Undefined variable

        ACTIVE_IDCONVERTFAILED(5001),

        /**
         * The two highest unsigned 16-bit values, kept for catastrophic and unhandled failures.
         */
        ACTIVE_ERROR(65534), // general error for catastrophic failure

        ACTIVE_UNKNOWNERROR(65535); // used for unhandled cases

        /**
         * The numeric error code.
         */
        public final int value;

        private ActiveErrors(int value)
        {
            this.value = value;
        }
    }

    /** Returns true if there was an error of some variety. */
    public boolean isError();

    /** Returns the error string. */
    public String getErrorDetails();

    /** Returns a short error string suitable for tracker messages etc. */
    public String getErrorSummary();
}
