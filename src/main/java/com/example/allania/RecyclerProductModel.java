/*
 * Plain data for one product row; price is shown as text, while rawPrice is an int passed to the
 * full page.
 */
package com.example.allania;

public class RecyclerProductModel {
    public int id,quantity,rawPrice,stock,hasAttr,inCart;
    public String image,name,price,attributeGroups,combinations,unity,desc;

    public RecyclerProductModel() {
    }


}
