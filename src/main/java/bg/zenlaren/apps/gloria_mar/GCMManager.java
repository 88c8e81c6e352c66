/*
 * Starts GCM registration. If the device already has an id, it is stored in Data.gcmKey, the
 * listener is called at once and stats are sent. Otherwise registration is requested, and
 * GCMIntentService.onRegistered does the same steps later using the listener kept in
 * registrationListener.
 */
package bg.zenlaren.apps.gloria_mar;

import android.content.Context;

import bg.zenlaren.apps.data.Data;

import com.google.android.gcm.GCMRegistrar;

import ivy.mobile.App;

public class GCMManager {
	
	public interface RegistrationListener {
		void registered();
	}
	
	public RegistrationListener registrationListener = null;
	
	public void login(Context context) {
		login(context, null);
	}
	
	public void login(Context context, RegistrationListener listener) {
		registrationListener = listener;
		
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		} else {
			Data.gcmKey = regId;
			if (listener != null) {
				listener.registered();
			}
			Data.sendStats();
		}
	}
	
	public void logout() {
		GCMRegistrar.unregister(App.context);
	}
	
}
