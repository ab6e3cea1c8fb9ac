/* Stand-in for Fabric's kit base class (no Fabric service here). */
package io.fabric.sdk.android;

public abstract class Kit {
}
