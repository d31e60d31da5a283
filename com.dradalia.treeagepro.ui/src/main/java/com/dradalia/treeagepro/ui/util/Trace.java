/*
 * Traces the UI bundle and renders GEF requests and GEF/GMF commands as readable text before
 * CommonTrace outputs them. convertObjectToPrimitive sends requests to a dump of their type and
 * parameters and sends commands to buildCommandString. buildCommandString recurses through
 * compound commands and proxies and indents each nesting level by one more tab. Every other object
 * goes to the superclass.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.util.CommonTrace;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;

public final class Trace extends CommonTrace {

	/**
	 * Each call creates a new instance bound to this bundle's id and the given component.
	 */
	public static Trace getInstance(String traceComponent) {
		return new Trace(traceComponent);
	}
	
	private Trace(String traceComponent) {
		super("com.dradalia.treeagepro.ui", traceComponent);
	}

	@Override
	protected Object convertObjectToPrimitive(Object object) {
		Object result = object;
		if (result instanceof Request) {
			result = convertRequestToString((Request) object);
		}
		else if (result instanceof Command || result instanceof ICommand) {
			result = convertCommandToString(object);
		}
		else {
			result = super.convertObjectToPrimitive(object);
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private String convertRequestToString(Request request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.toString());
		sb.append("\n\ttype: ").append(request.getType());
		if ((request.getExtendedData() != null) && (!request.getExtendedData().isEmpty())) {
			sb.append("\n\tparameters:");
			// Each parameter value goes back through convertObjectToPrimitive, so a command or
			// request stored in extended data is expanded the same way.
			for (Map.Entry<Object, Object> paramEntry : (Set<Map.Entry<Object, Object>>) request.getExtendedData()
					.entrySet()) {
				sb.append("\n\t\t").append(paramEntry.getKey());
				sb.append(": ").append(convertObjectToPrimitive(paramEntry.getValue()));
			}
		}
		return sb.toString();
	}

	private String convertCommandToString(Object command) {
		// build the command string starting with no leading characters and return the resulting string 
		return buildCommandString(new StringBuilder(), "", command).toString();
	}

	private StringBuilder buildCommandString(StringBuilder sb, String leader, Object command) {
		StringBuilder result = sb;
		// Branch order matters: CompoundCommand and ICommandProxy are themselves GEF Commands, and
		// ICompositeCommand and CommandProxy are ICommands, so each is tested before the general
		// Command or ICommand case that would otherwise catch it.
		if (command instanceof CompoundCommand) {
			// special handling required: is not iterable, only has a List of commands
			CompoundCommand compoundCmd = (CompoundCommand) command;
			result = buildComositeCommandString(sb, leader, compoundCmd, compoundCmd.getLabel(), compoundCmd.getCommands()
				.iterator());
		}
		else if (command instanceof ICommandProxy) {
			// use the underlying command
			result = buildCommandString(sb, leader, ((ICommandProxy) command).getICommand());
		}
		else if (command instanceof Command) {
			// we have a simple GEF command
			result = buildSimpleCommandString(sb, leader, command, ((Command) command).getLabel());
		}
		else if (command instanceof ICompositeCommand) {
			ICompositeCommand compositeCmd = (ICompositeCommand) command;
			result = buildComositeCommandString(sb, leader, command, compositeCmd.getLabel(), compositeCmd.iterator());
		}
		else if (command instanceof CommandProxy) {
			// use the underlying GEF command
			result = buildCommandString(sb, leader, ((CommandProxy) command).getCommand());
		}
		else if (command instanceof ICommand) {
			// a simple ICommand
			result = buildSimpleCommandString(sb, leader, command, ((ICommand) command).getLabel());
		}
		else {
			// Anything else, null included, is appended as its string form after the leader.
			result = sb.append(leader).append(command);
		}
		return result;
	}

	/**
	 * Writes one entry: leader, then the label, or the class's simple name when the label is null
	 * or empty, then the full class name and the identity hash in hex. A command labelled "Move"
	 * at leader "\t" gives "\tMove (pkg.MoveCommand@<hex>)".
	 */
	private StringBuilder buildSimpleCommandString(StringBuilder sb, String leader, Object command, String label) {
		StringBuilder result = sb;
		String text = null;
		if ((label != null) && (!label.isEmpty())) {
			text = label;
		}
		else {
			text = command.getClass().getSimpleName();
		}
		result.append(leader).append(text).append(" (").append(command.getClass().getName()).append('@').append(
			Integer.toHexString(System.identityHashCode(command))).append(')');
		return result;
	}
	
	/**
	 * A composite with children writes its own entry, then each child on a new line one tab
	 * deeper; a composite with no children appends nothing, not even its label.
	 */
	private StringBuilder buildComositeCommandString(StringBuilder sb, String leader, Object command, String label,
		Iterator iterator) {
		StringBuilder result = sb;
		if (iterator.hasNext()) {
			// we have sub commands
			buildSimpleCommandString(sb, leader, command, label);
			String leaderPlus = leader + '\t';
			while (iterator.hasNext()) {
				result.append('\n');
				buildCommandString(result, leaderPlus, iterator.next());
			}
		}
		return result;
	}
}
