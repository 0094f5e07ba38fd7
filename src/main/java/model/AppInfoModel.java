package model;

/**
 * The app's record at the shop server (push choices, appNo, version, hashKey); read from its JSON by
 * field name.
 */
public class AppInfoModel {

    private String tokenVal;
    private String tokenKey;
    private String appNo;
    private String pushRcvYn;
    private String pushAdvertRcvYn;
    private String pushInfoRcvYn;
    private String nightPushRcvYn;
    private String hashKey;
    private String version;

    private AppInfoModel() {
    }

    public static AppInfoModelBuilder builder() {
        return new AppInfoModelBuilder();
    }

    public String getTokenVal() {
        return tokenVal;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public String getAppNo() {
        return appNo;
    }

    public String getPushRcvYn() {
        return pushRcvYn;
    }

    public String getPushAdvertRcvYn() {
        return pushAdvertRcvYn;
    }

    public String getPushInfoRcvYn() {
        return pushInfoRcvYn;
    }

    public String getNightPushRcvYn() {
        return nightPushRcvYn;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "AppInfoModel(tokenVal=" + tokenVal + ", tokenKey=" + tokenKey + ", appNo=" + appNo
                + ", pushRcvYn=" + pushRcvYn + ", pushAdvertRcvYn=" + pushAdvertRcvYn
                + ", pushInfoRcvYn=" + pushInfoRcvYn + ", nightPushRcvYn=" + nightPushRcvYn
                + ", hashKey=" + hashKey + ", version=" + version + ")";
    }

    public static class AppInfoModelBuilder {
        private String tokenVal;
        private String tokenKey;
        private String appNo;
        private String pushRcvYn;
        private String pushAdvertRcvYn;
        private String pushInfoRcvYn;
        private String nightPushRcvYn;

        public AppInfoModelBuilder tokenVal(String tokenVal) {
            this.tokenVal = tokenVal;
            return this;
        }

        public AppInfoModelBuilder tokenKey(String tokenKey) {
            this.tokenKey = tokenKey;
            return this;
        }

        public AppInfoModelBuilder appNo(String appNo) {
            this.appNo = appNo;
            return this;
        }

        public AppInfoModelBuilder pushRcvYn(String pushRcvYn) {
            this.pushRcvYn = pushRcvYn;
            return this;
        }

        public AppInfoModelBuilder pushAdvertRcvYn(String pushAdvertRcvYn) {
            this.pushAdvertRcvYn = pushAdvertRcvYn;
            return this;
        }

        public AppInfoModelBuilder pushInfoRcvYn(String pushInfoRcvYn) {
            this.pushInfoRcvYn = pushInfoRcvYn;
            return this;
        }

        public AppInfoModelBuilder nightPushRcvYn(String nightPushRcvYn) {
            this.nightPushRcvYn = nightPushRcvYn;
            return this;
        }

        public AppInfoModel build() {
            AppInfoModel model = new AppInfoModel();
            model.tokenVal = tokenVal;
            model.tokenKey = tokenKey;
            model.appNo = appNo;
            model.pushRcvYn = pushRcvYn;
            model.pushAdvertRcvYn = pushAdvertRcvYn;
            model.pushInfoRcvYn = pushInfoRcvYn;
            model.nightPushRcvYn = nightPushRcvYn;
            return model;
        }
    }
}
