/*
 * Parses the latest-app-version response, where "data" holds "latest_version" and that object
 * supplies a version string, a numeric version id and a store link. Reading it takes three getters
 * in turn, and each nested object is null if its key is absent.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateNetworkModel extends NetworkModel {
    @SerializedName("data")
    private VersionData mVersionData;

    public VersionData getmVersionData() {
        return mVersionData;
    }

    public void setmVersionData(VersionData mVersionData) {
        this.mVersionData = mVersionData;
    }

    public static class VersionData {
        @SerializedName("latest_version")
        private LatestVersionInfo mLatestVersionInfo;

        public LatestVersionInfo getmLatestVersionInfo() {
            return mLatestVersionInfo;
        }

        public void setmLatestVersionInfo(LatestVersionInfo mLatestVersionInfo) {
            this.mLatestVersionInfo = mLatestVersionInfo;
        }
    }

    public static class LatestVersionInfo {
        @SerializedName("version")
        private String version;
        @SerializedName("version_id")
        private int versionId;
        @SerializedName("playstore_link")
        private String playStoreLink;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getVersionId() {
            return versionId;
        }

        public void setVersionId(int versionId) {
            this.versionId = versionId;
        }

        public String getPlayStoreLink() {
            return playStoreLink;
        }

        public void setPlayStoreLink(String playStoreLink) {
            this.playStoreLink = playStoreLink;
        }

    }
}
