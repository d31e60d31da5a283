package com.dradalia.treeagepro.oi;

/**
 * Report status.
 */
public enum Status
{
	// general class of error
	 
	/**
	 * No error.
	 */
	OK(0,"No error"),  
	
	/**
	 * Non-fatal error.
	 */
	NON_FATAL_ERR(1,"Non-fatal error"), 	
	
	/**
	 * Null or uninitialized parameter object.
	 */
	UNINITIALIZED_PARAM(2,"Null or uninitialized parameter object"), 
	
	/**
	 * Object does not support the required interface.
	 */
	WRONG_INTERFACE(3,"Object does not support the required interface"), 
	
	/**
	 * Unsupported operation.
	 */
	UNSUPPORTED_OP(4,"Unsupported operation"),  		
	
	/**
	 * Cannot connect to TP2010.
	 */
	NO_CONNECTION(5,"Cannot connect to TP2010"),
	
	// specific errors
	
	/**
	 * Invalid parameter.
	 */
	BAD_PARAM(11, "Invalid parameter"),
	
	/**
	 * Uninitialized or invalid object.
	 */
	BAD_OBJECT(12, "Uninitialized or invalid object"), 
	
	
	/**
	 * Not a Model Document.
	 */
	NOT_MODEL_DOC(13,"Not a Model Document"), 
	
	/**
	 * Not a Tree Document.
	 */
	NOT_TREE(14,"Not a Tree Document"), 
	
	/**
	 * Not an Influence Diagram Document.
	 */
	NOT_INFLUENCE_DIAGRAM(15,"Not an Influence Diagram Document"),
	
	/**
	 * Index out of range.
	 */
	INDEX_OUT_OF_RANGE(16,"Index out of range"), 
	
	/**
	 * Argument out of range.
	 */
	ARGUMENT_OUT_OF_RANGE(17,"Argument out of range"), 
	
	/**
	 * Variable not defined.
	 */
	VARIABLE_NOT_DEFINED(18,"Variable not defined"), 
	
	/**
	 * Variable name not valid.
	 */
	VARIABLE_NAME_BAD(19,"Variable name not valid"), 
	
	/**
	 * Out of memory.
	 */
	NO_MEMORY(21,"Out of memory"), 
	
	/**
	 * Out of tokens.
	 */
	NO_TOKENS(41,"Out of tokens"),
	
	/**
	 * Ticket has already been initialized.
	 */
	TICKET_ALREADY_CREATED(42,"Ticket has already been initialized"), 
	
	/**
	 * Invalid coded ticket string.
	 */
	TICKET_INVALID_STRING(43,"Invalid coded ticket string"), 
	
	/**
	 * Ticket file not found.
	 */
	TICKET_FNF(44,"Ticket file not found"), 	
	
	// analysis errors
	 
	/**
	 * No node selected.
	 */
	NO_NODE_SEL(100,"No node selected"), 
	
	/**
	 * Cost-effectiveness mismatch.
	 */
	BAD_CE_MATCH(101,"Cost-effectiveness mismatch"), 

	/**
	 * No definitions of variable.
	 */
	NO_DEFNS(102,"No definitions of variable"), 
	
	/**
	 * Analysis failed.
	 */
	ANALYSIS_FAILED(103,"Analysis failed"), 
	
	/**
	 * Need a Markov node.
	 */
	NOT_MARKOV_NODE(104,"Need a Markov node"), 
	
	/**
	 * Need a decision node.
	 */
	NOT_DECISION_NODE(105,"Need a decision node"), 
	
	/**
	 * Invalid utility (risk preference) function.
	 */
	BAD_UTILITY_FUNC(106,"Invalid utility (risk preference) function"), 
	
	/**
	 * No root node.
	 */
	NO_ROOT_NODE(107,"No root node"), 
	
	/**
	 * Too many nodes selected.
	 */
	TOO_MANY_NODES_SELECTED(108,"Too many nodes selected"), 
	
	/**
	 * Can't set tdoc.
	 */
	INIT_FROM_TDOCFAILED(109,"Can't set tdoc"), 
	
	/**
	 * Cannot find node with specified name.
	 */
	NODE_NOT_FOUND(110,"Cannot find node with specified name"), 
	
	/**
	 * Node is on Markov subtree.
	 */
	NODE_ON_MARKOV_TREE(111,"Node is on Markov subtree"), 
	
	/*--- analysis iface errors ---*/
	
	/**
	 * Baseline not set.
	 */
	NO_BASELINE(300,"Baseline not set"), 
	
	/**
	 * Comparator not set.
	 */
	NO_COMPARATOR(301,"Comparator not set"), 
	
	/**
	 * WTP not set.
	 */
	NO_WTP(302,"WTP not set"), 
	
	/**
	 * Invalid branch index.
	 */
	BAD_BRANCH(303,"Invalid branch index"), 
	
	/**
	 * Invalid distribution.
	 */
	BAD_DIST(304,"Invalid distribution"), 
	
	/* -- server errors --*/
	 
	/**
	 * Server busy.
	 */
	SERVER_BUSY(500,"Server busy"), 
	
	/**
	 * Error loading model on server.
	 */
	SERVER_LOAD_MODEL_FAILED(501,"Error loading model on server"), 
		
	/* --ui errors--*/
	 
	/**
	 * Can't load dll.
	 */
	DLL_LOAD_FAILURE(900,"Can't load dll"), 
	
	/**
	 * Timeout.
	 */
	TIMEOUT(901,"Timeout"), 
	
	/**
	 * Exception while running task.
	 */
	TASK_EXCEPTION(902,"Exception while running task"), 
	
	/**
	 * Dialog is open.
	 */
	DIALOG_OPEN(903,"Dialog is open"), 
	
	/*---bilink exporter errors ----*/
	
	/**
	 * Bilink filename mismatch.
	 */
	BILINK_FILE_NAME_MISMATCH(1000,"Bilink filename mismatch"),
	
	/**
	 * No references found (link, variable, etc).
	 */
	NO_REFERENCES(1001,"No references found (link, variable, etc)"), 

	/*---module independent errors ----*/
	
	/**
	 * Error creating new table.
	 */
	CANT_CREATE_NEW_TABLE(1002,"Error creating new table"), 
	
	/**
	 * No table found.
	 */
	NO_TABLE_FOUND(1003,"No table found"), 
	
	/**
	 * Error creating distribution.
	 */
	CANT_CREATE_DISTRIBUTION(1004,"Error creating distribution"), 

	/*---module-specific errors ----*/
	
	/**
	 * No Excel module license.
	 */
	NO_EXCEL_MODULE_LICENSE(2000,"No Excel module license"), 
	
	/**
	 * No Healthcare module license.
	 */
	NO_HEALTHCARE_MODULE_LICENSE(2001,"No Healthcare module license"), 
	
	/**
	 * No license.
	 */
	NO_LICENSE(2002,"No license"), 
	
	/**
	 * No Distributed Processing module license.
	 */
	NO_DP_MODULE_LICENSE(2003,"No Distributed Processing module license"), 

	/*---model structure errors ----*/
	
	/**
	 * Markov Structure error.
	 */
	ME_ERR(3000,"Markov Structure error"), 
	
	/**
	 * Markov Structure error.
	 */
	ME_STATE_LEADS_NOWHERE(3001,"Markov Structure error"), 
	
	/**
	 * Markov Structure error.
	 */
	ME_UNRESOLVED_STATE_JUMP(3002, "Markov Structure error"), 
	
	/**
	 * Markov Structure error.
	 */
	ME_EMPTY_INITIAL_PROB(3003,"Markov Structure error"), 
	
	/**
	 * Markov Structure error.
	 */
	ME_DECIS_NODES_NOT_ALLOWED(3004,"Markov Structure error"), 		
	
	/**
	 * Markov Structure error.
	 */
	ME_EMPTY_STATE_JUMP_PROB(3005,"Markov Structure error"), 	
	
	/**
	 * Markov Structure error.
	 */
	ME_NO_STATE_NAME(3006,"Markov Structure error"), 	
	
	/**
	 * Markov Structure error.
	 */
	ME_DUPLICATE_STATE_NAME(3007,"Markov Structure error"), 	
	
	/**
	 * Markov Structure error.
	 */
	ME_SUPPRESSED_CLONE_JUMP(3008,"Markov Structure error"), 	
	
	/**
	 * Markov Structure error.
	 */
	ME_TUNNEL_BIND_CONFLICT(3009,"Markov Structure error"), 	
	
	/**
	 * Markov Structure error.
	 */
	ME_TUNNEL_TERMINAL(3010,"Markov Structure error"), 	
	
	/**
	 * Markov Structure error.
	 */
	ME_TUNNEL_BIND_STATE(3011,"Markov Structure error"), 
	
	/**
	 * Table error.
	 */
	TABLE_ERR(3100,"Table error"), 
	
	/**
	 * Table error.
	 */
	TABLE_MISSING_BINDING(3101,"Table error"), 
	
	/**
	 * Table error.
	 */
	TABLE_MISSING(3102,"Table error"),
	
	/**
	 * Parser error.
	 */
	PARSER_ERR(3200,"Parser error"), 
	
	/**
	 * Parser error.
	 */
	PARSER_VARUNDEF(3201,"Parser error"), 
	
	/**
	 * Convert to tree failed.
	 */
	ID_CONVERT_FAILED(5001,"Convert to tree failed"), 
	
	/**
	 * Error creating report.
	 */
	REPORT_ERROR(65532,"Error creating report"), 
	
	/**
	 * Waiting for result.
	 */
	WAITING(65533,"Waiting for result"), 
	
	/**
	 * Error.
	 */
	ERROR(65534,"Error"), 
	
	/**
	 * Unknown error.
	 */
	UNKNOWN_ERROR(65535,"Unknown error");
	
	/**
	 * Codes are unique and lie within 0 to 65535. They are grouped by range: 0-5 general, 11-44
	 * specific, 100-111 analysis, 300-304 analysis interface, 500-501 server, 900-903 UI,
	 * 1000-1004 exporter and module independent, 2000-2003 licence, 3000-3201 model structure,
	 * 5001 conversion, 65532-65535 report and generic states.
	 */
	private final int code;
	/**
	 * Descriptions are fixed English text, not read through Messages.
	 */
	private final String description;
	
	/**
	 * Creates a new status object.
	 * 
	 * @param code status code number.
	 * @param description status description.
	 */
	Status(int code, String description)
	{
		// Nothing checks codes for uniqueness, so a new constant must use a code not already
		// taken.
		this.code = code;
		this.description = description;
	}
	
	/**
	 * Returns the status code number.
	 * 
	 * @return the status code number.
	 */
	public int getCode()
	{
		// Only OK has code 0. Non-zero codes also include WAITING (65533), described as "Waiting
		// for result".
		return this.code;
	}
	
	/**
	 * Returns the status description.
	 * 
	 * @return the status description.
	 */
	public String getDescription()
	{
		// Several constants share a description: all ME_ codes 3000-3011 read "Markov Structure
		// error", and TABLE_ and PARSER_ codes repeat theirs. Only the code or constant name tells
		// them apart.
		return this.description;
	}
}
