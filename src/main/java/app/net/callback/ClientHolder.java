package app.net.callback;

import api.service.PayApi;

/**
 * Holds a PayApi reference in a public field, like ServiceHolder.
 */
public class ClientHolder {
    public PayApi service;
}
