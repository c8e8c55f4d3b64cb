/*
 * Fails the build when the uk.co.daldenia.mugshot:mugshot artifact is declared on a Kotlin
 * Multiplatform source set's implementation configuration that is not in allowedConfigs. Projects
 * without the multiplatform extension are skipped. Because the check reads allowedConfigs when it
 * runs, every permitted name must already be in the set by then.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Project
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension

internal class AddTestDependencyCheckAction(
    private val project: Project,
    private val allowedConfigs: Set<String>,
) : Action<Project> {

    override fun execute(target: Project) {
        val kmp = project.extensions.findByType(KotlinMultiplatformExtension::class.java) ?: return
        kmp.sourceSets.forEach { sourceSet ->
            val configName = sourceSet.implementationConfigurationName
            if (configName !in allowedConfigs) {
                // Source sets whose configuration does not exist are skipped. return@forEach moves
                // on to the next source set and does not leave execute.
                val disallowedConfig = project.configurations.findByName(configName) ?: return@forEach
                val hasMugshot = disallowedConfig.dependencies.any {
                    it.group == "uk.co.daldenia.mugshot" && it.name == "mugshot"
                }
                if (hasMugshot) {
                    error(
                        "Mugshot must not be declared in '$configName', as it should only resolve " +
                            "on Android JVM tests.",
                    )
                }
            }
        }
    }
}
