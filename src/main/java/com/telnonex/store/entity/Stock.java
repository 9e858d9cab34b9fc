/*
 * Holds one stock row. The static constants repeat the stock table's column names so callers can
 * build queries and content values from them. Quantities are Integer, so they may be null, unlike
 * primitive ints.
 */
package com.telnonex.store.entity;

public class Stock {
	public static final String ID = "id";
	public static final String PROD_CLS = "prod_cls";
	public static final String INTL_BC = "intl_bc";
	public static final String QTY = "qty";
	public static final String EXP_QTY = "exp_qty";

	public Integer id;
	public String prod_cls;
	public String intl_bc;
	public Integer qty;
	public Integer exp_qty;

	
	/**
	 * Leaves id null, for a row not yet inserted.
	 */
	public Stock(String prod_cls, String intl_bc, Integer exp_qty, Integer qty) {
		this.prod_cls = prod_cls;
		this.exp_qty = exp_qty;
		this.intl_bc = intl_bc;
		this.qty = qty;
	}

	/**
	 * The two String parameters sit in the opposite order from the other constructor, intl_bc
	 * before prod_cls. Both orders compile, so a call written for the wrong overload silently
	 * swaps the barcode and the class.
	 */
	public Stock(Integer id, String intl_bc, String prod_cls, Integer exp_qty,
			Integer qty) {
		this.id = id;
		this.intl_bc = intl_bc;
		this.prod_cls = prod_cls;
		this.exp_qty = exp_qty;
		this.qty = qty;
	}

	public String getIntl_bc() {
		return intl_bc;
	}

	public void setIntl_bc(String intl_bc) {
		this.intl_bc = intl_bc;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getProd_cls() {
		return prod_cls;
	}

	public void setProd_cls(String prod_cls) {
		this.prod_cls = prod_cls;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public Integer getExp_qty() {
		return exp_qty;
	}

	public void setExp_qty(Integer exp_qty) {
		this.exp_qty = exp_qty;
	}
}
