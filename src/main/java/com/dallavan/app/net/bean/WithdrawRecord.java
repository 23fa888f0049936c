/*
 * Read-only holder for one withdrawal request: amount and time as strings, an optional reject
 * reason and an int status.
 */
package com.dallavan.app.net.bean;

/**
 * 提现记录; status 1 审核中, 2 已完成, 3 拒绝.
 */
public class WithdrawRecord {

    private String id;
    private String withdrawMoney;
    private String createTime;
    private String rejectReason;
    /**
     * An absent status reads as 0, which matches none of the listed codes.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public int getStatus() {
        return status;
    }
}
