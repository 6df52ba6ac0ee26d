/*
 * Stand-in for Fabric: log calls only, so the app runs on the JVM.
 */
package io.fabric.sdk.android;

/**
 * A tool started by {@link Fabric#with}, such as Crashlytics.
 */
public abstract class Kit<Result> {
}
