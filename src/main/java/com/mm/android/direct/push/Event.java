package com.mm.android.direct.push;

/**
 * A flag that a waiting thread checks after it is woken on this object.
 */
public class Event {
	public volatile boolean bSet;

	public Event(boolean bSet) {
		this.bSet = bSet;
	}

	public void setEvent() {
		bSet = true;
	}
}
