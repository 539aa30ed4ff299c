/*
 * JUnit tests for SmartLogicalTools, run against the stub BiDi engine and the registry that
 * SmartLogicalExample starts. They check how a language and BiDi file type are found from an
 * extension, a file or explicit letters. They also check what transform and parse give for each
 * ordering, and where LTR markers are inserted.
 */
package com.ibm.etools.wdz.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.etools.wdz.sl.example.SmartLogicalExample;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SmartLogicalToolsTest
{
	@BeforeClass
	public static void startRegistry() throws Exception
	{
		SmartLogicalExample.startRegistry();
	}

	/**
	 * startSLSupport holds static state, so the map is reset before each test; otherwise the
	 * smaller map of startSLSupportPublishesACopy would leak into later tests.
	 */
	@Before
	public void startLanguages()
	{
		HashMap<String, Character> languages = new HashMap<String, Character>();
		languages.put("cobol", 'B');
		languages.put("pli", 'P');
		languages.put("c", 'C');
		SmartLogicalTools.startSLSupport(languages);
	}

	@Test
	public void startSLSupportPublishesACopy()
	{
		HashMap<String, Character> languages = new HashMap<String, Character>();
		languages.put("cobol", 'B');
		SmartLogicalTools.startSLSupport(languages);
		languages.put("c", 'C');
		// The property lists each entry as name=letter followed by '|', so a one-entry map gives
		// "cobol=B|".
		assertEquals("cobol=B|", System.getProperty("SmartLogical"));
		// "c" was put after publishing, so it has no BiDi type and the parser stays off.
		assertFalse(new SmartLogicalTools("c", 'V').isParserEnabled());
		assertTrue(new SmartLogicalTools("cbl", 'V').isParserEnabled());
	}

	@Test
	public void findsTheLanguage()
	{
		SmartLogicalTools byExtension = new SmartLogicalTools("cbl", 'V');
		assertEquals("cobol", byExtension.getLanguage());
		assertEquals('B', byExtension.getFileType());
		assertEquals('V', byExtension.getType());
		assertTrue(byExtension.isTransformEnabled() && byExtension.isParserEnabled());

		// The proxy answers only getFileExtension, with "pl1", and gives null for every other
		// call, so the language is found from the extension alone.
		IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
				(proxy, method, args) -> method.getName().equals("getFileExtension") ? "pl1" : null);
		SmartLogicalTools byFile = new SmartLogicalTools(file, 'N');
		assertEquals("pli", byFile.getLanguage());
		assertEquals('P', byFile.getFileType());
		assertEquals("cobol", new SmartLogicalTools("cpy", 'V').getLanguage());

		// A known language without a BiDi type still allows plain transformation but not the
		// parser; an unknown extension such as "txt" gives a null language.
		SmartLogicalTools noBidiType = new SmartLogicalTools("jcl", 'V');
		assertEquals("jcl", noBidiType.getLanguage());
		assertTrue(noBidiType.isTransformEnabled());
		assertFalse(noBidiType.isParserEnabled());
		assertNull(new SmartLogicalTools("txt", 'V').getLanguage());

		// The explicit form takes the ordering first and the file type second; a letter outside
		// the supported ones becomes ' ' and disables the parser.
		SmartLogicalTools explicit = new SmartLogicalTools('V', 'H');
		assertEquals('H', explicit.getFileType());
		assertTrue(explicit.isParserEnabled());
		SmartLogicalTools unsupported = new SmartLogicalTools('V', 'Z');
		assertEquals(' ', unsupported.getFileType());
		assertFalse(unsupported.isParserEnabled());
	}

	@Test
	public void unknownOrderingTransformsNothing()
	{
		SmartLogicalTools tools = new SmartLogicalTools("cbl", 'Q');
		assertFalse(tools.isTransformEnabled() || tools.isParserEnabled());
		// With an unknown ordering, transform gives null, while parse hands back its input.
		assertNull(tools.transform("אב"));
		assertEquals("אב", tools.parse("אב"));
	}

	@Test
	public void toVisual()
	{
		// Hebrew runs are reversed, Latin text stays, and an LRM is put between the digits and the
		// Hebrew that follows them.
		assertEquals("גבא abc 12\u200eבא", new SmartLogicalTools("txt", 'V').transform("אבג abc 12אב"));
		SmartLogicalTools tools = new SmartLogicalTools("txt", 'V');
		// Presentation forms come back as nominal letters in reversed order; when isolated is set
		// they stay shaped and are only reversed.
		assertEquals("\u0627\u0628", tools.transform("\uFE91\uFE8E"));
		tools.setIsolated(true);
		assertEquals("\uFE8E\uFE91", tools.transform("\uFE91\uFE8E"));
		// For C, only the literal and the comment are reversed, and the code around them is kept.
		assertEquals("x = \"גבא\"; // הד", new SmartLogicalTools("c", 'V').transform("x = \"אבג\"; // דה"));
	}

	@Test
	public void toNativeLogical()
	{
		assertEquals("abc بيت אב", new SmartLogicalTools("txt", 'N').transform("abc بيت אב"));
		assertEquals("x = \"אבג\"; // דה", new SmartLogicalTools("c", 'N').transform("x = \"גבא\"; // הד"));
	}

	@Test
	public void logicalFromVisual()
	{
		String line = "       DISPLAY \"שלום\" \"עולם\".";
		// With no language, 'L' returns the very same string; for COBOL the two literals trade
		// places while each keeps its letters.
		assertSame(line, new SmartLogicalTools("txt", 'L').transform(line));
		assertEquals("       DISPLAY \"עולם\" \"שלום\".", new SmartLogicalTools("cbl", 'L').transform(line));
	}

	@Test
	public void parseNeedsTheParser()
	{
		// Only the parser path reorders, so "txt" comes back unchanged.
		assertEquals("DISPLAY \"בא\"", new SmartLogicalTools("cob", 'V').parse("DISPLAY \"אב\""));
		assertEquals("abc אב", new SmartLogicalTools("txt", 'V').parse("abc אב"));
	}

	@Test
	public void insertsMarkersAfterDigitsBeforeRightToLeft()
	{
		// A marker goes only where a digit is directly followed by a right-to-left letter; a space
		// or a Latin letter after the digit gets none.
		assertEquals("12\u200eאב34\u200eגד", SmartLogicalTools.insertMarkersForWinCompart("12אב34גד"));
		assertEquals("1\u200eب", SmartLogicalTools.insertMarkersForWinCompart("1ب"));
		assertEquals("12 אב 3a", SmartLogicalTools.insertMarkersForWinCompart("12 אב 3a"));
	}
}
