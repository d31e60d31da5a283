package com.dradalia.treeagepro.analysis.parser.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parser bags of a node, one per thread index, so that different
 * threads can evaluate the same file.
 */
public class ParserBagList
{
	/**
	 * Created lazily on the first getParserBags call.
	 */
	private List<ParserBag> parserBags = null;
	
	public ParserBagList()
	{
	}
	
	public void clearList()
	{
		if (parserBags == null)
		{
			return;
		}
		for (ParserBag bag : parserBags)
		{
			if (bag != null)
			{
				bag.setDisposed();
			}
		}
		// Every bag is disposed before the list is emptied, so each slot is rebuilt on demand.
		parserBags.clear();
	}

	public List<ParserBag> getParserBags()
	{
		if (parserBags == null)
		{
			parserBags = new ArrayList<>(0);
		}
		return parserBags;
	}
	
}
