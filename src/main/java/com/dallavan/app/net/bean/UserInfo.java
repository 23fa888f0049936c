/*
 * Read-only holder for the personal-centre response: one user profile and one set of per-status
 * order counts, each a nested static class. No type has setters or constructors, so every field
 * keeps its default, null or false, until it is filled by reflection, as the Gson converter
 * installed in HttpManager does. Counts and amounts are strings, so a caller must parse them
 * before doing any arithmetic.
 */
package com.dallavan.app.net.bean;

/**
 * Personal-centre info: the user and the order counts.
 */
public class UserInfo {

    /**
     * Null when the response carries no user object, so callers check it before reading profile
     * fields.
     */
    private UserBean user;
    private NumsBean nums;

    public UserBean getUser() {
        return user;
    }

    public NumsBean getNums() {
        return nums;
    }

    /**
     * Amounts are kept as the server's strings.
     */
    public static class UserBean {

        private String id;
        private String headImageUrl;
        private String nickname;
        private String level;
        private String driveLicenseInfo;
        /**
         * Primitive, so an absent vip field reads as false rather than null.
         */
        private boolean vip;
        private String balance;
        private String freezeBalance;

        public String getId() {
            return id;
        }

        public String getHeadImageUrl() {
            return headImageUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLevel() {
            return level;
        }

        public String getDriveLicenseInfo() {
            return driveLicenseInfo;
        }

        public boolean isVip() {
            return vip;
        }

        public String getBalance() {
            return balance;
        }

        public String getFreezeBalance() {
            return freezeBalance;
        }
    }

    /**
     * Order counts per status, shown as text.
     */
    public static class NumsBean {

        private String waitPayCount;
        private String approvingCount;
        private String pendingCount;
        private String completedCount;
        private String refundingCount;

        public String getWaitPayCount() {
            return waitPayCount;
        }

        public String getApprovingCount() {
            return approvingCount;
        }

        public String getPendingCount() {
            return pendingCount;
        }

        public String getCompletedCount() {
            return completedCount;
        }

        public String getRefundingCount() {
            return refundingCount;
        }
    }
}
