// Stand-in for the Fabric SDK (io.fabric.sdk.android): the base type of the kits given to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
