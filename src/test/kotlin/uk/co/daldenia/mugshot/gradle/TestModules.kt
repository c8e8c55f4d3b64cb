/*
 * Builds throwaway Gradle modules under one temporary root that all tests in the JVM share, then
 * evaluates or runs them through the gradlehost functions with a shared Gradle user home. Modules
 * made by library point at a local Maven repository, written once on first use, that holds minimal
 * layoutlib and Kotlin standard library jars, so resolution needs no remote repository. failure
 * turns an evaluation error into the text of its whole cause chain for tests to search.
 */
package uk.co.daldenia.mugshot.gradle

import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.gradle.api.internal.project.ProjectInternal

/** Modules written for a test, evaluated and run on the Gradle host stand-in (stubs/gradle/host). */
internal object TestModules {
    /**
     * Created once per JVM; nothing here deletes it.
     */
    private val root: File = Files.createTempDirectory("mugshot-test").toFile()
    private val gradleUserHome = File(root, "gradle-user-home")

    /** A local Maven repository serving small layoutlib jars, one per native classifier. */
    private val layoutlibRepository: File by lazy {
        val repository = File(root, "repository")
        val runtimeEntries = mapOf("data/linux/lib64/libandroid_runtime.so" to "native")
        // Every classifier jar holds the same Linux library entry, so whichever classifier is
        // resolved gives a jar with that content.
        for (classifier in listOf("linux", "mac", "mac-arm", "win")) {
            writeArtifact(repository, "layoutlib-runtime", "-$classifier", runtimeEntries)
        }
        writeArtifact(repository, "layoutlib-resources", "", mapOf("data/res/values/values.xml" to "<resources/>"))
        // The Kotlin plugin adds the standard library to a Kotlin module's class paths.
        writeArtifact(repository, "kotlin-stdlib", "", mapOf("kotlin/Unit.class" to ""), "org.jetbrains.kotlin", "2.0.21")
        repository
    }

    /** An Android library module applying Mugshot, [extra] added to its build.gradle. */
    fun library(extra: String = "", plugins: List<String> = emptyList()): File = module(
        (listOf("com.android.library") + plugins + "uk.co.daldenia.mugshot").joinToString("") {
            "apply plugin: '$it'\n"
        } + """
        repositories { maven { url '${layoutlibRepository.toURI()}' } }
        android {
            namespace 'com.example.shots'
            compileSdk 35
        }
        """.trimIndent() + "\n" + extra,
    )

    /**
     * Each call makes a new folder under root, so no two modules share a folder.
     */
    fun module(buildScript: String): File {
        val dir = Files.createTempDirectory(root.toPath(), "module").toFile()
        File(dir, "build.gradle").writeText(buildScript)
        return dir
    }

    fun evaluate(dir: File): ProjectInternal = gradlehost.evaluate(dir, gradleUserHome)

    /** Runs [args] as `gradlew -p dir args` does and returns the lines it prints. */
    fun run(dir: File, vararg args: String): List<String> {
        val lines = mutableListOf<String>()
        // Each run evaluates the module afresh before planning its tasks.
        gradlehost.runTasks(evaluate(dir), args.toList()) { lines += it.trim() }
        return lines
    }

    /** The messages of the failure that evaluating [dir] ends with. */
    fun failure(dir: File): String = try {
        evaluate(dir)
        // error throws an IllegalStateException, which the catch below also takes, so a module
        // that evaluates cleanly yields this message instead of an exception.
        error("evaluating $dir did not fail")
    } catch (e: Exception) {
        // Joins the message of every cause, outermost first; a null message becomes an empty line.
        generateSequence<Throwable>(e) { it.cause }.joinToString("\n") { it.message.orEmpty() }
    }

    private fun writeArtifact(
        repository: File,
        name: String,
        classifier: String,
        entries: Map<String, String>,
        group: String = "com.android.tools.layoutlib",
        version: String = NATIVE_LIB_VERSION,
    ) {
        // Lays files out as a Maven repository does: the dots of the group become folders,
        // followed by name and version. The jar name adds the classifier, as in
        // layoutlib-runtime-<version>-linux.jar.
        val dir = File(repository, "${group.replace('.', '/')}/$name/$version").apply { mkdirs() }
        File(dir, "$name-$version.pom").writeText(
            "<project><modelVersion>4.0.0</modelVersion><groupId>$group</groupId>" +
                "<artifactId>$name</artifactId><version>$version</version></project>",
        )
        ZipOutputStream(File(dir, "$name-$version$classifier.jar").outputStream()).use { zip ->
            entries.forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }
}
