/*
 * Models one issue from the downloaded list together with its pages, and processes those pages one
 * after another. process starts at page 0, and each page's callback advances to the next index;
 * null entries are skipped. Running past the end marks the issue accessible again and posts the
 * issue's own callback on App.handler.
 */
package bg.zenlaren.apps.data;

import android.annotation.SuppressLint;

import ivy.mobile.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("DefaultLocale")
public class Issue implements Observer {
	public interface Callback {
		public void onProcessed();
	}

	public int id = 0;
	public Date date;
	public String title;
	public String subtitle;
	public String cover;
	public int numPages = 0;
	public int broi = 0;
	public int price = 0;
	public int size = 0;
	public int version = 0;
	public String inAppId;
	public boolean owned = false;
	public boolean downloaded = false;
	public boolean accessible = true; // the details have been processed
	public ArrayList<Page> pages = new ArrayList<Page>();

	public Callback callback;

	/**
	 * With no pages, accessible is left as it is and only the callback is posted.
	 */
	public void process() {
		if (pages.size() == 0) {
			// no pages
			if (callback != null) {
				App.handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onProcessed();
					}
				});
			}
		} else {
			process(0);
		}
	}

	/**
	 * Example with two pages: process(0) starts page 0, whose onProcessed calls process(1); page 1
	 * then calls process(2), which is out of range, sets accessible to true and posts the
	 * callback. accessible stays false in between.
	 */
	protected void process(final int pageIndex) {
		accessible = false;

		if (pageIndex >= 0 && pageIndex < pages.size()) {
			Page page = pages.get(pageIndex);

			if (page == null) {
				process(pageIndex + 1);
			} else {
				page.callback = new Page.Callback() {
					@Override
					public void onProcessed() {
						process(pageIndex + 1);
					}
				};
				page.process();
			}
		} else {
			// out of bound
			accessible = true;
			if (callback != null) {
				App.handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onProcessed();
					}
				});
			}
		}
	}

	/**
	 * Returns the first page with a matching id, or null when none matches.
	 */
	public Page getPageById(int id) {
		Iterator<Page> iterator = pages.iterator();
		while (iterator.hasNext()) {
			Page page = iterator.next();
			if (page.id == id) {
				return page;
			}
		}

		return null;
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public String toString() {
		return String
				.format("Issue N%d (broi: %d) with title %s and subtitle %s has %d pages (in the list: %d).",
						id, broi, title, subtitle, numPages, pages != null ? pages
								.size() : 0);
	}
}
