package uk.co.daldenia.mugshot.gradle

private const val DEFAULT_COMPILE_SDK_VERSION = 36
private const val ANDROID_KOTLIN_MULTIPLATFORM_LIBRARY_PLUGIN =
    "com.android.kotlin.multiplatform.library"
private const val KSP_PLUGIN = "com.google.devtools.ksp"
/**
 * Prefixes naming the reference, diff and delta panel images.
 */
private val PANEL_PREFIXES = listOf("reference-", "diff-", "delta-")
private const val PREVIEW_NAMESPACE_OPTION =
    "uk.co.daldenia.mugshot.preview.namespace"
private const val KOTLIN_MULTIPLATFORM_PLUGIN = "org.jetbrains.kotlin.multiplatform"
