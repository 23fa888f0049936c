// Stand-in for the missing com.dallavan.app.net.bean.SelfShopInfo, written from its callers.
package com.dallavan.app.net.bean;

import java.util.List;

/**
 * The user's own shop, null when not enrolled.
 */
public class SelfShopInfo {

    private Shop shop;

    public Shop getShop() {
        return shop;
    }

    /**
     * Same keys as ServiceShop.
     */
    public static class Shop {

        private String id;
        private String shopName;
        private String linkUser;
        private String linkMobile;
        private String shopAddress;
        private String shopType;
        private String shopTypeName;
        private String shopLogo;
        private String shopDesc;
        private String lat;
        private String lng;
        private List<String> shopImages;
        private String joinDate;
        private String distanceFromMe;

        public String getId() {
            return id;
        }

        public String getShopName() {
            return shopName;
        }

        public String getLinkUser() {
            return linkUser;
        }

        public String getLinkMobile() {
            return linkMobile;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public String getShopType() {
            return shopType;
        }

        public String getShopTypeName() {
            return shopTypeName;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public String getShopDesc() {
            return shopDesc;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public List<String> getShopImages() {
            return shopImages;
        }

        public String getJoinDate() {
            return joinDate;
        }

        public String getDistanceFromMe() {
            return distanceFromMe;
        }
    }
}
