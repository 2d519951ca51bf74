/*
 * Holds one shared public string constant, DEVELOPER_KEY, that other code can read.
 */
package com.obradex.androidrecyclebin.navarxius;

public class  DeveloperKey {
    public static final String DEVELOPER_KEY = "YOUR_API_KEY";
}
