package com.dalbetec.travel.pessenger.EmployeeActivities;

/**
 * State shared between screens.
 */
public class Constant {
    public static boolean update;
}
