// Stand-in for the AppLovin consent flow error (stubs/, compile and test only).
package com.applovin.sdk;

public class AppLovinCmpError {
}
