/*
 * Carries one product record's fields as public strings, with a toString for logging.
 */
package app.model;

public class QueryProductIdEntity {

    public String amount;
    public String code;
    public String gameGold;
    public String itemCode;
    public String currency;
    public String coinName;
    public String lPoint;

    /**
     * Uses the name QueryProductIDEntity and lower-case labels for coinName and lPoint. Null
     * fields print as null.
     */
    @Override
    public String toString() {
        return "QueryProductIDEntity{" +
                "amount='" + amount + '\'' +
                ", code='" + code + '\'' +
                ", gameGold='" + gameGold + '\'' +
                ", itemCode='" + itemCode + '\'' +
                ", currency='" + currency + '\'' +
                ", coinname='" + coinName + '\'' +
                ", lpoint='" + lPoint + '\'' +
                '}';
    }
}
