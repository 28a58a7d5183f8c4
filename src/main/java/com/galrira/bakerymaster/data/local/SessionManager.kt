package com.galrira.bakerymaster.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.galrira.bakerymaster.data.model.UserData
import com.galrira.bakerymaster.data.remote.RetrofitClient

/**
 * SessionManager handles saving and retrieving authentication credentials.
 */
class SessionManager(context: Context) {

    /**
     * MODE_PRIVATE keeps this file readable only by this app. Token and user live in the same
     * file, so one editor can clear both together.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("BakeryMasterPrefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val KEY_TOKEN = "jwt_token"
        private const val KEY_USER = "user_data"
        const val KEY_SERVER_URL = "server_url"
        const val DEFAULT_SERVER_URL = "https://api.pastryshop.example/mobile_api/"
    }

    /**
     * Save the session JWT token and user information.
     */
    fun saveSession(token: String, user: UserData) {
        val editor = prefs.edit()
        editor.putString(KEY_TOKEN, token)
        editor.putString(KEY_USER, gson.toJson(user))
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // reads made right after already return the new session.
        editor.apply()
        
        // Reset the client so it is rebuilt for the new session
        RetrofitClient.resetClient()
    }

    /**
     * Retrieve the saved JWT token.
     */
    fun getToken(): String? {
        return prefs.getString(KEY_TOKEN, null)
    }

    /**
     * Retrieve the saved user profile.
     */
    fun getUser(): UserData? {
        val userJson = prefs.getString(KEY_USER, null) ?: return null
        // JSON that no longer parses into UserData yields null instead of a crash. The token is
        // kept, so isLoggedIn can be true while getUser is null.
        return try {
            gson.fromJson(userJson, UserData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Checks if the user is currently logged in.
     */
    fun isLoggedIn(): Boolean {
        // An empty token counts as logged out, just like a missing one.
        return !getToken().isNullOrEmpty()
    }

    /**
     * Log out the user and clear all saved credentials.
     */
    fun clearSession() {
        val editor = prefs.edit()
        editor.remove(KEY_TOKEN)
        editor.remove(KEY_USER)
        editor.apply()
        
        // Reset the client so it is rebuilt without the old session
        RetrofitClient.resetClient()
    }

    /**
     * Retrieve the current server URL: the saved "server_url" setting, else the default URL.
     */
    fun getServerUrl(): String {
        return prefs.getString(KEY_SERVER_URL, null) ?: DEFAULT_SERVER_URL
    }
}
