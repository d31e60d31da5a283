/*
 * Builds the tree of a paged full Markov report from a BIRT result iterator: stage items at the
 * top, their states below, and transition nodes nested under states or under other transitions.
 * getElements reads the current page row by row. It turns the first row of each stage into a stage
 * item and hands the rest to createItem, which links rows through name ID and parent name ID. Two
 * maps, created fresh in each getElements call, let a transition arrive before its parent.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.providers.CustomPagedReportTreeContentProvider;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MarkovFullDBReportContentProvider extends CustomPagedReportTreeContentProvider
{
    private final MarkovFullReportSettings settings;

    public MarkovFullDBReportContentProvider(CustomPagedTreeColumnsTextReport report,
                                             ReportHelper helper,
                                             MarkovFullReportSettings settings)
    {
        super(report, helper);
        this.settings = settings;
        maxRows = 999999;
    }

    /**
     * Returns the states for a stage item and the nested transitions for a state or a transition
     * node; any other element gets null.
     */
    public Object[] getChildren(Object element) {
        if (element instanceof MarkovFullDBReportItem)
            return ((MarkovFullDBReportItem) element).getStates().toArray();
        else if (element instanceof MarkovFullDBReportItemChild)
            return ((MarkovFullDBReportItemChild) element).getTransitions().toArray();
        else if (element instanceof MarkovFullDBReportItemChildDetail)
            return ((MarkovFullDBReportItemChildDetail) element).getTransitions().toArray();
        else return null;
    }

    public Object getParent(Object element) {
        return null;
    }

    /**
     * True only for the three item types whose child list is non-empty, so leaf states and
     * transitions cannot be expanded.
     */
    public boolean hasChildren(Object element) {
        if ((element instanceof MarkovFullDBReportItem &&
             ((MarkovFullDBReportItem)element).getStates().size()>0)
            ||
            (element instanceof MarkovFullDBReportItemChild &&
             ((MarkovFullDBReportItemChild)element).getTransitions().size()>0)
            ||
            (element instanceof MarkovFullDBReportItemChildDetail &&
             ((MarkovFullDBReportItemChildDetail)element).getTransitions().size()>0))
             return true;
        else
            return false;
    }

    /**
     * The input must be a BIRT IResultIterator whose rows come grouped by stage, since any change
     * in stage number opens a new stage item. For example, stages 3, 3, 3, 4 give a stage 3 item
     * with two child rows, then a stage 4 item. Both maps span every stage on the page, so a
     * repeated name ID replaces the earlier entry.
     */
    public Object[] getElements(Object inputElement)
    {
        IResultIterator iterator = (IResultIterator)inputElement;
        List<MarkovFullDBReportItem> reportItems = new LinkedList();
        MarkovFullDBReportItem currentStageItem = null;
        //transitions by name ID
        final Map<Integer, List<MarkovFullDBReportItemChildDetail>> transByNameID = new HashMap();
        //transitions whose parent has not been read yet, by parent name ID
        final Map<Integer, List<MarkovFullDBReportItemChildDetail>> pendingTrans = new HashMap();

        try
        {
            // Passes the page's first row, pageOffset times the database page size, and the page
            // size as the range to read.
            setRange(iterator, pagingProvider.getDbPageSize()*pagingProvider.navigation.pageOffset,
                               pagingProvider.getDbPageSize()); //skip not needed rows
            do //for all rows
            {
                if (isOutOfRange()) break;
                int stage = iterator.getInteger(Messages.MarkovReport_rsStage);
                if ((currentStageItem != null) &&
                    (stage == currentStageItem.getStage()))
                    createItem(currentStageItem, iterator, transByNameID, pendingTrans);
                else //make new stage item
                {
                    // The stage's first row becomes the stage item itself and never goes through
                    // createItem, so it is read only for stage-level values.
                    currentStageItem=new MarkovFullDBReportItem(stage,iterator,null, helper);
                    reportItems.add(currentStageItem);
                }
            } while (iterator.next());//row by row
        }
        catch (BirtException ex) {
            LoggingUtil.getLog().error("", ex);
        }
        catch (NullPointerException ex) {
        	LoggingUtil.getLog().error("", ex);
        }
        // Runs even after a logged exception, with the last stage item, which is null if no row
        // was read.
        checkPage(iterator, currentStageItem);
        return reportItems.toArray();
    }

    /**
     * A parent name ID of 0 marks a state of the current stage; any other value makes a transition
     * under the node with that name ID. For example, a transition with name ID 7 and parent 5 that
     * is read before state 5 is parked in pendingTrans under 5. When state 5 arrives, its
     * transition list takes that transition and the pending entry is removed.
     */
    private void createItem(MarkovFullDBReportItem currentStageItem,
                            IResultIterator iterator,
                            Map<Integer, List<MarkovFullDBReportItemChildDetail>> transByNameID,
                            Map<Integer, List<MarkovFullDBReportItemChildDetail>> pendingTrans)
    throws BirtException	{
        Integer nameID = iterator.getInteger(Messages.MarkovFullReport_rsNameID);
        Integer parentNameID = iterator.getInteger(Messages.MarkovFullReport_rsParentNameID);
        Double probability = iterator.getDouble(Messages.MarkovReport_rsProbability);

        //state
        if (parentNameID == 0) {
            String stateName = iterator.getString(Messages.MarkovReport_rsState);
            MarkovFullDBReportItemChild stateItem = new MarkovFullDBReportItemChild(
                currentStageItem.getStage(), iterator, stateName, nameID, "", probability, helper);
            transByNameID.put(nameID, stateItem.getTransitions());
            //if transitions were pending, now we must resolve them
            List<MarkovFullDBReportItemChildDetail> pending;
            if ((pending = pendingTrans.get(nameID)) != null) {
                stateItem.getTransitions().addAll(pending);
                pendingTrans.remove(nameID);
            }
            currentStageItem.getStates().add(stateItem);
        }
        else { //transition node
            MarkovFullDBReportItemChildDetail transition =
                new MarkovFullDBReportItemChildDetail(nameID,
                    iterator.getString(Messages.MarkovFullReport_rsNodeName.toUpperCase()), probability);
            // A name ID of 0 is never used as a parent, because such rows are states, so the node
            // is not registered.
            if (nameID != 0) {
                transByNameID.put(nameID, transition.getTransitions());
                List<MarkovFullDBReportItemChildDetail> pendingChildren = pendingTrans.remove(nameID);
                if (pendingChildren != null) transition.getTransitions().addAll(pendingChildren);
            }
            List<MarkovFullDBReportItemChildDetail> parentTranses;
            // Registered nodes are checked first, then pending lists, so early children of one
            // unread parent share a single pending list.
            if ((parentTranses=transByNameID.get(parentNameID)) == null
                && (parentTranses=pendingTrans.get(parentNameID)) == null) { //parent not read yet
                parentTranses = new ArrayList<>();
                pendingTrans.put(parentNameID, parentTranses); //pending transitions
            }
            parentTranses.add(transition);
        }
    }

    @Override
    protected void createColumns(final ITreeReportItem root) {
        super.createMarkovFullReportColumns(root, settings);
    }
}
