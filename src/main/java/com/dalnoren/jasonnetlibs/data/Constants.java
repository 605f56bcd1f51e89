/*
 * Shared settings; BASE_URL is read from the system property api.base.url once, when the class
 * loads.
 */
package com.dalnoren.jasonnetlibs.data;

public class Constants {
    public static String APP_API_SECRET;
    public static final String BASE_URL = System.getProperty("api.base.url", "http://service.example/");
}
