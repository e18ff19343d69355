package com.mm.android.direct.push;

/**
 * One tickable entry of a push category: a channel (or a storage state) with the event type it
 * is sent under.
 */
public class PushChild {
	private String title;
	private int id;
	private int num;
	private String type;
	private boolean checked;

	public PushChild(String title, int id, int num) {
		this.title = title;
		this.id = id;
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
