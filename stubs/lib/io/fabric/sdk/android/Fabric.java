// Stand-in for Fabric's crash-reporting start-up, a service that can't be had here: it only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }
}
