package uk.co.daldenia.mugshot.gradle

import com.google.devtools.ksp.gradle.KspExtension
import java.io.File
import org.gradle.api.tasks.testing.Test as TestTask
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Previews rendered through a generated test, with KSP. */
class PreviewsTest {

    /**
     * An Android library with Kotlin and KSP. Its namespace, com.example.shots, is what the
     * namespace argument and the generated package are expected to carry.
     */
    private val module = TestModules.library(plugins = listOf("org.jetbrains.kotlin.android", "com.google.devtools.ksp"))

    @Test
    fun processorRunsForUnitTestsOnlyWithTheNamespace() {
        val project = TestModules.evaluate(module)
        val processor = "uk.co.daldenia.mugshot:mugshot-preview-processor:$VERSION"

        val kspTest = project.configurations.getByName("kspTest")
        assertEquals(listOf(processor), kspTest.dependencies.map { "${it.group}:${it.name}:${it.version}" })
        // The unit-test KSP configurations must keep no exclude rule, or the processor would be
        // dropped there as well.
        for (name in listOf("kspTestDebug", "kspDebugUnitTestKotlinProcessorClasspath")) {
            assertTrue(name, project.configurations.getByName(name).excludeRules.isEmpty())
        }
        // Every other KSP configuration excludes the processor by module name, so it is left only
        // for unit tests.
        for (name in listOf("ksp", "kspDebug", "kspAndroidTest")) {
            assertEquals(name, listOf("mugshot-preview-processor"), project.configurations.getByName(name).excludeRules.map { it.module })
        }
        val arguments = project.extensions.getByType(KspExtension::class.java).arguments
        assertEquals("com.example.shots", arguments["uk.co.daldenia.mugshot.preview.namespace"])
    }

    @Test
    fun kotlinMultiplatformPreviewsGoToTheHostTestWithoutANamespaceArgument() {
        val project = TestModules.evaluate(
            TestModules.module(
                listOf("org.jetbrains.kotlin.multiplatform", "com.android.kotlin.multiplatform.library", "com.google.devtools.ksp", "uk.co.daldenia.mugshot")
                    .joinToString("") { "apply plugin: '$it'\n" } +
                    "kotlin { androidLibrary { namespace = 'com.example.kmp'\n compileSdk = 35\n withHostTest {} } }\n",
            ),
        )

        assertEquals(listOf("mugshot-preview-processor"), project.configurations.getByName("kspAndroidHostTest").dependencies.map { it.name })
        assertTrue(project.configurations.getByName("kspAndroidHostTestProcessorClasspath").excludeRules.isEmpty())
        // The namespace is read from the Android extension that this module doesn't have: only a warning.
        assertEquals(null, project.extensions.getByType(KspExtension::class.java).arguments["uk.co.daldenia.mugshot.preview.namespace"])
        val hostTest = project.extensions.getByType(KotlinMultiplatformExtension::class.java).sourceSets.getByName("androidHostTest")
        // Generated previews are written to a folder named for androidMain, and that folder must
        // be among the host test's Kotlin sources.
        assertTrue(File(project.projectDir, "build/generated/mugshot/preview/androidMain") in hostTest.kotlin.srcDirs)
    }

    @Test
    fun generateWritesThePreviewTestInTheNamespacePackage() {
        TestModules.run(module, "generateMugshotDebugPreviewTest")

        // The package com.example.shots becomes the folder path com/example/shots below the debug
        // output folder.
        val test = File(module, "build/generated/mugshot/preview/debug/com/example/shots/MugshotGeneratedPreviewTest.kt")
        assertTrue(test.readText().contains("package com.example.shots"))
    }

    @Test
    fun isolatedPreviewTestsRunTheUnitTestClassesWithTheMugshotConfiguration() {
        val project = TestModules.evaluate(module)
        val isolated = project.tasks.getByName("testDebugMugshotPreviews") as TestTask
        val unitTest = project.tasks.getByName("testDebugUnitTest") as TestTask

        assertEquals(unitTest.testClassesDirs.files, isolated.testClassesDirs.files)
        assertEquals(setOf("*MugshotGeneratedPreviewTest"), isolated.filter.includePatterns)
        val lines = mutableListOf<String>()
        // This runs through the host directly because the assertion needs the task's printed
        // system properties and include patterns. The value record=false shows that the preview
        // run does not record.
        gradlehost.runTasks(project, listOf("testDebugMugshotPreviews")) { lines += it.trim() }
        assertTrue(lines.toString(), "-Dmugshot.test.record=false" in lines && "include *MugshotGeneratedPreviewTest" in lines)
    }

    @Test
    fun testsOptionNarrowsTheScreenshotTests() {
        // The host's command-line configurer applies --tests, and the host prints command-line
        // include patterns together with the task's own.
        val lines = TestModules.run(module, "recordMugshotDebug", "--tests", "*Button*")

        assertTrue(lines.toString(), "include *Button*" in lines)
    }
}
