/*
 * Stand-in for the WST JSDT interface of the same name (served only from p2 sites): a computer of
 * completion proposals that the content assist processor asks in each assist session.
 */
package org.eclipse.wst.jsdt.ui.text.java;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IJavaCompletionProposalComputer {

	void sessionStarted();

	/** ICompletionProposal instances for the context */
	List computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor);

	/** IContextInformation instances for the context */
	List computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor);

	String getErrorMessage();

	void sessionEnded();
}
