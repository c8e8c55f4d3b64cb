/*
 * Checks that applying the plugin fails at evaluation in two cases: when no Android plugin is
 * applied, and when the Android test plugin is applied. Each test writes a throwaway module and
 * searches the joined messages of the failure's cause chain.
 */
package uk.co.daldenia.mugshot.gradle

import org.junit.Assert.assertTrue
import org.junit.Test

/** The plugin checks the module it is applied to. */
class PluginCheckTest {

    @Test
    fun failsWithoutAnAndroidPlugin() {
        val module = TestModules.module("apply plugin: 'java-library'\napply plugin: 'uk.co.daldenia.mugshot'\n")

        val failure = TestModules.failure(module)

        assertTrue(
            failure,
            failure.contains(
                "One of com.android.application, com.android.library, com.android.dynamic-feature, " +
                    "com.android.kotlin.multiplatform.library must be applied for Mugshot to work properly.",
            ),
        )
    }

    @Test
    fun rejectsTheAndroidTestPlugin() {
        val module = TestModules.module(
            "apply plugin: 'com.android.test'\napply plugin: 'uk.co.daldenia.mugshot'\n" +
                "android { namespace 'com.example.t'\n compileSdk 35\n targetProjectPath ':app' }\n",
        )

        val failure = TestModules.failure(module)

        // The regex leaves the start of the message open and matches any word without spaces
        // before "from".
        assertTrue(failure, Regex("\\S+ from com.android.test is not supported in Mugshot").containsMatchIn(failure))
    }
}
