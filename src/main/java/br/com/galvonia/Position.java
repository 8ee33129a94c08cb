/*
 * Holds one shared map position, in the shape that is written to and read from the database. The
 * four-argument constructor is for writing: it puts the server-timestamp placeholder in time.
 * getFromDataSnapshot is for reading: it fills timeLong instead, leaves time null, and turns any
 * missing child into null.
 */
package br.com.galvonia;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ServerValue;

import java.util.Map;

/**
 * A user's shared place on the map, stored under positions/<uid>. time is written as the server
 * timestamp and read back as a Long in timeLong.
 */
public class Position {

    /**
     * Boxed so that a missing coordinate reads as null; MyMapFragment skips such entries.
     */
    public Double latitude;
    public Double longitude;
    public String name;
    public String imageURL;
    public Map<String, String> time;
    public Long timeLong;

    /**
     * No-argument constructor, which getFromDataSnapshot uses before filling the fields.
     */
    public Position() {

    }

    public Position(double latitude, double longitude, String name, String imageURL) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.imageURL = imageURL;
        this.time = ServerValue.TIMESTAMP;
    }

    public static Position getFromDataSnapshot(DataSnapshot dataSnapshot) {
        Position position = new Position();
        position.latitude = dataSnapshot.child("latitude").getValue(Double.class);
        position.longitude = dataSnapshot.child("longitude").getValue(Double.class);
        position.name = dataSnapshot.child("name").getValue(String.class);
        position.imageURL = dataSnapshot.child("imageURL").getValue(String.class);
        position.timeLong = dataSnapshot.child("time").getValue(Long.class);
        return position;
    }
}
