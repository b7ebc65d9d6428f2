// Stand-in for Fabric's io.fabric.sdk.android.Kit (a crash-report service that does not run here).
package io.fabric.sdk.android;

public abstract class Kit {
}
