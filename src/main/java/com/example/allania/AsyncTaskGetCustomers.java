/*
 * Requests the customer list for one employee by posting token and idEmployee as a URL-encoded
 * form on a background thread. The reply text is stored in ActivitySelectCustomer.customersData
 * for the selection screen to read after the task completes; the value returned is always an empty
 * string.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskGetCustomers extends AsyncTask {
    public String token;
    public int idEmployee;
    public String link;

    public AsyncTaskGetCustomers(String link, String token, int idEmployee) {
        this.link = link;
        this.token = token;
        this.idEmployee = idEmployee;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            // The employee id is sent as decimal text, for example idEmployee=7.
            data += "&" + URLEncoder.encode("idEmployee", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idEmployee), "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Output must be enabled before getOutputStream; for HTTP this also makes the request
            // a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // Reading the reply blocks until the server answers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // Line breaks of the reply are lost in the join. On failure this assignment never runs
            // and the previous list text stays.
            ActivitySelectCustomer.customersData = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
