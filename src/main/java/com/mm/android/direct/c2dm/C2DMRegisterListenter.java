package com.mm.android.direct.c2dm;

/**
 * Told the registration id once the push registration service has answered.
 */
public interface C2DMRegisterListenter {
	void getRegisiterId(String registerId);
}
