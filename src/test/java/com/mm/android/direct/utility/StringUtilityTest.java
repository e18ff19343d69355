/*
 * Checks that StringUtility.getAlarmStringByType turns push alarm type codes into display names,
 * using the application context from Robolectric.
 */
package com.mm.android.direct.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilityTest {

	@Test
	public void alarmTypesAreNamedFromThePushStrings() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("Video blind", StringUtility.getAlarmStringByType(ctx, "VideoBlind"));
		assertEquals("Disk error", StringUtility.getAlarmStringByType(ctx, "StorageFailure"));
		assertEquals("Call not answered", StringUtility.getAlarmStringByType(ctx, "CallNoAnswered"));
		// A type with no name of its own is expected to come back as the PIR alarm name.
		assertEquals("PIR alarm", StringUtility.getAlarmStringByType(ctx, "SomethingElse"));
	}
}
