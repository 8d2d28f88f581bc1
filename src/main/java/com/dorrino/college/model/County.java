package com.dorrino.college.model;

/*
 *
 * The model for a county, kept in the local store through Gson
 *
 */

public class County {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
