/*
 * Gives the server's file base url, read from Config.FileEntry on every call.
 */
package com.dradanor.WAStickerapps.ApiRetrofit;

import com.dradanor.WAStickerapps.Api.Config;

public class ApiClient {
    /**
     * Base url of the server's files, ending in '/'.
     */
    public static String getUrlService() {
        return Config.FileEntry;
    }
}
