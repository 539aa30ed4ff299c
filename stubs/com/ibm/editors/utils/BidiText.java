// Stand-in for the editors' BiDi utilities: text in a layout, reordered on the JDK's java.text.Bidi.
package com.ibm.editors.utils;

import java.text.Bidi;
import java.text.Normalizer;

/**
 * A text in a given BiDi layout.
 */
public class BidiText
{
	private static final String MIRRORED = "()[]{}<>\u00ab\u00bb";
	/** Presentation forms by Arabic letter: isolated, final, initial, medial. */
	private static final char[][] FORMS = new char[0x100][];
	static
	{
		String[] names = {"ISOLATED FORM", "FINAL FORM", "INITIAL FORM", "MEDIAL FORM"};
		for (char c = '\uFE70'; c <= '\uFEFC'; c++)
		{
			String name = Character.getName(c);
			String letter = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC);
			if (name == null || !name.startsWith("ARABIC LETTER") || letter.length() != 1)
				continue;
			for (int f = 0; f < names.length; f++)
				if (name.endsWith(names[f]))
				{
					int k = letter.charAt(0) - 0x600;
					if (FORMS[k] == null)
						FORMS[k] = new char[4];
					FORMS[k][f] = c;
				}
		}
	}

	private final BidiFlagSet flags;
	private final String text;

	/**
	 * Creates a text in the given layout.
	 */
	public BidiText(BidiFlagSet flags, String text)
	{
		this.flags = flags;
		this.text = text;
	}

	/**
	 * Returns this text in the layout <code>to</code>, line by line.
	 */
	public BidiText transform(BidiFlagSet to)
	{
		StringBuilder out = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int n = 0; n < lines.length; n++)
		{
			String line = lines[n];
			if (flags.text != to.text)
				line = to.text == BidiFlag.TEXT_SHAPED ? shape(line) : deshape(line);
			if (flags.type != to.type && !line.isEmpty())
				line = reorder(line, flags.swap != to.swap);
			out.append(n > 0 ? "\n" : "").append(line);
		}
		return new BidiText(to, out.toString());
	}

	private static String reorder(String line, boolean swap)
	{
		Bidi bidi = new Bidi(line, Bidi.DIRECTION_LEFT_TO_RIGHT);
		int count = bidi.getRunCount();
		Integer[] runs = new Integer[count];
		byte[] levels = new byte[count];
		for (int i = 0; i < count; i++)
		{
			runs[i] = i;
			levels[i] = (byte) bidi.getRunLevel(i);
		}
		Bidi.reorderVisually(levels, 0, runs, 0, count);
		StringBuilder out = new StringBuilder();
		for (int run : runs)
		{
			StringBuilder piece = new StringBuilder(line.substring(bidi.getRunStart(run), bidi.getRunLimit(run)));
			if (bidi.getRunLevel(run) % 2 == 1)
			{
				piece.reverse();
				for (int i = 0; swap && i < piece.length(); i++)
				{
					int m = MIRRORED.indexOf(piece.charAt(i));
					if (m >= 0)
						piece.setCharAt(i, MIRRORED.charAt(m ^ 1));
				}
			}
			out.append(piece);
		}
		return out.toString();
	}

	private static char[] forms(String line, int i)
	{
		char c = i >= 0 && i < line.length() ? line.charAt(i) : 0;
		return c >= 0x600 && c < 0x700 ? FORMS[c - 0x600] : null;
	}

	private static String shape(String line)
	{
		char[] out = line.toCharArray();
		for (int i = 0; i < out.length; i++)
		{
			char[] f = forms(line, i), before = forms(line, i - 1), after = forms(line, i + 1);
			if (f == null)
				continue;
			boolean joinsBefore = before != null && before[2] != 0 && f[1] != 0;
			boolean joinsAfter = after != null && after[1] != 0 && f[2] != 0;
			char form = f[(joinsBefore ? 1 : 0) + (joinsAfter ? 2 : 0)];
			out[i] = form != 0 ? form : f[0];
		}
		return new String(out);
	}

	private static String deshape(String line)
	{
		StringBuilder out = new StringBuilder();
		for (char c : line.toCharArray())
		{
			Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
			boolean form = block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
			out.append(form ? Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC) : String.valueOf(c));
		}
		return out.toString();
	}

	/**
	 * Returns the text.
	 */
	public String toString()
	{
		return text;
	}
}
