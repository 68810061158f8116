/*
 * Holds an app upgrade check result: clientUpgrade groups the version name, code and description,
 * the package, channel, download link and size, plus the upgrade notes.
 */
package com.evtelio.zbooking.RequestModel;

/**
 * APP版本更新检查
 */
public class VersionUpdateResponseModel {

    public ClientUpgrade clientUpgrade;

    public class ClientUpgrade{

        public String versionName;
        public String versionDesc;
        public String packageName;
        public String channelId;
        public String versionCode;
        public String name;
        public String downloadUrl;
        public boolean isVersion;
        public String size;
        public String upgrades;

        /**
         * A numeric size, kept alongside the string size field.
         */
        public long fileSize;

        private int lowestVersion;
    }
}
