/*
 * Sends one address record to a server as a URL-encoded form and keeps the raw reply text in
 * ActivityAddAddress.addAddressData. The constructor stores all fields; doInBackground builds the
 * body, writes it, and reads the reply line by line. Every exception is caught and ignored, so a
 * failed call leaves addAddressData unchanged, and the task's result is always an empty string.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskAddAddress extends AsyncTask {
    public String token, id, alias, fName,lName,address1,mobile,phone,city,other;
    public int country,state;
    public String link;

    /**
     * country and state arrive as Integer and are unboxed into int fields, so a null value throws
     * here rather than in the background work.
     */
    public AsyncTaskAddAddress(String link, String token, String id, String alias, String fName, String lName, String address1, String mobile, String phone, String city,
                        Integer country, Integer state, String other) {
        this.link = link;
        this.token = token;
        this.id = id;
        this.alias = alias;
        this.fName = fName;
        this.lName = lName;
        this.address1 = address1;
        this.mobile = mobile;
        this.phone = phone;
        this.city = city;
        this.country = country;
        this.state = state;
        this.other = other;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Each name and value is URL-encoded with the "UTF8" charset name, so a city of "New York"
        // is sent as New+York; a null String field makes encode throw, and the catch then skips
        // the whole request.
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            data += "&" + URLEncoder.encode("id", "UTF8") + "=" + URLEncoder.encode(this.id, "UTF8");
            data += "&" + URLEncoder.encode("alias", "UTF8") + "=" + URLEncoder.encode(this.alias, "UTF8");
            data += "&" + URLEncoder.encode("fName", "UTF8") + "=" + URLEncoder.encode(this.fName, "UTF8");
            data += "&" + URLEncoder.encode("lName", "UTF8") + "=" + URLEncoder.encode(this.lName, "UTF8");
            data += "&" + URLEncoder.encode("address1", "UTF8") + "=" + URLEncoder.encode(this.address1, "UTF8");
            data += "&" + URLEncoder.encode("mobile", "UTF8") + "=" + URLEncoder.encode(this.mobile, "UTF8");
            data += "&" + URLEncoder.encode("phone", "UTF8") + "=" + URLEncoder.encode(this.phone, "UTF8");
            data += "&" + URLEncoder.encode("city", "UTF8") + "=" + URLEncoder.encode(this.city, "UTF8");
            // The int fields are turned into text first, so a state of 0 is sent as "0".
            data += "&" + URLEncoder.encode("country", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.country), "UTF8");
            data += "&" + URLEncoder.encode("state", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.state), "UTF8");
            data += "&" + URLEncoder.encode("other", "UTF8") + "=" + URLEncoder.encode(this.other, "UTF8");



            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Turning on output lets the body be written; for an HTTP URL this makes the request a
            // POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            // Flushing before getInputStream makes sure the whole body is sent before the reply is
            // read.
            wr.write( data );
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so a reply spread over several lines is joined with no
            // separators.
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }


            // The reply is passed through this static field rather than through the task's return
            // value.
            ActivityAddAddress.addAddressData = sb.toString();
        } catch (Exception e) {
        }


        // The same empty result is returned whether the request succeeded or failed.
        return "";
    }

}
