// Stand-in for the editors' BiDi utilities: the layout of a BiDi text.
package com.ibm.editors.utils;

/**
 * The five attributes of a BiDi text layout.
 */
public class BidiFlagSet
{
	final BidiFlag type, orientation, swap, text, numerals;

	/**
	 * Creates a layout from its type, orientation, swapping, shaping and numerals.
	 */
	public BidiFlagSet(BidiFlag type, BidiFlag orientation, BidiFlag swap, BidiFlag text, BidiFlag numerals)
	{
		this.type = type;
		this.orientation = orientation;
		this.swap = swap;
		this.text = text;
		this.numerals = numerals;
	}
}
