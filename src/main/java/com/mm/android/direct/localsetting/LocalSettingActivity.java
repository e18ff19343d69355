/*
 * Edits the stored protection switch and password. onCreate restores the checkbox from
 * "dss_password", and the save button checks the input, commits both values and closes the screen.
 */
package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.R;

/**
 * Local settings: the password protection that MainActivity checks before routing a push. It
 * writes "isOpen" (1 on, 0 off) and "password" into the "dss_password" preferences.
 */
public class LocalSettingActivity extends Activity {
	private CheckBox mProtectBox;
	private EditText mPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_setting);
		final SharedPreferences prefs = getSharedPreferences("dss_password", MODE_PRIVATE);
		mProtectBox = (CheckBox) findViewById(R.id.local_setting_protect);
		mPasswordEdit = (EditText) findViewById(R.id.local_setting_password);
		// Only the switch is restored; the password field starts empty, so a saved password is not
		// shown back.
		mProtectBox.setChecked(prefs.getInt("isOpen", 0) == 1);
		findViewById(R.id.local_setting_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = mPasswordEdit.getText().toString();
				SharedPreferences.Editor editor = prefs.edit();
				if (mProtectBox.isChecked()) {
					// Turning protection on needs a non-empty password; the toast path returns
					// before commit, so nothing is saved and the screen stays open.
					if (password.length() == 0) {
						Toast.makeText(LocalSettingActivity.this, R.string.local_setting_password_empty, Toast.LENGTH_SHORT).show();
						return;
					}
					editor.putInt("isOpen", 1);
					editor.putString("password", password);
				} else {
					// Turning protection off keeps the old password in the preferences; only
					// isOpen changes.
					editor.putInt("isOpen", 0);
				}
				editor.commit();
				finish();
			}
		});
	}
}
