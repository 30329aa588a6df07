// Stand-in for the Facebook Audience Network SDK's Ad type: no ad network is reached here.
package com.facebook.ads;

/**
 * Empty, unlike the SDK's Ad, which declares destroy.
 */
public interface Ad {
}
