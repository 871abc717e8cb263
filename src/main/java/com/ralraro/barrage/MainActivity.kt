/*
 * Hosts the whole app as a single Compose activity: it keeps the display awake, lays content edge
 * to edge under transparent system bars, and renders the navigation graph inside the dark theme.
 */
package com.ralraro.barrage

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ralraro.barrage.theme.RenrevikTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Dark bar styles give light bar icons, which suit the black theme.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContent {
            RenrevikTheme {
                NavGraph()
            }
        }
    }
}
