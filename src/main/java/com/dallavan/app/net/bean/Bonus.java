/*
 * Read-only holder of six string fields with getters only; nothing in the class assigns them, so
 * each stays null unless filled reflectively. Money values stay strings, so any arithmetic must
 * parse them first.
 */
package com.dallavan.app.net.bean;

/**
 * 收益 (an order of a recommended user); same keys as OrderInfo.
 */
public class Bonus {

    private String headImageUrl;
    private String nickname;
    private String succeedPkgName;
    private String createTime;
    private String recUserCommissionMoney;
    private String orderPrice;

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSucceedPkgName() {
        return succeedPkgName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRecUserCommissionMoney() {
        return recUserCommissionMoney;
    }

    public String getOrderPrice() {
        return orderPrice;
    }
}
