package com.mm.db;

/**
 * One row of the "channels" table: a video channel of a device.
 */
public class Channel {

	private int id;

	private int did;

	private int num;

	private String name;

	private boolean isVTO;

	public Channel(int id, int did, int num, String name, boolean isVTO) {
		this.id = id;
		this.did = did;
		this.num = num;
		this.name = name;
		this.isVTO = isVTO;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public boolean isVTO() {
		return isVTO;
	}
}
