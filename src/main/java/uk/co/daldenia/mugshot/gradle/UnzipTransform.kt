/*
 * A Gradle artifact transform that extracts every entry of a zip or jar into an output folder
 * named after the archive without its extension.
 */
package uk.co.daldenia.mugshot.gradle

import java.util.zip.ZipFile
import org.gradle.api.artifacts.transform.InputArtifact
import org.gradle.api.artifacts.transform.TransformAction
import org.gradle.api.artifacts.transform.TransformOutputs
import org.gradle.api.artifacts.transform.TransformParameters
import org.gradle.api.file.FileSystemLocation
import org.gradle.api.provider.Provider

/** Unzips a jar artifact into a directory of the same name. */
internal abstract class UnzipTransform : TransformAction<TransformParameters.None> {

  @get:InputArtifact
  abstract val inputArtifact: Provider<FileSystemLocation>

  override fun transform(outputs: TransformOutputs) {
    val jar = inputArtifact.get().asFile
    val outputDir = outputs.dir(jar.nameWithoutExtension)
    ZipFile(jar).use { zip ->
      for (entry in zip.entries()) {
        val target = outputDir.resolve(entry.name)
        if (entry.isDirectory) {
          target.mkdirs()
        } else {
          // Parent folders are made for each file because a zip need not list a directory entry
          // before its files, or at all.
          target.parentFile.mkdirs()
          zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
        }
      }
    }
  }
}
