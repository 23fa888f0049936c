/*
 * Wraps a single driving-license record under driveLicense. The nested Info type holds the holder
 * name, two card-number fields and two dates, all as strings with plain accessors.
 */
package com.dallavan.app.net.bean;

public class LicenseInfo {

    private Info driveLicense;

    /**
     * Returns null until a license record has been set.
     */
    public Info getDriveLicense() {
        return driveLicense;
    }

    public void setDriveLicense(Info driveLicense) {
        this.driveLicense = driveLicense;
    }

    /**
     * Static, so an Info can be created without an enclosing LicenseInfo instance, which
     * reflection-based JSON binding such as Gson relies on.
     */
    public static class Info {

        private String userName;
        /**
         * Dates stay as text with no format checked, so parse them before comparing or doing date
         * arithmetic.
         */
        private String driveCardExpireDate;
        /**
         * driveCardNo and driveCardNum are independent fields with separate accessors; setting one
         * never changes the other.
         */
        private String driveCardNo;
        private String driveCardRegisterDate;
        private String driveCardNum;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getDriveCardNo() {
            return driveCardNo;
        }

        public void setDriveCardNo(String driveCardNo) {
            this.driveCardNo = driveCardNo;
        }

        public String getDriveCardNum() {
            return driveCardNum;
        }

        public void setDriveCardNum(String driveCardNum) {
            this.driveCardNum = driveCardNum;
        }

        public String getDriveCardRegisterDate() {
            return driveCardRegisterDate;
        }

        public void setDriveCardRegisterDate(String driveCardRegisterDate) {
            this.driveCardRegisterDate = driveCardRegisterDate;
        }

        public String getDriveCardExpireDate() {
            return driveCardExpireDate;
        }

        public void setDriveCardExpireDate(String driveCardExpireDate) {
            this.driveCardExpireDate = driveCardExpireDate;
        }
    }
}
