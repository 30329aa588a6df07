// Stand-in for the Facebook Audience Network SDK's NativeAd: only the type is used; no native ad ever loads.
package com.facebook.ads;

/**
 * Empty, unlike the SDK's NativeAd, which can load ads.
 */
public class NativeAd implements Ad {
}
