/*
 * Wraps a Kotlin lambda as a Gradle Action and passes each argument straight to it.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action

internal class FunctionAction(private val function: (Any) -> Unit) : Action<Any> {
    override fun execute(t: Any) {
        function(t)
    }
}
