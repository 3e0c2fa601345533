package com.dalbetec.travel.pessenger.EmployeeModels;

/**
 * One vehicle as stored under AllTransporter and Transporter/<uid>/<transporter_name>. The fields
 * carry the database keys' names, so a snapshot maps onto them.
 */
public class PitchTransporterModel {
    public String id, parentid, transporter_name, cell_no, registration_no, from_destination, to_destination;
    public String departure_date, show_time, calculate_time, timer, vehicle_type, imageUri;

    public PitchTransporterModel() {
    }
}
