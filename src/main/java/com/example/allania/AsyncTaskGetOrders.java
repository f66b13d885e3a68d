/*
 * Asks for the order list by posting token, idEmployee and personType as a URL-encoded form on a
 * background thread. The reply text lands in ActivityOrdersList.ordersData for the list screen to
 * read after completion. The value returned is always an empty string.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskGetOrders extends AsyncTask {
    public String token;
    public int idEmployee, personType;
    public String link;

    public AsyncTaskGetOrders(String link, String token, int idEmployee, int personType) {
        this.link = link;
        this.token = token;
        this.idEmployee = idEmployee;
        this.personType = personType;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            // The two ints are sent as decimal text after the token, for example
            // &idEmployee=7&personType=0.
            data += "&" + URLEncoder.encode("idEmployee", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idEmployee), "UTF8");
            data += "&" + URLEncoder.encode("personType", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.personType), "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Enabling output before opening the stream lets the form be written as the body of an
            // HTTP POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // Opening the input stream sends the request and waits for the server.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // Reply lines are concatenated with no newlines. When any step throws, this line is
            // skipped and the earlier order text remains.
            ActivityOrdersList.ordersData = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
