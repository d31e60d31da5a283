/*
 * Offers one keyword as a content-assist proposal, shown and inserted as the same text, while the
 * superclass keeps the text to replace and the cursor position.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

public class KeywordsCompletionProposal extends AbstractCompletionProposal {
   private final String keyword;

   public KeywordsCompletionProposal(String keyword_, String strToReplace_, int cursorPosition_) {
      super(strToReplace_, cursorPosition_);
      this.keyword = keyword_;
   }

   @Override
   public String getAdditionalProposalInfo() {
      // Keywords carry no extra description, so the info is empty.
      return "";
   }

   @Override
   public String getDisplayString() {
      return keyword;
   }

   @Override
   public String getReplacementString() {
      return keyword;
   }

}
