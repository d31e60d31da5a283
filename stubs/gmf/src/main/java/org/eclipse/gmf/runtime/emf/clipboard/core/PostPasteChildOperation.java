// Stand-in for GMF's PostPasteChildOperation: runs after all children of a paste went in; by default runs its follow-up pastes
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostPasteChildOperation extends PasteChildOperation {
	private final List<PasteChildOperation> followUps;

	public PostPasteChildOperation(PasteChildOperation pasteOperation, PasteChildOperation[] followUps) {
		this(pasteOperation, Arrays.asList(followUps));
	}

	public PostPasteChildOperation(PasteChildOperation pasteOperation, List followUps) {
		super(pasteOperation.getParentPasteProcess(), pasteOperation.getChildObjectInfo());
		this.followUps = new ArrayList<>(followUps);
		setPastedElement(pasteOperation.getPastedElement());
	}

	@Override
	public void paste() throws Exception {
		for (PasteChildOperation op : followUps) {
			op.paste();
		}
	}
}
