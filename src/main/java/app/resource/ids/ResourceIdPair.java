/*
 * Holds two fixed int ids as compile-time constants, inlined into callers.
 */
package app.resource.ids;

public final class ResourceIdPair {

    public static final int first = 2131361795;
    public static final int second = 2131361817;

}
