/*
 * Empty final class; its private constructor blocks outside instantiation.
 */
package fi.elratix.upcode;

public final class ResourceIdHolder {
    private ResourceIdHolder() {}
}
