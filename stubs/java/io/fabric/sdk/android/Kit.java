/*
 * Stand-in for Fabric's kit type (io.fabric.sdk.android): the common supertype of what
 * Fabric.with(...) starts, such as Crashlytics. It carries nothing here.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
