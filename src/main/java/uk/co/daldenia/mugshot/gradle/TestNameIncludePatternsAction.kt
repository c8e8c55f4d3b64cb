package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.tasks.testing.Test

/**
 * Applies the given include patterns to a [Test] task.
 */
internal class TestNameIncludePatternsAction(
    private val testNamePattern: List<String>,
) : Action<Test> {
    override fun execute(test: Test) {
        // Replaces the task's test-name include patterns rather than adding to them.
        test.setTestNameIncludePatterns(testNamePattern)
    }
}
