/*
 * One attribute group with its id and name, plus four lists in which index i describes the same
 * option: attribute id, stock quantity, price delta added to the base price, and display name. The
 * lists start empty and must be kept the same length.
 */
package com.example.allania;

import java.util.ArrayList;

public class RecyclerAttributeSpinnerModel {

    public int idAttributeGroup;

    public String attributeGroupName;

    public ArrayList<Integer> idProductAttributeArray = new ArrayList<>();

    public ArrayList<Integer> quantityProductAttributesArray = new ArrayList<>();

    public ArrayList<Integer> priceProductAttributesArray = new ArrayList<>();

    public ArrayList<String> nameProductAttributesArray = new ArrayList<>();

}
