/*
 * Holds dashboard figures, most stored as given, while myTicketsNot is derived: each call to
 * setCreatedByMe or setAssignedToMe recomputes it as their sum in text. Until one of those setters
 * runs, it stays null.
 */
package com.dorrino.college.model;

public class Dashboard {
    private long assignedToMe;
    private long createdByMe;
    private String myTicketsNot;
    private String openTicketsNot;
    private String unassignedTicketsNot;
    private String closedTicketsNot;
    private long myAverageTimeNot;
    private long systemAverageTimeNot;

    public String getMyTicketsNot() {
        return this.myTicketsNot;
    }

    public void setMyTicketsNot() {
        // The parentheses add before concatenating: with createdByMe 3 and assignedToMe 4 this
        // gives "7", whereas without them it would give "34".
        this.myTicketsNot = "" + (createdByMe + assignedToMe);
    }

    public long getCreatedByMe() {
        return this.createdByMe;
    }

    public void setCreatedByMe(long createdByMe) {
        this.createdByMe = createdByMe;
        // Recomputes after the field write, so the sum sees the new value; a direct
        // setMyTicketsNot call just recalculates from the current two fields.
        setMyTicketsNot();
    }

    public long getAssignedToMe() {
        return this.assignedToMe;
    }

    public void setAssignedToMe(long assignedToMe) {
        this.assignedToMe = assignedToMe;
        setMyTicketsNot();
    }

    public String getOpenTicketsNot() {
        return this.openTicketsNot;
    }

    public void setOpenTicketsNot(String openTicketsNot) {
        this.openTicketsNot = openTicketsNot;
    }

    public String getUnassignedTicketsNot() {
        return this.unassignedTicketsNot;
    }

    public void setUnassignedTicketsNot(String unassignedTicketsNot) {
        this.unassignedTicketsNot = unassignedTicketsNot;
    }

    public String getClosedTicketsNot() {
        return this.closedTicketsNot;
    }

    public void setClosedTicketsNot(String closedTicketsNot) {
        this.closedTicketsNot = closedTicketsNot;
    }

    public long getMyAverageTimeNot() {
        return this.myAverageTimeNot;
    }

    public void setMyAverageTimeNot(long myAverageTimeNot) {
        this.myAverageTimeNot = myAverageTimeNot;
    }

    public long getSystemAverageTimeNot() {
        return this.systemAverageTimeNot;
    }

    public void setSystemAverageTimeNot(long systemAverageTimeNot) {
        this.systemAverageTimeNot = systemAverageTimeNot;
    }
}
