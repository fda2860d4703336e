/*
 * Holds the shared scaffold for the dark screens: a scrolling column that starts with a title. It
 * also holds the button modifier and shape that the screens in this package pass to their buttons,
 * so heights and corners match.
 */
package com.dorvanix.vpnapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The full-width button size and shape the dark screens share. */
internal val ButtonModifier = Modifier
    .fillMaxWidth()
    .height(50.dp)
internal val ButtonShape = RoundedCornerShape(18.dp)

/** A scrolling dark screen: a bold white title, then [content], centred. */
@Composable
fun DarkScreenColumn(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // verticalScroll comes before padding, so the 24 dp inset scrolls with the content instead of
    // staying fixed. spacedBy(12.dp) also separates the title from the first content item.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF101218))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This 24 dp top padding adds to the column's own 24 dp inset, so the title starts 48 dp
        // below the top edge.
        Text(
            text = title,
            modifier = Modifier.padding(top = 24.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        // Content is invoked in this column's scope, so its items inherit the 12 dp spacing and
        // horizontal centring without setting them.
        content()
    }
}
