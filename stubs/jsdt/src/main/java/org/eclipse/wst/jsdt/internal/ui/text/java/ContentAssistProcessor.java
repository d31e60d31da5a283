/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): a content assist
 * processor that collects the proposals of the computers contributed to the extension point
 * org.eclipse.wst.jsdt.ui.javaCompletionProposalComputer, sorted by their display text.
 */
package org.eclipse.wst.jsdt.internal.ui.text.java;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.jsdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.wst.jsdt.ui.text.java.IJavaCompletionProposalComputer;

public class ContentAssistProcessor implements IContentAssistProcessor {

	public static final String COMPUTERS_POINT = "org.eclipse.wst.jsdt.ui.javaCompletionProposalComputer"; //$NON-NLS-1$

	private final ContentAssistant assistant;
	private final String partition;
	private char[] autoActivationCharacters;
	private String errorMessage;
	private List<IJavaCompletionProposalComputer> computers;

	public ContentAssistProcessor(ContentAssistant assistant, String partition) {
		this.assistant = assistant;
		this.partition = partition;
	}

	public ContentAssistant getAssistant() {
		return assistant;
	}

	public String getPartition() {
		return partition;
	}

	protected ContentAssistInvocationContext createContext(ITextViewer viewer, int offset) {
		return new ContentAssistInvocationContext(viewer, offset);
	}

	/**
	 * Computers come from every contribution to the point, whatever partition this processor was
	 * made for, and are created once and kept; the JSDT processor asks its registry only for the
	 * computers declared for its own partition.
	 */
	private List<IJavaCompletionProposalComputer> getComputers() {
		if (computers == null) {
			computers = new ArrayList<>();
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(COMPUTERS_POINT)) {
					try {
						if (element.getAttribute("class") != null) //$NON-NLS-1$
							computers.add((IJavaCompletionProposalComputer) element.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException e) {
						Platform.getLog(ContentAssistProcessor.class).log(e.getStatus());
					}
				}
			}
		}
		return computers;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		ContentAssistInvocationContext context = createContext(viewer, offset);
		List<ICompletionProposal> proposals = new ArrayList<>();
		errorMessage = null;
		for (IJavaCompletionProposalComputer computer : getComputers()) {
			computer.sessionStarted();
			for (Object proposal : computer.computeCompletionProposals(context, new NullProgressMonitor()))
				proposals.add((ICompletionProposal) proposal);
			if (computer.getErrorMessage() != null)
				errorMessage = computer.getErrorMessage();
			computer.sessionEnded();
		}
		proposals.sort(Comparator.comparing(p -> String.valueOf(p.getDisplayString())));
		return proposals.toArray(new ICompletionProposal[0]);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		ContentAssistInvocationContext context = createContext(viewer, offset);
		List<IContextInformation> information = new ArrayList<>();
		for (IJavaCompletionProposalComputer computer : getComputers()) {
			for (Object info : computer.computeContextInformation(context, new NullProgressMonitor()))
				information.add((IContextInformation) info);
		}
		return information.toArray(new IContextInformation[0]);
	}

	public void setCompletionProposalAutoActivationCharacters(char[] activationSet) {
		autoActivationCharacters = activationSet;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return autoActivationCharacters;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
