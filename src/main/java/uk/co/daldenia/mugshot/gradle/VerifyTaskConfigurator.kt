/*
 * Puts a per-variant verify task in the verification group; variant debug gets the description
 * "Run screenshot tests for variant 'debug'".
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant

import org.gradle.api.Action

internal class VerifyTaskConfigurator(private val variant: Variant) : Action<MugshotPlugin.MugshotTask> {
    override fun execute(task: MugshotPlugin.MugshotTask) {
        task.group = "verification"
        task.description = "Run screenshot tests for variant '${variant.name}'"
    }
}
