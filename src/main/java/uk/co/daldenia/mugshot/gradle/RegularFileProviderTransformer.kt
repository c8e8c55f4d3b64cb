/*
 * Maps a PrepareResourcesTask to its mugshotResources property itself, unlike
 * MugshotResourcesFileProvider, which converts it to a File provider.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer
import org.gradle.api.file.RegularFile
import org.gradle.api.provider.Provider

internal object RegularFileProviderTransformer : Transformer<Provider<out RegularFile>, PrepareResourcesTask> {
  override fun transform(task: PrepareResourcesTask): Provider<out RegularFile> = task.mugshotResources
}
