/* Stand-in for the AdMob ad service (com.google.ads): an ad request that carries nothing. */
package com.google.ads;

public class AdRequest {
}
