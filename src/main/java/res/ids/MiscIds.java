/*
 * Declares an empty holder class that cannot be instantiated and defines no identifier constants.
 */
package res.ids;

public final class MiscIds {
    private MiscIds() { }
}
