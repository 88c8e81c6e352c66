/*
 * Downloads a page's zip archive from the server into the root storage folder and unpacks it into
 * a subfolder. process starts the download, and unzip runs when it finishes. The Unzipper then
 * notifies this page through update, which fires the page's callback so Issue can move on to its
 * next page. Both steps first check with isWithin that their target paths stay inside the root
 * folder; if they do not, the page is reported as processed without touching any files.
 */
package bg.zenlaren.apps.data;

import android.annotation.SuppressLint;

import ivy.mobile.Net;
import ivy.mobile.Storage;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("DefaultLocale")
public class Page implements Observer {

	public interface Callback {
		public void onProcessed();
	}

	public int id;
	public int number;
	public int topicId;
	public String fileName;
	public String title;
	public String text;
	public String author;
	public int screenThumb;
	public int size = 0;
	public String folder;

	public Issue issue;
	public Callback callback;

	public void process() {
		String from = String.format("%s/%s/%s", Data.remoteServer,
				Data.mainFolder, fileName);
		String to = String
				.format("%s/%s", Storage.folders.get("root"), fileName);
		if (!isWithin(Storage.folders.get("root"), to)) {
			if (callback != null) {
				callback.onProcessed();
			}
			return;
		}
		File f = new File(to);
		// An earlier copy is removed so the download writes a fresh file.
		if (f.exists()) {
			f.delete();
		}

		Net.Request r = new Net.Request(from, to);

		r.callback = new Net.Request.Callback() {

			@Override
			public void onStart(Net.Request request) {
			}

			@Override
			public void onProgress(Net.Request request, int transferredSize) {
			}

			@Override
			public void onFinished(Net.Request request) {
				unzip();
			}
		};
		Net.download(r);
	}

	public void unzip() {
		String zip = String
				.format("%s/%s", Storage.folders.get("root"), fileName);
		String folder = String.format("%s/%s",
				Storage.getFolderNameFromPath(zip), this.folder);
		if (!isWithin(Storage.folders.get("root"), zip)
				|| !isWithin(Storage.getFolderNameFromPath(zip), folder)) {
			if (callback != null) {
				callback.onProcessed();
			}
			return;
		}
		// The target folder is deleted, recreated empty and passed to Storage.createNoMedia before
		// the archive is unpacked into it.
		Storage.delete(new File(folder));

		new File(folder).mkdirs();
		Storage.createNoMedia(folder);

		Storage.Unzipper unzipper = new Storage.Unzipper();
		unzipper.addObserver(this);
		unzipper.unzip(zip, folder);
	}

	/**
	 * Compares canonical paths, which resolves ".." segments; adding the separator to base stops a
	 * sibling such as root2 from passing as inside root. Example: base /a/root and path
	 * /a/root/../x resolve to /a/root and /a/x, and /a/x lacks the prefix /a/root/, so the result
	 * is false.
	 */
	private static boolean isWithin(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (callback != null) {
			callback.onProcessed();
		}
	}
}
