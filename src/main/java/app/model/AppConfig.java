/*
 * Holds the two companion-app entries the server sends, one for paying and one for login, as plain
 * public fields.
 */
package app.model;

public class AppConfig {
    public CompanionApp payApp;
    public CompanionApp loginApp;


    /**
     * The companion app that login (amap) or pay (bmap) asks for: code "1" means it is needed.
     */
    public static class CompanionApp {
        public String dialogContent;
        public String code;
        public String packageName;
        public String url;
    }
}
