package com.dorrino.college.model;

/*
 *
 * The model for an exam sitting that an order is made for
 *
 */

public class Exam {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
