package com.dorrino.college.model;

import java.io.Serializable;

/*
 *
 * The model for the course item object
 *
 */

public class Course implements Serializable {

    private int id;
    private int serverId;
    private String name;
    private String code;
    private int index;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
