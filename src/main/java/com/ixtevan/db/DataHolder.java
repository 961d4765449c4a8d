package com.ixtevan.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The rows of one DBHelper.read: one map per row, in the query's order, from each selected
 * column's name to its value as text (null where the column holds NULL). A new holder is empty.
 */
public class DataHolder {

    private ArrayList<LinkedHashMap<String, String>> _Listholder = new ArrayList<>();

    public ArrayList<LinkedHashMap<String, String>> get_Listholder() {
        return _Listholder;
    }
}
