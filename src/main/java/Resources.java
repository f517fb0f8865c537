import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class Resources
{
	/**
	 * A path containing ':' names entry n inside a packed file; other paths are whole resources.
	 */
	private static String[] resourcePaths = {
		"/a", "/b", "/c", "/d:11", "/e", "/f", "/g", "/h", "/i", "/j", 
		"/k", "/l", "/m", "/n", "/o", "/d:0", "/d:1", "/p", "/q", "/r", 
		"/s:3", "/s:2", "/s:0", "/s:1", "/d:5", "/d:2", "/d:8", "/t", "/u", "/v", 
		"/w", "/x", "/y", "/s:5", "/s:4", "/z", "/0", "/1", "/2", "/3", 
		"/4", "/d:14", "/d:13", "/d:12", "", "", "", "/5", "/6:0", "/6:1", 
		"/6:2", "/6:3", "/6:4", "/6:5", "/6:6", "/6:7", "/6:8", "/6:9", "/6:10", "/6:11", 
		"/6:12", "/7", "/8:1", "/8:0", "/9", "/!", "/_", "/$", "/@", "/ab:3", 
		"/ab:1", "/ab:0", "/ab:2", "/d:3", "/d:4", "/d:6", "/d:7", "/d:9", "/d:10", "/bb", 
		"/cb", "/db", "/eb", "/fb"
	};
	public static final String languageNames[] = {
		"English", "Deutsch", "Fran\347ais", "Italiano", "Espa\361ol"
	};


	/**
	 * Copies in 256-byte chunks until read returns 0 or -1.
	 */
	public static final byte[] readAllBytes(InputStream p_in)
		throws IOException
	{
		ByteArrayOutputStream _buf = new ByteArrayOutputStream();
		byte _tb[] = new byte[256];
		int _ct;
		while ((_ct = p_in.read(_tb, 0, 256)) > 0)
			_buf.write(_tb, 0, _ct);
		return _buf.toByteArray();
	}


	/**
	 * The packed file opens with 4-byte index entries: an unsigned short offset from file start,
	 * then an unsigned short length. Index 3 skips 12 bytes, reads its entry, then skips offset -
	 * 16 to reach the data. Offsets and lengths stay within 65535.
	 */
	private static final byte[] readPackedResource(String p_path, int p_idx)
		throws IOException
	{
		DataInputStream din;
		(din = new DataInputStream(resourcePaths.getClass().getResourceAsStream(p_path))).skip(p_idx << 2);
		int offset = din.readUnsignedShort();
		int length = din.readUnsignedShort();
		din.skip(offset - (p_idx << 2) - 4);
		byte buf[] = new byte[length];
		din.readFully(buf);
		din.close();
		return buf;
	}


	public static final InputStream openResource(int p_id)
	{
		String path;
		// 58 is ':'. Packed entries are read fully into memory; plain ones are streamed.
		if ((path = resourcePaths[p_id]).indexOf(58) != -1)
		{
			return new ByteArrayInputStream(loadResource(p_id));
		}
		else
		{
			return resourcePaths.getClass().getResourceAsStream(path);
		}
	}


	public static final InputStream openResourceByName(String resourceName)
	{
		if (resourceName.indexOf(58) != -1)
		{
			return new ByteArrayInputStream(loadResourceBytes(resourceName));
		}
		else
		{
			// Paths begin with '/', so they resolve from the resource root.
			return resourcePaths.getClass().getResourceAsStream(resourceName);
		}
	}


	public static final byte[] loadResource(int p_id)
	{
		return loadResourceBytes(resourcePaths[p_id]);
	}


	public static final byte[] loadResourceBytes(String p_path)
	{
		try
		{
			if (p_path.indexOf(58) != -1)
			{
				// The text after ':' must parse as a decimal index.
				return readPackedResource(p_path.substring(0, p_path.indexOf(58)), Integer.parseInt(p_path.substring(p_path.indexOf(58) + 1)));
			}
			else
			{
				InputStream in;
				byte buf[] = readAllBytes(in = openResourceByName(p_path));
				in.close();
				return buf;
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a missing resource, returns null.
			return null;
		}
	}


	/**
	 * Styles 46 and 45 pick their own font data; every other value uses the third set.
	 */
	public static final void registerFont(int p_idx, int p_style)
	{
		if (p_style == 46)
		{
			BitmapFont.register(p_idx, 26, 0, -1, loadResource(78), loadResource(77));
		}
		else if (p_style == 45)
		{
			BitmapFont.register(p_idx, 25, -1, -1, loadResource(74), loadResource(73));
		}
		else
		{
			BitmapFont.register(p_idx, 24, -1, -1, loadResource(76), loadResource(75));
		}
	}
}
