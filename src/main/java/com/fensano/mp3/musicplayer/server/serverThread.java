/*
 * Runs one HTTP request off the main thread and passes the response body to a
 * serverResultListener. The constructor stores the URL, parameters, method flag and listener.
 * execute() then runs doInBackground, which calls fetchData to fill the shared result field by GET
 * through downloadUrl or by POST through postData. It then calls deliverResult. fetchData always
 * returns true, so the listener is called on every run, with null if the request failed. That call
 * happens on the worker thread, because onPostExecute is not used.
 */
package com.fensano.mp3.musicplayer.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class serverThread extends AsyncTask<Object, String, Void> {

    private serverResultListener listener = null;
    /**
     * Written by fetchData and read by deliverResult; stays null when the request fails.
     */
    private String result = null;
    private String url = null;
    private boolean usePost = false;
    /**
     * Read only for POST, where encodeParams iterates it, so it must be non-null then.
     */
    private  ArrayList<serverKeyValue> params = null;


    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The listener must be non-null, since deliverResult calls it without a check.
     */
    public serverThread(String serverUrl, ArrayList<serverKeyValue> parameters, boolean isMethodPost, serverResultListener myListener ){
        this.url = serverUrl;
        this.params = parameters;
        this.listener = myListener;
        this.usePost = isMethodPost;
    }

    /** The system calls this to perform work in a worker thread and
     * delivers it the parameters given to AsyncTask.execute() */

    @Override
    protected Void doInBackground(Object... args) {

        boolean ok = false;

        /** Check whether the required fetchData() succeeded. **/
        if (fetchData()){
            ok = true;
        }

		/* If data was fetched, send the result to
         * the registered listener.
		 */
        if (ok){
            deliverResult();
        }

        return null;
    }

    /** Invoked by doInBackground(). Fetches the data from the server,
     * by POST or GET. Always returns true. */
    private boolean fetchData() {

        System.out.println("main activity private ad parsing isMethodPost======"+usePost);
        // ok starts true and is never cleared; an exception is printed and result keeps its
        // previous value, null for a new task.
        boolean ok = true;

        try {
            if(usePost){
                result = postData(url,params);
            }
            else{
                result = downloadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Given a URL, sets up a connection and gets the HTTP response body
     * from the server.
     * If the network request is successful, it returns the response body
     * in String form. Otherwise, it returns null.
     */
    private String downloadUrl(String myurl){

        URL url;
        HttpURLConnection urlConnection = null;
        StringBuffer sb = null;
        InputStream in = null;
        String result = null;

        try {
            url = new URL(myurl);
            System.out.println("url+++++++"+url);
            // Uses HttpURLConnection defaults: a GET request, with no timeouts set here.
            urlConnection = (HttpURLConnection) url.openConnection();

            in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            sb = new StringBuffer();
            String line;
            // readLine drops line breaks, so a body "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            result =  sb.toString().trim();

            reader.close();

            System.out.println("main activity private ad parsing result======"+result);

        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, returns
            // null.
            e.printStackTrace();

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * This is a helper method to perform POST of data to a URL.
     */
    private String postData(String url, ArrayList<serverKeyValue> postParameters) throws IOException {

        BufferedReader reader = null;
        String result = null;
        InputStream in = null;
        HttpURLConnection urlconnection = null;

        try{

            URL req = new URL(url);

            urlconnection = (HttpURLConnection) req.openConnection();

            // Reads wait at most 10 s and connecting at most 15 s before an exception, which the
            // catch below turns into a null result.
            urlconnection.setReadTimeout(10000 /* milliseconds */);
            urlconnection.setConnectTimeout(15000 /* milliseconds */);
            urlconnection.setRequestMethod("POST");
            urlconnection.setDoInput(true);
            // Output must be enabled before getOutputStream, which opens the connection and lets
            // the form body be written.
            urlconnection.setDoOutput(true);

            OutputStream os = urlconnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(postParameters));
            writer.flush();
            writer.close();
            os.close();

            // getOutputStream has already connected, so this call changes nothing.
            urlconnection.connect();

            in = urlconnection.getInputStream();


            // No charset is given, so the response is decoded with the platform default.
            reader = new BufferedReader(new InputStreamReader(in));

            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            result =  sb.toString().trim();

            reader.close();

        }catch(Exception e){
            // Request failures are logged rather than thrown and leave result null; only closing
            // the stream in finally can throw IOException out.
            Log.d("Exception while fetching data", e.toString());

        }finally {
            if (in != null) {
                in.close();
            }

            urlconnection.disconnect();
        }

        return result;
    }

    /**
     * Builds a form body: pairs joined by "&", keys and values URL-encoded as UTF-8, spaces
     * becoming "+". For example (q,"a b"),(n,"1") gives "q=a+b&n=1", and an empty list gives "".
     */
    private String encodeParams(List<serverKeyValue> params) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean isFirst = true;

        for (serverKeyValue pair : params) {
            if (isFirst)
                isFirst = false;
            else
                encodedParams.append("&");

            encodedParams.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            encodedParams.append("=");
            encodedParams.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        System.out.println("string++++++"+encodedParams.toString());
        return encodedParams.toString();
    }

    /**
     * Runs on the worker thread, so a listener that touches views has to switch to the main thread
     * itself.
     */
    protected void deliverResult(){

        listener.onResult(result);
    }
}
