// Stand-in for the maker's ad library: lays native ads out in a list; with no ads there is nothing to compose.
package com.mobile.bizo.ads;

public class NativeAdsComposer {
}
