/*
 * Sends a JSON POST on an AsyncTask background thread and passes the response text to a success or
 * an error listener. doInBackground hands its arguments to post, which writes the UTF-8 body,
 * reads the reply and stores the status in responseCode. onPostExecute then calls deliverResult,
 * which reads that same field to choose the listener.
 */
package fi.elratix.upcode.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask
{
    private static final boolean DEBUG = false;
    private static final String TAG = "HttpPost";
    String body;
    private final ErrorListener errorListener;
    private int responseCode;
    public int retryCount;
    private final SuccessListener successListener;
    URL url;
    
    public HttpPostTask(final SuccessListener successListener, final ErrorListener errorListener) {
        // Starts at 500 so that a post which fails before any status is read, such as on a bad
        // URL, goes to the error listener.
        this.responseCode = 500;
        this.retryCount = 5;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }
    
    protected void deliverResult(final String s) {
        super.onPostExecute(s);
        // A 2xx code with no success listener also goes to onError; when both listeners are null,
        // the result is dropped.
        if (this.responseCode < 200 || this.responseCode > 299 || this.successListener == null) {
            if (this.errorListener != null) {
                this.errorListener.onError(s);
            }
        }
        else {
            this.successListener.onSuccess(s);
        }
    }
    
    /**
     * Posts a JSON body. Expects the URL, the body and the Authorization header value, in that order.
     * Returns the response text read so far, or an empty string on failure.
     */
    protected String post(final String... params) {
        String response = "";
        try {
            // If params[0] is not a valid URL, body stays unset and url keeps its earlier value,
            // null on a first run, so the connection step below fails and returns an empty string.
            this.url = new URL(params[0]);
            this.body = params[1];
        }
        catch (Exception ex) {
            Log.d("HttpPost", "URL Malformatted");
        }
        // This is read outside both try blocks, so fewer than three parameters throws here instead
        // of being caught.
        final String authorization = params[2];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)this.url.openConnection();
            connection.setRequestProperty("Authorization", authorization);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charset", "utf-8");
            final byte[] bytes = this.body.getBytes("UTF-8");
            final OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bytes);
            outputStream.close();
            this.responseCode = connection.getResponseCode();
            InputStream stream;
            // Only a 500 response is read from the error stream
            if (this.responseCode == 500) {
                stream = connection.getErrorStream();
            }
            else {
                // For other codes of 400 and up, getInputStream throws, so the catch returns an
                // empty string and keeps that code; for example, a 404 delivers an empty string to
                // onError.
                stream = connection.getInputStream();
            }
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // readLine drops line terminators, so lines are joined with no separator: the
                // lines a and b become ab.
                response += line;
            }
            return response;
        }
        catch (Exception ex) {
            Log.d("HttpPost", "Post failed: " + ex.toString());
            // A failure after a 2xx status, such as a read error on a 200 reply, becomes 500, so
            // deliverResult reports an error with the partial text. Other codes are kept.
            if (this.responseCode >= 200 && this.responseCode <= 299) {
                this.responseCode = 500;
            }
            return response;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    
    protected void reportProgress(final Integer... values) {
    }
    
    @Override
    protected Object doInBackground(final Object[] params) {
        return this.post((String[])params);
    }
    
    @Override
    protected void onPostExecute(final Object result) {
        this.deliverResult((String)result);
    }
    
    @Override
    protected void onProgressUpdate(final Object[] values) {
        this.reportProgress((Integer[])values);
    }
}
