/*
 * Carries one order id in a public field.
 */
package app.model;

public class OrderIdEntity {
    public String orderId;
}
