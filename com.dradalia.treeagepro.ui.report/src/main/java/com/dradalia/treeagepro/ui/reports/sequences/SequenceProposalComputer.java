/*
 * Supplies content-assist proposals for the sequence editor, choosing them from the identifier
 * prefix before the cursor. With no prefix it offers a run() call for each stored analysis that is
 * not a sequence, plus the Tree entry point. After "Tree." or "nodeService." it lists methods
 * found by bean introspection of ITree or INode. After an analysis name and a dot it offers run().
 * The two descriptor helpers build label and description strings from MethodDescriptor data, and
 * the proposal helpers wrap them in CompletionProposals that insert text at the cursor, with
 * results sorted by label.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.oi.rmi.INode;
import com.dradalia.treeagepro.oi.rmi.ITree;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.jsdt.ui.JavaScriptUI;
import org.eclipse.wst.jsdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.wst.jsdt.ui.text.java.IJavaCompletionProposalComputer;

public class SequenceProposalComputer implements IJavaCompletionProposalComputer {

    private static final String TREE_PROPOSAL_NAME = "Tree"; //$NON-NLS-1$
    /**
     * Typed prefix that switches to ITree method proposals; its length is stripped to get the
     * method-name filter.
     */
    private static final String TREE_PREFIX = "Tree."; //$NON-NLS-1$
    private static final String NODE_SERVICE_PROPOSAL_NAME = "Node"; //$NON-NLS-1$
    private Image imgAbstract = Activator.getDefault().getImage(
            "platform:/plugin/com.dradalia.treeagepro.ui/icons/full/stored/abstract_small.gif"); //$NON-NLS-1$
    private Image imgTree = Activator.getDefault().getImage(
            "platform:/plugin/com.dradalia.treeagepro.ui/icons/full/stored/tree_small.gif"); //$NON-NLS-1$
    private Image imgNodes = Activator.getDefault().getImage(
            "platform:/plugin/com.dradalia.treeagepro.ui/icons/full/stored/tree_small.gif"); //$NON-NLS-1$

    /**
     * Orders proposals by the label shown in the popup; String.compareTo is case-sensitive, so
     * upper-case labels sort before lower-case ones.
     */
    Comparator<ICompletionProposal> proposalComparator = new Comparator<ICompletionProposal>() {
        @Override
        public int compare(ICompletionProposal o1, ICompletionProposal o2) {
            return o1.getDisplayString().compareTo(o2.getDisplayString());
        }
    };

    public List computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
        // Clears cached bean info so ITree and INode descriptors are introspected afresh on every
        // request.
        Introspector.flushCaches();
        ArrayList proposals = new ArrayList();
        // Only this context type supplies the stored analyses, so any other context gets an empty
        // list.
        if(context instanceof SequenceContentAssistInvocationContext) {
            int i = context.getInvocationOffset();
            String str = ""; //$NON-NLS-1$
            try {
                str = context.computeIdentifierPrefix().toString();
            } catch (BadLocationException e) {
                // treat as an empty prefix
            }
            // Empty prefix: propose every non-sequence analysis and the Tree entry point.
            if(str == null || str.length() == 0) {
                for(Iterator iterator = ((SequenceContentAssistInvocationContext)context).getStoredAnalysis().iterator(); iterator.hasNext();) {
                    StoredAnalysis account = (StoredAnalysis)iterator.next();
                    if(!account.isSequence()) {
                        proposals.add(getAnalysisAbstractProposal(account, i));
                    }
                }

                try {
                    // Replacement length 0 means no typed text is replaced and the cursor lands
                    // after "Tree"; the info text is the ITree bean short description, and if
                    // introspection fails the exception goes to ErrorHandler.wrap and this
                    // proposal is left out.
                    proposals.add(new CompletionProposal(TREE_PROPOSAL_NAME, i, 0, TREE_PROPOSAL_NAME.length(), imgTree, TREE_PROPOSAL_NAME, null, 
                            Introspector.getBeanInfo(ITree.class).getBeanDescriptor().getShortDescription()));
                }catch (IntrospectionException ex) {
                    ErrorHandler.wrap(ex);
                }
            } else if(str.startsWith(TREE_PREFIX)) {
                // null means "Tree." was typed alone and every method is listed; otherwise, for
                // example, "Tree.get" keeps only names starting with "get".
                String prefix = str.equals(TREE_PREFIX) ? null : str.substring(TREE_PREFIX.length());
                try {
                    MethodDescriptor[] mds;
                    int l = (mds = Introspector.getBeanInfo(ITree.class).getMethodDescriptors()).length;
                    for (int k = 0; k < l; k++) {
                        MethodDescriptor md = mds[k];
                        if(prefix != null && !md.getName().startsWith(prefix)) {
                            continue;
                        }
                        String displayName = getMethodDisplayName(md), dispShort = displayName;
                        // Drops a ": " suffix together with the character before it, so "a() : b"
                        // becomes "a()"; this shortened form is what gets inserted.
                        if(dispShort.indexOf(": ") > 0) { //$NON-NLS-1$
                            dispShort = dispShort.substring(0, dispShort.indexOf(": ") - 1); //$NON-NLS-1$
                        }
                        String descr = getMethodDescription(md);
                        // Since the typed text is not replaced, only the rest of the name is
                        // inserted: for prefix "get" and "getRoot()" the insertion is "Root()".
                        proposals.add(getMethodProposal(displayName, prefix == null ? dispShort : dispShort.substring(prefix.length()), descr, i));
                    }
                } catch (Exception e) {
                    LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                }
            } else if (!"nodeService.".equals(str)) { //$NON-NLS-1$
                Set s2 = new HashSet();
                for(Iterator iterator = ((SequenceContentAssistInvocationContext)context).getStoredAnalysis().iterator(); iterator.hasNext();) {
                    StoredAnalysis account = (StoredAnalysis)iterator.next();
                    if(!account.isSequence()) {
                        s2.add(account.getNameFixed()+"."); //$NON-NLS-1$
                    }
                }
                if(s2.contains(str)) {
                    proposals.add(getMethodProposal("run()", Messages.dlg_SequenceEditor_runMethodDescription, i));
                }
            } else {
                try {
                    MethodDescriptor[] mds;
                    int l = (mds = Introspector.getBeanInfo(INode.class).getMethodDescriptors()).length;
                    for (int k = 0; k < l; k++) {
                        MethodDescriptor md = mds[k];
                        String displayName = getMethodDisplayName(md);
                        if(displayName.indexOf(": ") > 0) { //$NON-NLS-1$
                            displayName = displayName.substring(0, displayName.indexOf(": ") - 1); //$NON-NLS-1$
                        }
                        // All INode methods are listed without filtering; the popup shows the full
                        // label while the shortened one is inserted.
                        proposals.add(getMethodProposal(getMethodDisplayName(md), displayName, getMethodDescription(md), i));
                    }
                } catch (Exception e) {
                    LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                }
            }
        }
        // Sorting runs in every case, including when the list is empty.
        Collections.sort(proposals, proposalComparator);
        return proposals;
    }

    /**
     * Returns the short description when a BeanInfo set a distinct one; java.beans defaults fall
     * back to the display name and then the plain name, and in those cases, or for name + "(  )",
     * a signature is built from parameter display names, e.g. "run(a, b)", or "run()" when no
     * parameter descriptors exist.
     */
    private String getMethodDescription(MethodDescriptor md) {
        String displayName = md.getName();
        if(!md.getShortDescription().equals(displayName) && !md.getShortDescription().equals(displayName + "(  )")) { //$NON-NLS-1$
            return md.getShortDescription();
        }
        String dispShort = displayName + "("; //$NON-NLS-1$
        int e = 0;
        if(md.getParameterDescriptors() != null)
            for(ParameterDescriptor pd : md.getParameterDescriptors()) {
                if(e > 0) {
                    dispShort +=", "; //$NON-NLS-1$
                }
                dispShort = dispShort + pd.getDisplayName();
                e++;
            }

        dispShort +=")"; //$NON-NLS-1$
        return dispShort;
    }

    /**
     * Same rule as getMethodDescription, but it tests the display name and joins the raw parameter
     * names.
     */
    private String getMethodDisplayName(MethodDescriptor md) {
        String displayName = md.getName();
        if(!md.getDisplayName().equals(displayName) && !md.getDisplayName().equals(displayName + "(  )")) { //$NON-NLS-1$
            return md.getDisplayName();
        }
        String dispShort = displayName + "("; //$NON-NLS-1$
        int e = 0;
        if(md.getParameterDescriptors() != null)
            for(ParameterDescriptor pd : md.getParameterDescriptors()) {
                if(e > 0) {
                    dispShort +=", "; //$NON-NLS-1$
                }
                dispShort = dispShort + pd.getName();
                e++;
            }

        dispShort +=")"; //$NON-NLS-1$
        return dispShort;
    }

    /**
     * No parameter hints are offered.
     */
    public List computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor) {
        return Collections.EMPTY_LIST;
    }

    public String getErrorMessage() {
        return ""; //$NON-NLS-1$
    }

    public void sessionEnded() {
    }

    public void sessionStarted() {
    }

    /**
     * Inserts "Name.run()" with the cursor after it and shows only the analysis name; the info
     * text is filled with the name, comment and content, with content line breaks turned into
     * <br>.
     */
    private ICompletionProposal getAnalysisAbstractProposal(StoredAnalysis account, int offset) {
        String disp = MessageFormat.format("{0}.run()", account.getNameFixed()); //$NON-NLS-1$
        return new CompletionProposal(disp, offset, 0, disp.length(), imgAbstract, account.getNameFixed() ,
                null, MessageFormat.format(Messages.dlg_SequenceEditor_completionAbstractInfo, account.getNameFixed(), 
                     account.getComment(), account.getContent().replaceAll("\n", "<br>"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Inserts replacement at offset without replacing typed text and leaves the cursor at its end;
     * display is the label shown in the list.
     */
    private ICompletionProposal getMethodProposal(String display, String replacement, String description, int offset) {
        return new CompletionProposal(replacement, offset, 0, replacement.length(), JavaScriptUI.getSharedImages().getImage("org.eclipse.wst.jsdt.ui.methpub_obj.gif"), display, //$NON-NLS-1$
                null, description);
    }

    /**
     * Shorthand where the label and the inserted text are the same.
     */
    private ICompletionProposal getMethodProposal(String title, String description, int i) {
        return getMethodProposal(title, title, description, i);
    }



}
