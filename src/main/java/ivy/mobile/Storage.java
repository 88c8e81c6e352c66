package ivy.mobile;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Helper for the app's folders and files */
public class Storage
{
	/// Registered folders: name to absolute path, without trailing slash
	public static HashMap<String, String> folders = new HashMap<String, String>();
	
	/// Whether the external storage is mounted and writable
	public static boolean hasSDCard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/// Creates the folder under the external storage or the app's files dir and registers it
	public static String addFolder(String name, String relativePath, boolean useSDCard)
	{
		File base = useSDCard ? Environment.getExternalStorageDirectory() : App.context.getFilesDir();
		File folder = new File(base, relativePath);
		folder.mkdirs();
		
		folders.put(name, folder.getAbsolutePath());
		return folder.getAbsolutePath();
	}
	
	public static String addFolder(String name, String relativePath)
	{
		return addFolder(name, relativePath, hasSDCard());
	}
	
	/// The file's text, or null if it cannot be read
	public static String readFile(String path)
	{
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return new String(out.toByteArray(), "UTF-8");
			}
			finally
			{
				in.close();
			}
		}
		catch(IOException e)
		{
			Debug.log("Cannot read " + path);
			return null;
		}
	}
	
	/// Writes the text to the file, replacing it; true on success
	public static boolean writeToFile(String path, String text)
	{
		try
		{
			OutputStream out = new FileOutputStream(path);
			try
			{
				out.write(text.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch(IOException e)
		{
			Debug.log("Cannot write " + path);
			return false;
		}
	}
	
	/// The folder part of a file path, without trailing slash
	public static String getFolderNameFromPath(String path)
	{
		int pos = path.lastIndexOf('/');
		return pos >= 0 ? path.substring(0, pos) : "";
	}
	
	/// Deletes the file, or the folder with all it holds
	public static void delete(File file)
	{
		File[] children = file.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}
	
	/// Puts a .nomedia file in the folder so that the gallery does not list its images
	public static void createNoMedia(String folder)
	{
		writeToFile(folder + "/.nomedia", "");
	}
	
	/// The image files of the folder, sorted by name
	public static File[] getImageFiles(String folder)
	{
		File[] files = new File(folder).listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp)");
			}
		});
		if(files == null)
		{
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
	
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int len;
		while((len = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, len);
		}
	}
	
	/** Extracts a zip into a folder, then notifies its observers, also when the zip cannot be read */
	public static class Unzipper extends Observable
	{
		public void unzip(String zipFile, String folder)
		{
			try
			{
				ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
				try
				{
					ZipEntry entry;
					while((entry = zin.getNextEntry()) != null)
					{
						File target = new File(folder, entry.getName());
						if(entry.isDirectory())
						{
							target.mkdirs();
							continue;
						}
						target.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(target);
						try
						{
							copy(zin, out);
						}
						finally
						{
							out.close();
						}
					}
				}
				finally
				{
					zin.close();
				}
			}
			catch(IOException e)
			{
				Debug.log("Cannot unzip " + zipFile + ": " + e.getMessage());
			}
			
			setChanged();
			notifyObservers(folder);
		}
	}
}
