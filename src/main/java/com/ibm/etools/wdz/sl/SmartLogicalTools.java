package com.ibm.etools.wdz.sl;

import com.ibm.editors.utils.BidiFlag;
import com.ibm.editors.utils.BidiFlagSet;
import com.ibm.editors.utils.BidiText;
import com.ibm.editors.utils.BidiTransform;
import com.ibm.etools.icerse.universal.bidiTools.smartlogical.BidiSmartLogicalTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Defines the types of smart logical ordering 
 */
public class SmartLogicalTools 
{
	/**
	 * Outbound to Visual
	 */
	public static char ORDER_VISUAL 			= 'V';

	/**
     * Inbound to Native logical
     */
	public static char ORDER_NATIVE_LOGICAL 	= 'N';

    /**
     * Inbound to Logical - processing is from the visual results of SmartLogical Transformations
     */
    public static char ORDER_LOGICAL_FROM_VISUAL	= 'L';
	
	/* Language values		  */
	public static char L_NONE 	      			= ' ';
	public static char L_COBOL	     			= 'B';
	public static char L_HLASM       			= 'H';
	public static char L_PLI         			= 'P';	
	public static char L_C         				= 'C';
	/**
	 * C++ shares the C file type, so the two cannot be told apart by actualFileType.
	 */
	public static char L_CPP         			= L_C;
	public static char L_XML		 			= 'X';

	public static String UNKNOWN_LANGUAGE       = "unknown";

	public static final String SL_PROPERTY_NAME = "SmartLogical";

    private String language = null;
    private IFile file = null;
    private char type;
	private static String keyValueSeparator = "=";
	private static String entrySeparator = "|";

	private char actualFileType ;
    
	boolean isTransformationEnabled;//transformation is set up.
	boolean isParserEnabled;//parser/transform is set up and whether or not transform should actually be used.
	BidiSmartLogicalTransform transformEngine;
	
	private Map<String, String> bidiMap;
	//the static variables are initialized through the startSLSupport method.
    static HashMap<String, Character> bidiLanguages = null;
 	//the language ids accepted when a language is passed in explicitly.

    char []defLanguages = {
    		L_COBOL,
   			L_HLASM,
   			L_PLI, 
   			L_C,
    		L_XML};
    
    boolean isIsolated;
    
	public static final String LRM = "\u200e";

	public static BidiFlagSet flagsVis 
			= new BidiFlagSet(BidiFlag.TYPE_VISUAL, 
					BidiFlag.ORIENTATION_LTR, 
					BidiFlag.SWAP_NO, BidiFlag.TEXT_SHAPED, 
					BidiFlag.NUMERALS_NOMINAL);

	public static BidiFlagSet flagsVisUnsh
	 = new BidiFlagSet(BidiFlag.TYPE_VISUAL, 
			 BidiFlag.ORIENTATION_LTR, 
			 BidiFlag.SWAP_NO, BidiFlag.TEXT_NOMINAL, 
			 BidiFlag.NUMERALS_NOMINAL);

	public static BidiFlagSet flagsLog
	 = new BidiFlagSet(
			 BidiFlag.TYPE_IMPLICIT, 
			 BidiFlag.ORIENTATION_LTR, 
			 BidiFlag.SWAP_YES, 
			 BidiFlag.TEXT_NOMINAL, 
			 BidiFlag.NUMERALS_NOMINAL);

	/**
	 * Creates a SmartLogical tool for the given ordering type and language.
	 */
	public SmartLogicalTools(char type, char lang) 
    {
		this(null, type, lang, null);
    }

	/**
	 * Creates a SmartLogical tool for the given file; the language is
	 * derived from the file extension.
	 */
	public SmartLogicalTools(IFile file, char type) 
    {
		this(file, type, L_NONE, null);		
    }
    
	/**
	 * Creates a SmartLogical tool for the given file, ordering type and language.
	 */
	public SmartLogicalTools(IFile file, char type, char lang) 
    {
		this(file, type, lang, null);
    }

	public SmartLogicalTools(String fExt, char type) 
    {
		this(null, type, L_NONE, fExt);
    }

	public SmartLogicalTools(IFile file, char type, char lang, String fExt) 
	{
		init(); //read the language manager extensions to populate bidiMap
				
		// An explicit language that is not in defLanguages is treated as L_NONE, which makes the
		// constructor fall back to the file or extension lookup.
		if (lang != L_NONE) //an explicit language must be one of the supported ones
		{
       		boolean isFound = false;
    		for (int i=0; i<this.defLanguages.length; i++)
    		{
    			if (lang == defLanguages[i])
    			{
    				isFound = true;
    				break;
    			}
    		}
    		if (!isFound)
    		{
    			lang = L_NONE;
    		}
		}
		
		// When an explicit language is given and accepted, it is used directly as the BiDi file
		// type, and no extension lookup is done.
		Character fileType = (lang == L_NONE) ? null : new Character(lang);
		this.actualFileType = lang;
		
		this.file = file; //set up full constructor
		
		// An unrecognised ordering type leaves both transformation and parser disabled. In that
		// case transform returns null and parse returns the input unchanged.
		if (!(        	type == SmartLogicalTools.ORDER_LOGICAL_FROM_VISUAL
		    		||	type == SmartLogicalTools.ORDER_NATIVE_LOGICAL
		    		||  type == SmartLogicalTools.ORDER_VISUAL)) {
			return;
		}
	
		this.type = type;
		
		this.isTransformationEnabled = true;//so if transformationenabled() is 
		//called, it returns the right answer...
    	if ((file == null) && lang == L_NONE && fExt == null)
    		return; //no issue to parse.
       
    	//Insure we have enough information to parse the file or extension.

		String ext = fExt;
		if (lang == L_NONE)
		{		
			if (file != null)
				ext = file.getFileExtension();
			//get language for file
			language = bidiMap.get(ext);
			if (language == null)
			{
				return; //abort parse... dont have a language id we can look up
			}
			// Lookup keys in bidiLanguages are expected to be lower case, so the name is
			// lower-cased before the lookup.
			language = language.toLowerCase();
			// Until startSLSupport has been called, no language can be resolved, and the tool
			// stays transform-enabled without a parser.
			if (bidiLanguages == null)
			{
				return; //abort parse... dont have a language id we can look up
			}
			fileType = bidiLanguages.get(language);
		}
     
		//
    	//Must have a BiDi file type for the language to support BiDi parsing

		if (fileType == null)
			return; //abort parse, not setup for BiDi
        
        this.actualFileType = fileType.charValue();
		isParserEnabled = true;//so if transformationenabled() is called, it returns the right answer...
        transformEngine = new BidiSmartLogicalTransform();
        transformEngine.setFileType(fileType.charValue());
        transformEngine.setOrdering(type); //visual, native or logical from visual
	}

	public boolean isTransformEnabled()
	{
		return this.isTransformationEnabled;
	}

	/**
	 * isParserEnabled returns whether a language-aware transform
	 * engine was set up for this tool.
	 * @return the isParserEnabled
	 */
	public boolean isParserEnabled() {
		return this.isParserEnabled;
	}

	/**
	 * Transform the input text into the specific representation
	 * required by the BiDi element.
	 * @param text
	 * @return altered text, which may or not have the same
	 * amount of characters as the input
	 */
	public String transform(String text)
	{
		if (!this.isTransformationEnabled ) 
		{
			// A null result means no transformation was done. The caller should use the input as
			// it stands.
			return null; //null tells caller to handle the input
			//and out is the same value
		}
	
		if (isParserEnabled)
		{
			if (type == SmartLogicalTools.ORDER_LOGICAL_FROM_VISUAL)
			{
				// If they want to get logical from visual, first get
				// the visual (deshape, swap) and then get logical from
				// a non-shaped, non-swapped SL to Visual transformation
				BidiText textIn = new BidiText(flagsLog, text);

				BidiTransform bdx = new BidiTransform();
				bdx.flags = flagsVis;
				bdx.removeMarkers = true;

				// The BidiTransform is used only as a carrier for its flags. The call receives
				// bdx.flags alone, so removeMarkers is not passed to the text transform.
				BidiText textOut = textIn.transform(bdx.flags);
				text = SmartLogicalTools.insertMarkersForWinCompart(textOut.toString());

				// Now that we have "regular" visual from the input, do the
				// reverse of what we normally do to get logical from visual
				transformEngine.setOrdering(SmartLogicalTools.ORDER_VISUAL);
				text = transformEngine.transform(text);
				transformEngine.setOrdering(this.type);
				return text;
			}
			else if (this.type == SmartLogicalTools.ORDER_VISUAL)
				return transformEngine.transform(text);
			else 
				return transformEngine.transform(text);
		} 
	
		else 
		{
			//no language-aware engine: use plain BiDi transformations only
			
        	if (this.type == SmartLogicalTools.ORDER_LOGICAL_FROM_VISUAL)
        		return text; //as is - essentially a noop - for non-BiDi enabled parser.
			
			else if (this.type == SmartLogicalTools.ORDER_VISUAL)
			{
				//insert markers between digits and following rtl text
				text = SmartLogicalTools.insertMarkersForWinCompart(text);
				//then make visual
				
				BidiText textIn = !this.isIsolated ? 
						new BidiText(flagsVis, text) :
					 	new BidiText(flagsVisUnsh, text);

				BidiTransform bdx = new BidiTransform();
				bdx.flags = flagsLog;
				bdx.insertMarkers = true;
			
				BidiText textOut = textIn.transform(bdx.flags);
				return textOut.toString();
			}
			
			else //inbound
				{
					//native logical: round trip through visual, inserting markers,
					//and back to logical
				
					BidiText textIn = new BidiText(flagsLog, text);

					BidiTransform bdx = new BidiTransform();
					bdx.flags = flagsVis;
					bdx.roundTrip = true;
				
					BidiText textOut = textIn.transform(bdx.flags);
					text = textOut.toString();
				
					// The second pass reads the round-tripped visual text and, after markers are
					// added between digits and right-to-left text, converts it back to implicit
					// logical order.
					textIn = new BidiText(flagsVis, insertMarkersForWinCompart(text));

					bdx = new BidiTransform();
					bdx.flags = flagsLog;
					bdx.insertMarkers = true;

					textOut = textIn.transform(bdx.flags);
					return textOut.toString();
				}		
		}		
	}
	
	/**
	 * Transforms the text when both transformation and the language-aware
	 * parser are enabled; otherwise returns the input unchanged.
	 * @param text
	 * @return the transformed or original text
	 */
	public String parse(String text)
	{
		if (this.isTransformationEnabled && isParserEnabled)
		{
			return this.transform(text);
		} 
		else
			return text;
	}

	/*
	 * Get list of extension to language mappings from 
	 * com.ibm.ftt.language.manager extension registry data
	 */
	protected void init()
	{
		// bidiMap is rebuilt for each instance from the extension registry, so every constructor
		// reads the registry.
		bidiMap = new HashMap<String, String>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint("com.ibm.ftt.language.manager", "languages"); 
		if (ep == null)
		{
			return;
		}
		IExtension[] extensions = ep.getExtensions();
		if (extensions == null || extensions.length <= 0)
		{
			return;
		}
		
		for (int i = 0; i < extensions.length; i++) //for each extension found
		{
			IExtension extension = extensions[i];
			IConfigurationElement[] configElements = extension.getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) //for each configuration element
			{
				IConfigurationElement element = configElements[j];
				// Only "language" elements are read. Their "include" children add extra extensions
				// that map to the same language.
				if (element.getName().equalsIgnoreCase("language")) 
				{
					String language = element.getAttribute("name");
					String exts = element.getAttribute("extensions");
					addExtensionsToLanguage(language, exts);
					
					IConfigurationElement[] children = element.getChildren();
					for (int k=0; k<children.length; k++)
					{
						IConfigurationElement child = children[k]; //for each child configuration element 
						if (child.getName().equals("include"))
						{
							String includeExtensions = child.getAttribute("includeExtensions");
							addExtensionsToLanguage(language, includeExtensions);
						}
					}
						
				}
			}
		}
	}

	public void addExtensionsToLanguage(String language, String extensions)
	{
		// set up mappings for each extension found
		StringTokenizer st = new StringTokenizer(extensions);
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			/*
			 * no check for a previous mapping is made; a later
			 * mapping replaces an earlier one
			 */
			if (!token.equals(".")) //a lone "." is not an extension
				bidiMap.put(token, language);
		}
	}


	/**
	 * @return Returns the type.
	 */
	public int getType() {
		// The char ordering code is returned widened to int, for example 'V' gives 86.
		return this.type;
	}

	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * @return Returns the file.
	 */
	public IFile getFile() {
		return this.file;
	}

	/**
	 * @return Returns the fileType.
	 */
	public char getFileType() {
		// This is the explicit language, or the resolved file type when a parser was set up.
		// Otherwise it is L_NONE.
		return this.actualFileType;
	}

	public void setIsolated(boolean isolated) {
		this.isIsolated = isolated;
	}
	
	public boolean isIsolated(){
		return this.isIsolated;
	}

	/**
	 * Registers the language id to BiDi file type mappings and publishes
	 * them as the SmartLogical system property.
	 * @param languages map of language ids to BiDi file types
	 */
	public static void startSLSupport (HashMap languages)
	{
		// The map is cloned, so later changes to the caller's map do not affect lookups. It is
		// static and shared by every instance, and its values are expected to be Character.
		bidiLanguages = (HashMap)languages.clone();
		
		StringBuffer out = new StringBuffer();
		if (bidiLanguages.size() > 0)
		{
			Set<String> keys = bidiLanguages.keySet();
			for (String key : keys) 
			{
				
				Character value = bidiLanguages.get(key);
				out.append(key + keyValueSeparator + value + entrySeparator);
			}
		}
		// The property holds entries of the form key=value|, for example "cobol=B|pl1=P|". The
		// order follows the HashMap iteration order, and an empty map sets an empty string.
		System.setProperty(SL_PROPERTY_NAME, out.toString());
	}

	/**
	 * Loop through the string and insert an LRM wherever a run of digits
	 * is directly followed by a right-to-left character.
	 * @param text input text to be modified
	 * @return text representing the input with LRMs inserted when
	 * appropriate. 
	 */
	public static String insertMarkersForWinCompart(String text)
	{
		ArrayList list = new ArrayList();
		int index = 0;
		boolean isDigit = false;
		
		//find locations to insert markers
		for (int i=0; i<text.length(); i++)
		{
			byte dir = Character.getDirectionality(text.charAt(i));
			if (dir == Character.DIRECTIONALITY_EUROPEAN_NUMBER)
			{
				isDigit = true;
			} 
			else if (isDigit)
			{
				// A marker position is recorded only when the character right after a run of
				// European digits is strong right-to-left (Hebrew or Arabic). Any other character,
				// including a space or a weak one, ends the run without a marker.
				if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
					dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
					{
						// Positions are appended in ascending order because index always equals
						// the list size here.
						list.add(index, Integer.valueOf(i));
						index +=1;
					}
				isDigit = false;
			}	
		}
		
		if (index > 0)
		{
			//insert markers from the end so earlier positions stay valid
			StringBuffer buf = new StringBuffer(text);
			for (int i = index -1; i >= 0; i--)
			{
				// Markers are inserted from the last recorded position back to the first, so each
				// insertion shifts only text after it and the earlier recorded indices still point
				// at the right characters. For "12אב34גד" positions 2 and 6 become 3 and 8 in the
				// result.
				buf.insert(((Integer)list.get(i)).intValue(), LRM);
			}
			return buf.toString();
		}
		
		return text;
	}
 }
