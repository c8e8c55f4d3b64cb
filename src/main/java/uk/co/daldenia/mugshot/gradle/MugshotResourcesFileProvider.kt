/*
 * Maps a PrepareResourcesTask to a provider of its mugshotResources output as a java.io.File,
 * staying lazy.
 */
package uk.co.daldenia.mugshot.gradle

import java.io.File

import org.gradle.api.Transformer
import org.gradle.api.provider.Provider

internal object MugshotResourcesFileProvider : Transformer<Provider<out File>, PrepareResourcesTask> {
    override fun transform(task: PrepareResourcesTask): Provider<out File> =
        task.mugshotResources.asFile
}
