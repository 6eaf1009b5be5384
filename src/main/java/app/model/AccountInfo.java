/*
 * A plain pair of key and value strings with public mutable fields.
 */
package app.model;

public class AccountInfo {

    public String key;

    public String value;

}
