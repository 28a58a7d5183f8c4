package com.galrira.bakerymaster

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.galrira.bakerymaster.ui.common.NotificationHelper
import com.galrira.bakerymaster.ui.common.RealtimeNotificationBanner
import com.galrira.bakerymaster.ui.navigation.BakeryNavGraph
import com.galrira.bakerymaster.ui.theme.BakeryMasterTheme
import com.galrira.bakerymaster.ui.theme.appBackground

/**
 * MainActivity is ultra-lightweight. It acts as a container for our Compose graph.
 */
class MainActivity : ComponentActivity() {

    // Runtime permission launcher for Android 13+ (POST_NOTIFICATIONS)
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _: Boolean ->
        // The result of the permission dialog is not acted upon
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window draws behind the system bars from the first
        // frame, and the full-size Surface below paints its background there too.
        enableEdgeToEdge()

        // 1. Initialize the notification channel
        NotificationHelper.createNotificationChannel(this)

        // 2. Check and request notification runtime permission on Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks only while the permission is missing, so a user who already allowed
            // notifications sees no dialog on later launches. Older versions grant it at install
            // and skip this.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Launching from onCreate works because the launcher was registered when the
                // activity was constructed, before it reached STARTED.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        setContent {
            BakeryMasterTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = appBackground) {
                    // Wrap the navigation graph inside the real-time notification overlay
                    RealtimeNotificationBanner {
                        BakeryNavGraph()
                    }
                }
            }
        }
    }
}
