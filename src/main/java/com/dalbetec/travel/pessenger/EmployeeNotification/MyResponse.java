package com.dalbetec.travel.pessenger.EmployeeNotification;

/**
 * fcm/send's reply. The chat reads nothing of it, so it holds no fields.
 */
public class MyResponse {
}
