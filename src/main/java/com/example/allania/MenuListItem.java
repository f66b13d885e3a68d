/*
 * Plain holder for one menu row: drawable resource id, title text, and divider colour string.
 */
package com.example.allania;

public class MenuListItem {

    public int img;
    public String title;
    public String color;

    public MenuListItem(int img, String title, String color) {
        this.img = img;
        this.title = title;
        this.color = color;
    }
}
