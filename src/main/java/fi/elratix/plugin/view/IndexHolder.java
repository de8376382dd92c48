/*
 * Plain mutable box holding one int index, set directly.
 */
package fi.elratix.plugin.view;

class IndexHolder {
    int index;

    IndexHolder() {
    }
}
