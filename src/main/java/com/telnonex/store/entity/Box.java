/*
 * Holds one row of the box table in memory. Fields are public and are also reachable through
 * getters and setters, so callers may use either. Prices and values are BigDecimal to match the
 * decimal(12,4) columns. The full constructor sets every field except id and cn, which stay null
 * until their setters are called or the fields are assigned directly; the no-argument constructor
 * leaves all fields null.
 */
package com.telnonex.store.entity;

import java.math.BigDecimal;

public class Box {

	public Integer id;
	public String cn;
	public String PROD_CODE;
	public String PROD_NAME;
	public Integer QTY;
	public Integer QINGDIAN;
	public BigDecimal  PRICE;
	public BigDecimal  VAL;
	public String  COLOR_NAME;
	public String  SPEC_NAME;
	
	public Box() {}

	public Box(String prod_code,String prod_name, Integer qty, Integer qingdian ,BigDecimal price,BigDecimal val,String color_name,String spec_name) {
		this.PROD_NAME = prod_name;
		this.PROD_CODE = prod_code;
		this.QINGDIAN = qingdian;
		this.QTY = qty;
		this.PRICE= price;
		this.VAL= val;
		this.COLOR_NAME=color_name;
		this.SPEC_NAME=spec_name;
	}

	

	public String getPROD_NAME() {
		return PROD_NAME;
	}

	public void setPROD_NAME(String pROD_NAME) {
		PROD_NAME = pROD_NAME;
	}

	public String getPROD_CODE() {
		return PROD_CODE;
	}

	public void setPROD_CODE(String pROD_CODE) {
		PROD_CODE = pROD_CODE;
	}

	public Integer getQTY() {
		return QTY;
	}

	public void setQTY(Integer qTY) {
		QTY = qTY;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public Integer getQINGDIAN() {
		return QINGDIAN;
	}

	public void setQINGDIAN(Integer qINGDIAN) {
		QINGDIAN = qINGDIAN;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public BigDecimal getPRICE() {
		return PRICE;
	}

	public void setPRICE(BigDecimal pRICE) {
		PRICE = pRICE;
	}

	public BigDecimal getVAL() {
		return VAL;
	}

	public void setVAL(BigDecimal vAL) {
		VAL = vAL;
	}

	public String getCOLOR_NAME() {
		return COLOR_NAME;
	}

	public void setCOLOR_NAME(String cOLOR_NAME) {
		COLOR_NAME = cOLOR_NAME;
	}

	public String getSPEC_NAME() {
		return SPEC_NAME;
	}

	public void setSPEC_NAME(String sPEC_NAME) {
		SPEC_NAME = sPEC_NAME;
	}

	
}
