/*
 * Enumerates file format revisions, each carrying a packed int code in the layout
 * FileVersion.recalcInt builds, which FileVersion's lt, lte, gt, gte and eq compare against. The
 * alias constants take the code of another constant through the second constructor, so comparing
 * against an alias gives the same result as comparing against its target.
 */
package com.dradalia.treeagepro.core.util;

public enum FileRevision{
	v250(0x00020500),
    v254(0x00020504),
    v255(0x00020505),
    v260(0x00020600),
    v26b1(0x000206b1),
    v26b2(0x000206b2),
    v26b5(0x000206b5),
    v26f2(0x000206e2),
    v30(0x00030000),
    v304(0x000300e4),
    v309(0x000300e9),
    v30b2(0x000300b2),
    v30b4(0x000300b4),
    v30b7(0x000300b7),
    v30b9(0x000300B9),
    v30A(0x000300EA),
    v35(0x00030500),
    v35b2(0x000305B2),
    v35b4(0x000305B4),
    v35b6(0x000305B6),
    v40 (0x00040000),
    v40b1(0x000400B1),
    v40b4(0x000400B4),
    v50(0x00050000),
    v50b1(0x000500B1),
    v50b4(0x000500B4),
    v50b5(0x000500B5),
    v50b6(0x000500B6),
    v50b7(0x000500B7),
    v50b8(0x000500B8),
    v50b9(0x000500B9),
    v50b11(0x000500BE),
    v50b12(0x000500CE),
    v500(0x000500E0),
    v501(0x000500E1),
    v502(0x000500E2),
    v507(0x000500E7),
    v509(0x000500E9),
	v5010(0x000500EA),
	v5011(0x000500EB),
	v5012(0x000500EC),
	v5013(0x000500ED),

    pStartTableFileExtras(v5012),
    infopPrior50Vers(v50b8),
    pCur50Vers(v500),
	v700(0x00070000),
    pCurEclipseVers(v700);

    
    /**
     * Package-private so FileVersion can read it directly.
     */
    final int ver;

    FileRevision(int ver){
        this.ver = ver;
    }
    
    FileRevision(FileRevision fileRevision){
    	this.ver = fileRevision.ver;
    }
}
