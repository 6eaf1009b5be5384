/*
 * Plain holder for a PayApi service instance, which the response callbacks take as a constructor
 * argument.
 */
package app.net.callback;

import api.service.PayApi;

public class ServiceHolder {
    public PayApi service;
}
