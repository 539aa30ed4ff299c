// Stand-in for the editors' BiDi utilities: the flags that SmartLogicalTools names.
package com.ibm.editors.utils;

/**
 * One attribute value of a BiDi text layout.
 */
public enum BidiFlag
{
	/** Text stored in display order. */
	TYPE_VISUAL,
	/** Text stored in logical order. */
	TYPE_IMPLICIT,
	/** Left-to-right base orientation. */
	ORIENTATION_LTR,
	/** Mirrored characters are swapped. */
	SWAP_YES,
	/** Mirrored characters are not swapped. */
	SWAP_NO,
	/** Arabic letters in their presentation forms. */
	TEXT_SHAPED,
	/** Arabic letters in their nominal forms. */
	TEXT_NOMINAL,
	/** European digits. */
	NUMERALS_NOMINAL
}
