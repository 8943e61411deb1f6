/*
 * Server JSON model of a student, with nested school, route and bus types. To cross Parcelable
 * boundaries it serialises itself with Gson into one JSON string in writeToParcel, and CREATOR
 * parses that string back. This way every field, nested types included, makes the trip without
 * per-field parcel code. Numeric fields are boxed, so missing values stay null, and
 * getCurrent_locationIconDrawable maps the free-text location to an icon.
 */
package com.project.verbosetech.bustracker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.project.verbosetech.bustracker.R;

/**
 * A student as the server sends it; it travels in a parcel as that same JSON.
 */
public class Student implements Parcelable {
    private Integer id;
    private String name, classs, image_url, current_location;
    private Double pickup_location_lat, pickup_location_long, drop_location_lat, drop_location_long;
    private School school;
    private Route route;

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            // Reads exactly the one string that writeToParcel wrote. A new field needs no change
            // here, since Gson picks it up, but a transient field would not survive.
            return new Gson().fromJson(in.readString(), Student.class);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The static CREATOR is not serialised; the instance fields and the nested School, Route
        // and Bus objects are.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the flags are 0.
        return 0;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClasss() {
        return classs;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Where the student is now, in the server's words: at home, in the bus or at school.
     */
    public String getCurrent_location() {
        return current_location;
    }

    public int getCurrent_locationIconDrawable() {
        // A null location becomes "" and falls through to the home icon; lowercasing makes "In
        // Bus" and "in bus" match alike.
        String place = current_location == null ? "" : current_location.toLowerCase();
        // "bus" is tested first, so a text containing both words, such as "school bus", gets the
        // bus icon; any text with neither word gets the home icon.
        return place.contains("bus") ? R.drawable.ic_bus : place.contains("school") ? R.drawable.ic_school : R.drawable.ic_home;
    }

    public Double getPickup_location_lat() {
        return pickup_location_lat;
    }

    public Double getPickup_location_long() {
        return pickup_location_long;
    }

    public Double getDrop_location_lat() {
        return drop_location_lat;
    }

    public Double getDrop_location_long() {
        return drop_location_long;
    }

    public School getSchool() {
        return school;
    }

    public Route getRoute() {
        return route;
    }

    public static class School {
        private Double latitude, longitude;

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }

    public static class Route {
        private Bus bus;

        public Bus getBus() {
            return bus;
        }
    }

    public static class Bus {
        private Integer id;
        private String bus_number;

        public Integer getId() {
            return id;
        }

        public String getBus_number() {
            return bus_number;
        }
    }
}
