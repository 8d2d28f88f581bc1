/*
 * Serializable holder for one unit's data: several int ids and values, text fields, cart and
 * subscription flags, a list index and the unit's notes as LessonFile items. Each getter and
 * setter reads or writes one field with no checks or conversion, so unset fields keep Java's
 * defaults of 0, false and null.
 */
package com.dorrino.college.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Unit implements Serializable {

    /**
     * id and serverId are separate values; nothing here derives one from the other.
     */
    private int id;
    private int serverId;
    private String title;
    private String code;
    /**
     * Both are held as single Strings, stored as given with no parsing or splitting.
     */
    private String unitCourses;
    private String unitSections;
    private int   corseId;
    private int priceId;
    private int amount;
    private int sectionId;

    private String obective;
    private String outcome;
    /**
     * Null until setNotes is called; serializing a Unit that holds notes needs LessonFile to be
     * serializable as well.
     */
    private ArrayList<LessonFile> notes;

    private boolean cartAdded;
    private boolean subscribed;

    /**
     * Stored as given; no range is enforced, so a negative or stale index is accepted.
     */
    private int index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCorseId() {
        return corseId;
    }

    public void setCorseId(int corseId) {
        this.corseId = corseId;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getObective() {
        return obective;
    }

    public void setObective(String obective) {
        this.obective = obective;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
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

    public String getUnitCourses() {
        return unitCourses;
    }

    public void setUnitCourses(String unitCourses) {
        this.unitCourses = unitCourses;
    }

    public String getUnitSections() {
        return unitSections;
    }

    public void setUnitSections(String unitSections) {
        this.unitSections = unitSections;
    }

    /**
     * Returns the stored list itself, so changes made through it change this Unit; setNotes
     * likewise keeps the caller's list rather than a copy.
     */
    public ArrayList<LessonFile> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<LessonFile> notes) {
        this.notes = notes;
    }
}
