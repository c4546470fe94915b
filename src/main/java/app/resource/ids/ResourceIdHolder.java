/*
 * Exposes one fixed int id as a compile-time constant for callers.
 */
package app.resource.ids;

public final class ResourceIdHolder {

    public static final int id = 2131689472;

}
