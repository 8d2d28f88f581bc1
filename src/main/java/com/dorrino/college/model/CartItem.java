package com.dorrino.college.model;

/*
 *
 * The model for the cart item object, kept in the local store through Gson.
 * The type is 1 for a unit, 2 for a lesson and 3 for a section
 *
 */

public class CartItem {

    private int id;
    private int type;
    private int unitId;
    private String name;
    private int price;
    private int index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
