// Stand-in for the editors' BiDi utilities: the options of a transformation.
package com.ibm.editors.utils;

/**
 * Options of a transformation; SmartLogicalTools hands on only its flags.
 */
public class BidiTransform
{
	/** The layout to transform to. */
	public BidiFlagSet flags;
	/** Whether markers are inserted. */
	public boolean insertMarkers;
	/** Whether markers are removed. */
	public boolean removeMarkers;
	/** Whether the transformation must round trip. */
	public boolean roundTrip;
}
