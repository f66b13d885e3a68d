/*
 * One order row; color is parsed as a color string, and type 1 hides the customer name in the
 * list.
 */
package com.example.allania;

import android.content.Context;

public class RecyclerOrderModel {
    public int id;
    public String reference;
    public String date;
    public String total;
    public String nameState;
    public String color;
    public Context contextOrder;
    public int type;
    public String customerName;
    public int idState;
}
