/*
 * Holds the app's global state as static fields, plus the routines that start it up, persist it
 * and report it. init reads the device id and restores the saved language and restaurant through
 * load. It then applies the language, loads the two typefaces and logs in to GCM. initStorage
 * registers the folders that the issue list and pages later download into. save writes back the
 * same three preference keys that load reads, and sendStats posts the device's registration,
 * language and restaurant to the server.
 */
package bg.zenlaren.apps.data;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;

import bg.zenlaren.apps.gloria_mar.GCMManager;
import bg.zenlaren.apps.gloria_mar.R;

import ivy.mobile.App;
import ivy.mobile.Lang;
import ivy.mobile.Net;
import ivy.mobile.Phone;
import ivy.mobile.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Data {
	public enum INFO_SCREEN {
		INFO, OFFERS, MENU, LUNCH, CATERING
	}

	public enum RESTAURANT {
		SOFIA, PAMPOROVO, NESSEBAR, CACAO_DEL_MAR, MARINA_DINEVI
	}

	/**
	 * Name of the SharedPreferences file that load and save both open with mode 0, the private
	 * mode.
	 */
	protected static String PREFS = "Gloria Mar";
	public static String deviceId;
	public static Typeface font;
	public static Typeface fontBold;
	public static String remoteServer = "http://server.example";
	public static String mainFolder = "gloria_mar";
	public static IssueList issues = new IssueList(1);
	/**
	 * Built when the class is first loaded, so that first use must happen on a thread with a
	 * Looper, as the no-argument Handler constructor requires.
	 */
	public static Handler handler = new Handler();
	public static String lastUpdate = "";
	public static String gcmKey = "";
	public static GCMManager gcm = new GCMManager();
	/**
	 * Five string resources, listed in the same order as the RESTAURANT constants.
	 */
	public static int[] restaurantStrings = {
			R.string.sofia,
			R.string.pamporovo,
			R.string.nessebar,
			R.string.cacao_del_mar,
			R.string.marina_dinevi
	};
	/**
	 * Five entries, as many as RESTAURANT has constants.
	 */
	public static String[] restaurantPhones = {
			"+359000000001",
			"+359000000002",
			"+359000000002",
			"+359000000003",
			"+359000000004"
	};
	public static String[] restaurantLocations = {
			"42.000001,23.000001",
			"42.000002,23.000002",
			"42.000003,23.000003",
			"42.000004,23.000004",
			"42.000005,23.000005"
	};
	public static RESTAURANT restaurant = RESTAURANT.SOFIA;
	public static RESTAURANT reservationRestaurant = null;
	public static Date reservationDate = null;
	public static int reservationHour = 0;
	public static int reservationMinute = 0;
	public static boolean reservationTimeSet = false;
	public static int reservationPeople = 0;
	public static String reservationPhone = null;
	/**
	 * Files the gallery pager shows, one page per file; null or empty gives no pages.
	 */
	public static File[] images;

	public static void init() {
		deviceId = Phone.getDeviceId();

		// load overwrites this with the saved language, or with "bg" when none is saved. Lang.set
		// runs only after load, so the restored value is the one applied.
		Lang.lang = "bg";
		load();
		Lang.set(Lang.lang);

		font = Typeface.createFromAsset(App.context.getAssets(),
				"fonts/OpalBulCYRNor_k.ttf");
		fontBold = Typeface.createFromAsset(App.context.getAssets(),
				"fonts/OpalBulCYRBol_k.ttf");

		gcm.login(App.context);
	}

	public static void initStorage() {
		// Runs only while no folder is registered, so repeated calls keep the first set. Both
		// folders use the same storage choice: the SD card when one is present.
		if (Storage.folders.size() <= 0) {
			boolean useSDCard = Storage.hasSDCard();
			Storage.folders.clear();
			Storage.addFolder("root",
					String.format("Zenlaren/%s", mainFolder), useSDCard);
			Storage.addFolder("issues",
					String.format("Zenlaren/%s/issues", mainFolder),
					useSDCard);
		}
	}

	public static void load() {
		SharedPreferences sp = App.context.getSharedPreferences(PREFS, 0);

		lastUpdate = sp.getString("lastUpdate", "");
		Lang.lang = sp.getString("language", "bg");
		int index = sp.getInt("restaurant", RESTAURANT.SOFIA.ordinal());
		// A stored ordinal outside the enum's range, such as 7 with five constants, is ignored and
		// restaurant keeps its current value.
		if (index >= 0 && index < RESTAURANT.values().length) {
			restaurant = RESTAURANT.values()[index];
		}
	}

	public static void save() {
		SharedPreferences sp = App.context.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor se = sp.edit();

		se.putString("lastUpdate", lastUpdate);
		se.putString("language", Lang.lang);
		// Stored by ordinal, so reordering RESTAURANT changes which restaurant a saved value
		// means.
		se.putInt("restaurant", restaurant.ordinal());
		// commit writes the three values synchronously, before save returns.
		se.commit();
	}

	public static void sendStats() {
		ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>(2);
		nvp.add(new BasicNameValuePair("p", "reg"));
		nvp.add(new BasicNameValuePair("device_id", deviceId));
		nvp.add(new BasicNameValuePair("gcm_id", gcmKey));
		nvp.add(new BasicNameValuePair("lang", Lang.lang));
		nvp.add(new BasicNameValuePair("restaurant", "" + restaurant.ordinal()));
		// Posts to remoteServer/mainFolder/gcm.php; gcmKey is sent with whatever value it holds at
		// call time, empty until it is set.
		Net.post(String.format("%s/%s/gcm.php", remoteServer, mainFolder), nvp);
	}

	/**
	 * Maps each restaurant to a short lowercase key, for example CACAO_DEL_MAR to "cacao" and
	 * MARINA_DINEVI to "marina".
	 */
	public static String getRestaurantName(RESTAURANT r) {
		String val = "";
		switch (r) {
		case SOFIA:
			val = "sofia";
			break;
		case PAMPOROVO:
			val = "pamporovo";
			break;
		case NESSEBAR:
			val = "nessebar";
			break;
		case CACAO_DEL_MAR:
			val = "cacao";
			break;
		case MARINA_DINEVI:
			val = "marina";
			break;
		}
		return val;
	}
}
