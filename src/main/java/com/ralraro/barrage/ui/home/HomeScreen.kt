/*
 * Fills the home destination with a full-screen scaffold that shows the barrage screen, passing
 * through the callback that navigates to the mine screen.
 */
package com.ralraro.barrage.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import renrevik.idol.barrage.BarrageScreen

@Composable
fun HomeScreen(navigateToMine: () -> Unit) {
    Scaffold(modifier = Modifier.fillMaxSize()) { padding ->
        BarrageScreen(navigateToMine)
    }
}
