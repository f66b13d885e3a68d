/*
 * Posts a complete order to the given link as a URL-encoded form on a background thread, and
 * leaves the server's raw reply in ActivityOrderReview.addOrderData. Every constructor value
 * except link becomes one form field, sent in constructor order. The ids and personType are ints
 * and go out as decimal text, while the cart, description and shop version go out as encoded
 * strings. The order screen reads the static field after the task has run; the value returned is
 * always an empty string.
 */
package com.example.allania;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskAddOrder extends AsyncTask {
    public String token, orderCartData, addOrderDesc, shopVer;
    /**
     * totalPriceRaw is an int, so the total travels as a whole number with no fractional part. For
     * example, 125000 is sent as totalPriceRaw=125000.
     */
    public int idShop, idShopGroup, idLang, idCarrier, orderStateId, orderMethodOptionId, orderEmployeeId, orderCustomerId, orderCustomerGroupId, orderAddressId, totalPriceRaw, personType;
    public String link;

    /**
     * Seventeen arguments, all positional; swapping two int ids of the same type compiles but
     * sends the wrong values.
     */
    public AsyncTaskAddOrder(String link, String token, int idShop, int idShopGroup, int idLang, int idCarrier, int orderStateId, int orderMethodOptionId, int orderEmployeeId, int orderCustomerId, int orderCustomerGroupId, int orderAddressId, String orderCartData, int totalPriceRaw, String addOrderDesc, String shopVer, int personType) {
        this.link = link;
        this.token = token;
        this.idShop = idShop;
        this.idShopGroup = idShopGroup;
        this.idLang = idLang;
        this.idCarrier = idCarrier;
        this.orderStateId = orderStateId;
        this.orderMethodOptionId = orderMethodOptionId;
        this.orderEmployeeId = orderEmployeeId;
        this.orderCustomerId = orderCustomerId;
        this.orderCustomerGroupId = orderCustomerGroupId;
        this.orderAddressId = orderAddressId;
        this.orderCartData = orderCartData;
        this.totalPriceRaw = totalPriceRaw;
        this.addOrderDesc = addOrderDesc;
        this.shopVer = shopVer;
        this.personType = personType;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Build the form-encoded request body
            String data = URLEncoder.encode("token", "UTF8") + "=" + URLEncoder.encode(this.token, "UTF8");
            data += "&" + URLEncoder.encode("idShop", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idShop), "UTF8");
            data += "&" + URLEncoder.encode("idShopGroup", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idShopGroup), "UTF8");
            data += "&" + URLEncoder.encode("idLang", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idLang), "UTF8");
            data += "&" + URLEncoder.encode("idCarrier", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.idCarrier), "UTF8");
            data += "&" + URLEncoder.encode("orderStateId", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.orderStateId), "UTF8");
            data += "&" + URLEncoder.encode("orderMethodOptionId", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.orderMethodOptionId), "UTF8");
            data += "&" + URLEncoder.encode("orderEmployeeId", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.orderEmployeeId), "UTF8");
            data += "&" + URLEncoder.encode("orderCustomerId", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.orderCustomerId), "UTF8");
            data += "&" + URLEncoder.encode("orderCustomerGroupId", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.orderCustomerGroupId), "UTF8");
            data += "&" + URLEncoder.encode("orderAddressId", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.orderAddressId), "UTF8");
            // The cart text is sent as a single field and whatever it holds is percent-encoded. A
            // JSON array's [ becomes %5B, a quote becomes %22, and a space becomes +.
            data += "&" + URLEncoder.encode("orderCartData", "UTF8") + "=" + URLEncoder.encode(this.orderCartData, "UTF8");
            data += "&" + URLEncoder.encode("totalPriceRaw", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.totalPriceRaw), "UTF8");
            // A null description or shop version makes URLEncoder.encode throw, which ends the
            // task before any request is sent.
            data += "&" + URLEncoder.encode("addOrderDesc", "UTF8") + "=" + URLEncoder.encode(this.addOrderDesc, "UTF8");
            data += "&" + URLEncoder.encode("shopVer", "UTF8") + "=" + URLEncoder.encode(this.shopVer, "UTF8");
            data += "&" + URLEncoder.encode("personType", "UTF8") + "=" + URLEncoder.encode(String.valueOf(this.personType), "UTF8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Output has to be enabled before the stream is opened; on an HTTP link this makes the
            // request a POST carrying the form body.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();

            // Reading the input stream sends the flushed body and blocks until the server answers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line);
            }

            // Lines are concatenated without newlines. On any exception this assignment is skipped
            // and the field keeps whatever it held before.
            ActivityOrderReview.addOrderData = sb.toString();
        } catch (Exception e) {
        }

        return "";
    }

}
