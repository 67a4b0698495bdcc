/*
 * Holds one process-wide AsyncHttpClient in a static field for shared use.
 */
package com.lorlelix.NoCarSickness.Common;

import com.loopj.android.http.AsyncHttpClient;

public class CAsyncHttpClient
{
    static public AsyncHttpClient HttpClient = new AsyncHttpClient();
}
