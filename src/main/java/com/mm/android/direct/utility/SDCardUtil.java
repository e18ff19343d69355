/*
 * Reports on external storage and builds file paths under it: whether it is mounted, where its
 * root is, how many bytes are free, and whether that exceeds the recording threshold. It also
 * makes timestamped recording and snapshot names and a face picture folder path. Each free-space
 * check and path builder reads the storage root again at call time, so the result follows whatever
 * Environment reports at that moment.
 */
package com.mm.android.direct.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SDCardUtil
{
    public static final long PIC_MIN_MEM_SPACE = 10 * 1024 * 1024; // 单位B

    /**
     * 30 MiB, which is 31,457,280 bytes; checkSDCard compares free space against this value, not
     * the picture one.
     */
    public static final long REC_MIN_MEM_SPACE = 30 * 1024 * 1024; // 单位B

    public static boolean isSDCardUseable()
    {
        String state = android.os.Environment.getExternalStorageState();
        // Only the fully mounted state counts, so a read-only mount or a removed card gives false.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }

    public static String getSDCardPath()
    {
        String sdcardPath = android.os.Environment.getExternalStorageDirectory().getPath();
        return sdcardPath;
    }

    /** 检测可用存储空间是否足够 */
    public static boolean checkSDCard()
    {
        boolean result = false;
        String sdcardPath = android.os.Environment.getExternalStorageDirectory()
                .getPath();
        StatFs stat = new StatFs(sdcardPath);
        long blockSize = stat.getBlockSize();
        // blockSize is a long, so the int block count is widened before the multiply and large
        // cards do not overflow. Example: 7680 free blocks of 4096 bytes is exactly 31,457,280,
        // which is not greater than the threshold, so the result is false.
        long memSize = stat.getAvailableBlocks() * blockSize;
        if (memSize > REC_MIN_MEM_SPACE)
        {
            result = true;
        }
        return result;
    }

    /** 获取SD卡现有剩余空间 */
    public static long getSDCardRemainSize()
    {
        String sdcardPath = android.os.Environment.getExternalStorageDirectory()
                .getPath();
        StatFs stat = new StatFs(sdcardPath);
        long blockSize = stat.getBlockSize();
        long memSize = stat.getAvailableBlocks() * blockSize;
        return memSize;
    }

    /**
     * 在抓拍和录像时创建存放路径
     * 
     * @param path
     * @return
     */
    public static String[] createRecordPath(String path)
    {
        String[] sPaths = new String[2];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String time = dateFormat.format(date);
        // Both names share one timestamp with seconds resolution, so two calls in the same second
        // return the same pair; path is joined as given and must already end with a separator.
        sPaths[0] = path + time + ".dav";
        sPaths[1] = path + time + ".jpg";
        return sPaths;
    }

    public static String getFacePicturePath(Context context)
    {
        String packageName = context.getPackageName();
        // The substring keeps the leading dot: a package a.b.app gives .app, so the result is
        // <root>/.app/facepicture/.
        String packageId = packageName.substring(packageName.lastIndexOf("."));
        String path = SDCardUtil.getSDCardPath() + "/" + packageId + "/"+ "facepicture" + "/";
        return path;
    }
}
