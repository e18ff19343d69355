/*
 * Holds a choice's display name, an id and a public tick; Serializable lets a list of them travel
 * in the "items" extra.
 */
package com.mm.android.direct.commonSpinner;

import java.io.Serializable;

/**
 * One choice of CommonSpinnerActivity, with its tick.
 */
public class CommonSpinnerItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int id;
	public boolean isChecked;

	public CommonSpinnerItem(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}
}
