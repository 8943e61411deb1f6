/*
 * Request body for updating the guardian. Gson writes the messaging token, both reminder values
 * and the four notification flags under these field names, so every update sends all seven values
 * and none can be left out.
 */
package com.project.verbosetech.bustracker.model;

/**
 * The body that sends the guardian's messaging token, reminder distances and notification flags.
 */
public class GuardianUpdateRequest {
    private String token;
    private int pickup_reminder, drop_reminder;
    private boolean notification_pickup, notification_drop, notification_reached_school, notification_left_school;

    /**
     * The four booleans share one type and are easy to swap, so callers must pass them in this
     * order: pickup, drop, reached school, left school.
     */
    public GuardianUpdateRequest(String token, int pickup_reminder, int drop_reminder, boolean notification_pickup, boolean notification_drop, boolean notification_reached_school, boolean notification_left_school) {
        this.token = token;
        this.pickup_reminder = pickup_reminder;
        this.drop_reminder = drop_reminder;
        this.notification_pickup = notification_pickup;
        this.notification_drop = notification_drop;
        this.notification_reached_school = notification_reached_school;
        this.notification_left_school = notification_left_school;
    }
}
