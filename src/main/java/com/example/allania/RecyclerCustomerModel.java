/*
 * One customer row; the adapter shows empty address, phone or jari strings as placeholders.
 */
package com.example.allania;

import android.content.Context;

public class RecyclerCustomerModel {
    public int id;
    public String fname;
    public String lname;
    public String phone;
    public String address;
    public int idGroup;
    public String jari;
    public Context contextCustomer;
}
