/*
 * Watches a Kotlin target's compilations and acts only on Android host test compilations. For each
 * one, it marks the default source set's implementation configuration as allowed and adds the
 * supplied dependency and mugshot-preview-junit to it.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.dsl.KotlinMultiplatformAndroidHostTestCompilation
import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.artifacts.Dependency
import org.jetbrains.kotlin.gradle.plugin.KotlinTarget

internal class AddTestDependencyTargetAction(
    private val allowedConfigs: MutableSet<String>,
    private val project: Project,
    private val dependency: Dependency,
    private val plugin: MugshotPlugin,
) : Action<KotlinTarget> {

    override fun execute(target: KotlinTarget) {
        // configureEach also reaches compilations added later, so host test compilations created
        // after this action runs are still handled.
        target.compilations.configureEach { compilation ->
            if (compilation is KotlinMultiplatformAndroidHostTestCompilation) {
                val configurationName = compilation.defaultSourceSet.implementationConfigurationName
                allowedConfigs += configurationName
                project.configurations.getByName(configurationName).dependencies.add(dependency)
                project.configurations.getByName(configurationName).dependencies.add(
                    plugin.mugshotDependency(project, "mugshot-preview-junit"),
                )
            }
        }
    }
}
