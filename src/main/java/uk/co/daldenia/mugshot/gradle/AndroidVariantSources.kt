/*
 * Every dependency list is built the same way: an artifact view of the variant's runtime
 * configuration picks one artifact type and keeps only the components a filter accepts, which are
 * project components for the module lists and external modules for the AAR ones. The resulting
 * files become Directory values, and every list stays a lazy provider until it is read.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant
import org.gradle.api.Project
import org.gradle.api.artifacts.component.ComponentIdentifier
import org.gradle.api.artifacts.component.ModuleComponentIdentifier
import org.gradle.api.artifacts.component.ProjectComponentIdentifier
import org.gradle.api.artifacts.type.ArtifactTypeDefinition
import org.gradle.api.file.Directory
import org.gradle.api.file.FileCollection
import org.gradle.api.provider.Provider
import org.gradle.api.specs.Spec

/**
 * The resource and asset folders of a variant: its own, those of the modules it depends on and
 * those of the AARs it depends on, and the files that name the R package of each dependency.
 */
internal class AndroidVariantSources(private val project: Project, private val variant: Variant) {

    /**
     * With no res source set this falls back to an empty list, while the asset list below is null
     * instead, so whoever reads it must check for null.
     */
    val localResourceDirs: Provider<List<Directory>> =
        variant.sources.res?.all?.map { it.flatten() } ?: project.provider { emptyList() }

    val localAssetDirs: Provider<List<Directory>>? = variant.sources.assets?.all?.map { it.flatten() }

    val moduleResourceDirs = dependencyDirs("android-res") { it is ProjectComponentIdentifier }

    val moduleAssetDirs = dependencyDirs("android-assets") { it is ProjectComponentIdentifier }

    val aarExplodedDirs = dependencyDirs("android-res") { it is ModuleComponentIdentifier }

    val aarAssetDirs = dependencyDirs("android-assets") { it is ModuleComponentIdentifier }

    /** One file per dependency whose first line is that dependency's R package. */
    val packageAwareArtifactFiles: FileCollection = artifacts("android-symbol-with-package-name") { true }

    /**
     * A Directory made from an absolute path resolves to that path itself, not to a folder below
     * the project.
     */
    private fun dependencyDirs(type: String, components: Spec<ComponentIdentifier>): Provider<List<Directory>> =
        artifacts(type, components).elements.map { files ->
            files.map { project.layout.projectDirectory.dir(it.asFile.absolutePath) }
        }

    private fun artifacts(type: String, components: Spec<ComponentIdentifier>): FileCollection =
        variant.runtimeConfiguration.incoming.artifactView {
            it.attributes.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, type)
            it.componentFilter(components)
        }.files
}
