/*
 * Request body for adding a guardian. Gson serialises the four private fields under their own
 * names, so renaming a field changes the JSON key the server receives.
 */
package com.project.verbosetech.bustracker.model;

/**
 * The body that adds a sub-guardian.
 */
public class CreateGuardianRequest {
    private String name, relation, contact_number, email;

    public CreateGuardianRequest(String name, String relation, String contact_number, String email) {
        this.name = name;
        this.relation = relation;
        this.contact_number = contact_number;
        this.email = email;
    }
}
