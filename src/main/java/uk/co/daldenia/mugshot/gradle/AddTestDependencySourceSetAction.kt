/*
 * For each source set it receives, records that source set's implementation configuration as
 * allowed. It then adds both the supplied dependency and the plugin's mugshot-preview-junit
 * artifact to that configuration.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.artifacts.Dependency
import org.jetbrains.kotlin.gradle.plugin.KotlinSourceSet

internal class AddTestDependencySourceSetAction(
    private val allowedConfigs: MutableSet<String>,
    private val project: Project,
    private val dependency: Dependency,
    private val plugin: MugshotPlugin,
) : Action<KotlinSourceSet> {

    override fun execute(sourceSet: KotlinSourceSet) {
        val config = sourceSet.implementationConfigurationName
        allowedConfigs += config
        // getByName throws if the configuration is missing, so the source set must already have
        // its implementation configuration.
        project.configurations.getByName(config).dependencies.add(dependency)
        project.configurations.getByName(config).dependencies.add(
            plugin.mugshotDependency(project, "mugshot-preview-junit"),
        )
    }
}
