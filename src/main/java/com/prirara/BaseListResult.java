/*
 * Generic wrapper for a list of records of type T, null until filled.
 */
package com.prirara;

import java.util.List;

public class BaseListResult<T> {

    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}
