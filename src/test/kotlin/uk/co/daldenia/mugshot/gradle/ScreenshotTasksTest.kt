package uk.co.daldenia.mugshot.gradle

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The screenshot tasks of a library module, run on the Gradle host. */
class ScreenshotTasksTest {

    private val module = TestModules.library().also {
        File(it, "src/main/res/values").mkdirs()
        File(it, "src/main/res/values/strings.xml").writeText("<resources/>")
        File(it, "src/test/snapshots/nested").mkdirs()
        // nested/b.webp checks that deletion walks into subfolders and covers webp as well as png,
        // while notes.txt must survive.
        listOf("a.png", "nested/b.webp", "notes.txt").forEach { name -> File(it, "src/test/snapshots/$name").writeText(name) }
    }
    private val snapshots = File(module, "src/test/snapshots")

    /**
     * Reads the value of a -Dname=value line printed by the host; single fails if the property is
     * missing or printed twice.
     */
    private fun List<String>.property(name: String) = single { it.startsWith("-D$name=") }.substringAfter("=")

    /**
     * Both lines must be printed, and first must come earlier. indexOf gives -1 for a missing
     * line: a missing first is outside the range, and a missing second leaves the range 0 until -1
     * empty.
     */
    private fun List<String>.assertBefore(first: String, second: String) =
        assertTrue(this.toString(), indexOf("> Task :$first") in 0 until indexOf("> Task :$second"))

    @Test
    fun recordRunsTheVariantTestsWithRecordOnAndLayoutlibUnzipped() {
        val lines = TestModules.run(module, "recordMugshotDebug")

        lines.assertBefore("testDebugUnitTest (its actions only: no test JVM here)", "recordMugshotDebug")
        assertEquals("true", lines.property("mugshot.test.record"))
        assertEquals("false", lines.property("mugshot.test.verify"))
        assertEquals("false", lines.property("mugshot.test.record.overwriteOnMaxPercentDifference"))
        assertEquals(snapshots.canonicalPath, lines.property("mugshot.snapshot.dir"))
        // The layoutlib jars come from the test repository, so finding their entries as files
        // shows they were unzipped before the test task's actions ran.
        val runtime = File(lines.property("mugshot.layoutlib.runtime.root"))
        assertTrue(File(runtime, "data/linux/lib64/libandroid_runtime.so").isFile)
        assertTrue(File(lines.property("mugshot.layoutlib.resources.root"), "data/res/values/values.xml").isFile)
    }

    @Test
    fun recordForAllVariantsRecordsEachVariant() {
        val lines = TestModules.run(module, "recordMugshot")

        lines.assertBefore("testReleaseUnitTest (its actions only: no test JVM here)", "recordMugshotRelease")
        lines.assertBefore("testDebugUnitTest (its actions only: no test JVM here)", "recordMugshotDebug")
    }

    @Test
    fun verifyDeletesOldFailures() {
        val failure = File(module, "build/mugshot/failures/old.png").apply { parentFile.mkdirs(); writeText("old") }

        val lines = TestModules.run(module, "verifyMugshotDebug")

        assertFalse(failure.exists())
        assertEquals("true", lines.property("mugshot.test.verify"))
        assertEquals("false", lines.property("mugshot.test.record"))
    }

    @Test
    fun cleanRecordDeletesGoldenImagesBeforeRecording() {
        val lines = TestModules.run(module, "cleanRecordMugshotDebug")

        lines.assertBefore("deleteMugshotSnapshotsDebug", "testDebugUnitTest (its actions only: no test JVM here)")
        assertEquals("true", lines.property("mugshot.test.record"))
        // Only notes.txt is left, so both images, the nested one included, were deleted.
        assertEquals(listOf("notes.txt"), snapshots.walk().filter { it.isFile }.map { it.name }.toList())
    }

    @Test
    fun deleteSnapshotsDeletesOnlyImagesOfAllVariants() {
        val lines = TestModules.run(module, "deleteMugshotSnapshots")

        assertTrue(lines.toString(), lines.containsAll(listOf("> Task :deleteMugshotSnapshotsDebug", "> Task :deleteMugshotSnapshotsRelease")))
        assertEquals(listOf("notes.txt"), snapshots.walk().filter { it.isFile }.map { it.name }.toList())
    }

    @Test
    fun unitTestGetsTheResourcesFileThatPrepareWrites() {
        val lines = TestModules.run(module, "testDebugUnitTest")

        lines.assertBefore("prepareMugshotDebugResources", "testDebugUnitTest (its actions only: no test JVM here)")
        // resources.json is found through the mugshot.resources property handed to the test JVM.
        // Project folders appear in it as relative paths such as src/main/res.
        val resources = File(lines.property("mugshot.resources")).readText()
        assertTrue(resources, resources.contains("\"packageName\": \"com.example.shots\""))
        assertTrue(resources, resources.contains("\"targetSdkVersion\": 35"))
        assertTrue(resources, resources.contains("\"src/main/res\""))
        assertTrue(resources, resources.contains("\"src/main/assets\""))
    }
}
