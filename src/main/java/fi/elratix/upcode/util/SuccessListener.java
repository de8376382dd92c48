/*
 * Receives the response text when HttpPostTask gets a 2xx status.
 */
package fi.elratix.upcode.util;

public interface SuccessListener
{
    void onSuccess(String response);
}
