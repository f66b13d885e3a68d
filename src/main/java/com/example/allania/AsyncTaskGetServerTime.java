/*
 * Posts only the token to the given link on a background thread and stores the reply text in
 * ActivityMain.serverTime for the main screen to read after the task completes; the value returned
 * is always an empty string.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskGetServerTime extends AsyncTask {
    public String token;
    public String link;

    public AsyncTaskGetServerTime(String link, String token) {
        this.link = link;
        this.token = token;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Enabling output before getOutputStream lets the token be sent as the body; for HTTP
            // this makes the request a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // Opening the input stream sends the request and waits for the server's answer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // Reply lines are concatenated with no separator. On any exception this line is
            // skipped and serverTime keeps its old value.
            ActivityMain.serverTime = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
