package app.model;

public class OrderInfo {
    public ProductInfo tokenInfo;
    public TokenInfo cacheInfo;


    public static class TokenInfo {
        public String gameId;
        public String gameName;
        public String gameToken;
        public String gameExtra;
    }

    public static class ProductInfo {
        public String productId;
        public String productName;
        public String productPrice;
        public String productCurrency;
    }
}
