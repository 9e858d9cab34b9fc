/*
 * Holds one product row, with public fields that mirror the table's columns. prod_id is a String
 * here to match the varchar(20) column. The four-argument constructor fills every field, while the
 * empty one leaves them all null for setters to fill.
 */
package com.telnonex.store.entity;

public class Product {
	public Long id;
	public String intl_bc;
	public String prod_code;
	public String prod_id;

	public Product() {

	}

	public Product(Long id, String intl_bc, String prod_code, String prod_id) {
		this.id = id;
		this.intl_bc = intl_bc;
		this.prod_code = prod_code;
		this.prod_id = prod_id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProd_code() {
		return prod_code;
	}

	public void setProd_code(String prod_code) {
		this.prod_code = prod_code;
	}

	public String getIntl_bc() {
		return intl_bc;
	}

	public void setIntl_bc(String intl_bc) {
		this.intl_bc = intl_bc;
	}

	public String getProd_id() {
		return prod_id;
	}

	public void setProd_id(String prod_id) {
		this.prod_id = prod_id;
	}

}
