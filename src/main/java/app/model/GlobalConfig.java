package app.model;

public class GlobalConfig {
    public static String sessionId = "";
    public static String userToken = "";

    public static boolean enabled = true;
}
