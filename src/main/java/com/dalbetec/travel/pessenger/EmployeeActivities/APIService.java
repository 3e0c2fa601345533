/*
 * Retrofit interface that POSTs a Sender as the JSON body to the relative path fcm/send, with
 * fixed Content-Type and Authorization headers, and returns a Call that yields a MyResponse.
 */
package com.dalbetec.travel.pessenger.EmployeeActivities;

import com.dalbetec.travel.pessenger.EmployeeNotification.MyResponse;
import com.dalbetec.travel.pessenger.EmployeeNotification.Sender;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

//Sender - Body

public interface APIService {
    @Headers(
            {
                "Content-Type:application/json",

            "Authorization:key=YOUR_FCM_SERVER_KEY"
    }
    )
    @POST("fcm/send")
    Call<MyResponse>sendNotification(@Body Sender body);

}
