/*
 * Holds one lesson's data, including two lists of LessonFile, lessonFiles and notes. Both lists
 * are kept as given: the getters return the stored reference and the setters store the caller's
 * list, so changes made through either side show on the lesson. Because ArrayList and LessonFile
 * are both Serializable, a lesson serializes together with its files.
 */
package com.dorrino.college.model;

import java.io.Serializable;
import java.util.ArrayList;

/*
 *
 * The model for the lesson item object
 *
 */

public class Lesson implements Serializable {

    /**
     * id and serverId are separate ints, both 0 until set.
     */
    private int id;
    private int sectionId;
    private int serverId;
    private String title;
    private String summary;
    private int unitId;
    private int priceId;
    private int amount;
    private int lessonOrder;
    /**
     * Text field separate from the int unitId; nothing here keeps them in step.
     */
    private String lessonUnits;
    private int index;
    /**
     * Null until setLessonFiles is called; callers must check before iterating.
     */
    private ArrayList<LessonFile> lessonFiles;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean subscribed;
    private boolean cartAdded;
    /**
     * Same element type as lessonFiles but a separate list, also null until set.
     */
    private ArrayList<LessonFile> notes;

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

    /**
     * Returns null when unset, unlike the empty-string guards in LessonFile.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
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

    public ArrayList<LessonFile> getLessonFiles() {
        return lessonFiles;
    }

    public void setLessonFiles(ArrayList<LessonFile> lessonFiles) {
        this.lessonFiles = lessonFiles;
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

    public int getLessonOrder() {
        return lessonOrder;
    }

    public void setLessonOrder(int lessonOrder) {
        this.lessonOrder = lessonOrder;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getLessonUnits() {
        return lessonUnits;
    }

    public void setLessonUnits(String lessonUnits) {
        this.lessonUnits = lessonUnits;
    }

    public ArrayList<LessonFile> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<LessonFile> notes) {
        this.notes = notes;
    }
}
