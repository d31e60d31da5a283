package com.dradalia.treeagepro.identifiers;

/**
 * The complete list of DradaLia keywords within the document
 *
 */
public class TreeSpecialKeywordTable extends DradaLiaCaseInsensitiveTable<TreeSpecialKeyword> {

	public TreeSpecialKeywordDouble addKeywordDouble(String keywordName, Double value) {
		// The name is lower-cased before lookup and storage. On a duplicate, the existing entry is
		// kept and null is returned.
		TreeSpecialKeywordDouble tskd = new TreeSpecialKeywordDouble(keywordName.toLowerCase(), value);
		if (!table.containsKey(tskd.getName())) {
			table.put(tskd.getName(), tskd);
		} else { // name already registered
			return null;
		}
		return tskd;
	}
	
	public TreeSpecialKeywordDoubleTable addKeywordDoubleTable(String keywordName, int size) {
		TreeSpecialKeywordDoubleTable tskdt = new TreeSpecialKeywordDoubleTable(keywordName.toLowerCase(), size);
		if (!table.containsKey(tskdt.getName())) {
			table.put(tskdt.getName(), tskdt);
		} else { // name already registered
			return null;
		}
		return tskdt;
	}
	
	public TreeSpecialKeywordInt addKeyword(String keywordName, Integer value) {
		TreeSpecialKeywordInt tski = new TreeSpecialKeywordInt(keywordName.toLowerCase(), value, false);
		if (!table.containsKey(tski.getName())) {
			table.put(tski.getName(), tski);
		} else { // name already registered
			return null;
		}
		return tski;
	}

	/**
	 * Like addKeyword, but getValue reports the value plus one: a value of 0 is read as 1.
	 */
	public TreeSpecialKeywordInt addKeywordMakeOneBased(String keywordName, Integer value) {
		TreeSpecialKeywordInt tski = new TreeSpecialKeywordInt(keywordName.toLowerCase(), value, true);
		if (!table.containsKey(tski.getName())) {
			table.put(tski.getName(), tski);
		} else { // name already registered
			return null;
		}
		return tski;
	}
	
	public void addTreeNodeKeyword(TreeNodeKeyword tnk) {
		// The first keyword registered with a particular name is kept.
		if (!table.containsKey(tnk.getName())) {
			table.put(tnk.getName(), tnk);
		}
	}

	public void addCustomKeyword(TreeSpecialKeyword tsk) {
		// The first keyword registered with a particular name is kept.
		if (!table.containsKey(tsk.getName())) {
			table.put(tsk.getName(), tsk);
		}
	}
	
}
