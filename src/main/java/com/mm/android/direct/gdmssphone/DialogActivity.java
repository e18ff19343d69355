package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the protection password (extra "type" 1, the only type). It finishes with RESULT_OK
 * when the text equals the "password" extra, and with RESULT_CANCELED on cancel or back.
 */
public class DialogActivity extends Activity {
	private EditText mPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_password);
		final String password = getIntent().getStringExtra("password");
		mPasswordEdit = (EditText) findViewById(R.id.dialog_password_edit);
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mPasswordEdit.getText().toString();
				if (text.length() == 0) {
					Toast.makeText(DialogActivity.this, R.string.dialog_password_empty, Toast.LENGTH_SHORT).show();
				} else if (!text.equals(password)) {
					Toast.makeText(DialogActivity.this, R.string.dialog_password_wrong, Toast.LENGTH_SHORT).show();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
