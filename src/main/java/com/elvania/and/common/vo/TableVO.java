/*
 * A table is an ArrayList of RowVO rows; the helpers delegate to add, get and size, so getRow
 * throws IndexOutOfBoundsException for a bad index.
 */
package com.elvania.and.common.vo;

import java.util.ArrayList;

public class TableVO extends ArrayList<RowVO> {

	private static final long serialVersionUID = 1L;

	public void addRow(RowVO rowVO){
		this.add(rowVO);
	}
	
	public RowVO getRow(int index){
		return this.get(index);
	}

	public int getRowCount(){
		return this.size();
	}
}
