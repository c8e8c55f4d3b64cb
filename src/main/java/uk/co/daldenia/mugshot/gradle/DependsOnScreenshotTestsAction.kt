/*
 * Adds the screenshotTests provider as a dependency of a MugshotTask, so Gradle resolves it lazily
 * when building the task graph.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.provider.Provider

internal class DependsOnScreenshotTestsAction(
    private val screenshotTests: Provider<Any>,
) : Action<MugshotPlugin.MugshotTask> {
    override fun execute(task: MugshotPlugin.MugshotTask) {
        task.dependsOn(screenshotTests)
    }
}
