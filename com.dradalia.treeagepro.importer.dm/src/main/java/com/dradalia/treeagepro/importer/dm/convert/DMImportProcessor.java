/*
 * Parses a DecisionMaker text file in a fixed order: node blocks, global variable definitions,
 * tables, then comments. Node blocks hold a node line, an optional utility line, and branch,
 * probability and binding lines. Results go into intermediate DMNode and DMBranch objects,
 * upper-case-keyed document variable maps and Table objects added to a new TreeDocument. A single
 * cursor, curLine, is advanced only by fetch. Each reader expects curLine to hold the first line
 * of its section and leaves it on a later line for the next reader. Unusable lines are collected
 * in badBindings, and rewritten functions and syntax are recorded in two bit vectors. After
 * reading, the constructor passes this object to DMConverter.
 */
package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.math.BitVect32;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.EList;

/***********************************************************************************************************************************
 *  Importer for DecisionMaker files.
 *
 */

public class DMImportProcessor {

   /**
    * Error kinds. setError records only the first one raised, together with its line number.
    */
   public static enum DMErr { dm_noErr, dm_recurs, dm_unattachedNodes }

   /**
    * Captures the type letter and the single character that follows the closing parenthesis.
    */
   static final Pattern pattern_ntype = Pattern.compile("[^\\(]*[\\(]([DCTMLBU])[\\)]([^\\)])");
   static final Pattern pattern_two_arg_func = Pattern.compile("[^\\(]*[\\(]([DCTMLBU])[\\)]([^\\)])");
   /**
    * Group 1 is the node name, meaning everything before the first '('. Group 2 is the type
    * letter.
    */
   static final Pattern pattern_node_line = Pattern.compile("([^\\(]*)[\\(]([DCTMLBU])[\\)]");
   /**
    * Unanchored and used with find, so a match anywhere in the line counts as a node line.
    */
   static final Pattern pattern_node_line_ok = Pattern.compile("[^\\(]*[\\(][DCTMLBU][\\)][^\\)]*");

   private DMImportOptions importOpts;
   private DMImportMsgs msgs = new DMImportMsgs(this);
   private String curLine;
   private DMNode curNode;
   private DMNode root;
   private DMBranch curBranch;
   /**
    * Every node met so far, in order of first mention, whether from its own node line or as a
    * branch target. Lookup by name goes through getNode.
    */
   private ArrayList<DMNode> dmNodes = new ArrayList<DMNode>();
   private Table curTable;
   private int lineNo;
   /**
    * Line number at which the first error was set.
    */
   private int errLineNo;
   private boolean eof;
   private boolean isCE;
   private DMErr err;
   class DMDist {     // inner class
      DMNode n;
      String replString;
   }
   private ArrayList<DMDist> dists;
   private ArrayList<String> recursiveClones = new ArrayList<String>();
   private ArrayList<String> hasMarkReplacements = new ArrayList<String>();
   private ArrayList<String> badBindings = new ArrayList<String>();
   private ArrayList<String> existingTables = new ArrayList<String>();
   private ArrayList<String> newDefaultDefns = new ArrayList<String>();
   private ArrayList<String> varNameChanges = new ArrayList<String>();

   /**
    * Bit j is set when pair j of replChars changed a value. The comma pair sets no bit.
    */
   private BitVect32 bvSyntaxChanges = new BitVect32(16);
   /**
    * Bit j is set when pair j of replFuncs changed a value.
    */
   private BitVect32 bvFunctionChanges = new BitVect32(16);

   private TreeDocument finalTreeDoc;
   
   // document variables keyed by upper-case name, and their definitions
   private HashMap<String, Variable> docVarsUp = new HashMap<String, Variable>();
   /**
    * Uses the same upper-case key, and a later definition for a name replaces an earlier one.
    */
   private HashMap<String, VariableDefinition> docVarsDefs = new HashMap<String, VariableDefinition>();


   private String localCopyOfText;
   private String warnStr;
   /**
    * Only stored and returned through setCur and getCur.
    */
   private int cur;

   private TreeNode docRootTreeNode;   // we are building this from scratch
   private BufferedReader reader;
   private EList<Table> tables;

   public ArrayList<TreeNode> cloneMasters = new ArrayList<TreeNode>();

   /**********************************************************************************************************************************/

   DMImportProcessor(DMImportOptions importOpts) throws IOException {
      this.importOpts = importOpts;
      this.err = DMErr.dm_noErr;
      try {
         File f = new File(importOpts.oldFilePath.trim());
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
         finalTreeDoc = SemanticUtil.createEmptyDocument();
         tables = finalTreeDoc.getTables();
         readAll();
         new DMConverter(this);
      }
      finally { if(reader!=null) reader.close(); }
   }

//****************************************************************************************************

   // global driver: read and set everything
   void readAll() throws IOException {
      // Order is fixed. Each section reader is followed by readBlankLine, which advances one line
      // to step past the separator before the next section. readComments does its own first fetch.
      readNodes(); readBlankLine();
      readGlobalVars(); readBlankLine();
      readTables(); readComments();
   }

   /**
    * Fills dmNodes from the leading node blocks and stops at the first line that is not a node
    * line after a block.
    */
   void readNodes() throws IOException {
      while(!DMImportOptions.dmIsNodeLine(getCurLine())) {
         // At the start curLine is null and lineNo is 0, so the first pass falls through to fetch.
         // Later, a null line means end of file and ends the search. A reported error also ends
         // it.
         if(msgs.Err() || (getCurLine()==null && lineNo>0)) return;
         fetch();
      }
      // cur is first real node line here
      while (DMImportOptions.dmIsNodeLine(getCurLine())) {
         // Each node block reads the node line first, then the optional utility line, then the
         // branches. _readUtility performs the fetch past the node line.
         _readNodeLine();
         _readUtility();
         _readBranches();
      }
   }

   void fetch() throws IOException {
      // Once an error is reported, no more lines are read. curLine becomes "", which counts as
      // empty and matches no line test, so every reading loop ends.
      if(msgs.Err()) {curLine = ""; return;}
      curLine = reader.readLine();
      lineNo++;
   }

   /**
    * Looks up a document variable case-insensitively. With replace set, a missing name is created
    * and registered. Without it, null is returned for unknown names.
    */
   Variable getDocVar(String name,boolean replace) {

      Variable docVar = docVarsUp.get(name.toUpperCase());
      if(docVar==null && replace) {
         docVar = TreeFactory.eINSTANCE.createVariable();
         docVar.setNameID(name);
         docVarsUp.put(name.toUpperCase(), docVar);
      }
      return docVar;
   }

   void addVarToDocList(String lhs) {
      getDocVar(lhs,true);
   }

   /**
    * Registers the variable, then stores a definition under the same upper-case key. For example,
    * "Cost := 5" leads here with lhs "Cost" and rhs "5".
    */
   void addDocVarValue(String lhs, String rhs) {
      getDocVar(lhs,true);
      VariableDefinition varDef = TreeFactory.eINSTANCE.createVariableDefinition();
      varDef.setValue(rhs);
      varDef.setVariable(lhs);
      docVarsDefs.put(lhs.toUpperCase(),varDef);
   }

   void addDocVarComment(String name,String comment) {
      Variable docVar = getDocVar(name,true);
      if(docVar!=null)
         docVar.setComment(comment);
   }

   void addNodeComment(String name, String comment) {
      // Comments for names that match no node are dropped.
      DMNode docNode = getNode(name);
      if(docNode!=null)
         docNode.cmt = comment;
   }



   //**********************************************************************************************************************
   // Groups of function to read specific things
   // assumes current line is available, and state is correct
   //**********************************************************************************************************************

   boolean isBranchLine() {
      // Each of these tests is a case-insensitive search anywhere in the line, so for example
      // "to:" and "Prob Lp: x" both qualify for their tests.
      if(getCurLine()!=null  && getCurLine().toUpperCase().contains("TO:"))
         return true;
      return false;
   }
   boolean isProbLine() {
      // Any of the markers P:, L: or R: makes a probability line.
      if(getCurLine()!=null && (getCurLine().toUpperCase().contains("P:")||getCurLine().toUpperCase().contains("L:")||getCurLine().toUpperCase().contains("R:")))
         return true;
      return false;
   }
   boolean isBindingLine() {
      if(getCurLine()!=null && getCurLine().toUpperCase().contains("B:"))
         return true;
      return false;
   }
   boolean isUtilityLine() {
      if(getCurLine()!=null && getCurLine().toUpperCase().contains("U:"))
         return true;
      return false;
   }
   boolean isGlobalVarLine() {
      if(getCurLine()!=null && getCurLine().toUpperCase().contains(":="))
         return true;
      return false;
   }
   boolean isTableLine() {
       // assumes any line starting with var chars are a table name line
      String s = getCurLine();
      if(s==null||s.length()==0)return false;
      char l0 = s.charAt(0);
      if(!DMImportTools.VarFirstChar(l0)) return false;
      for(int i=1;i<s.length();i++) {
          if(!DMImportTools.VarAnyChar(s.charAt(i))) {
              return false;
          }
      }
      return true;
   }
   boolean isCommentLine() {
      if(getCurLine()!=null && getCurLine().toUpperCase().contains("COMMENTS ON"))
         return true;
      return false;
   }

   // node line: "name (X)" where X is the DM node type letter
   void _readNodeLine() {
      // CHANCE_NODE is the fallback for letters not listed in the switch.
      NodeType typ = NodeType.CHANCE_NODE;
      Matcher m = pattern_node_line.matcher(getCurLine());
      m.find();
      if(m.groupCount()<2) return;
      // For example, "Treat A (D)" gives the name "Treat A" and DECISION_NODE.
      String nodename = m.group(1).trim();
      switch(m.group(2).charAt(0)) {
         case 'B': typ = NodeType.LOGIC_NODE; break;
         case 'C': typ = NodeType.CHANCE_NODE; break;
         case 'D': typ = NodeType.DECISION_NODE; break;
         case 'L': typ = NodeType.LABEL_NODE; break;
         case 'M': typ = NodeType.MARKOV_NODE; break;
         case 'T': typ = NodeType.TERMINAL_NODE; break;
         // A null type tells makeNode to keep the node's current type. This matters when the node
         // was created earlier as a branch target.
         case 'U': typ = null; break;   // keep whatever type the node already has
         default: break;
      }
      curNode = makeNode(nodename, typ);
   }

   /**
    * Pairs of function renames: the even index is the old name and the following index is the new
    * one. The empty second entry maps PASSBIND to "".
    */
   static String[] replFuncs = { "PASSBIND","","DEALE2","DEALE","PICK","Choose",
                                               "Multiway", "Choose","NOT","!","TENX","10^","PROB","RateToProb",
                                               "RATE","ProbToRate","ProbFac","ProbFactor","OddProb","OddsToProb",
                                               "ProbOdd","ProbToOdds","CLCLogit","Logit","MOD","Modulo" };



   /**
    * Pairs of word renames, applied by DMImportTools.dmReplaceWord.
    */
   static String[] replWords = { "m.CYCLE","_stage","m.CYCSUM","_stage_reward","m.CUMSUM","_total_reward",
                                               "TRUE","1","FALSE","0" };

   /**
    * Pairs of character swaps, applied in order. '!' becomes '|' before the quote becomes '!', so
    * a quote ends as '!' and not as '|'. The comma becomes ';'.
    */
   static char[] replChars = { '!','|','\'','!',',',';'};



  /**
   * Rewrites a value expression for the target syntax. Numbers, "#", null and "" pass through
   * untouched. Otherwise it applies recorded name changes, optional 8-character truncation, then
   * the function, word and character tables in that order, and returns the trimmed result.
   */
  String fixValueString(String s) {
     if(s==null||s.isEmpty()||s.equals("#"))
        return s;
     try {
        // A value that parses as a number, such as "0.25", is returned as it stands.
        Double.parseDouble(s);
        // if parses as a number return as is
         return s;
      }
      catch(NumberFormatException ex) {
         ;// was not a numeric, carry on
      }

      int i,j;
      String s2;

     // varNameChanges holds from/to pairs. Each pair is replaced only at word boundaries, so
     // renaming "AB" leaves "ABC" alone.
     for(i=0;i<varNameChanges.size();) {
        String changeFrom = varNameChanges.get(i); i++;
        String changeTo   = varNameChanges.get(i); i++;
        if(s.contains(changeFrom)) {
           s2 = s.replaceAll("\\b"+changeFrom+"\\b", changeTo);
           // A change only in letter case is not kept.
           if(!s.equalsIgnoreCase(s2)) {
              s = s2;
           }
        }
     }

     if(importOpts.isTruncate8()) {
        if(s.length() > 8) {
           s2 = DMImportTools.dmTruncate8(s);
           if(s2!=null)
              s = s2;
        }
     }

     // this changes function names as specified in the table above , and sets the
     // relevant bit if a change was made
     for(i=0,j=0;i<replFuncs.length;j++) {

        String patFrom = replFuncs[i]; i++;
        String patTo  = replFuncs[i];  i++;
        s2 = DMImportTools.dmReplaceFunction(s, patFrom, patTo);
        if(!s.equalsIgnoreCase(s2)) {
           s = s2;
           bvFunctionChanges.set(j);
        }
     }
     // this changes literal words as specified in the table above
     for(i=0,j=0;i<replWords.length;j++) {
        String patFrom = replWords[i]; i++;
        String patTo  = replWords[i];  i++;
        s2 = DMImportTools.dmReplaceWord(s, patFrom, patTo);
        if(!s.equalsIgnoreCase(s2)) {
           s = s2;
        }
     }
     // this changes characters as specified in the table above
     // and sets the corresponding syntax change bit
     // unless it is the comma, then it doesnt set a bit
     for(i=0,j=0;i<replChars.length;j++) {
        char charFrom = replChars[i]; i++;
        char charTo   = replChars[i]; i++;

        s2 = s.replace(charFrom, charTo);
        // A replacement that differs only in case is discarded, and no bit is set for it.
        if(!s.equalsIgnoreCase(s2)) {
           s = s2;
           // j is 2 for the comma pair, which is why that bit is never set.
           if(charFrom!=',')
              bvSyntaxChanges.set(j);
        }
     }

     return s.trim();
  }



   //*********************************************************************************************************************************
   // state machine to read one branch set
   //*********************************************************************************************************************************

   void _readBranches() throws IOException {
      // For each branch, reads the "TO:" line, an optional probability line directly after it,
      // then any binding lines. The trailing readBlankLine steps past the line that ends the node
      // block.
      while(isBranchLine()) {
         __readBranchLine();
         fetch();
         if(isProbLine()) {
            __readProbLine();
            fetch();
         }
         __readBindings();
      }
      readBlankLine();
   }

  /**
   * Linear, case-insensitive search by name. It returns the first match or null.
   */
  DMNode getNode(String nodename) {
     for(DMNode nxNode : dmNodes) {
        if(nxNode.name.equalsIgnoreCase(nodename))
           return nxNode;
     }
     return null;
  }

   /**
    * Finds or creates the node with this name. A new node is appended to dmNodes. The type is
    * overwritten only when typ is non-null.
    */
   DMNode makeNode(String nodename, NodeType typ) {
      DMNode resNode = getNode(nodename);
      if(resNode==null) {
         resNode = new DMNode(this);
         dmNodes.add(resNode);
         resNode.name = nodename;
      }
      if(typ!=null)
         resNode.typ = typ;
      return resNode;
   }

   // put a node on current branch
   void __readBranchLine() throws IOException {
      // A branch before any node line is a format error.
      if (curNode == null) throw new IOException("Branch line node read error");
      String after_to = DMImportTools.dmGetPostColon(getCurLine());
      curBranch = new DMBranch(this);
      curNode.branches.add(curBranch);
      // The child is found or created by name, so a name used under several parents is one DMNode
      // with several parents. Any node used as a branch target has isRoot cleared.
      DMNode kid = makeNode(after_to,null);
      kid.isRoot = false;
      kid.parents.add(curNode);
      curBranch.kid = kid;
   }

   void __readProbLine() throws IOException {
      if (curBranch == null) throw new IOException("Branch line node read error");
      String prob_str = DMImportTools.dmGetPostColon(getCurLine());
      // The probability is stored as raw text after the colon and is not rewritten here.
      curBranch.prob = prob_str;
   }

   void __readBindings() throws IOException {
      // A fresh list is created even when there are no binding lines, so every branch read here
      // has a non-null bindings list.
      curBranch.bindings = new ArrayList<VariableDefinition>();
      while(isBindingLine()) {
         ___readBindingLine();
         fetch();
      }
      // Steps past the line after the last binding, or past the line after the probability line
      // when there were no bindings.
      readBlankLine();
   }

   void ___readBindingLine() throws IOException {
      if(curNode==null)throw new IOException("Branch line node read error");
       VariableDefinition varDef = DMImportTools.dmEvalBinding(getCurLine(), importOpts.isTruncate8());
       // A variable containing "m." is offered to the branch as a Markov reward. If
       // addMarkovReward accepts it, it does not become a binding.
       if(varDef.getVariable().contains("m.")) {
           if(curBranch.addMarkovReward(varDef.getVariable(), varDef.getValue())) {
               return;
           }
       }
       // A null from dmCheckVarName marks a rejected name. In that case, and also when
       // dmCheckBinding rejects the value, the whole line goes to badBindings. A valid name is
       // registered as a document variable even when its value is rejected.
       if(DMImportTools.dmCheckVarName(varDef.getVariable(), varNameChanges)!=null) {
           addVarToDocList(varDef.getVariable());
           if(DMImportTools.dmCheckBinding(varDef.getValue())){
               curBranch.bindings.add(varDef);
           } else { badBindings.add(getCurLine());}
       } else { badBindings.add(getCurLine()); }
   }

   //*********************************************************************************************************************************
   // read utility line
   // end curLine is either blank or some other known thing:  ":", or whatever
   //*********************************************************************************************************************************

   void _readUtility() throws IOException {
      // Moves past the node line. If no utility line follows, curLine already holds the first
      // branch line.
      fetch();
      if(!isUtilityLine()) return;   // no utility line is fine
      String splitString[] = getCurLine().split("=");
      // Only a line with exactly one '=' is parsed. A line with none or with several is skipped,
      // and payoffs stays as before.
      if(splitString.length==2){
         String tmpPayoff[] = new String[2];
         curNode.payoffs = new ArrayList<String>();
         // When the right side splits into two parts, both are kept as payoffs and the isCE flag
         // is set. Otherwise the whole right side is the single payoff.
         if(DMImportTools.dmSplitDual(splitString[1],tmpPayoff,0,1)) {
            isCE = true;
            curNode.payoffs.add(tmpPayoff[0].trim());
            curNode.payoffs.add(tmpPayoff[1].trim());
         }
         else
         {
            curNode.payoffs.add(splitString[1].trim());
         }
      }
      fetch();
   }

   //*********************************************************************************************************************************
   // read global lines
   // end curLine is either blank or some other known thing:  ":", or whatever
   //*********************************************************************************************************************************

   void readGlobalVars() throws IOException {
      // Global definitions are consecutive ":=" lines. The first line without ":=" ends the
      // section.
      while(isGlobalVarLine()) {
         _readGlobalVarLine();
         fetch();
      }
   }

   void _readGlobalVarLine() {
      VariableDefinition varDef = DMImportTools.dmEvalBinding(getCurLine(), importOpts.isTruncate8());
      // Three cases are handled. A good name and value become a definition. A good name with a bad
      // value is registered without a definition and its line is recorded. A bad name is only
      // recorded.
      if(DMImportTools.dmCheckVarName(varDef.getVariable(), varNameChanges)!=null) {
         if(DMImportTools.dmCheckBinding(varDef.getValue())) {
            addDocVarValue(varDef.getVariable(),varDef.getValue());
         }
         else {
             addVarToDocList(varDef.getVariable());
            badBindings.add(getCurLine());
         }
     } else { // read name conversion fails
         badBindings.add(getCurLine());
     }
   }


   //*********************************************************************************************************************************
   // read tab lines
   // end curLine is either blank or some other known thing:  ":", or whatever
   //*********************************************************************************************************************************

   void readTables() throws IOException {
      while(isTableLine()) {
         String tname = getCurLine().trim();
         curTable = null;
         // A name that fails the variable/table/dist name check leaves curTable null. Its entry
         // lines are still read so that parsing stays in step, but they are dropped.
         if(SemanticUtil.isValidNameVariableTrackerTableDist(tname)) {
            curTable = TreeFactory.eINSTANCE.createTable();
            curTable.setNameID(tname);
            // Rows are looked up by row and column interpolation.
            curTable.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
         }
         // After the name line, entries run up to the next empty or '=' line, which readBlankLine
         // then steps past.
         fetch(); _readTableEntries(); readBlankLine();
         if(curTable!=null) {
            tables.add(curTable);
         }
      }
      // Steps past the line that ended the last table, which is also the line readComments moves
      // off with its first fetch.
      readBlankLine();
   }

   // state machine to grab one table's entries into curTable
   void _readTableEntries() throws IOException {

      while(!dmIsLineEmpty(getCurLine())) {
         if(curTable!=null) {
            // Each row must be "index, value". For example, "1, 0.5" gives index 1.0 with the
            // single value 0.5. Text that is not numeric, or a line without a comma, throws and
            // ends the import.
            String splits[] = getCurLine().split(",");
            TableRow tr = TreeFactory.eINSTANCE.createTableRow();
            tr.setIndex(Double.parseDouble(splits[0].trim()));
            tr.getValues().add(Double.parseDouble(splits[1].trim()));
            curTable.getRows().add(tr);
         }
         fetch();
      }
   }

   //*********************************************************************************************************************************
   // comments
   // end curLine is either blank or some other known thing:  ":", or whatever
   //*********************************************************************************************************************************


   void readComments() throws IOException {

      fetch();
      // Each "COMMENTS ON" header is a variable comment, a node comment or another kind. The other
      // kind is read and discarded so the cursor still moves past its text.
      while(isCommentLine()) {
         String varName = isVarCommentLine();
         if(varName!=null) {
            fetch();
            String varCmt = _readOneComment();
            addDocVarComment(varName, varCmt);
         }
         else {
            String nodeName = isNodeCommentLine();
            if(nodeName!=null) {
               fetch();
               String nodeCmt = _readOneComment();
               addNodeComment(nodeName,nodeCmt);
            }
            else {
               fetch();
               _readOneComment();
            }
         }
      }
   }

   /**
    * Joins lines until an empty or '=' line and adds a space after each. For example, "a" and "b"
    * give "a b ". The ending line is not consumed.
    */
   String _readOneComment() throws IOException {
      String cmt ="";
      while(!dmIsLineEmpty(getCurLine())){
         cmt += getCurLine();
         cmt += " ";
         fetch();
      }
      return cmt;
   }


   void readBlankLine() throws IOException {
      // Advances exactly one line whatever the current line holds.
      dmIsLineEmpty(getCurLine());
      fetch();
   }


   String isVarCommentLine() {
      if(getCurLine().toUpperCase().contains("VARIABLE:")) {
         // The test ignores case, but only the exact capitalisation "Comments on variable:" is
         // removed from the returned name.
         return getCurLine().replace("Comments on variable:","").trim();
      }
      return null;
   }
   String isNodeCommentLine() {
      if(getCurLine().toUpperCase().contains("NODE:"))
         return getCurLine().replace("Comments on node:","").trim();
      return null;
   }

   TreeNode Root() { return docRootTreeNode; }


   //*********************************************************************************************************************************
   // get/set stuff
   //*********************************************************************************************************************************

   public void setError(DMErr err){
      // Later errors are ignored while one is already set. setErr, by contrast, overwrites
      // unconditionally.
      if(this.err == DMErr.dm_noErr) {
         this.err = err;
         errLineNo = getLineNo();
      }
   }

   public String getCurLine() {
      return curLine;
   }

   public void setCE(boolean isCE) {
      this.isCE = isCE;
   }

   public boolean isCE() {
      return isCE;
   }


   public DMImportMsgs getMsgs() {
      return msgs;
   }

   public DMImportOptions getImportOpts() {
      return importOpts;
   }


   public void setErr(DMErr err) {
      this.err = err;
   }

   public DMErr getErr() {
      return err;
   }

   public TreeDocument getFinalTreeDoc() {
      return finalTreeDoc;
   }

   public void setDocRootTreeNode(TreeNode docRootTreeNode) {
      this.docRootTreeNode = docRootTreeNode;
   }

   public TreeNode getDocRootTreeNode() {
      return docRootTreeNode;
   }

   public void setCurNode(DMNode curNode) {
      this.curNode = curNode;
   }

   public DMNode getCurNode() {
      return curNode;
   }

   public void setRoot(DMNode root) {
      this.root = root;
   }

   public DMNode getRoot() {
      return root;
   }

   public void setDmNodes(ArrayList<DMNode> dmNodes) {
      this.dmNodes = dmNodes;
   }

   public ArrayList<DMNode> getDMNodes() {
      return dmNodes;
   }

   public int getLineNo() {
      return lineNo;
   }

   public void setErrLineNo(int errLineNo) {
      this.errLineNo = errLineNo;
   }

   public int getErrLineNo() {
      return errLineNo;
   }

   public void setEof(boolean eof) {
      this.eof = eof;
   }

   public boolean isEof() {
      return eof;
   }

   public ArrayList<String> getRecursiveClones() {
      return recursiveClones;
   }

   public ArrayList<String> getHasMarkReplacements() {
      return hasMarkReplacements;
   }

   public ArrayList<String> getBadBindings() {
      return badBindings;
   }


   public BitVect32 getBvSyntaxChanges() {
      return bvSyntaxChanges;
   }


   public BitVect32 getBvFunctionChanges() {
      return bvFunctionChanges;
   }


   public HashMap<String,Variable> getDocVarsUp() {
      return docVarsUp;
   }


   public HashMap<String,VariableDefinition> getDocVarsDefs() {
      return docVarsDefs;
   }


   public void setCur(int cur) {
      this.cur = cur;
   }


   public int getCur() {
      return cur;
   }


   // a line is empty if null, blank or starting with '='
   boolean dmIsLineEmpty(String s){
      // Null, "" and any line starting with '=', such as a "=====" separator, all end a block of
      // entries or comment text.
      if(s==null||s.isEmpty()) {
         return true;
      }
      if(s.charAt(0)=='=')
         return true;
      return false;
   }


}
