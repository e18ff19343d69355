package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: one progress dialog and short toasts. Every method posts its UI work
 * with runOnUiThread, so worker threads may call them.
 */
public class BaseActivity extends FragmentActivity {
	private ProgressDialog mProgressDialog;

	public void showProgressDialog(final String message, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(BaseActivity.this);
				}
				mProgressDialog.setMessage(message);
				mProgressDialog.setCancelable(cancelable);
				mProgressDialog.show();
			}
		});
	}

	public void hindProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
