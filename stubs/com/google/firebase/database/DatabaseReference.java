package com.google.firebase.database;

/**
 * Stand-in for a place in Firebase's realtime database: a path in FirebaseDatabase's tree.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Unlike Firebase, keys with characters such as '.', '#' or '$' are not rejected.
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.forget(listener);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }
}
