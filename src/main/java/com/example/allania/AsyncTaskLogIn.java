/*
 * Sends sign-in credentials to the given link on a background thread. Token, email, password, shop
 * version and personType are posted as a URL-encoded form, and the server's raw reply is stored in
 * ActivityUserSignIn.data. The sign-in screen reads that static field after the task has run; the
 * value returned is always an empty string.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskLogIn extends AsyncTask {
    public String token, email, pass, shopVersion;
    public int personType;
    public String link;

    public AsyncTaskLogIn(String link, String token, String email, String pass, String shopVersion, int personType) {
        this.link = link;
        this.token = token;
        this.email = email;
        this.pass = pass;
        this.shopVersion = shopVersion;
        this.personType = personType;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            // Email and password are percent-encoded, so characters such as @ and & are escaped.
            // For example, a@b becomes a%40b and cannot split the form.
            data += "&" + URLEncoder.encode("email", "UTF8") + "=" + URLEncoder.encode(this.email, "UTF8");
            data += "&" + URLEncoder.encode("pass", "UTF8") + "=" + URLEncoder.encode(this.pass, "UTF8");
            data += "&" + URLEncoder.encode("shopVersion", "UTF8") + "=" + URLEncoder.encode(this.shopVersion, "UTF8");
            // personType is an int sent as decimal text, so 0 becomes personType=0.
            data += "&" + URLEncoder.encode("personType", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.personType), "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Output has to be enabled before opening the stream; on HTTP this makes the request a
            // POST carrying the credentials in the body rather than in the URL.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // The request completes when the input stream is opened, and the call blocks until the
            // server replies.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // Lines are joined with no newlines. If any step throws, this line is skipped and
            // ActivityUserSignIn.data keeps its previous value.
            ActivityUserSignIn.data = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
