package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.provider.Provider

/**
 * Provider<Any> accepts any value dependsOn understands, resolved lazily when the graph is built.
 */
internal class DependsOnScreenshotTestsAction(private val screenshotTests: Provider<Any>) : Action<MugshotPlugin.MugshotTask> {
    override fun execute(it: MugshotPlugin.MugshotTask) {
        it.dependsOn(screenshotTests)
    }
}
