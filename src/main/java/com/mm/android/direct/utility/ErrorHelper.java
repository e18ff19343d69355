package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.logic.R;

public class ErrorHelper
{
    /** LoginHandle.errorCode of a device that LoginModule refuses */
    public static final int ERROR_DEVICE_REFUSED = -2147483569;

    /**
     * The message for a login's error code; a general login failure for a code not listed.
     */
    public static String getError(int errorCode, Context context)
    {
        int id;
        switch (errorCode)
        {
        case 1:
            id = R.string.login_error_password;
            break;
        case 2:
            id = R.string.login_error_user;
            break;
        case 3:
            id = R.string.login_error_no_device;
            break;
        case ERROR_DEVICE_REFUSED:
            id = R.string.login_error_refused;
            break;
        default:
            id = R.string.login_error_failed;
            break;
        }
        return context.getString(id);
    }
}
