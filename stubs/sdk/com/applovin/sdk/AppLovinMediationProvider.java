// Stand-in for the AppLovin SDK (no AppLovin here): names of mediation providers.
package com.applovin.sdk;

public final class AppLovinMediationProvider {
    public static final String MAX = "max";

    private AppLovinMediationProvider() {
    }
}
