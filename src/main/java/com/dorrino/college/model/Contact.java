package com.dorrino.college.model;

import java.util.List;

/*
 *
 * The model for an office where the learners can make contact, kept in the local store through Gson
 *
 */

public class Contact {

    private String office;
    private String location;
    private List<String> phoneNumbers;

    public Contact() {
    }

    public Contact(String office, String location, List<String> phoneNumbers) {
        this.office = office;
        this.location = location;
        this.phoneNumbers = phoneNumbers;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
