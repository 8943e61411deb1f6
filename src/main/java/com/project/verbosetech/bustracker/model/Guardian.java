/*
 * Model that Gson fills by JSON field name; id and parent_guardian_id are Integer, so a missing
 * value reads as null rather than 0. The reminder values and notification flags mirror the fields
 * of GuardianUpdateRequest. Only the two reminders can be changed in place, through their setters.
 */
package com.project.verbosetech.bustracker.model;

import java.util.ArrayList;

/**
 * A guardian as the server sends it: the signed-in one carries its sub-guardians, a sub-guardian
 * its parent's id.
 */
public class Guardian {
    private Integer id, parent_guardian_id;
    private String name, relation, contact_number, email;
    private ArrayList<Guardian> sub_guardians;
    /**
     * These primitives default to 0 and false when their keys are absent from the JSON.
     */
    private int pickup_reminder, drop_reminder;
    private boolean notification_pickup, notification_drop, notification_reached_school, notification_left_school;

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getEmail() {
        return email;
    }

    public Integer getParent_guardian_id() {
        return parent_guardian_id;
    }

    public ArrayList<Guardian> getSub_guardians() {
        // Returns null when the JSON had no sub_guardians key; otherwise it returns the guardian's
        // own list, not a copy.
        return sub_guardians;
    }

    public int getPickup_reminder() {
        return pickup_reminder;
    }

    public void setPickup_reminder(int pickup_reminder) {
        this.pickup_reminder = pickup_reminder;
    }

    public int getDrop_reminder() {
        return drop_reminder;
    }

    public void setDrop_reminder(int drop_reminder) {
        this.drop_reminder = drop_reminder;
    }

    public boolean isNotification_pickup() {
        return notification_pickup;
    }

    public boolean isNotification_drop() {
        return notification_drop;
    }

    public boolean isNotification_reached_school() {
        return notification_reached_school;
    }

    public boolean isNotification_left_school() {
        return notification_left_school;
    }
}
