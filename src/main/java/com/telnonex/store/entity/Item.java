/*
 * Read-only holder of a code, a name and an int image id, all set by the constructor and never
 * changed, since there are no setters.
 */
package com.telnonex.store.entity;

public class Item {
	private String code;
	private String name;
	private int imgId;
	public Item(String code, String name, int id) {
		this.code = code;
		this.name = name;
		imgId = id;
	}
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public int getImgId() {
		return imgId;
	}
	
	

}
