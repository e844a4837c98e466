// Hand-on for the old MDC theme adapter (not served here) to the served accompanist-themeadapter-material,
// so that the project's import of com.google.android.material.composethemeadapter.MdcTheme keeps working.
package com.google.android.material.composethemeadapter

import androidx.compose.runtime.Composable
import com.google.accompanist.themeadapter.material.MdcTheme as AccompanistMdcTheme

@Composable
fun MdcTheme(content: @Composable () -> Unit) = AccompanistMdcTheme(content = content)
