/*
 * Fails the build unless at least one plugin id in supportedPlugins is applied, listing all of
 * them comma-separated in the error. An empty list always fails, because none is then true.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Project

internal class SupportedPluginCheckAction(
    private val supportedPlugins: List<String>,
    private val project: Project,
) : Action<Project> {

    override fun execute(target: Project) {
        if (supportedPlugins.none { project.plugins.hasPlugin(it) }) {
            error(
                "One of ${supportedPlugins.joinToString(", ")} must be applied for Mugshot to " +
                    "work properly.",
            )
        }
    }
}
