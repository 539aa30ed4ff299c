// Stand-in for the smart logical engine: reorders the BiDi text of string literals and comments
// in place, by the source language's delimiters, and leaves the code around them as it stands.
package com.ibm.etools.icerse.universal.bidiTools.smartlogical;

import com.ibm.editors.utils.BidiFlag;
import com.ibm.editors.utils.BidiFlagSet;
import com.ibm.editors.utils.BidiText;

/**
 * Language-aware transformation between logical and visual order.
 */
public class BidiSmartLogicalTransform
{
	private static final BidiFlagSet IMPLICIT = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT,
			BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_YES, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);
	private static final BidiFlagSet VISUAL = new BidiFlagSet(BidiFlag.TYPE_VISUAL,
			BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_NO, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);

	private char fileType;
	private char ordering;

	/**
	 * Sets the BiDi file type: 'B' COBOL, 'H' HLASM, 'P' PL/I, 'C' C and C++, 'X' XML.
	 */
	public void setFileType(char fileType)
	{
		this.fileType = fileType;
	}

	/**
	 * Sets the ordering: 'V' to visual, 'N' or 'L' to logical.
	 */
	public void setOrdering(char ordering)
	{
		this.ordering = ordering;
	}

	/**
	 * Reorders the literals and comments of each line of the text.
	 */
	public String transform(String text)
	{
		StringBuilder out = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int n = 0; n < lines.length; n++)
		{
			String line = lines[n];
			out.append(n > 0 ? "\n" : "");
			if (fileType == 'B' && line.length() > 6 && (line.charAt(6) == '*' || line.charAt(6) == '/'))
				out.append(line, 0, 7).append(reorder(line.substring(7)));
			else if (fileType == 'H' && line.startsWith("*"))
				out.append('*').append(reorder(line.substring(1)));
			else
				scan(line, out);
		}
		return out.toString();
	}

	private String[][] delimiters()
	{
		switch (fileType)
		{
			case 'C': return new String[][] {{"\"", "\""}, {"'", "'"}, {"/*", "*/"}, {"//", ""}};
			case 'P': return new String[][] {{"\"", "\""}, {"'", "'"}, {"/*", "*/"}};
			case 'B': return new String[][] {{"\"", "\""}, {"'", "'"}, {"*>", ""}};
			case 'H': return new String[][] {{"'", "'"}};
			case 'X': return new String[][] {{"\"", "\""}, {"'", "'"}, {"<!--", "-->"}, {">", "<"}};
			default: return new String[0][];
		}
	}

	private void scan(String line, StringBuilder out)
	{
		String[][] delimiters = delimiters();
		int i = 0;
		next: while (i < line.length())
		{
			for (String[] pair : delimiters)
				if (line.startsWith(pair[0], i))
				{
					i += pair[0].length();
					int end = pair[1].isEmpty() ? -1 : line.indexOf(pair[1], i);
					end = end < 0 ? line.length() : end;
					out.append(pair[0]).append(reorder(line.substring(i, end)));
					i = end;
					// the '<' that ends XML text opens the next tag
					if (end < line.length() && !pair[1].equals("<"))
					{
						out.append(pair[1]);
						i += pair[1].length();
					}
					continue next;
				}
			out.append(line.charAt(i++));
		}
	}

	private String reorder(String piece)
	{
		BidiText text = new BidiText(ordering == 'V' ? IMPLICIT : VISUAL, piece);
		return text.transform(ordering == 'V' ? VISUAL : IMPLICIT).toString();
	}
}
