/*
 * Entry activity that routes on launch. A plain start goes to CCTVMainActivity. An intent flagged
 * as a push message marks that message read and, after an optional password check in
 * DialogActivity, opens the CCTV, door or door-call screen according to the intent's source extra.
 * Push extras are forwarded to the next screen and then removed from this activity's intent. The
 * instance registers itself with MyApplication while alive, and the back key asks before logging
 * out, cleaning up the network SDK and ending the process.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.LoginModule;

public class MainActivity extends BaseActivity {
	private ImageView cctvBtn;
	private ImageView doorBtn;
	
	/**
	 * Request 0 is the password dialog from checkOrPlay. OK records the check as passed so later
	 * pushes skip the dialog; any other result ends the activity and the process.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
	    switch(requestCode){  
	    case 0:  
	        if(resultCode==RESULT_OK){
	            SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), true);
	            goPushModule();
	        } else {
	        	finish();
                System.exit(0);
	        }
	        break;  
	    }  
	    super.onActivityResult(requestCode, resultCode, data);  
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared again in onDestroy.
		MyApplication.getInstance().setMainActivity(this);
		boolean isPush = getIntent().getBooleanExtra("type", false);
		String pushMsg = getIntent().getStringExtra("msg");
		if (isPush && pushMsg != null) {
			// The key is the text before the first "::"; for example, "k1::alarm" gives "k1", and
			// a message without the separator is used whole.
			String msgKey = pushMsg.split("::")[0];
			DoorMessageManager.instance().readMessageByKey(getApplicationContext(), msgKey);
			checkOrPlay(pushMsg);
		} else {
			goCCTV();
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().setMainActivity(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.common_msg_exit_app)
			.setTitle(R.string.common_msg_title)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new android.content.DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit();
				}
				
			})
			.setNegativeButton(R.string.common_cancel, new android.content.DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			})
			.show();
			// Consuming the key stops the default back handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that goPushModule and clearBundle read the new extras.
		// Unlike onCreate, a non-push intent leads nowhere here.
		setIntent(intent);
		boolean isPush = getIntent().getBooleanExtra("type", false);
		String pushMsg = getIntent().getStringExtra("msg");
		if (isPush && pushMsg != null) {
			String msgKey = pushMsg.split("::")[0];
			DoorMessageManager.instance().readMessageByKey(getApplicationContext(), msgKey);
			checkOrPlay(pushMsg);
		}
	}

	// asks for the protection password first when it is enabled and not yet confirmed
	private void checkOrPlay(String pushMsg) {
		SharedPreferences sharedPreferences = getSharedPreferences("dss_password", MODE_PRIVATE);
        String password = sharedPreferences.getString("password", null);
        int isOpen = sharedPreferences.getInt("isOpen", 0);
        boolean pwdProtectIsChecked = SharedPreferUtility.
        		getPwdProtectIsChecked(getApplicationContext());
        // isOpen 1 means protection is on. pwdProtectIsChecked becomes true only after a
        // successful dialog in onActivityResult.
        if (1 == isOpen && !pwdProtectIsChecked) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("password", password);
			intent.putExtra("pushMsg", pushMsg);
			intent.setClass(getApplicationContext(), DialogActivity.class);
	        startActivityForResult(intent, 0);
        } else {
        	goPushModule();
        }
	  }
	
	/**
	 * Logs out, stops the pre-login service and cleans up the SDK before finishing, then ends the
	 * whole process.
	 */
	private void exit() {
		LoginModule.instance().logOutAll();
		INameSolution.instance().stopPreLoginService();
		INetSDK.Cleanup();
		finish();
		System.exit(0);
	}
	
	private void goCCTV() {
		Intent intent = new Intent();
		intent.setClass(this, CCTVMainActivity.class);
		// All extras, push ones included, are passed on to the next screen.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
	    this.startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		// Runs after the start, so the next screen gets the push extras while this intent no
		// longer replays them.
		clearBundle();
	}
	
	private void goDoor() {
		Intent intent = new Intent();
		intent.setClass(this, DoorActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
	    this.startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		clearBundle();
	}
	
	private void goCall() {
		Intent intent = new Intent();
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		intent.setClass(this, DoorCallActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		clearBundle();
	}
	
	private void clearBundle() {
		getIntent().removeExtra("type");
		getIntent().removeExtra("msg");
		getIntent().removeExtra("pushType");
		getIntent().removeExtra("source");
		getIntent().removeExtra("NoAnswerCall");
	}
	
	private void goPushModule() {
		int source = getIntent().getIntExtra("source",0);
        // Source 7 opens CCTV and source 9 opens the door screen. Source 8 opens the call screen
        // when NoAnswerCall is true or absent, and the door screen otherwise. Any other source
        // starts nothing.
        if (7 == source) {
        	goCCTV();
        } else if (8 == source) {
        	if (getIntent().getBooleanExtra("NoAnswerCall", true)) {
        		goCall();
        	} else {
        		goDoor();
        	}
        } else if (9 == source) {
        	goDoor();
        }
	} 
	
	public void showCallView() {
		View view = View.inflate(this, R.layout.door_call_layout, null);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The view goes straight to the window manager as an overlay, outside this activity's
        // layout, and needs the overlay permission. From API 26 apps may only add the
        // application overlay type.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        windowManager.addView(view, params);
	}
}
