/*
 * Turns the provided map into -D JVM arguments sorted by key, so mugshot.report.dir always comes
 * before mugshot.resources and the command line stays stable.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.provider.Provider
import org.gradle.api.tasks.Internal
import org.gradle.process.CommandLineArgumentProvider

class MugshotSystemPropertiesArgumentProvider(@get:Internal val systemProperties: Provider<Map<String, String>>) : CommandLineArgumentProvider {
    override fun asArguments(): Iterable<String> {
        return systemProperties.get().entries.sortedBy { it.key }.map { "-D${it.key}=${it.value}" }
    }
}
