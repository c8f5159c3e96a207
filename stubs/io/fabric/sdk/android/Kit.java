// Stand-in for the Fabric SDK's Kit (a crash-report and analytics service that no registry serves):
// the type that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
