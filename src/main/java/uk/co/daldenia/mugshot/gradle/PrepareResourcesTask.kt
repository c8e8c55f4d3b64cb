/*
 * Writes one JSON object built from the task's properties to mugshotResources. The R packages of
 * dependencies come from the first line of each artifact file, project asset folders are written
 * relative to projectDirectory, and every other value is copied as it was set. Reading an unset
 * property with get() fails the action, so every property except the two file collections must be
 * set before the task runs.
 */
package uk.co.daldenia.mugshot.gradle

import groovy.json.JsonOutput
import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction
import uk.co.daldenia.mugshot.gradle.utils.relativize

/** Writes resources.json, which tells the renderer where a variant's resources and assets are. */
internal abstract class PrepareResourcesTask : DefaultTask() {

  @get:Input
  abstract val packageName: Property<String>

  /** Files whose first line is the R package of a dependency. */
  @get:InputFiles
  @get:PathSensitive(PathSensitivity.NONE)
  abstract val artifactFiles: ConfigurableFileCollection

  @get:Input
  abstract val nonTransitiveRClassEnabled: Property<Boolean>

  @get:Input
  abstract val targetSdkVersion: Property<Int>

  @get:Input
  abstract val projectResourceDirs: ListProperty<String>

  @get:Input
  abstract val moduleResourceDirs: ListProperty<String>

  @get:Input
  abstract val aarExplodedDirs: ListProperty<String>

  @get:InputFiles
  @get:PathSensitive(PathSensitivity.RELATIVE)
  abstract val projectAssetDirs: ConfigurableFileCollection

  /**
   * Not an input: it only serves to relativize projectAssetDirs, whose paths are already tracked
   * relative.
   */
  @get:Internal
  abstract val projectDirectory: DirectoryProperty

  @get:Input
  abstract val aarAssetDirs: ListProperty<String>

  @get:OutputFile
  abstract val mugshotResources: RegularFileProperty

  @TaskAction
  fun writeResources() {
    // Entries that are not regular files are dropped, and so are empty files, whose firstOrNull
    // gives null. The JSON keeps the key order written here.
    val resources = mapOf(
      "packageName" to packageName.get(),
      "targetSdkVersion" to targetSdkVersion.get(),
      "nonTransitiveRClassEnabled" to nonTransitiveRClassEnabled.get(),
      "rPackageNames" to artifactFiles.files.filter { it.isFile }.mapNotNull { it.useLines { lines -> lines.firstOrNull() } },
      "projectResourceDirs" to projectResourceDirs.get(),
      "moduleResourceDirs" to moduleResourceDirs.get(),
      "aarExplodedDirs" to aarExplodedDirs.get(),
      "projectAssetDirs" to projectAssetDirs.files.map { relativize(projectDirectory.get(), it) },
      "aarAssetDirs" to aarAssetDirs.get(),
    )
    mugshotResources.get().asFile.writeText(JsonOutput.prettyPrint(JsonOutput.toJson(resources)))
  }
}
