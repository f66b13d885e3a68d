/*
 * Sends a new customer's details to the given link as a URL-encoded form on a background thread,
 * and stores the server's raw reply for the add-customer screen. The constructor captures every
 * value, and doInBackground builds the body, writes it, reads the whole reply and assigns it to
 * ActivityAddCustomer.addCustomerData. Callers read that static field once the task has run; the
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

/**
 * Raw AsyncTask type, so arguments and result are untyped Objects; the params array passed to
 * doInBackground is never read.
 */
public class AsyncTaskAddCustomer extends AsyncTask {
    public String token, fName, lName, mobile, email, password;
    public int idShop, idShopGroup, idLang;
    public String link;

    public AsyncTaskAddCustomer(String link, String token, int idShop, int idShopGroup, int idLang, String fName, String lName, String mobile, String email, String password) {
        this.link = link;
        this.token = token;
        this.idShop = idShop;
        this.idShopGroup = idShopGroup;
        this.idLang = idLang;
        this.fName = fName;
        this.lName = lName;
        this.mobile = mobile;
        this.email = email;
        this.password = password;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            // Each int is turned into text with String.valueOf before encoding, so the body
            // becomes pairs such as idShop=1&idShopGroup=1, joined by & in the order written here.
            data += "&" + URLEncoder.encode("idShop", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idShop), "UTF8");
            data += "&" + URLEncoder.encode("idShopGroup", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idShopGroup), "UTF8");
            data += "&" + URLEncoder.encode("idLang", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idLang), "UTF8");
            data += "&" + URLEncoder.encode("fName", "UTF8") + "=" + URLEncoder.encode(this.fName, "UTF8");
            data += "&" + URLEncoder.encode("lName", "UTF8") + "=" + URLEncoder.encode(this.lName, "UTF8");
            data += "&" + URLEncoder.encode("mobile", "UTF8") + "=" + URLEncoder.encode(this.mobile, "UTF8");
            data += "&" + URLEncoder.encode("email", "UTF8") + "=" + URLEncoder.encode(this.email, "UTF8");
            data += "&" + URLEncoder.encode("password", "UTF8") + "=" + URLEncoder.encode(this.password, "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // setDoOutput(true) has to be set before getOutputStream is called; on an HTTP link it
            // also makes the request a POST that carries the form body.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // Opening the input stream completes the request and waits for the reply. readLine
            // drops line breaks, so a reply spread over several lines is joined with no separator.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // Runs only when the whole exchange succeeds. Any exception, including the one
            // URLEncoder.encode throws for a null field, skips this line and leaves the previous
            // value in place.
            ActivityAddCustomer.addCustomerData = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
