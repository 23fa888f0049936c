// Stand-in for the missing com.prirara.BaseListResult, written from its callers: a page of a list
// answer, {"records":[...]}.
package com.prirara;

import java.util.List;

public class BaseListResult<T> {

    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}
