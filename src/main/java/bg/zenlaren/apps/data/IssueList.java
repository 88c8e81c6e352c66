/*
 * Keeps the issue catalogue and refreshes it from the server. update deletes the stored list.xml,
 * downloads a new one for this device and last-update stamp, and calls reload when the download
 * finishes. reload parses the file with XMLHandler, which rebuilds Data.issues from spisanie and
 * page elements, then fires the updateFinished callback whether parsing succeeded or not.
 * Storage's "root" and "issues" folders must be registered first, because both the download path
 * and the per-issue folders come from them.
 */
package bg.zenlaren.apps.data;

import android.annotation.SuppressLint;

import ivy.mobile.Calc;
import ivy.mobile.Net;
import ivy.mobile.Storage;
import ivy.mobile.XML;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class IssueList extends ArrayList<Issue> {
	public interface Callback {
		public void updateFinished();
	}

	private static final long serialVersionUID = 1L;
	private final String netTag = "IssueListDownload";
	// Orders by ascending id, with a null issue first; for ids 3 and 7 it returns -4, so 3 sorts
	// before 7.
	public Comparator<Issue> comparator = new Comparator<Issue>() {
		@Override
		public int compare(Issue a, Issue b) {
			return a == null ? -1 : b == null ? 1 : a.id - b.id;
		}
	};

	protected Callback callback;

	public IssueList(int initialSize) {
		super(initialSize);
	}

	// Inserts only at an index already inside the list, so nothing is ever added to an empty list,
	// and drops any issue whose id is already present. The parser appends with the one-argument
	// add, which this override does not cover.
	@Override
	public void add(int index, Issue object) {
		int len = size();

		if (index < 0 || index >= len || object == null) {
			return;
		}

		for (int i = 0; i < len; i++) {
			if (get(i).id == object.id) {
				return;
			}
		}

		super.add(index, object);
	}

	// Linear search for the first issue whose title equals the given one; a null title gives null.
	public Issue get(String title) {
		if (title == null) {
			return null;
		}

		int len = size();
		for (int i = 0; i < len; i++) {
			if (get(i).title.equals(title)) {
				return get(i);
			}
		}

		return null;
	}

	// Returns the first issue with the id, or null when none has it.
	public Issue getById(int id) {
		Issue issue = null;
		int len = size();

		for (int i = 0; i < len; i++) {
			if (get(i).id == id) {
				issue = get(i);
				break;
			}
		}

		return issue;
	}

	public void sort() {
		Collections.sort(this, comparator);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void update() {
		// Sent as a plain query string; an empty lastUpdate is passed as an empty last_update
		// value.
		String url = String.format("%s/%s/%s?os=android&device_id=%s&last_update=%s",
				Data.remoteServer, Data.mainFolder, "list.php", Data.deviceId, Data.lastUpdate);
		String path = String.format("%s/list.xml", Storage.folders.get("root"));
		// the last list goes first, so a failed download leaves no old list to process again
		new File(path).delete();
		Net.Request r = new Net.Request(url, path, netTag);
		r.callback = new Net.Request.Callback() {

			@Override
			public void onStart(Net.Request request) {
			}

			@Override
			public void onProgress(Net.Request request, int transferredSize) {
			}

			@Override
			public void onFinished(Net.Request request) {
				reload();
			}
		};
		Net.download(r);
	}

	public void reload() {
		try {
			String path = String.format("%s/list.xml",
					Storage.folders.get("root"));
			String xml = Storage.readFile(path);

			// Parsed issues land in Data.issues, not in this list instance.
			XML.parseString(xml, new XMLHandler());
		} catch (Exception e) {
			// a missing or broken list gives no issues to process
			Data.issues.clear();
		}

		// Called after both a successful parse and a failure, so listeners must look at
		// Data.issues to see what arrived.
		if (callback != null) {
			callback.updateFinished();
		}
	}

	public class XMLHandler extends DefaultHandler {
		Boolean currentElement = false;
		String currentValue = null;
		Issue issue = null;
		Page page;
		File folder;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			currentElement = true;

			// A list element starts a fresh catalogue, so issues parsed before it are dropped.
			if (localName.equals("list")) {
				Data.issues.clear();
			} else if (localName.equals("spisanie")) {
				issue = new Issue();
				issue.pages.clear();

				issue.id = Calc.getInt(attributes.getValue("id"));
				issue.title = attributes.getValue("title");
				issue.subtitle = attributes.getValue("subtitle");
				issue.broi = Calc.getInt(attributes.getValue("broi"));
				issue.numPages = Calc.getInt(attributes.getValue("pages"));
				issue.cover = attributes.getValue("cover");
				issue.size = Calc.getInt(attributes.getValue("size"));

				// An unparseable or absent date falls back to the current time rather than
				// skipping the issue.
				try {
					issue.date = df.parse(attributes.getValue("date"));
				} catch (Exception e) {
					issue.date = new Date();
				}

				issue.version = Calc.getInt(attributes.getValue("version"));
				issue.inAppId = attributes.getValue("inAppID");

				// Each issue gets a folder under "issues" named after its broi number, created if
				// absent.
				folder = new File(String.format("%s/%d",
						Storage.folders.get("issues"), issue.broi));
				if (!folder.exists()) {
					folder.mkdirs();
				}

				Data.issues.add(issue);
			} else if (issue != null && localName.equals("page")) {
				page = new Page();
				page.issue = issue;
				page.id = Calc.getInt(attributes.getValue("id"));
				page.number = Calc.getInt(attributes.getValue("number"));
				page.fileName = attributes.getValue("file");
				page.title = attributes.getValue("title");
				page.size = Calc.getInt(attributes.getValue("size"));
				page.folder = attributes.getValue("folder");

				issue.pages.add(page);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
	}
}
