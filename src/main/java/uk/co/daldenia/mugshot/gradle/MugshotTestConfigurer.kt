/*
 * All settings come from providers and file collections that are read inside execute, not when the
 * configurer is built, and they land in the Test given to the constructor.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.file.Directory
import org.gradle.api.file.FileCollection
import org.gradle.api.provider.Property
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.testing.Test

/**
 * Deletes the old failures directory for verify runs and passes all Mugshot settings to the test as system
 * properties.
 */
internal class MugshotTestConfigurer(
  private val isVerifyRun: Property<Boolean>,
  private val failureDir: Provider<Directory>,
  private val test: Test,
  private val mugshotGradlePropertiesProvider: Provider<Map<String, String>>,
  private val layoutlibNativeRuntimeFileCollection: FileCollection,
  private val layoutlibResourcesFileCollection: FileCollection,
  private val isRecordRun: Property<Boolean>,
  private val overwriteOnMaxPercentDifferenceProvider: Provider<String>,
  private val snapshotOutputDir: Provider<Directory>,
) : Action<Task> {
  override fun execute(task: Task) {
    // Old failure images are cleared only on verify runs, so record runs leave the failures
    // directory untouched.
    if (isVerifyRun.get()) {
      failureDir.get().asFile.deleteRecursively()
    }

    // Generic Gradle-property settings go in first, so the named keys below overwrite any clashing
    // entries.
    test.systemProperties.putAll(mugshotGradlePropertiesProvider.get())
    // singleFile throws unless the collection holds exactly one file.
    test.systemProperties["mugshot.layoutlib.runtime.root"] =
      layoutlibNativeRuntimeFileCollection.singleFile.absolutePath
    test.systemProperties["mugshot.layoutlib.resources.root"] = layoutlibResourcesFileCollection.singleFile.absolutePath
    test.systemProperties["mugshot.test.record"] = isRecordRun.get()
    // getOrNull lets an unset property yield false; only the exact lowercase "true" enables
    // overwriting.
    test.systemProperties["mugshot.test.record.overwriteOnMaxPercentDifference"] =
      overwriteOnMaxPercentDifferenceProvider.getOrNull() == "true"
    test.systemProperties["mugshot.test.verify"] = isVerifyRun.get()
    test.systemProperties["mugshot.snapshot.dir"] = snapshotOutputDir.get().asFile.absolutePath
    test.systemProperties["mugshot.failures.dir"] = failureDir.get().asFile.absolutePath
  }
}
