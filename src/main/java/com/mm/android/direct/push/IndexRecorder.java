package com.mm.android.direct.push;

/**
 * Which spinner is open: section 0 is the push type, section 1 a category row at index.
 */
public class IndexRecorder {
	private int section;
	private int index;

	public IndexRecorder(int section, int index) {
		setSectionAndIndex(section, index);
	}

	public int getSection() {
		return section;
	}

	public int getIndex() {
		return index;
	}

	public void setSectionAndIndex(int section, int index) {
		this.section = section;
		this.index = index;
	}
}
