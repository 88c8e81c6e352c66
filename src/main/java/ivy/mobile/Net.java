package ivy.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/** Class for managing network connections */
public class Net
{
	public enum InternetConnection
	{
		NONE, MOBILE, WIFI
	}
	
	public static InternetConnection connection;
	
	public interface Callback
	{
		public void onDownloadsCompleted();
	}
	
	public static class Request
	{
		
		public interface Callback
		{
			public void onStart(Request req);
			public void onProgress(Request req, int size);
			public void onFinished(Request req);
		}
		
		/// (Optional) Specify this with Net.download() to track download progress etc
		public Callback callback;
		
		/// The target folder with trailing slash
		public String path;
		
		/// The file name extracted from the path or the requested URL
		public String fileName;
		
		/// The source url to be downloaded
		public String url;
		
		/// (Optional) User defined tag for identification
		public String tag;
		
		/// Temporary file saved in Storage.folders.get("root")
		public String tmpFile;
		
		/** Size of the downloaded file (in bytes). This is updated during the downloading process. */
		public long size;
		
		/// Error message of the download, null if there was none
		public String error;
		
		/// Whether the download succeeded
		public boolean success;

		public Request(String url, String path)
		{
			this.url = url;
			
			if(path != null)
			{
				if(path.endsWith("/"))
				{
					this.path = path;
					this.fileName = getFileNameFromUrl(this.url);
				}
				else
				{
					this.fileName = getFileNameFromUrl(path);
					if(this.fileName != null && this.fileName.length() > 0)
					{
						int pos = path.lastIndexOf(this.fileName);
						this.path = path.substring(0, pos);
					}
					else
					{
						this.path = path;
						this.fileName = getFileNameFromUrl(this.path);
					}
				}
			}
			else
			{
				this.path = path;
			}
		}

		public Request(String url, String path, String tag)
		{
			this(url, path);
			this.tag = tag;
		}
		
		/** Check if the tag of this download request matches the specified one */
		public boolean checkTag(String tag)
		{
			return (this.tag != null && this.tag.equals(tag));
		}
		
		/** Returns the downloaded file as File instance */
		public File getLocalFile()
		{
			File result = null;
			if(this.path != null && this.fileName != null)
			{
				result = new File(this.path + this.fileName);
			}
			
			return result;
		}
	}
	
	/// Download requests
	public static LinkedList<Request> queue = new LinkedList<Request>();
	public static Request currentRequest = null;

	/// All download callbacks
	public static ArrayList<Callback> callbacks = new ArrayList<Callback>();
	
	/// Checks the available internet connection
	public static InternetConnection checkConnection()
	{
		ConnectivityManager connManager = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(wifi != null && wifi.isAvailable())
		{
			connection = InternetConnection.WIFI;
		}
		else if(mobile != null && mobile.isAvailable()) 
		{
			connection = InternetConnection.MOBILE;
		}
		else
		{
			connection = InternetConnection.NONE;
		}
		
		return connection;
	}
	
	/// Adds a callback handler when all downloads are complete
	public static void addCallback(final Callback callback)
	{
		App.handler.post(new Runnable()
		{
			public void run()
			{
				callbacks.add(callback);
			}
		});
	}
	
	/// Removes the given callback from the list
	public static void removeCallback(final Callback callback)
	{
		App.handler.post(new Runnable()
		{
			public void run()
			{
				callbacks.remove(callback);
			}
		});
	}
	
	/** Queues a download and starts the download thread if it is the first request. A null request processes the next queued one. */
	public static void download(Request request)
	{
		if(request != null)
		{
			if(request.url == null || request.url.length() < 5)
			{
				Debug.log("Invalid url for download request: " + request.url);
				return;
			}
			
			if(request.path == null)
			{
				request.tmpFile = null;
			}
			else
			{
				request.tmpFile = String.format("%s/%s.tmp", Storage.folders.get("root"), Random.UUID());
			}
			request.error = null;
			request.success = false;
			
			// add to the pending downloads
			synchronized(queue)
			{
				Net.queue.add(request);
				if(Net.queue.size() > 1)
				{
					return;
				}
			}
			
			// this is the first request
		}

		// run a thread
		Thread thread = new Thread()
		{
			public void run()
			{
				// update this request
				if(!queue.isEmpty())
				{
					final Request request = queue.getFirst();
					File tmpFile = null;
					
					if(request.tmpFile != null)
					{
						tmpFile = new File(request.tmpFile);
					}
					
					// call onStart
					if(request.callback != null)
					{
						App.handler.post(new Runnable() 
						{
						    public void run()
						    {
						    	request.callback.onStart(request);
						    }
						});
					}
					
					// begin downloading
					FileOutputStream os = null;
					HttpURLConnection c = null;
					boolean next = false;
					
					try
					{
						URL url = new URL(request.url);
						c = (HttpURLConnection) url.openConnection();
					      c.setRequestMethod("GET");
					      c.setDoOutput(false);
					      c.setUseCaches(false);
					      c.setConnectTimeout(5000);
					      c.setReadTimeout(10000);
					      c.connect(); 
					      
					      if(tmpFile != null)
					      {
					    	  os = new FileOutputStream(tmpFile);
					      }
					      
					      InputStream in = c.getInputStream();
					      byte[] buffer = new byte[1024];
					      int len = 0;
					      request.size = 0;
					      
					      while((len = in.read(buffer)) > 0)
					      {
					    	  if(os != null)
					    	  {
					    		  os.write(buffer,0, len);
					    	  }
					    	  request.size += len;
					    	  
					    	  // Update progress
					    	  if(request.callback != null)
					    	  {
					    		  final int lastChunkSize = len;
								  App.handler.post(new Runnable() 
								  {
								      public void run()
								      {
								    	  request.callback.onProgress(request, lastChunkSize);
								      }
								  });
					    	  }
					      }
					}
					catch(MalformedURLException e)
					{
						request.error = "[Net.download] Invalid url specified: " + request.url;
					}
					catch(ProtocolException e)
					{
						request.error = "[Net.download] GET protocol is not supported!";
					}
					catch(IllegalAccessError e)
					{
						request.error = "[Net.download] Cannot change connection parameter after the connection is established: " + request.url;
					}
					catch(IllegalArgumentException e)
					{
						request.error = "[Net.download] Cannot change connection parameter after the connection is established: " + request.url;
					}
					catch(FileNotFoundException e)
					{
						request.error = "[Net.download] Cannot find the file specified: " + request.url;
					}
					catch(SecurityException e)
					{
						request.error = "[Net.download] SecurityManager denies the file access: " + request.url;
					}
					catch(IOException e)
					{
						request.error = "[Net.download] Cannot connect to the server: " + request.url;
					}
					catch(Exception e)
					{
						request.error = "[Net.download] Unknown error: " + request.url;
					}
					finally
					{
						if(os != null)
						{
							try
							{
								os.close();
							}
							catch(IOException e) {}
						}
						if(c != null)
						{
							c.disconnect();
						}
						
						// remove this request from queue, and see if another waits, in one step with download()
						synchronized(queue)
						{
							if(!queue.isEmpty())
							{
								queue.removeFirst();
							}
							next = !queue.isEmpty();
						}
					}
					
					// check error and rename file
					if(request.error == null)
					{
						// successfully downloaded?
						if(tmpFile == null)
						{
							request.success = true;
						}
						else if(tmpFile.exists() && tmpFile.length() != 0)
						{
							File desFile = request.getLocalFile();
							if(desFile != null)
							{
								String desFolder = Storage.getFolderNameFromPath(desFile.getAbsolutePath());
								File folderObj = new File(desFolder);
								if(!folderObj.exists())
								{
									folderObj.mkdirs();
								}
								
								// auto overwrite if file exists
								if(desFile.exists())
								{
									desFile.delete();
								}
								
								if(tmpFile.renameTo(desFile))
								{
									request.success = true;
								}
								else
								{
									request.success = false;
									request.error = String.format("Cannot save the downloaded file (%s -> %s)", request.url, request.path);
								}
							}
							else
							{
								request.success = false;
								request.error = String.format("Cannot find the downloaded file (%s -> %s)", request.url, request.path);
							}
						}
						else
						{
							request.success = false;
							request.error = String.format("Received no data from the server (%s)", request.url);
						}
					}
					
					// remove tmp file
					if(tmpFile != null)
					{
						tmpFile.delete();
					}
					
					// call onFinished
					if(request.callback != null)
					{
						App.handler.post(new Runnable() 
						{
						    public void run()
						    {
						    	request.callback.onFinished(request);
						    }
						});
					}
					
					// process the next request
					if(next) 
					{
						// explicitly send a null
						download(null);
					}
					else if(callbacks != null)
					{
						// all downloads are done, run all callbacks on the main thread, which adds and removes them
						App.handler.post(new Runnable()
						{
							public void run()
							{
								for(Callback callback : callbacks)
								{
									callback.onDownloadsCompleted();
								}
							}
						});
					}
				}
			}
		};
		thread.start();
	}
	
	/** Post the value pairs to the given URL */
	public static void post(final String url, final ArrayList<NameValuePair> nvp)
	{
		// Create a new HttpClient and Post Header
		Thread thread = new Thread()
		{
			public void run()
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try
				{
				    //add data
				    httppost.setEntity(new UrlEncodedFormEntity(nvp));
				    HttpResponse response = httpclient.execute(httppost);

				    Debug.log(response.toString());
				}
				catch(ClientProtocolException e)
				{
				    Debug.log("Net.post exception: " + e.getMessage());
				}
				catch(IOException e)
				{
				    Debug.log("Net.post exception: " + e.getMessage());
				}
			} 
		};
		thread.start();
	}
	
	/** Returns the name of the filename in the URL, return null if it does not exist */
	public static String getFileNameFromUrl(String url)
	{
		String out = null;
		
		int lpos = url.lastIndexOf('/');
		if(lpos > 0)
		{
			if(lpos < url.length() - 1)
			{
				out = url.substring(lpos + 1);
				
				int tpos = out.indexOf('?');
				if(tpos >= 0)
				{
					out = out.substring(0, tpos);
				}
			}
		}
		
		return out;
	}
}
