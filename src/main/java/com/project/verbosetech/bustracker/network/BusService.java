/*
 * Retrofit interface for the bus server and the directions service. Every bus-server method sends
 * the api key in the Authorization header, and its path is resolved against the client's base URL.
 * getRoute names a full URL, so Retrofit uses that URL instead of the base. Each method returns a
 * Call that must be enqueued or executed, and response bodies are parsed by the client's Gson
 * converter into the model types.
 */
package com.project.verbosetech.bustracker.network;

import com.project.verbosetech.bustracker.model.CreateGuardianRequest;
import com.project.verbosetech.bustracker.model.GoogleMapsRoute;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.GuardianUpdateRequest;
import com.project.verbosetech.bustracker.model.Student;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The bus server's calls, each with the stored api key, and the directions service's route query.
 */
public interface BusService {

    @GET("guardians")
    Call<Guardian> guardians(@Header("Authorization") String apiKey);

    @POST("guardians")
    Call<Guardian> addGuardian(@Header("Authorization") String apiKey, @Body CreateGuardianRequest request);

    @PUT("guardians")
    Call<Guardian> updateGuardian(@Header("Authorization") String apiKey, @Body GuardianUpdateRequest request);

    /**
     * The map is sent as a JSON object of string fields, so only the keys it contains go out; for
     * example, {"name": "A"}.
     */
    @PUT("students/{id}")
    Call<Student> updateStudent(@Header("Authorization") String apiKey, @Path("id") Integer id, @Body Map<String, String> fields);

    /**
     * Retrofit URL-encodes each query value and leaves out any parameter whose argument is null.
     */
    @GET(ApiUtils.DIRECTIONS_URL)
    Call<GoogleMapsRoute> getRoute(@Query("key") String key, @Query("origin") String origin, @Query("waypoints") String waypoints, @Query("destination") String destination);
}
