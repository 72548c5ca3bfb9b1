// Stand-in for the Meta audience network settings (stubs/, compile and test only): keeps what it is given.
package com.facebook.ads;

public class AdSettings {
    public static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
