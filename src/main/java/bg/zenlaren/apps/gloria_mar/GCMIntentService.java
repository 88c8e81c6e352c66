/*
 * Receives messages from the GCM library and shows each non-empty "message" extra as a
 * notification that opens LoadingActivity when tapped. On registration it stores the id in
 * Data.gcmKey, then calls and clears the one-shot listener that GCMManager.login left. It then
 * sends stats. Errors are only logged.
 */
package bg.zenlaren.apps.gloria_mar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import bg.zenlaren.apps.data.Data;

import com.google.android.gcm.GCMBaseIntentService;

import ivy.mobile.Debug;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
		Debug.log("GCM error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Messages without a "message" string, or with an empty one, are dropped and raise no
		// notification.
		String message = extras.getString("message");
		if (message != null && message.length() > 0) {
			addMessage(context, message);
		}
	}

	/**
	 * Every notification uses id 0, so a new message replaces one still showing instead of
	 * stacking. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing LoadingActivity in the
	 * task. Auto-cancel removes the notification once it is tapped.
	 */
	public void addMessage(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		
		CharSequence contentTitle = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, LoadingActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, message, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Debug.log("GCM recoverable error: " + errorId);
		// Returning false tells the GCM library not to retry the failed operation.
		return false;
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Data.gcmKey = regId;
		// The listener is cleared after its call so a later registration event cannot fire it a
		// second time.
		if (Data.gcm.registrationListener != null) {
			Data.gcm.registrationListener.registered();
			Data.gcm.registrationListener = null;
		}
		Data.sendStats();
	}

	@Override
	protected void onUnregistered(Context context, String regId) {}

}
