/*
 * Adds the single processor dependency it holds to the dependencies of each configuration this
 * action configures.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.Dependency

internal class ProcessorDependencyAction(
    private val processor: Dependency,
) : Action<Configuration> {
    override fun execute(configuration: Configuration) {
        configuration.dependencies.add(processor)
    }
}
