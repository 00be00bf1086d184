package com.tordalix.sincroguia.record.server;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Client of the PVR requests: Apache's DefaultHttpClient with the caller's connection parameters.
 */
public class HttpClient extends DefaultHttpClient {

    public HttpClient(Context context, HttpParams params) {
        super(params);
    }
}
