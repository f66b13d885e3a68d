/*
 * Plain data for one order state, with public fields that callers fill.
 */
package com.example.allania;

public class RecyclerOrderStateModel {
    public int id;
    public String name,date,color;
    public RecyclerOrderStateModel() {
    }
}
