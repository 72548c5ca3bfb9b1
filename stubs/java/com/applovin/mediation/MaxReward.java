// Stand-in for a MAX reward (stubs/, compile and test only).
package com.applovin.mediation;

public class MaxReward {
}
