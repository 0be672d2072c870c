import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static-only holder for images, strings, fonts, sounds and RMS records; every table is shared
 * process-wide.
 */
public final class ResourceManager {
	private static java.util.Timer timer = new java.util.Timer();
	
	public static void sleep(long msec)
	{
		// delegates to thread-sleep function
		try
		{
			Thread.sleep(msec);
		}
		catch(Exception ex)
		{
			// do nothing here, simply ignore this exception
		}
	}
	
	private static java.util.Random r = new java.util.Random();
	
	public static int nextRandom(int val)
	{
		// A zero bound returns 0 because the modulo would throw. Math.abs(Integer.MIN_VALUE) stays
		// negative, so that one draw yields a value in (-val, 0].
		if(val == 0) return 0;
		else return Math.abs(r.nextInt()) % val;
	}
	
	// SOUNDS
	private static SoundManager soundManager = null;

	public static void setSoundManager( SoundManager sm )
	{
		soundManager = sm;
	}

	private static void loadSound( final String key, final String filename, final String mimeType )
	{
		if( soundManager != null )
		{
			soundManager.loadSound( key, filename, mimeType );
		}
	}

	public static void setSoundEnabled( final boolean enabled )
	{
		if( soundManager != null )
		{
			soundManager.setEnabled( enabled );
		}
	}

	public static boolean isSoundEnabled()
	{
		if( soundManager != null )
		{
			return soundManager.getEnabled();
		}
		else
		{
			return false;
		}
	}
	
	// Plays a sound with the given priority and minimum play time (-1 loops it).
	public static void playSound( String key, int priority, int durationMillis )
	{
		if( soundManager != null )
		{
			soundManager.play( key, priority, durationMillis );
		}
	}

	public static void stopSounds()
	{
		if( soundManager != null )
		{
			soundManager.stopPlayback();
		}
	}

	// IMAGES
	// loads an image from a file
	private static Image loadImage(String filename)
	{
		// Any failure is printed and yields null, so the entry is registered without an image and
		// getImage later fails on that key.
		Image image = null;
		try
		{
			// create an image using the filename
			image = Image.createImage(filename);
		}
		catch(Exception ex)
		{
			// print the exception and return null
			ex.printStackTrace();
		}
		// and return the image
		return image;
	}

	private static Hashtable images;
	private static char languagePrefix = 'E';
	private static final Hashtable customFonts = new Hashtable();
	
	private static Object[] createImageEntry()
	{
		// every entry consists of the following fields:
		// 0 ::= (String) path to the resource
		// 1 ::= (Integer) specified image width (for animations)
		// 2 ::= (Integer) specified image height (for animations)
		// 3 ::= (Integer) initialized if 1, not initialized if 0
		// 4 ::= (Image) the javax.microedition.lcdui.Image instance
		
		return new Object[5];
	}
	
	/**
	 * Width and height are stored as given; the loader passes 1 when a line has only a filename.
	 */
	private static void registerImage(final String key, final String filename, final int width, final int height, final boolean initialize)
	{
		// register the image here
		Object[] entry = createImageEntry();
		// write the image path into the entry array
		entry[0] = filename;
		// write width (or 1 if not specified)
		entry[1] = new Integer(width);
		// write height (or 1 if not specified)
		entry[2] = new Integer(height);
		// initialize image (if wanted)
		entry[3] = (initialize ? new Integer(1) : new Integer(0));
		// if we want to initialize the image here
		if(initialize) entry[4] = loadImage(filename);
		else entry[4] = null;
		// and put the entry into the image table
		putImageEntry(key, entry);
	}
	
	private static void putImageEntry(final String key, Object[] entry)
	{
		if(entry == null) throw new RuntimeException(key + ": Image cannot be null");
		if(key == null) throw new RuntimeException("Key cannot be null");
		// create hashtable
		if(images == null)
		{
			images = new Hashtable();
		}
		// check if hashtable already contains an entry
		Object[] e = (Object[])images.get(key);
		// Keys are write-once; registering the same key twice, even from a second resource file,
		// throws.
		if(e != null) throw new RuntimeException("Key already used");
		else
		{
			images.put(key, entry);
		}
	}
	
	public static Image getImage(final String key)
	{
		// to find the image we take it from our hashtable
		if(images == null)
		{
			throw new RuntimeException("No images/mappings have been added to lookup table");
		}
		Object[] entry = (Object[])images.get(key);
		// Throws both for an unknown key and for an entry that was never loaded or failed to load.
		if(entry == null || entry[4] == null) 
		{
			// throw exception since the resource cannot be found
			throw new RuntimeException("Unable to find key: " + key);
		}
		return (Image)entry[4];
	}
	
	public static byte[] loadBytes(String filename)
	{
		// we first try to load the data from a record store, which
		// might have the resource stored...
		try
		{
			byte[] data;
			// A record store with the same name takes priority over the JAR file, so data imported
			// via importDataBlocks overrides packaged resources.
			if((data = readRecordStore(filename)) != null) return data;
		}
		catch(Exception recordRead)
		{
			// ignore this for now
		}
		// if the above doesn't work, we try again to load the file from the JAR
		try
		{
			byte[] data;
			if((data = readJarResource(filename)) != null) return data;
		}
		catch(Exception resourceRead)
		{
			// ignore this for now either
		}
		// nothing could be loaded
		return null;
	}
	
	private static Hashtable strings;
	
	public static String getString(final String key)
	{
		// first check if we have the text well-mapped
		if(strings != null)
		{
			Object obj;
			// The unprefixed key wins over the language-specific one, e.g. "title" before
			// "E_title".
			if((obj = strings.get(key)) != null) return (String)obj;
			else if((obj = strings.get(languagePrefix + "_" + key)) != null) return (String)obj;
		}
		// then try to load the resource under the plain key
		try
		{
			// If both loads fail, loadBytes returns null and the String constructor throws; the
			// prefixed retry then propagates its exception to the caller.
			return new String(loadBytes(key));
		}
		catch(Exception ex)
		{
			// if that fails, retry with the language prefix
			return new String(loadBytes(languagePrefix + "_" + key));
		}
	}
	
	public static void setLanguage(final char prefix)
	{
		// Only 'E' and 'F' are accepted; the prefix is prepended as "E_" or "F_".
		if(prefix != 'E' && prefix != 'F')
		{
			throw new IllegalArgumentException("Invalid language prefix");
		}
		languagePrefix = prefix;
	}
	
	/**
	 * An empty filename throws from charAt before the try block.
	 */
	private static byte[] readJarResource(String filename)
	{
		// if we don't have a leading slash, we add one
		if(filename.charAt(0) != '/')
		{
			filename = "/" + filename;
		}
		// open resource
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		int data;
		try
		{
			is = filename.getClass().getResourceAsStream(filename);
			bos = new ByteArrayOutputStream();
			
			// Reads one byte at a time; a missing resource gives a null stream and the resulting
			// exception becomes "Unable to read from JAR".
			while((data = is.read()) != -1)
			{
				bos.write(data);
			}
			return bos.toByteArray();
		}
		catch(Exception unableToRead)
		{
			throw new RuntimeException("Unable to read from JAR: " + filename);
		}
		finally
		{
			try
			{
				// If bos is null, close throws before is.close, but that path is only reached when
				// no stream was opened.
				bos.close();
				is.close();
			}
			catch(Exception ex)
			{
				// ignore this!
			}
		}
	}
	
	/**
	 * Saves a record within a RecordStore.
	 * 
	 * @param key The key of the record to be stored. If one with the same
	 * key exists, it gets overwritten without any warning.
	 * @param item The data to be put into the RecordStore. 
	 */
	public static void saveRecord(final String key, final byte[] item)
	{
		RecordStore store = null;
		try
		{
			// first delete any previous version of the RecordStore
			deleteRecordStore(key);
			
			// open store for writing (recreate)
			store = RecordStore.openRecordStore(key, true);
			
			// and save all data
			store.addRecord(item, 0, item.length);
			
		}
		catch(RecordStoreException ex)
		{
			// we should raise some exception here to indicate that something
			// went wrong on writing the RecordStore
			throw new RuntimeException("RecordStoreException: " + ex.getMessage());
		}
		finally
		{
			// close storage
			closeStore(store);
		}
	}
	
	private static void closeStore(RecordStore store)
	{
		// close record store, if it has been used
		if(store != null)
		{
			try
			{
				store.closeRecordStore();
			}
			catch(Exception ex)
			{
				throw new RuntimeException("Unable to close RecordStore");
			}
		}
	}
	
	private static byte[] readRecordStore(final String key)
	{
		RecordStore store = null;
		try
		{
			// check if this store exists
			if(recordStoreExists(key))
			{
				store = RecordStore.openRecordStore(key, false);
				// if we currently have more than one item in the RecordStore,
				// which should usually not be the case, we will only return
				// the last item within the store
				byte[] buf = null;
				// Records are enumerated without ordering, so "last" means last in enumeration
				// order, not necessarily last written.
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				while(re.hasNextElement())
				{
					buf = re.nextRecord();
				}
				re.destroy();
				// short pause after reading
				sleep(100);
				return buf;
			}
			else
			{
				// nothing were saved in the Record Store before,
				// so just return null
				return null;
			}
		}
		catch(RecordStoreException recordStore)
		{
			throw new RuntimeException("Unable to read from RMS: " + key);
		}
		finally
		{
			// make sure to close the record store in any case
			closeStore(store);
		}
	}
	
	public static boolean recordStoreExists(final String key)
	{
		try
		{
			// get a list from all knows record stores
			String[] stores = RecordStore.listRecordStores();
			if(stores == null) return false;
			// check whether the desired one is in the list or not
			for(int i = 0; i < stores.length; i++)
			{
				// Store names are compared case-sensitively and exactly.
				if(stores[i].equals(key)) return true;
			}
			return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	private static void deleteRecordStore(final String key)
	{
		// only delete a RecordStore if it exists
		if(!recordStoreExists(key)) return;
		// otherwise delete it
		try
		{
			RecordStore.deleteRecordStore(key);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void saveObject(final String name, Streamable item)
	{
		RecordStore store = null;
		try
		{
			// create a ByteArrayOutputStream here to store the data as a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Serialization runs before the old store is deleted, so an IOException here leaves
			// the old record in place.
			item.write(new DataOutputStream(bos));
			byte[] buf = bos.toByteArray();
			
			// then delete any previous version of the RecordStore
			deleteRecordStore(name);
			
			// open store for writing (recreate)
			store = RecordStore.openRecordStore(name, true);
			
			// and save all data
			store.addRecord(buf, 0, buf.length);
			
		}
		catch(RecordStoreException ex)
		{
			// we should raise some exception here to indicate that something
			// went wrong on writing the RecordStore
			throw new RuntimeException("RecordStoreException: " + ex.getMessage());
		}
		catch(IOException inputOutput)
		{
			// we should raise some other exception here to indicate that something
			// went wrong on serializing the object
			throw new RuntimeException("Unable to write to RMS: " + inputOutput.getMessage());
		}
		finally
		{
			// close storage
			closeStore(store);
		}
	}
	
	public static void loadObject(final String name, Streamable item)
	{
		RecordStore store = null;
		try
		{
			// check if this store exists
			if(recordStoreExists(name))
			{
				// A missing store leaves item untouched, so callers keep their defaults.
				store = RecordStore.openRecordStore(name, false);
				
				// if we have more than one item in the RecordStore, which should usually not be the case,
				// we will only use the LAST item within the store (but we won`t raise any exception)
				byte[] buf = null;
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				while(re.hasNextElement())
				{
					buf = re.nextRecord();
				}
				re.destroy();
				
				// An existing but empty store leaves buf null, which makes the
				// ByteArrayInputStream constructor throw.
				ByteArrayInputStream bis = new ByteArrayInputStream(buf);
				
				DataInputStream in = new DataInputStream(bis);
				// and read the object here via the read-method (Streamable)
				item.read(in);
					
			}
		}
		catch(RecordStoreException ex)
		{
			// we should raise some exception here to indicate that something
			// went wrong on reading the RecordStore
			throw new RuntimeException("RecordStoreException: " + ex.getMessage());
		}
		catch(java.io.IOException io)
		{
			throw new RuntimeException("Unable to write to RMS: " + io.getMessage());
		}
		finally
		{
			// close storage
			closeStore(store);
		}
	}
	
	/**
	 * The font is keyed by the image key, so the image must already be registered and loaded by an
	 * earlier IMAGES line.
	 */
	private static void registerFont(final String fontImage, final int firstChar, 
									 final int charsPerRow, final int maxChars)
	{
		// create font from image
		registerFontImage(fontImage, getImage(fontImage), firstChar, charsPerRow, maxChars);
	}
	
	private static void registerFontImage(final String name, final Image fontImage, final int firstChar, 
										  final int charsPerRow, final int maxChars)
	{
		// maxChars must be non-negative.
		putFont(name, new CustomFont(fontImage, firstChar, charsPerRow, maxChars));
	}
	
	private static void putFont(final String key, final CustomFont font)
	{
		if(font == null) throw new RuntimeException(key + ": CustomFont cannot be null");
		if(key == null) throw new RuntimeException("Key cannot be null");
		// check if hashtable already contains an entry
		Object obj = customFonts.get(key);
		if(obj != null) throw new RuntimeException("Key already used");
		else
		{
			// put font into the fonts table
			customFonts.put(key, font);
		}
	}
	
	private static Vector splitString(String extractFrom, char separator)
	{
		// this method splits a string at occurrences
		// of the given character and returns a list
		// of trimmed strings (an empty part becomes a single space)
		
		Vector list = new Vector();
		
		int previous = 0;
		// Empty fields become a single space instead of being dropped, e.g. "a,,b" gives "a", " ",
		// "b".
		for(int index = extractFrom.indexOf(separator); index != -1; )
		{
			String item;
			// evaluate the real string size
			if((index - previous) < 1) item = " ";
			else item = extractFrom.substring(previous, index).trim();
			list.addElement(item);
			// skip the current separator
			previous = index + 1;
			index = extractFrom.indexOf(separator, index + 1);
		}
		// add the remainder after the last separator, if any
		if(previous != extractFrom.length())
		{
			list.addElement(extractFrom.substring(previous, extractFrom.length()).trim());
		}
		// return list of strings
		return list;
	}
	
	private static Vector wrapLine(final String line, final Font font, final int maxWidth)
	{
		// this method wraps one line so the text fits a line size
		// we first take words, since we don't want to wrap words if we don't have to
		Vector wrappedLines = new Vector();
		// create buffer
		StringBuffer buf = new StringBuffer();
		// calculate maximum width
		int actualWidth = 0;
		int previous = 0;
		// loop through the line and find all words
		for(int index = line.indexOf(" "); index != -1; index = line.indexOf(" ", index + 1))
		{
			// get the word
			final String word = line.substring(previous, index);
			// check whether it is too big or not
			int width = font.stringWidth(word);
			// A line is emitted even when buf is empty, so a first word wider than maxWidth
			// produces an empty leading line.
			if((actualWidth + width) > maxWidth)
			{
				// adjust line if so
				wrappedLines.addElement(buf.toString());
				buf = new StringBuffer();
				buf.append(word.trim());
				actualWidth = width;
			}
			else
			{
				actualWidth += width;
				buf.append(word);
			}
			previous = index;
		}
		// take the rest of the string
		if(previous != line.length())
		{
			final String word = line.substring(previous, line.length());
			// check whether it is too big or not
			int width = font.stringWidth(word);
			if((actualWidth + width) > maxWidth)
			{
				// adjust line if so
				wrappedLines.addElement(buf.toString());
				buf = new StringBuffer();
				buf.append(word.trim());
				actualWidth = width;
			}
			else
			{
				actualWidth += width;
				buf.append(word);
			}
			// add line to vector
			wrappedLines.addElement(buf.toString());
		}
		// return wrapped lines
		return wrappedLines;
	}
	
	public static Vector wrapText(final String text, final Font font, final int maxWidth)
	{
		// this method splits the string into lines,
		// then wraps each line to the given line width
		// and puts the results into a vector.
		
		Vector wrappedText = new Vector();
		// first split text into lines
		Vector lines = splitString(text, '\n');
		// wrap each line and add it to the vector
		for(int i = 0; i < lines.size(); i++)
		{
			final String line = (String)lines.elementAt(i);
			// wrap line so we also got the splitting of the line into words
			Vector wrapped = wrapLine(line, font, maxWidth);
			for(int j = 0; j < wrapped.size(); j++)
			{
				wrappedText.addElement(wrapped.elementAt(j));
			}
		}
		return wrappedText;
	}
	
	/**
	 * ENDDATA: does not start with DATA:, so the marker test order below matters only for
	 * readability.
	 */
	private static final String dataMarker = "DATA:",
						    	endDataMarker = "ENDDATA:";
	
	public static void importDataBlocks(final String file)
	{
		
		final String text = getString(file);
		final Vector lines = splitString(text, '\n');
		final Vector cleaned = stripComments(lines);
		// iterate through all lines
		final int lineNum = cleaned.size();
		// Starts true so the first DATA: line is accepted; a second DATA: before ENDDATA: throws.
		boolean endMarker = true;
		StringBuffer buf = null;
		String name = "";
		int lineNumber = 0;
		// loop through file
		for(int i = 0; i < lineNum; i++)
		{
			final String line = (String)cleaned.elementAt(i);
			// check what kind of line was read
			if(line.startsWith(dataMarker))
			{
				if(!endMarker)
				{
					throw new RuntimeException("END MARKER '" + endDataMarker + "' missing before " + line);
				}
				
				// extract name of data from this line
				buf = new StringBuffer();
				// The block name is everything after the first colon, e.g. "DATA: level1" names
				// the record "level1".
				name = line.substring(line.indexOf(":") + 1).trim();
				lineNumber = 0;
				endMarker = false;
			}
			else if(line.startsWith(endDataMarker))
			{
				// name of datablock has been set, so we can store this stuff here
				endMarker = true;
				// save data into record
				saveRecord(name, buf.toString().getBytes());
				// cleanup string
				buf = null;
			}
			else
			{
				// Lines outside a DATA/ENDDATA block are ignored; lines are already trimmed, so
				// indentation inside a block is lost.
				if(buf != null)
				{
					// increase line number
					lineNumber++;
					// put line into datablock
					if(lineNumber > 1) buf.append('\n');
					buf.append(line);
				}
			}
		}
	}	
	
	private static Vector stripComments(Vector lines)
	{
		Vector vec = new Vector();
		final int size = lines.size();
		// write all lines to the new vector, if they don't start with a percent sign
		for(int i = 0; i < size; i++)
		{
			final String line = ((String)(lines.elementAt(i))).trim();
			// Lines are trimmed first, so indented "%" lines are comments too.
			if(!line.startsWith("%")) vec.addElement(line);
		}
		return vec;
	}
	
	public static void loadResources(final String filename)
	{
		final String text = getString(filename);
		final Vector lines = splitString(text, '\n');
		final Vector cleaned = stripComments(lines);
		// iterate through all lines
		final int lineNum = cleaned.size();
		// Type 1 is never selected because IMAGE_MAPPING: also sets 0, so mapped images load
		// eagerly like IMAGES entries.
		int loadType = 0; // 0 = image, 1 = mapping, 2 = sound, 3 = fonts
		for(int i = 0; i < lineNum; i++)
		{
			final String line = (String)cleaned.elementAt(i);
			// check what kind of line was read
			if(line.startsWith("IMAGES:"))
			{
				loadType = 0;
			}
			else if(line.startsWith("IMAGE_MAPPING:"))
			{
				loadType = 0;
			}
			else if(line.startsWith("SOUNDS:"))
			{
				// this line indicates that the next lines define the sounds
				loadType = 2;
				// check if sound manager has been set
				if(soundManager == null)
				{
					throw new NullPointerException("SoundManager has not been set.");
				}
			}
			else if(line.startsWith("FONTS:"))
			{
				loadType = 3;
			}
			else
			{
				// splitString turns empty lines into a single space, which trims to empty here and
				// is skipped.
				if(line.trim().equals("")) continue;
				// extract filename, key, etc.
				final String key = line.substring(0, line.indexOf(":")).trim();
				final String value = line.substring(line.indexOf(":") + 1).trim();
				// split the value into its comma separated parts
				final Vector splitVec = splitString(value, ',');
				switch(loadType)
				{
					case 0:
						// in this case the line reads
						// key : <filename>, <width>, <height>
						{
							// width = 1 if the vector only has one value, otherwise we read a width
							// and a height from input
							int width = 1, height = 1;
							// Giving a width without a height throws
							// ArrayIndexOutOfBoundsException.
							if(splitVec.size() > 1) 
							{
								width = Integer.parseInt((String)(splitVec.elementAt(1)));
								height = Integer.parseInt((String)(splitVec.elementAt(2)));
							}
							registerImage(key, (String)(splitVec.elementAt(0)), width, height, true);
						}
						break;
					case 1:
						// must be an image mapping, calculation like above
						// key : <filename>, <width>, <height>
						{
							// width = 1 if the vector only has one value, otherwise we read a width
							// and a height from input
							int width = 1, height = 1;
							if(splitVec.size() > 1) 
							{
								width = Integer.parseInt((String)(splitVec.elementAt(1)));
								height = Integer.parseInt((String)(splitVec.elementAt(2)));
							}
							registerImage(key, (String)(splitVec.elementAt(0)), width, height, false);
						}
						break;
					case 2:
						{
							// a line for sounds reads:
							// key : filename, mime type
							loadSound(key, (String)(splitVec.elementAt(0)),
											   (String)(splitVec.elementAt(1)));
						}
						break;
					case 3:
						{
							registerFont((String)(splitVec.elementAt(0)),
										 Integer.parseInt((String)(splitVec.elementAt(1))),
										 Integer.parseInt((String)(splitVec.elementAt(2))),
										 Integer.parseInt((String)(splitVec.elementAt(3))));
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Centers a w-by-h area inside width-by-height by translating, e.g. 240 wide and 176 gives an
	 * offset of 32; the clip is set in translated coordinates.
	 */
	public static void centerGraphics(Graphics g, int width, int height, int w, int h)
	{
		if(width > w) g.translate((width - w) / 2, 0);
		if(height > h) g.translate(0, (height - h) / 2);
		g.setClip(0, 0, w, h);
	}
}
