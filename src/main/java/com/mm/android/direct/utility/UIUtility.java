package com.mm.android.direct.utility;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.mm.buss.oem.OEMMoudle;
import com.mm.db.DBHelper;

public class UIUtility
{
    /** Taps closer together than this count as one. */
    private static final long DOUBLE_CLICK_TIME = 500;

    private static long lastClickTime;

    /** Runs the app's start work (opening the database) when it has not run in this process. */
    public static void checkInit(Activity activity)
    {
        if (DBHelper.instance().getDB() == null)
        {
            DBHelper.instance().open(activity.getApplicationContext());
        }
    }

    /**
     * The menu ids that the OEM setting "FunctionItems" lists (comma separated), or null when it
     * lists none, so that every item shows.
     */
    public static String[] getFunctionItems(Context context)
    {
        String items = OEMMoudle.instance().getProperty("FunctionItems");
        if (items == null || items.trim().length() == 0)
        {
            return null;
        }
        String[] ids = items.split(",");
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    public static boolean checkSDCard()
    {
        return SDCardUtil.checkSDCard();
    }

    /** True when called again within DOUBLE_CLICK_TIME of the previous call. */
    public static synchronized boolean isFastDoubleClick()
    {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        boolean isFast = lastClickTime > 0 && delta >= 0 && delta < DOUBLE_CLICK_TIME;
        lastClickTime = time;
        return isFast;
    }

    /** The root of the layout that the activity set with setContentView. */
    public static View getRootView(Activity activity)
    {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
