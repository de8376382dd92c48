/*
 * Receives the response text when HttpPostTask reports a non-success outcome.
 */
package fi.elratix.upcode.util;

public interface ErrorListener
{
    void onError(String response);
}
