/*
 * Builds an .xls stocktake with JExcelApi in two steps. initExcel must run first: it creates or
 * replaces the file with one sheet and puts the column titles in row 0. writeObjListToExcel then
 * reopens that file, copies it into a writable workbook over the same path, and adds the records
 * from row 1 down.
 */
package com.telnonex.excel;

import android.content.Context;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the stocktake to an .xls file: a title row, then one row per record.
 */
public class ExcelUtils {

	/**
	 * Creates the file with one sheet holding the title row.
	 */
	public static void initExcel(String fileName, String[] colName) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(new File(fileName));
		WritableSheet sheet = workbook.createSheet("盘点", 0);
		for (int col = 0; col < colName.length; col++) {
			sheet.addCell(new Label(col, 0, colName[col]));
		}
		workbook.write();
		workbook.close();
	}

	/**
	 * Adds each row (a List of cell texts) under the title row of the file made by initExcel.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void writeObjListToExcel(List<T> objList, String fileName, Context c) throws Exception {
		File file = new File(fileName);
		Workbook book = Workbook.getWorkbook(file);
		WritableWorkbook workbook = Workbook.createWorkbook(file, book);
		WritableSheet sheet = workbook.getSheet(0);
		for (int j = 0; j < objList.size(); j++) {
			// Each element must really be a List<String>; anything else fails here with
			// ClassCastException.
			List<String> list = (List<String>) objList.get(j);
			for (int i = 0; i < list.size(); i++) {
				// Record j goes to row j+1 because row 0 holds the titles, so record 0 lands in
				// row 1. Every call starts at row 1 again, not after rows already in the file.
				sheet.addCell(new Label(i, j + 1, list.get(i)));
			}
		}
		workbook.write();
		workbook.close();
		// The read-only source is closed only after the copy over the same file has been written
		// and closed.
		book.close();
	}
}
