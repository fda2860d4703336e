package com.dorvanix.vpnapp.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {

    /**
     * Retrofit rejects a base URL that does not end in "/". The system property dratazo.api.baseUrl
     * points a run or test at a backend on this machine; unset, the service host stays.
     */
    private val BASE_URL = System.getProperty("dratazo.api.baseUrl") ?: "https://api.service-host.example/"

    // Request/response bodies carry auth tokens, so only headers are logged (Authorization redacted).
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("Authorization")
    }

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * The reflective Kotlin adapter lets Moshi honour constructor defaults and non-null Kotlin
     * types.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    val authApi: AuthApi = retrofit.create(AuthApi::class.java)
}
