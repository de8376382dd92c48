/*
 * Declares an empty public class with no fields, methods or state.
 */
package fi.elratix.upcode;

public class EmptyPlaceholder {
}
