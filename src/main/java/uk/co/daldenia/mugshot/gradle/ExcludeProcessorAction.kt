/*
 * Excludes the mugshot-preview-processor module of the uk.co.daldenia.mugshot group from whichever
 * configuration this action is applied to.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.artifacts.Configuration

internal object ExcludeProcessorAction : Action<Configuration> {
    override fun execute(configuration: Configuration) {
        configuration.exclude(
            mapOf("group" to "uk.co.daldenia.mugshot", "module" to "mugshot-preview-processor"),
        )
    }
}
