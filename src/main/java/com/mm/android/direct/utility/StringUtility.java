/*
 * Turns push alarm type codes into localized labels and converts between channel bitmasks and
 * lists of channel numbers. In a mask, bit j of word i stands for channel i*32+j; getUseFulChns
 * decodes that layout and intArrayToMask encodes it.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.logic.R;

public class StringUtility
{
    public static final String getAlarmStringByType(Context context,
            String alarmType)
    {
        // Codes map to push_type indexes 0 to 7 (VideoMotion 0, VideoBlind 1, FaceDetection 2,
        // AlarmLocal 3, both unanswered-call codes 4, the storage codes 5 to 7), so the array
        // needs at least eight entries. Sensor codes use their own strings, and any code not
        // matched exactly, case included, falls back to the PIR label.
        String[] alarmTypes = context.getResources().getStringArray(R.array.push_type);
        return alarmType.equals("AlarmLocal") ? alarmTypes[3]
                : (alarmType.equals("VideoMotion") ? alarmTypes[0]
                        : (alarmType.equals("VideoBlind") ? alarmTypes[1]
                                : (alarmType.equals("StorageNotExist") ? alarmTypes[5]
                                        : alarmType.equals("StorageLowSpace") ? alarmTypes[6]
                                                : alarmType.equals("StorageFailure") ? alarmTypes[7]
                                                        : alarmType.equals("NoAnswerCall") ? alarmTypes[4]
                                                                : alarmType.equals("CallNoAnswered") ? alarmTypes[4]
                                                                        : alarmType.equals("FaceDetection") ? alarmTypes[2]
                                                                                : alarmType.equals("PreventRemove") ? context.getString(R.string.push_type_prevent_remove)
                                                                                        : alarmType.equals("ActiveInfrared") ? context.getString(R.string.push_type_active_infrared)
                                                                                                : alarmType.equals("GasSensor") ? context.getString(R.string.push_type_gas_sensor)
                                                                                                        : alarmType.equals("SmokingSensor") ? context.getString(R.string.push_type_smoking_sensor)
                                                                                                                : alarmType.equals("UrgencyButton") ? context.getString(R.string.push_type_urgency_button)
                                                                                                                        : alarmType.equals("DoorMagnetism") ? context.getString(R.string.push_type_door_magnetism)
                                                                                                                                : alarmType.equals("Steal") ? context.getString(R.string.push_type_steal)
                                                                                                                                        : alarmType.equals("Perimeter") ? context.getString(R.string.push_type_perimeter)
                                                                                                                                                : alarmType.equals("DoorBell") ? context.getString(R.string.push_type_door_bell)
                                                                                                                                                        : context.getString(R.string.remote_type_alarm_PIR))));
    }

    public static int[] getUseFulChns(int[] maskChns)
    {
    	// Scratch buffer with room for 32 channels per mask word; it is cut down to the found
    	// count at the end.
    	int localChnNum = 32 * maskChns.length;
        int[] localChnNumList = new int[localChnNum];
        // The scan reads words 0 to 15 whatever the array length, so maskChns must hold at least
        // 16 words.
        int count = 0;
        // each mask word holds 32 channel bits
        for (int i = 0; i < 16; ++i)
        {
            for (int j = 0; j < 32; ++j)
            {
                // 1 << 31 is negative, but the AND still isolates the bit and the != 0 test
                // catches it. Example: maskChns[0] = 5 and maskChns[1] = 1 give channels 0, 2 and
                // 32, in ascending order.
                int bit = maskChns[i] & (1 << j);
                if (bit != 0)
                {
                    localChnNumList[count] = (i * 32) + j;
                    ++count;
                }
            }
        }
        int[] localChnList = new int[count];
        System.arraycopy(localChnNumList, 0, localChnList, 0, count);
        return localChnList;
    }

    public static int[] intArrayToMask(int[] list, int[] maskChn)
    {
        for (int i = 0; i < maskChn.length; i++)
        {
            // Clears the caller's array in place; that same array is returned.
            maskChn[i] = 0x00000000;
        }

        for (int i = 0; i < list.length; i++)
        {
            int index = list[i] / 32;
            // % binds tighter than <<, so the shift is by the bit within the word. Example:
            // channel 33 sets bit 1 of word 1, making maskChn[1] equal 2. Repeats are harmless
            // because of the OR, and channels must stay below 32 * maskChn.length.
            maskChn[index] |= 1 << list[i] % 32;
        }
        return maskChn;
    }
}
