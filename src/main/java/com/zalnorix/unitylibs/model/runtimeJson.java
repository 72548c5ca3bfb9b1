/*
 * Holds the fetched config, with field initializers supplying defaults for any missing keys.
 */
package com.zalnorix.unitylibs.model;

public class runtimeJson {
    public int unitycrash = 1;
    public String closeTAIso = "us";
    public int open_ARO = 1;
    public String rate_ARO = "5,2";
    public int open_Taichi = 1;
}
