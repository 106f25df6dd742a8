/*
 * Maps column names to values for one row; re-adding a column overwrites it.
 */
package com.elvania.and.common.vo;

import java.util.HashMap;

public class RowVO extends HashMap<String, String> {

    public static final long serialVersionUID = 1111111111l;

    public void addColVal( String col, String value ) {
        put(col, value);
    }
}
