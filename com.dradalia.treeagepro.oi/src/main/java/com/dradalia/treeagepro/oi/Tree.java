package com.dradalia.treeagepro.oi;

import java.io.File;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Client-side handle on a tree held by the server. No call below passes fileName to the server, so
 * every operation acts on whatever tree the server's tree service currently addresses. Every
 * RemoteException is first recorded through app.setError, which also marks the application
 * invalid, and is then rethrown to the caller.
 */
public final class Tree {
    private final DradaLiaProApplication app;
    private String fileName;
    private boolean valid;

    /**
     * Attaches to the server's top tree rather than opening a file.
     */
    Tree(DradaLiaProApplication app) throws RemoteException {
        this(app, null);
    }

    Tree(DradaLiaProApplication app, String fileName) throws RemoteException {
        this.app = app;
        try {
            if (fileName == null) {
                // A null name means the server has no tree open, which leaves this object invalid.
                this.fileName = app.getTreeService().getTopTreeFileName();
                valid = this.fileName != null;
            } else {
                this.fileName = fileName;
                // The requested name is kept even when openTree returns false, so getFileName
                // still reports it on an invalid Tree.
                valid = app.getTreeService().openTree(fileName);
            }
        } catch (RemoteException re) {
            // After this the application is invalid, and later getTopTree and getTree calls return
            // null.
            app.setError(re, null);
            valid = false;
            throw re;
        }
    }

    /**
     * Return true if this Tree object is connected to a tree. When a new Tree object is constructed
     * with a specific filename, a return value of false indicates the Tree object is not
     * connected to the requested tree.
     *
     * @return true if this Tree object is connected to a tree
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Return the source filename for this Tree object.
     *
     * @return the source filename for this Tree object.
     */
    public String getFileName() {
        // fileName is null only when the top-tree lookup found no tree; callers get "" instead.
        return fileName == null ? "" : fileName;
    }

    /**
     * Return the short name (filename without the directory path) for this Tree object.
     *
     * @return the short name (filename without the directory path) for this Tree object.
     */
    public String getTreeName() {
        try {
            // File(String) throws NullPointerException on a null name, so a null fileName gives ""
            // here.
            return new File(fileName).getName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Return the calculation method.
     *
     * @return the calculation method.
     */
    public String getCalculationMethod() throws RemoteException {
        try {
            // The server may return null; it is mapped to "" so callers never receive null.
            String method = app.getTreeService().getCalculationMethod();
            return method != null?method:"";
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Set the calculation method for the tree.
     *
     * @param uncertaintyOption uncertainty option
     * @param decisionOption decision option
     * @param calcMethod calculation method
     * @throws RemoteException
     */
    public void setCalculationMethod(int uncertaintyOption, int decisionOption, int calcMethod)
            throws RemoteException {
        try {
            // The three ints are passed through without range checks; the server decides what they
            // mean.
            app.getTreeService().setCalculationMethod(uncertaintyOption, decisionOption, calcMethod);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Save the tree to its original file.
     *
     * @return true if the tree was saved
     * @throws RemoteException
     */
    public boolean save() throws RemoteException {
        try {
            // A null name asks the server to save to the tree's current file; fileName is left
            // unchanged.
            return app.getTreeService().saveTree(null);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Save the tree to a new file. If the save succeeds, getFileName()
     * will reflect the new file.
     *
     * @param newFileName new filename for this tree
     * @return true if the tree was saved
     * @throws RemoteException
     */
    public boolean saveAs(String newFileName) throws RemoteException {
        try {
            // fileName changes only after the server reports success. On false or on an exception,
            // the old name stays.
            if (!app.getTreeService().saveTree(newFileName)) {
                return false;
            }
            fileName = newFileName;
            return true;
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Close the tree.
     *
     * @return true if the tree was closed
     * @throws RemoteException
     */
    public boolean close() throws RemoteException {
        try {
            // Neither valid nor fileName changes here, so after a close isValid() and
            // getFileName() still report the earlier state.
            return app.getTreeService().close();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Select the root node for this tree.
     *
     * @return true if the selection was made
     * @throws RemoteException
     */
    public boolean selectRoot() throws RemoteException {
        try {
            return app.getTreeService().selectRootNode();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Select the specified node for this tree.
     *
     * @param node node to select
     * @return true if the selection was made
     * @throws RemoteException
     */
    public boolean selectNode(Node node) throws RemoteException {
        try {
            // node must not be null. The NullPointerException is not a RemoteException, so it
            // propagates without being recorded on the application.
            return app.getTreeService().selectNode(node.getNameId());
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the root node for this tree.
     *
     * @return the root node for this tree
     * @throws RemoteException
     */
    public Node getRoot() throws RemoteException {
        try {
            String nameId = app.getTreeService().getRootNode();
            // The Node is marked as existing without asking the server, unlike getNodeById, which
            // checks first.
            return new Node(app, nameId, true);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the currently selected node for this tree.
     *
     * @return the currently selected node for this tree
     * @throws RemoteException
     */
    public Node getSelectedNode() throws RemoteException {
        try {
            String nameId = app.getTreeService().getSelectedNode();
            return new Node(app, nameId, true);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return node from the tree with the specified id.
     *
     * @param nodeId id of the node to find
     * @return node from the tree with the specified id
     * @throws RemoteException
     */
    public Node getNodeById(String nodeId) throws RemoteException {
        try {
            // This costs two remote calls. The existence flag reflects the moment of the check; a
            // later server change does not update it.
            boolean exists = app.getTreeService().nodeExists(nodeId);
            return new Node(app, nodeId, exists);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return node for the given path.
     *
     * @param path path to the node
     * @return node for the specified path
     * @throws RemoteException
     */
    public Node getNodeByPath(String path) throws RemoteException {
        try {
            String nameId = app.getTreeService().getNodeByPath(path);
            return new Node(app, nameId, true);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return a non-RMI copy of the tree's structure.
     *
     * @return non-RMI copy of the tree's structure
     * @throws RemoteException
     */
    public DetachedNode getDetachedTree() throws RemoteException {
        try {
            return app.getTreeService().getDetachedTree();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Run an analysis of the given type.
     *
     * @param mode type of the analysis
     * @param options list of settings
     * @param parent node to run the analysis at, or null
     * @return report containing the results
     * @throws RemoteException
     */
    public Report runAnalysis(AnalysisType mode, Map<String,String> options, Node parent) throws RemoteException {
        try {
            // A null parent is sent as a null node id. Only reports from this method get the
            // application attached before return; the stored-analysis methods return the server's
            // report as is.
            Report report = app.getTreeService().runAnalysis(mode, options, (parent != null)?parent.getNameId():null);
            report.setApp(app);
            return report;
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Run an analysis stored within the model and wait for it to finish.
     *
     * @param analysisName name of the analysis
     * @param waitForDialog wait flag passed to the server
     * @return the report containing the results
     * @throws RemoteException
     */
    public Report runStoredAnalysisSync(String analysisName, boolean waitForDialog) throws RemoteException {
        try {
            // Same arguments as runStoredAnalysis; the two differ only in which server method
            // handles the call.
            return app.getTreeService().runStoredAnalysisSync(analysisName, waitForDialog);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Run an analysis stored within the model.
     *
     * @param analysisName name of the analysis
     * @param waitForDialog wait flag passed to the server
     * @return the report for the analysis
     * @throws RemoteException
     */
    public Report runStoredAnalysis(String analysisName, boolean waitForDialog) throws RemoteException {
        try {
            return app.getTreeService().runStoredAnalysis(analysisName, waitForDialog);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return a list of names of analysis definitions stored within the model.
     *
     * @return a list of names of definitions
     * @throws RemoteException
     */
    public List<String> getStoredAnalyses() throws RemoteException {
        try {
            return app.getTreeService().getStoredAnalyses();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return if the sensitivity analysis report is ready.
     *
     * @param ans node of the sensitivity analysis
     * @return status of the sensitivity analysis report
     * @throws RemoteException
     */
    public Status isSensAnalysisReady(Node ans) throws RemoteException {
        try {
            // ans must not be null, for the same reason as in selectNode.
            return app.getTreeService().isSensAnalysisReady(ans.getNameId());
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Define variable by variable definition.
     *
     * @param variable variable to be defined
     * @return true if the variable is defined
     * @throws RemoteException
     */
    public boolean defineVariable(Variable variable) throws RemoteException {
        try {
            return app.getTreeService().defineVariable(variable);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return global variable definition of variableName.
     *
     * @param variableName name of the variable to be read
     * @return global variable definition of variableName
     * @throws RemoteException
     */
    public Variable getVariable(String variableName) throws RemoteException {
        try {
            return app.getTreeService().getVariable(variableName);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return list of global variable definitions.
     *
     * @return list of global variable definitions.
     * @throws RemoteException
     */
    public List<Variable> getVariables() throws RemoteException {
        try {
            return app.getTreeService().getVariables();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return list of global variable definitions.
     *
     * @param variableNames names of the variable to be read
     * @return list of global variable definitions.
     * @throws RemoteException
     */
    public List<Variable> getVariables(List<String> variableNames) throws RemoteException {
        try {
            return app.getTreeService().getVariables(variableNames);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Define the root definition for the specified variable. The method is a helper method
     * for setting a root definition without requiring a call to getVariable() then updateVariable().
     *
     * @param variableName name of the variable
     * @param value root definition for the variable
     * @throws RemoteException
     */
    public void defineRootVariable(String variableName, String value) throws RemoteException {
        // This is a read-modify-write over two separate remote calls, so it is not atomic. A
        // change made on the server between getVariable and updateVariable is overwritten with the
        // values read here. Both calls record and rethrow their own RemoteException, and the
        // variable returned by updateVariable is discarded.
        Variable var = getVariable(variableName);
        if (var == null) {
            return;
        }
        if (var.getRootDefinition() == null) {
            var.setRootDefinition(new VariableDefinition());
        }
        var.getRootDefinition().setValue(value);
        updateVariable(var);
    }

    /**
     * Return list of variable names defined for a given node.
     *
     * @param nodeId id of the node
     * @return list of variable names defined for a given node.
     * @throws RemoteException
     */
    public List<String> getVariableNamesAtNode(String nodeId) throws RemoteException {
        try {
            return app.getTreeService().getVariableNamesAtNode(nodeId);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Update the variable definition and then return the updated variable.
     *
     * @param variable variable to update
     * @return the updated variable
     * @throws RemoteException
     */
    public Variable updateVariable(Variable variable) throws RemoteException {
        try {
            return app.getTreeService().updateVariable(variable);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Update the variable definitions and then return the list of updated variables.
     *
     * @param variables list of variables to update
     * @return the list of updated variables
     * @throws RemoteException
     */
    public List<Variable> updateVariables(List<Variable> variables) throws RemoteException {
        try {
            return app.getTreeService().updateVariables(variables);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Delete the named variable.
     *
     * @param variableName name of the variable to delete
     * @return true if the variable was deleted
     * @throws RemoteException
     */
    public boolean deleteVariable(String variableName) throws RemoteException {
        try {
            return app.getTreeService().deleteVariable(variableName);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Define a tracker by tracker definition.
     *
     * @param tracker tracker to define
     * @return true if the tracker definition succeeded
     * @throws RemoteException
     */
    public boolean defineTracker(Tracker tracker) throws RemoteException {
        try {
            return app.getTreeService().defineTracker(tracker);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return a tracker for a node with the given name.
     *
     * @param nodeName name of the node
     * @return tracker for a node with the given name.
     * @throws RemoteException
     */
    public Tracker getTracker(String nodeName) throws RemoteException {
        try {
            return app.getTreeService().getTracker(nodeName);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the list of all trackers for a tree.
     *
     * @return the list of all trackers for a tree.
     * @throws RemoteException
     */
    public List<Tracker> getTrackers() throws RemoteException {
        try {
            return app.getTreeService().getTrackers();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the list of trackers for the node names listed in the nodeNames list.
     *
     * @param nodeNames list of nodes
     * @return the list of trackers for the given nodes.
     * @throws RemoteException
     */
    public List<Tracker> getTrackers(List<String> nodeNames) throws RemoteException {
        try {
            return app.getTreeService().getTrackers(nodeNames);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Update a tracker definition.
     *
     * @param tracker tracker to update
     * @return the updated tracker
     * @throws RemoteException
     */
    public Tracker updateTracker(Tracker tracker) throws RemoteException {
        try {
            return app.getTreeService().updateTracker(tracker);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Update tracker definitions for the given list of trackers.
     *
     * @param trackers list of trackers to update
     * @return the list of updated trackers
     * @throws RemoteException
     */
    public List<Tracker> updateTrackers(List<Tracker> trackers) throws RemoteException {
        try {
            return app.getTreeService().updateTrackers(trackers);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Delete the tracker for a node.
     *
     * @param nodeName name of the node
     * @return true if the tracker for a node was deleted
     * @throws RemoteException
     */
    public boolean deleteTracker(String nodeName) throws RemoteException {
        try {
            return app.getTreeService().deleteTracker(nodeName);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the list of tables in the tree.
     *
     * @return the list of tables in the tree.
     * @throws RemoteException
     */
    public List<Table> getTables() throws RemoteException {
        try {
            return app.getTreeService().getTables();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the named table.
     *
     * @param tableName name of the table to get
     * @param isDecisionTable flag passed to the server
     * @return the named table.
     * @throws RemoteException
     */
    public Table getTable(String tableName, boolean isDecisionTable) throws RemoteException {
        try {
            return app.getTreeService().getTable(tableName, isDecisionTable);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Update an existing Table.
     *
     * @param table table to update
     * @return the updated table
     * @throws RemoteException
     */
    public Table updateTable(Table table) throws RemoteException {
        try {
            return app.getTreeService().updateTable(table);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return if a table already exists in the tree.
     *
     * @param tableName name of the table to check
     * @return true if the table exists in the tree
     * @throws RemoteException
     */
    public boolean tableExists(String tableName) throws RemoteException {
        try {
            return app.getTreeService().tableExists(tableName);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return list of the distribution functions in the tree.
     *
     * @return list of the distribution functions in the tree.
     * @throws RemoteException
     */
    public List<Distribution> getDistributions() throws RemoteException {
        try {
            return app.getTreeService().getDistributions();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Get list of distribution functions based on name.
     *
     * @param distributionNames names of distributions to fetch
     * @return list of distribution functions based on name.
     * @throws RemoteException
     */
    public List<Distribution> getDistributions(List<String> distributionNames) throws RemoteException {
        try {
            return app.getTreeService().getDistributions(distributionNames);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Update list of distribution that is already existed in a tree by a list of
     * distribution objects.
     *
     * @param distributions distributions to update
     * @return Updated list of distribution
     * @throws RemoteException
     */
    public List<Distribution> updateDistributions(List<Distribution> distributions) throws RemoteException {
        try {
            return app.getTreeService().updateDistributions(distributions);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }


    /**
     * Return a list of distribution literals.
     *
     * @return a list of distribution literals.
     * @throws RemoteException
     */
    public String getDistributionTypeLiterals() throws RemoteException {
        try {
            return app.getTreeService().getDistributionTypeLiterals();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the list of output variables for a dynamic link.
     *
     * @return the list of output variables for a dynamic link.
     * @throws RemoteException
     */
    public List<DynamicLinkOutput> getDynamicLinkOutputs() throws RemoteException {
        try {
            return app.getTreeService().getDynamicLinkOutputs();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }
    /**
     * Return the list of input variables for a dynamic link.
     *
     * @return the list of input variables for a dynamic link.
     * @throws RemoteException
     */
    public List<DynamicLinkInput> getDynamicLinkInputs() throws RemoteException {
        try {
            return app.getTreeService().getDynamicLinkInputs();
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Add an output dynamic link.
     *
     * @param dlo dynamic link output to add
     * @throws RemoteException
     */
    public void addDynamicLinkOutput(DynamicLinkOutput dlo) throws RemoteException {
        try {
            app.getTreeService().addDynamicLinkOutput(dlo);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Add an input dynamic link.
     *
     * @param dli dynamic link input to add
     * @throws RemoteException
     */
    public void addDynamicLinkInput(DynamicLinkInput dli) throws RemoteException {
        try {
            app.getTreeService().addDynamicLinkInput(dli);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Return the path name to the source file of the dynamic links.
     *
     * @return the path name to the source file of the dynamic links, or an empty string
     * @throws RemoteException
     */
    public String getDynamicLinksSourceFile() throws RemoteException {
        try {
            String fname = app.getTreeService().getDynamicLinksSourceFile();
            // A null path from the server becomes "", as the javadoc promises.
            return fname != null?fname:"";
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }

    /**
     * Select all nodes in the tree that are linked to the given segment.
     *
     * @param segmentName name of the segment
     * @return the number of nodes selected
     * @throws RemoteException
     */
    public int selectBilinkNodes(String segmentName) throws RemoteException {
        try {
            // Returns the server's count; zero means no node is linked to the segment.
            return app.getTreeService().selectBilinkNodes(segmentName);
        } catch (RemoteException re) {
            app.setError(re, null);
            throw re;
        }
    }
}
