package com.dorrino.college.model;

/*
 *
 * The model for an item of an order
 *
 */

public class OrderItem {

    private long id;
    private String name;
    private String amount;
    private String type;
    private int index;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAmountString() {
        return "KSH." + amount;
    }
}
