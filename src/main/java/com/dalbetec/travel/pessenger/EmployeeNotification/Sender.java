package com.dalbetec.travel.pessenger.EmployeeNotification;

import java.util.Map;

/**
 * The JSON body posted to fcm/send: the data payload and its target, a registration token or a
 * "/topics/<name>" topic.
 */
public class Sender {
    public Map<String, String> data;
    public String to;

    public Sender(Map<String, String> data, String to) {
        this.data = data;
        this.to = to;
    }
}
