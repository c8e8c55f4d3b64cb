package uk.co.daldenia.mugshot.gradle

/** The version of the Mugshot libraries. */
internal const val VERSION: String = "3.4.2"

/** The `layoutlib-native` version used alongside the Mugshot libraries. */
internal const val NATIVE_LIB_VERSION: String = "16.2.1"
