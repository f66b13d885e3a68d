/*
 * Holds one cart line in public fields that RecyclerCartProductAdapter reads and, after an edit,
 * rewrites: quantity, total and message.
 */
package com.example.allania;

public class RecyclerCartProductModel {
    public int id;
    public String message;
    public String name;
    public int quantity;
    public String price;
    public int rawPrice;
    public String image;
    public int quantityInStock;
    public int stock;
    public String total;
    public String unity;
    public int type;
    public int hasAttr;
    public String AttributeName;
    public String attributeGroups;
    public String combinations;
    public int idProductAttribute;
}
