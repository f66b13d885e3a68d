/*
 * One category entry; a level of 1, 2 or 3 decides how a tap is handled.
 */
package com.example.allania;

public class RecyclerCategoryModel {
    public int id;
    public int childCount;
    public String name;
    public int level;
}
