package com.dalbetec.travel.pessenger.EmployeeModels;

/**
 * One passenger booking as stored under AllPessengers and Pessenger/<uid>/<pessenger_name>. The
 * fields carry the database keys' names, so a snapshot maps onto them.
 */
public class AccessPessengerModel {
    public String id, parentid, pessenger_name, cell_no, from_destination, to_destination;
    public String departure_date, show_time, calculate_time, timer, vehicle_type, imageUri;

    public AccessPessengerModel() {
    }
}
