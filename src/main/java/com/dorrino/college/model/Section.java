package com.dorrino.college.model;

import java.io.Serializable;

/*
 *
 * The model for the section item object
 *
 */

public class Section implements Serializable {

    private int id;
    private int serverId;
    private int courseId;
    private String name;
    private int priceId;
    private int amount;
    private int index;
    private boolean subscribed;
    private boolean cartAdded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isCartAdded() {
        return cartAdded;
    }

    public void setCartAdded(boolean cartAdded) {
        this.cartAdded = cartAdded;
    }
}
