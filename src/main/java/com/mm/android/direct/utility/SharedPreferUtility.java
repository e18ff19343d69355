/*
 * Reads and writes two flags in private preference files: the password-login flag under IsLogin in
 * dss_password, which defaults to false, and the Flurry switch in dss_config.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferUtility {
	
	public static boolean getPwdProtectIsChecked(Context context){
		SharedPreferences dssPwdSp = context.getSharedPreferences(
				"dss_password",
				android.content.Context.MODE_PRIVATE);
		boolean isLoginChecked = dssPwdSp
				.getBoolean("IsLogin", false);// 是否允许用户口令登陆
		return isLoginChecked;
	}
	
	public static void setPwdProtectIsChecked(Context context, boolean isChecked) {
		SharedPreferences dssPwdSp = context.getSharedPreferences(
				"dss_password",
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = dssPwdSp.edit();
		editor.putBoolean("IsLogin" , isChecked);
		// commit writes synchronously before returning, and its boolean result is not checked.
		editor.commit();
	}
	
	public static boolean enableFlurry(Context context){
		SharedPreferences dssConfigSp = context.getSharedPreferences(
				"dss_config",
				android.content.Context.MODE_PRIVATE);
		// A missing key means enabled.
		boolean enableFlurry = dssConfigSp.getBoolean("flurryEnable", true);		
		return enableFlurry;
	} 
}
