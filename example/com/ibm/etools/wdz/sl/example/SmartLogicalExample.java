/*
 * Command-line driver that sets up the host's part for SmartLogicalTools and then filters standard
 * input to standard output. main starts the extension registry, then publishes the language map,
 * and only then builds a SmartLogicalTools from the extension and ordering arguments. Each input
 * line is then transformed and printed, or echoed unchanged when transform gives null.
 */
package com.ibm.etools.wdz.sl.example;

import com.ibm.etools.wdz.sl.SmartLogicalTools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * Does the host's part for SmartLogicalTools, then transforms standard input:
 * <code>SmartLogicalExample extension V|N|L [isolated]</code>
 */
public class SmartLogicalExample
{
	/**
	 * Starts the registry and the BiDi languages, then prints each line of standard input transformed.
	 */
	public static void main(String[] args) throws Exception
	{
		// The extension and ordering are required; the third argument is optional and counts only
		// when it is exactly "isolated".
		if (args.length < 2)
		{
			System.err.println("usage: SmartLogicalExample extension V|N|L [isolated]");
			System.exit(1);
		}
		startRegistry();
		// Keys are language names and values are BiDi file type letters; the test shows
		// startSLSupport takes a copy, so later changes to this map are not seen.
		HashMap<String, Character> languages = new HashMap<String, Character>();
		languages.put("cobol", SmartLogicalTools.L_COBOL);
		languages.put("pli", SmartLogicalTools.L_PLI);
		languages.put("c", SmartLogicalTools.L_C);
		languages.put("cpp", SmartLogicalTools.L_CPP);
		languages.put("hlasm", SmartLogicalTools.L_HLASM);
		languages.put("xml", SmartLogicalTools.L_XML);
		SmartLogicalTools.startSLSupport(languages);

		// Only the first character of the ordering argument is used, so "Visual" acts as 'V'; an
		// unknown letter such as 'Q' turns transformation off.
		SmartLogicalTools tools = new SmartLogicalTools(args[0], args[1].charAt(0));
		tools.setIsolated(args.length > 2 && args[2].equals("isolated"));
		System.err.println("language " + tools.getLanguage() + ", file type '" + tools.getFileType()
				+ "', parser " + (tools.isParserEnabled() ? "enabled" : "off"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Autoflush prints each line at once, and UTF-8 is used for both streams whatever the
		// platform charset is.
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			String text = tools.transform(line);
			out.println(text != null ? text : line);
		}
	}

	/**
	 * Runs the extension registry outside OSGi as the default one and adds the
	 * language manager's stubs/plugin.xml to it.
	 */
	public static void startRegistry() throws Exception
	{
		// The same token must go to addContribution, because the registry checks it against the
		// token it was created with.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The path is relative to the working directory, so running from elsewhere fails here with
		// FileNotFoundException.
		try (InputStream xml = new FileInputStream("stubs/plugin.xml"))
		{
			registry.addContribution(xml, ContributorFactorySimple.createContributor("com.ibm.ftt.language.manager"),
					false, "plugin.xml", null, token);
		}
	}
}
