/*
 * Holds login response data as two nested groups, cache info and game info, each with the same
 * four public string fields. The toString methods format them for logging.
 */
package app.model;

public class LoginCallBackEntity {

    public ToCacheInfoBean cacheInfo;
    public GameInfo gameInfo;

    public static class GameInfo {

        public String siteCode;
        public String passport;
        public String timestamp;
        public String cookie;
    }

    public static class ToCacheInfoBean {

        public String siteCode;
        public String passport;
        public String timestamp;
        public String cookie;

        /**
         * Prints siteCode, timestamp and cookie under the labels sitecode, t and ck, and always
         * prints username as null.
         */
        @Override
        public String toString() {
            return "ToCacheInfoBean{" +
                    "sitecode='" + siteCode + '\'' +
                    ", passport='" + passport + '\'' +
                    ", t='" + timestamp + '\'' +
                    ", ck='" + cookie + '\'' +
                    ", username='" + null + '\'' +
                    '}';
        }
    }

    /**
     * msg and code always print as null. The nested parts print through their own toString, and
     * GameInfo has none, so it prints the default object form.
     */
    @Override
    public String toString() {
        return "LoginCallBackEntity{" +
                "msg='" + null + '\'' +
                ", toCacheInfo=" + cacheInfo +
                ", code='" + null + '\'' +
                ", toGameInfo=" + gameInfo +
                '}';
    }
}
