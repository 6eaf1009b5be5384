/*
 * Callback contract for four kinds of result (order id, product id, app config and a file), each
 * giving a success flag, the data or file, and a text.
 */
package app.dialog;

import app.model.AppConfig;
import app.model.OrderIdEntity;
import app.model.QueryProductIdEntity;

import java.io.File;

public interface ResultHandler {
    void notifyOrderId(boolean isSuccess, OrderIdEntity data, String txt);
    void notifyProductId(boolean isSuccess, QueryProductIdEntity data, String txt);
    void notifyAppConfig(boolean isSuccess, AppConfig data, String txt);
    void notifyFile(boolean isSuccess, File file, String txt);
}
