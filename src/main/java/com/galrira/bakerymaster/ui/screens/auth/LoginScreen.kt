/*
 * Shows the sign-in form and performs the login request. Username, password, loading and error
 * text live in remembered state. The button rejects blank input, then sets isLoading and launches
 * the request in the screen's coroutine scope; isLoading disables the button and swaps its label
 * for a spinner. A successful response with data saves the token and resolved user through
 * SessionManager and then calls onLoginSuccess. Any other outcome fills errorMessage, which
 * appears in red under the password field. The logo, tagline, placeholders and leading icons come
 * from LoginScreenSingletons.
 */
package com.galrira.bakerymaster.ui.screens.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.LoginRequest
import com.galrira.bakerymaster.data.model.UserData
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.screens.auth.LoginScreenSingletons as Singletons
import com.galrira.bakerymaster.ui.theme.brandAmber
import com.galrira.bakerymaster.ui.theme.brandBlueDeep
import com.galrira.bakerymaster.ui.theme.brandCyanLight
import com.galrira.bakerymaster.ui.theme.dangerRed
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onLoginSuccess: (UserData) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // True from the start of a valid attempt until its coroutine ends; it drives the button's
    // enabled flag and the spinner, so the button stays disabled while a request runs.
    var isLoading by remember { mutableStateOf(false) }
    // null means no message. The blank check, a rejected response or an exception sets it, and
    // each new attempt clears it so an old error disappears.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().background(brandBlueDeep).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Surface clips its content to CircleShape, and the logo fills the 96 dp box with Crop
        // scaling, so it shows as a full circle with no empty bands.
        Surface(modifier = Modifier.size(96.dp), shape = CircleShape, content = Singletons.appLogo)
        Spacer(Modifier.height(12.dp))
        Text("Bakery Master", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Surface(shape = RoundedCornerShape(20.dp), color = Color(0x33FDE68A), content = Singletons.taglineBadge)
        Spacer(Modifier.height(28.dp))
        // Typed text, label and border read on the dark blue background.
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White, cursorColor = brandAmber,
            focusedLabelColor = brandAmber, unfocusedLabelColor = brandCyanLight,
            focusedBorderColor = brandAmber, unfocusedBorderColor = brandCyanLight
        )
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text("Username") },
            placeholder = Singletons.usernamePlaceholder,
            leadingIcon = Singletons.usernameLeadingIcon,
            singleLine = true,
            colors = fieldColors,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        // The password is masked on screen and sent exactly as typed, without trimming, so leading
        // or trailing spaces are part of it.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            placeholder = Singletons.passwordPlaceholder,
            leadingIcon = Singletons.passwordLeadingIcon,
            singleLine = true,
            colors = fieldColors,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        // The spacer sits inside let, so the gap under the password field exists only while a
        // message is shown.
        errorMessage?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = dangerRed, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(20.dp))
        Button(
            onClick = {
                // Empty fields are refused before any call.
                if (username.isBlank() || password.isBlank()) {
                    errorMessage = "Enter username and password"
                    return@Button
                }
                isLoading = true
                errorMessage = null
                scope.launch {
                    try {
                        // A new RetrofitClient is built from the context on every attempt. Only
                        // the username is trimmed, so " shop1 " is sent as "shop1".
                        val response = RetrofitClient(context).getApiService().login(LoginRequest(username.trim(), password))
                        val body = response.body()
                        // All three checks must pass: an HTTP 2xx status, success == true in the
                        // body, and non-null data.
                        if (response.isSuccessful && body?.success == true && body.data != null) {
                            val user = body.data.resolveUser()
                            // The session is saved before onLoginSuccess is called, so the save
                            // has already run when the callback starts.
                            SessionManager(context).saveSession(body.data.token, user)
                            onLoginSuccess(user)
                        } else {
                            // The server's message is preferred. Without a body or message the
                            // HTTP code is shown: a 401 with an empty body gives "Login failed
                            // (401)".
                            errorMessage = body?.message ?: "Login failed (${response.code()})"
                        }
                    } catch (e: Exception) {
                        // Any thrown exception lands here, including a Retrofit timeout or an
                        // unreachable host. Its message goes in the inline text, and a short
                        // generic Toast is shown as well.
                        errorMessage = "Network error: ${e.message}"
                        Toast.makeText(context, "Network error", Toast.LENGTH_SHORT).show()
                    } finally {
                        // finally runs after success, rejection and exception alike, so the button
                        // is re-enabled whenever the coroutine finishes.
                        isLoading = false
                    }
                }
            },
            enabled = !isLoading,
            colors = ButtonDefaults.buttonColors(containerColor = brandAmber),
            modifier = Modifier.fillMaxWidth().height(52.dp)
        ) {
            if (isLoading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
            else Text("Sign In", fontWeight = FontWeight.Bold)
        }
    }
}
