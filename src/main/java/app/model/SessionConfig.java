/*
 * Holds the current player's role, server and passport, which reportPurchases reads; each is empty
 * until set.
 */
package app.model;

public class SessionConfig {

    public static String roleId = "";
    public static String serverCode = "";
    public static String passport = "";
}
