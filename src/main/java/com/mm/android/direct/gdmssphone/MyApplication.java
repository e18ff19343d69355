package com.mm.android.direct.gdmssphone;

import android.app.Application;

import com.mm.db.DBHelper;

/**
 * The running application. Its start work is opening the app database.
 */
public class MyApplication extends Application {
	private static MyApplication mInstance;
	private MainActivity mMainActivity;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		DBHelper.instance().open(this);
	}

	public void setMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}
}
