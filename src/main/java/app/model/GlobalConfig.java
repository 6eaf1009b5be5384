/*
 * Process-wide mutable values for the current item, the current order and an enabled flag.
 */
package app.model;

public class GlobalConfig {
    public static String itemCode = "";
    public static String orderId = "";

    public static boolean enabled = true;
}
