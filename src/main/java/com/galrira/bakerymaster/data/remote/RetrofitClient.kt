/*
 * Builds one shared OkHttpClient and one Retrofit BakeryApiService, caches both in companion
 * fields, and reuses them for every RetrofitClient instance until resetClient clears them.
 * getApiService gets the client first, then takes the server URL from SessionManager as the base
 * URL. A later URL change therefore applies only after a reset. An interceptor adds the stored
 * token and JSON headers to each request and inspects each 403 response for lock keywords. On a
 * match it posts AccountLockState.triggerLock to the main thread.
 */
package com.galrira.bakerymaster.data.remote

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.ui.common.AccountLockState
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(private val context: Context) {
    /**
     * Used only to read the server URL when the service is built.
     */
    private val sessionManager = SessionManager(context)

    companion object {
        // Volatile lets the unlocked fast path see a value that another thread published inside
        // the synchronized block.
        @Volatile
        private var apiService: BakeryApiService? = null

        @Volatile
        private var okHttpClient: OkHttpClient? = null

        /**
         * Drops the cached clients so the next call rebuilds them,
         * e.g. with a changed server URL.
         */
        fun resetClient() {
            // Both must be cleared because the cached service holds the old client and base URL.
            okHttpClient = null
            apiService = null
        }

        private fun getOkHttpClient(context: Context): OkHttpClient {
            // Double-checked locking means only one client is built when threads race, and later
            // calls skip the lock.
            return okHttpClient ?: synchronized(this) {
                okHttpClient ?: run {
                    // Uses the application context because this client outlives any caller.
                    val sessionManager = SessionManager(context.applicationContext)
                    // Headers only: bodies carry passwords and tokens, which the log must not keep.
                    val logging = HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.HEADERS
                        redactHeader("Authorization")
                        redactHeader("X-Auth-Token")
                    }

                    // The logging interceptor is added after this one, so it logs the headers set
                    // here.
                    val client = OkHttpClient.Builder()
                        // Up to 8 idle connections kept alive for 5 minutes
                        .connectionPool(ConnectionPool(8, 5, TimeUnit.MINUTES))
                        // Auth headers and account lock handling
                        .addInterceptor { chain ->
                            val original = chain.request()
                            val requestBuilder = original.newBuilder()
                            // The token is read on every request, so a login or logout after the
                            // client is built takes effect without a reset.
                            val token = sessionManager.getToken()
                            // With a null or empty token, neither auth header is sent.
                            if (!token.isNullOrEmpty()) {
                                requestBuilder.header("Authorization", "Bearer $token")
                                requestBuilder.header("X-Auth-Token", token)
                            }
                            requestBuilder.header("Accept", "application/json")
                            requestBuilder.header("Content-Type", "application/json")

                            val response = chain.proceed(requestBuilder.build())

                            // A 403 whose body mentions a lock or expiry triggers the account lock
                            if (response.code == 403) {
                                try {
                                    // This copies up to 1,048,576 bytes without consuming the
                                    // body, so the caller can still read it.
                                    val bodyStr = response.peekBody(1024 * 1024).string()
                                    // The match is a case-insensitive substring test anywhere in
                                    // the body, so "is_locked" is already covered by "locked".
                                    if (bodyStr.contains("Renewal expired", ignoreCase = true) ||
                                        bodyStr.contains("is_locked", ignoreCase = true) ||
                                        bodyStr.contains("locked", ignoreCase = true) ||
                                        bodyStr.contains("disabled", ignoreCase = true) ||
                                        bodyStr.contains("inactive", ignoreCase = true) ||
                                        bodyStr.contains("suspended", ignoreCase = true)) {
                                        
                                        var lockTitle = "Renewal Expired · Contact Admin"
                                        var lockMsg = "Your annual software subscription has expired or this enterprise account is temporarily locked by Super Admin. Please contact admin to renew."
                                        var adminPhone = "5550000000"

                                        val gson = Gson()
                                        // A body that is not JSON throws here, which goes to the
                                        // catch and uses the default texts.
                                        val jsonObj = gson.fromJson(bodyStr, JsonObject::class.java)
                                        if (jsonObj != null && jsonObj.has("data") && jsonObj.get("data").isJsonObject) {
                                            val dataObj = jsonObj.getAsJsonObject("data")
                                            // Each text falls back on its own. A key holding JSON
                                            // null makes asString throw, which leads to the catch.
                                            lockTitle = dataObj.get("lock_title")?.asString ?: lockTitle
                                            lockMsg = dataObj.get("lock_message")?.asString ?: lockMsg
                                            adminPhone = dataObj.get("admin_phone")?.asString ?: adminPhone
                                        }

                                        // Trigger the lock state on the main thread
                                        Handler(Looper.getMainLooper()).post {
                                            // The interceptor runs on whichever thread executes
                                            // the call, so the lock state is updated through the
                                            // main looper.
                                            AccountLockState.triggerLock(lockTitle, lockMsg, adminPhone)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Fall back to the default lock texts
                                    Handler(Looper.getMainLooper()).post {
                                        // Any exception on a 403, including one from peekBody,
                                        // triggers the lock with default texts even before the
                                        // keyword test.
                                        AccountLockState.triggerLock()
                                    }
                                }
                            }

                            // The response goes back unchanged in every case, and the lock is only
                            // a side effect.
                            response
                        }
                        .addInterceptor(logging)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build()
                    okHttpClient = client
                    client
                }
            }
        }
    }

    fun getApiService(): BakeryApiService {
        return apiService ?: synchronized(this) {
            apiService ?: run {
                val client = getOkHttpClient(context)
                // The URL is read once, when the service is built, and Retrofit rejects a base URL
                // whose path does not end in "/".
                val dynamicBaseUrl = sessionManager.getServerUrl()

                val retrofit = Retrofit.Builder()
                    .baseUrl(dynamicBaseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                val service = retrofit.create(BakeryApiService::class.java)
                apiService = service
                service
            }
        }
    }
}
