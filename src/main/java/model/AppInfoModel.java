/*
 * The app's record at the shop server: push token, app number, four Y/N push flags, hash key and
 * version, all as strings. Code creates it only through AppInfoModelBuilder; the private no-arg
 * constructor also lets a JSON mapper fill the fields by name.
 */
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

    /**
     * Private, so code outside this class gets instances only from builder().
     */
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

    /**
     * Prints every field, including the token values and hash key.
     */
    @Override
    public String toString() {
        return "AppInfoModel(tokenVal=" + tokenVal + ", tokenKey=" + tokenKey + ", appNo=" + appNo
                + ", pushRcvYn=" + pushRcvYn + ", pushAdvertRcvYn=" + pushAdvertRcvYn
                + ", pushInfoRcvYn=" + pushInfoRcvYn + ", nightPushRcvYn=" + nightPushRcvYn
                + ", hashKey=" + hashKey + ", version=" + version + ")";
    }

    /**
     * Each builder wraps one model and writes the chosen fields into it. The builder has no
     * methods for hashKey or version, so a model built this way has them null.
     */
    public static class AppInfoModelBuilder {
        /**
         * The model is created with the builder, so unset fields stay null.
         */
        private final AppInfoModel model = new AppInfoModel();

        public AppInfoModelBuilder tokenVal(String tokenVal) {
            model.tokenVal = tokenVal;
            return this;
        }

        public AppInfoModelBuilder tokenKey(String tokenKey) {
            model.tokenKey = tokenKey;
            return this;
        }

        public AppInfoModelBuilder appNo(String appNo) {
            model.appNo = appNo;
            return this;
        }

        public AppInfoModelBuilder pushRcvYn(String pushRcvYn) {
            model.pushRcvYn = pushRcvYn;
            return this;
        }

        public AppInfoModelBuilder pushAdvertRcvYn(String pushAdvertRcvYn) {
            model.pushAdvertRcvYn = pushAdvertRcvYn;
            return this;
        }

        public AppInfoModelBuilder pushInfoRcvYn(String pushInfoRcvYn) {
            model.pushInfoRcvYn = pushInfoRcvYn;
            return this;
        }

        public AppInfoModelBuilder nightPushRcvYn(String nightPushRcvYn) {
            model.nightPushRcvYn = nightPushRcvYn;
            return this;
        }

        /**
         * Returns the same instance every time, so builder calls made after build still change a
         * model that has already been returned.
         */
        public AppInfoModel build() {
            return model;
        }
    }
}
