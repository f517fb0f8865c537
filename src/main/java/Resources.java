/*
 * Loads resources by numeric id or by path, either as whole files or as entries packed inside a
 * shared file. A path holding a colon (char 58), such as "/d:11", names the file "/d" and entry 11
 * within it. Any other path is read as a plain resource. openResource and openResourceByName
 * return streams, while loadResource and loadResourceBytes return byte arrays, and a failed byte
 * load gives null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class Resources
{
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


	public static final byte[] readAllBytes(InputStream in)
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte chunk[] = new byte[256];
		int n;
		// Copies in 256-byte chunks until read returns 0 or less, which includes -1 at end of
		// stream.
		while ((n = in.read(chunk, 0, 256)) > 0)
			out.write(chunk, 0, n);
		return out.toByteArray();
	}


	private static final byte[] readPackedResource(String path, int index)
		throws IOException
	{
		DataInputStream din = new DataInputStream(resourcePaths.getClass().getResourceAsStream(path));
		// The file opens with a table of four-byte entries, each an unsigned short offset followed
		// by an unsigned short length, so entry index starts at byte index * 4.
		din.skip(index << 2);
		int offset = din.readUnsignedShort();
		int length = din.readUnsignedShort();
		// The offset counts from the start of the file, so the index * 4 + 4 bytes already
		// consumed are subtracted. For index 3 and offset 100, the stream sits at 16 and skips 84
		// to land on byte 100.
		din.skip(offset - (index << 2) - 4);
		byte buf[] = new byte[length];
		din.readFully(buf);
		din.close();
		return buf;
	}


	public static final InputStream openResource(int id)
	{
		String path = resourcePaths[id];
		// A packed entry is read fully into memory and wrapped in a stream, while a plain file is
		// streamed directly.
		if (path.indexOf(58) != -1)
		{
			return new ByteArrayInputStream(loadResource(id));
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
			return resourcePaths.getClass().getResourceAsStream(resourceName);
		}
	}


	public static final byte[] loadResource(int id)
	{
		return loadResourceBytes(resourcePaths[id]);
	}


	public static final byte[] loadResourceBytes(String path)
	{
		try
		{
			if (path.indexOf(58) != -1)
			{
				return readPackedResource(path.substring(0, path.indexOf(58)), Integer.parseInt(path.substring(path.indexOf(58) + 1)));
			}
			else
			{
				InputStream in = openResourceByName(path);
				byte buf[] = readAllBytes(in);
				in.close();
				return buf;
			}
		}
		catch (Exception ex)
		{
			// Any failure, such as a missing file or a non-numeric entry after the colon, yields
			// null instead of an exception.
			return null;
		}
	}


	/**
	 * Font resources 46 and 45 pick their own font data; every other value uses the third set.
	 */
	public static final void registerFont(int fontIndex, int resId)
	{
		if (resId == 46)
		{
			BitmapFont.register(fontIndex, 26, 0, -1, loadResource(78), loadResource(77));
		}
		else if (resId == 45)
		{
			BitmapFont.register(fontIndex, 25, -1, -1, loadResource(74), loadResource(73));
		}
		else
		{
			BitmapFont.register(fontIndex, 24, -1, -1, loadResource(76), loadResource(75));
		}
	}
}
