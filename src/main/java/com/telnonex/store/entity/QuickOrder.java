/*
 * Holds one quick_order row in memory. The int fields are primitives, so a value that was never
 * set reads as 0, not null, while the String and BigDecimal fields start as null. PRICE is
 * BigDecimal to match the decimal(12,4) column.
 */
package com.telnonex.store.entity;

import java.math.BigDecimal;

public class QuickOrder {

	public  Long id;
	public  String 	PROD_CODE;	
	public  int 	PROD_CLS_ID;	
	public  int 	PROD_ID;
	public  String 	GUIGE;
	public  int 	QTY;
	public  BigDecimal 	PRICE;
	public  int 	NUM;
	public  String CATEGORY;
	public  String COLOR_NAME;
	public  String SPEC_NAME;
	public  String PROD_NAME;
	public  String INTL_BC;

	public QuickOrder(){
		
	}
	
	/**
	 * Sets every field except id and QTY. QTY therefore stays 0, the same as the column's default
	 * of 0. The parameter order differs from the field order: num comes first, and prod_id comes
	 * before prod_cls_id. Because several adjacent parameters share a type, a call that swaps two
	 * of them still compiles, so call sites need care.
	 */
	public QuickOrder(int num,String prod_code,String prod_name,String 
			color_name,String spec_name,int prod_id,int prod_cls_id,String guige,
			BigDecimal price,String category,String intl_bc) {

		this.NUM=num;
		this.PROD_CODE=prod_code;
		this.PROD_NAME=prod_name;
		this.PROD_ID=prod_id;
		this.PROD_CLS_ID=prod_cls_id;
		this.GUIGE=guige;
		this.PRICE=price;
		this.CATEGORY=category;
		this.COLOR_NAME=color_name;
		this.SPEC_NAME=spec_name;
		this.INTL_BC=intl_bc;
		
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGUIGE() {
		return GUIGE;
	}

	public void setGUIGE(String gUIGE) {
		GUIGE = gUIGE;
	}

	public String getPROD_CODE() {
		return PROD_CODE;
	}

	public void setPROD_CODE(String pROD_CODE) {
		PROD_CODE = pROD_CODE;
	}

	public int getPROD_CLS_ID() {
		return PROD_CLS_ID;
	}

	public void setPROD_CLS_ID(int pROD_CLS_ID) {
		PROD_CLS_ID = pROD_CLS_ID;
	}

	public int getPROD_ID() {
		return PROD_ID;
	}

	public void setPROD_ID(int pROD_ID) {
		PROD_ID = pROD_ID;
	}

	public int getNUM() {
		return NUM;
	}

	public void setNUM(int nUM) {
		NUM = nUM;
	}

	public int getQTY() {
		return QTY;
	}

	public void setQTY(int qTY) {
		QTY = qTY;
	}

	public BigDecimal getPRICE() {
		return PRICE;
	}

	public void setPRICE(BigDecimal pRICE) {
		PRICE = pRICE;
	}

	public String getCATEGORY() {
		return CATEGORY;
	}

	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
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

	public String getPROD_NAME() {
		return PROD_NAME;
	}

	public void setPROD_NAME(String pROD_NAME) {
		PROD_NAME = pROD_NAME;
	}

	public String getINTL_BC() {
		return INTL_BC;
	}

	public void setINTL_BC(String iNTL_BC) {
		INTL_BC = iNTL_BC;
	}
}
