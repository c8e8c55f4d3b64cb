/*
 * Checks where the plugin declares the Mugshot runtime and preview JUnit artifacts:
 * testImplementation for an Android module and androidHostTestImplementation for a multiplatform
 * Android library. It also checks that declaring Mugshot in another multiplatform source set fails
 * evaluation. Dependencies are compared as group:name:version strings, in declaration order.
 */
package uk.co.daldenia.mugshot.gradle

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Mugshot runtime reaches the unit tests, and only them. */
class TestDependenciesTest {

    private val mugshot = listOf("mugshot", "mugshot-preview-junit").map { "uk.co.daldenia.mugshot:$it:$VERSION" }

    /**
     * [extra] is placed inside the kotlin block, after androidLibrary.
     */
    private fun kmpModule(extra: String = ""): File = TestModules.module(
        """
        apply plugin: 'org.jetbrains.kotlin.multiplatform'
        apply plugin: 'com.android.kotlin.multiplatform.library'
        apply plugin: 'uk.co.daldenia.mugshot'
        kotlin {
            androidLibrary {
                namespace = 'com.example.kmp'
                compileSdk = 35
                withHostTest {}
            }
            $extra
        }
        """.trimIndent(),
    )

    /**
     * Each call writes nothing new but evaluates the given module afresh.
     */
    private fun declared(module: File, configuration: String) = TestModules.evaluate(module)
        .configurations.getByName(configuration).dependencies.map { "${it.group}:${it.name}:${it.version}" }

    @Test
    fun androidModuleGetsThemInTestImplementation() {
        assertEquals(mugshot, declared(TestModules.library(), "testImplementation"))
    }

    @Test
    fun kotlinMultiplatformAndroidLibraryGetsThemInItsHostTest() {
        assertEquals(mugshot, declared(kmpModule(), "androidHostTestImplementation"))
    }

    @Test
    fun mugshotInAnotherKotlinMultiplatformSourceSetFails() {
        // commonTest is not an Android JVM test, so declaring the runtime there must fail
        // evaluation.
        val module = kmpModule("sourceSets.commonTest.dependencies { implementation '${mugshot[0]}' }")

        val failure = TestModules.failure(module)

        assertTrue(
            failure,
            failure.contains(
                "Mugshot must not be declared in 'commonTestImplementation', as it should only resolve on " +
                    "Android JVM tests.",
            ),
        )
    }
}
