/*
 * Fields are public and set only through the constructor; getQty is the only accessor.
 */
package com.telnonex.store.entity;

/**
 * Holds one collect row: a counted product and its quantity.
 */
public class Collect {
	public int id;
	public String prod_code;
	public int qty;
	public String prod_id;

	public Collect(int id, String prod_code, int qty, String prod_id) {
		this.id = id;
		this.prod_code = prod_code;
		this.qty = qty;
		this.prod_id = prod_id;
	}

	public int getQty() {
		return qty;
	}
}
