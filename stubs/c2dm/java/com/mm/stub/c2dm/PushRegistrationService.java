// Stand-in for the push registration service (written for this project, no network): it answers
// each request with a new registration id of its own making, on another thread and after a short
// delay, as the service's reply would come.
package com.mm.stub.c2dm;

import java.util.UUID;

public class PushRegistrationService {
	private static final long REPLY_DELAY_MS = 100;

	public interface Reply {
		void onRegistered(String registrationId);
	}

	public static void request(final String appId, final String sender, final Reply reply) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(REPLY_DELAY_MS);
				}
				catch (InterruptedException e) {
					return;
				}
				reply.onRegistered(appId + ":" + sender + ":" + UUID.randomUUID());
			}
		}).start();
	}
}
