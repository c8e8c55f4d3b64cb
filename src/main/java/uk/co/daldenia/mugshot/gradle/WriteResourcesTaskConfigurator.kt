/*
 * Fills a PrepareResourcesTask with one variant's inputs: its namespace, package-aware artifacts,
 * the R class mode, and the SDK level the plugin derives. It also sets resource, asset and AAR
 * folders and a per-variant JSON output file. Folder lists are given relative to either the
 * project directory or the Gradle user home.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.file.Directory
import org.gradle.api.file.DirectoryProperty

import uk.co.daldenia.mugshot.gradle.utils.relativize

internal class WriteResourcesTaskConfigurator(
    private val project: Project,
    private val projectDirectory: Directory,
    private val variant: Variant,
    private val sources: AndroidVariantSources,
    private val plugin: MugshotPlugin,
    private val buildDirectory: DirectoryProperty,
) : Action<PrepareResourcesTask> {
    override fun execute(task: PrepareResourcesTask) {
        // Non-transitive R classes are assumed when the property is not set.
        val nonTransitiveRClassEnabled =
            project.providers.gradleProperty("android.nonTransitiveRClass").orNull?.toBoolean()
                ?: true

        // The Gradle user home path is absolute, so resolving it against the project directory
        // keeps that location.
        val gradleHomeDir = projectDirectory.dir(project.gradle.gradleUserHomeDir.path)

        task.packageName.set(variant.namespace)
        task.artifactFiles.from(sources.packageAwareArtifactFiles)
        task.nonTransitiveRClassEnabled.set(nonTransitiveRClassEnabled)
        task.targetSdkVersion.set(plugin.targetSdk(project))
        // Project and module resource folders are relativized against the project directory,
        // whereas the AAR folders below are relativized against the Gradle user home.
        task.projectResourceDirs.set(relativize(sources.localResourceDirs, projectDirectory))
        task.moduleResourceDirs.set(relativize(sources.moduleResourceDirs, projectDirectory))
        task.aarExplodedDirs.set(relativize(sources.aarExplodedDirs, gradleHomeDir))
        // Local asset folders may be null, in which case only the module asset folders are added.
        sources.localAssetDirs?.let { task.projectAssetDirs.from(it) }
        task.projectAssetDirs.from(sources.moduleAssetDirs)
        task.projectDirectory.set(projectDirectory)
        task.aarAssetDirs.set(relativize(sources.aarAssetDirs, gradleHomeDir))
        // For variant debug this is build/intermediates/mugshot/debug/resources.json, which the
        // plugin passes to the tests as mugshot.resources.
        task.mugshotResources.set(
            buildDirectory.file("intermediates/mugshot/${variant.name}/resources.json"),
        )
    }
}
