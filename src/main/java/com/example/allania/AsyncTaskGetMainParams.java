/*
 * Fetches the main parameters by posting the token, shop version, currency id and country id as a
 * URL-encoded form on a background thread. The raw reply is stored in ActivityMain.mainParamData,
 * which the main screen reads after the task has run. The value returned is always an empty string
 * and carries nothing.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskGetMainParams extends AsyncTask {
    public String token, shopVer;
    public int idCurrency, idCountry;
    public String link;

    public AsyncTaskGetMainParams(String link, String token, String shopVer, int idCurrency, int idCountry) {
        this.link = link;
        this.token = token;
        this.shopVer = shopVer;
        this.idCurrency = idCurrency;
        this.idCountry = idCountry;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            // shopVer is a String and is encoded like the token; a null value throws here and
            // stops the task before any connection opens.
            data += "&" + URLEncoder.encode("shopVer", "UTF8") + "=" + URLEncoder.encode(this.shopVer, "UTF8");
            // Both ids are ints sent as decimal text, for example idCurrency=1&idCountry=112.
            data += "&" + URLEncoder.encode("idCurrency", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idCurrency), "UTF8");
            data += "&" + URLEncoder.encode("idCountry", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idCountry), "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Output has to be enabled before opening the stream; on HTTP this turns the request
            // into a POST carrying the body.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // The request goes out when the input stream is opened, and the call blocks until the
            // reply arrives.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // The lines are joined without separators. If anything throws, the field keeps the
            // value it had before this task ran.
            ActivityMain.mainParamData = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
