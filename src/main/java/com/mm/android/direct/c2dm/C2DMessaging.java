package com.mm.android.direct.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.stub.c2dm.PushRegistrationService;

/**
 * Registers this app with the push registration service and keeps the id that it answers.
 */
public class C2DMessaging {
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String PRETIME = "time";

	/**
	 * Asks for an id for this app and sender. The answer comes later on another thread: it is
	 * stored with its time, then the listener is told.
	 */
	public static void register(Context context, String sender, final C2DMRegisterListenter listener) {
		if (sender == null || sender.length() == 0) {
			throw new IllegalArgumentException("no sender id");
		}
		final Context appContext = context.getApplicationContext();
		PushRegistrationService.request(context.getPackageName(), sender, new PushRegistrationService.Reply() {
			public void onRegistered(String registrationId) {
				SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
				editor.putString(PREKEY, registrationId);
				editor.putLong(PRETIME, System.currentTimeMillis());
				editor.commit();
				listener.getRegisiterId(registrationId);
			}
		});
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(PREKEY, "");
	}
}
