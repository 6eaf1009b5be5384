package app.model;

public class AppConfig {
    public PayApp payApp;
    public LoginApp loginApp;


    public static class LoginApp {
        public String dialogContent;
        public String code;
        public String packageName;
        public String url;
    }

    public static class PayApp {
        public String dialogContent;
        public String code;
        public String packageName;
        public String url;
    }
}
