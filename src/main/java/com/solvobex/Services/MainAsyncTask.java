/*
 * Runs one HTTP request off the main thread and hands the outcome back to an IResponseTask
 * listener. The constructor stores the URL, a numeric method code, a JSON body and header flags.
 * onPreExecute can show a blocking progress dialog, doInBackground opens the connection, sends the
 * body and reads the reply, and onPostExecute dismisses the dialog and calls successResponse. The
 * reply is packed as a JSONObject with the integer status under "code" and the raw body text under
 * "response", so listeners must check the code themselves to tell success from failure.
 */
package com.solvobex.Services;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solvobex.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainAsyncTask extends AsyncTask<String, Integer, JSONObject> {

    private String TAG = "MainAsyncTask";
    private Context context;
    private IResponseTask<JSONObject, Error> listener;
    private JSONObject params;
    private IResponseTask.Services serviceExecute;
    /**
     * Selects the HTTP verb in doInBackground: 1 is GET, 2 is POST, 3 is PUT and 4 is DELETE. Any
     * other value sets no verb, so HttpURLConnection falls back to its default of GET.
     */
    private int method;
    private Utils utils;
    private Dialog dialog;
    private ProgressDialog pd;
    private boolean isProgressActive;
    private String message ="";
    private int code =0;
    private String url;
    /**
     * Only read when isHeaders is true. It then lets a request go out with the JSON Content-Type
     * but without an Authorization header, so params need no "token" key.
     */
    private boolean isHeaders;
    private boolean isLogin;

    MainAsyncTask(IResponseTask<JSONObject, Error> listener,
                  Context context,
                  String url,
                  IResponseTask.Services serviceExecute,
                  int method,
                  JSONObject json,
                  boolean isProgressActive,
                  String message,
                  boolean isHeaders,
                  boolean isLogin
    ) {
        this.context = context;
        this.listener = listener;
        this.params = json;
        this.serviceExecute = serviceExecute;
        this.method = method;
        this.isProgressActive = isProgressActive;
        this.message = message;
        this.url = url;
        this.isHeaders = isHeaders;
        this.isLogin = isLogin;

    }

    @Override
    protected void onPreExecute() {
        if (isProgressActive) {
            utils = new Utils(context);
            // The dialog is created only under this flag, and onPostExecute dismisses it under the
            // same flag, so a null dialog is never dismissed.
            dialog = ProgressDialog.show(context, "", message, true);

        }
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Stays empty if anything below throws, for example a missing "token" key or a network
        // failure. onPostExecute still delivers it, so listeners then get an object with no "code"
        // key.
        JSONObject requestResponse = new JSONObject();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            switch (method) {
                case 1: // GET
                    con.setRequestMethod("GET");

                    if(isHeaders){
                        con.setRequestProperty("Content-Type", "application/json");
                        if(!isLogin){
                            // The token travels inside params. It is moved into the header and
                            // then removed, so it is not written into the request body.
                            con.setRequestProperty("Authorization", "Bearer "+params.getString("token"));
                            params.remove("token");
                        }
                    }
                    break;
                case 2: // POST
                    con.setUseCaches(false);
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");

                    if(isHeaders){
                        con.setRequestProperty("Content-Type", "application/json");
                        if(!isLogin){
                            con.setRequestProperty("Authorization", "Bearer "+params.getString("token"));
                            params.remove("token");
                        }
                    }
                    Log.e("MensajePOST", url);
                    // Only POST and PUT write params as the body, so params must be non-null for
                    // them. GET and DELETE send no body.
                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    wr.write(params.toString());
                    wr.close();

                    break;
                case 3: // PUT
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("PUT");

                    if(isHeaders){
                        con.setRequestProperty("Content-Type", "application/json");
                        if(!isLogin){
                            con.setRequestProperty("Authorization", "Bearer "+params.getString("token"));
                            params.remove("token");
                        }
                    }
                    Log.e("MensajePUT", url);
                    OutputStreamWriter wrp = new OutputStreamWriter(con.getOutputStream());
                    wrp.write(params.toString());
                    wrp.close();

                    break;
                case 4: // DELETE

                    con.setRequestMethod("DELETE");
                    con.setRequestProperty("Content-Type", "application/json");
                    if(isHeaders){
                        con.setRequestProperty("Content-Type", "application/json");
                        if(!isLogin){
                            con.setRequestProperty("Authorization", "Bearer "+params.getString("token"));
                            params.remove("token");
                        }
                    }

                    break;
            }
            con.connect();
            JSONObject json = new JSONObject();
            // getResponseCode waits for the server's reply. The code is needed before reading,
            // because it decides which stream holds the body.
            code = con.getResponseCode();
            json.put("code", code);
            String mensaje = readInputStreamToString(con,code);
            Log.e("CODE", code+"");
            json.put("response", mensaje);
            requestResponse = json;
        } catch(Exception e){
            e.printStackTrace();
        }
        return requestResponse;
    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if(isProgressActive){
            dialog.dismiss();
        }
        listener.successResponse(jsonObject, serviceExecute);
    }

    private String readInputStreamToString(HttpURLConnection connection,int code) {

        String result = null;
        StringBuffer sb = new StringBuffer();
        InputStream is = null;

        try {
            // For status 300 and above the body is on the error stream, and getInputStream would
            // throw instead. For example, a 401 reply is read from getErrorStream.
            if(code >= 300){
                is = new BufferedInputStream(connection.getErrorStream());
            }else{
                is = new BufferedInputStream(connection.getInputStream());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String inputLine = "";
            // readLine strips line breaks, so a body of several lines comes back joined on one
            // line.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.i(TAG, "Error reading InputStream");
            // The caller then puts null under "response", and org.json drops that key instead of
            // storing it.
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.i(TAG, "Error closing InputStream");
                }
            }
        }

        return result;

    }
}
