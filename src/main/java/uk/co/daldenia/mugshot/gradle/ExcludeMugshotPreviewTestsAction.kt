/*
 * Test-task action that drops the generated Mugshot preview tests and lets the run pass when none
 * remain.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.tasks.testing.Test

internal object ExcludeMugshotPreviewTestsAction : Action<Test> {
    override fun execute(test: Test) {
        test.filter.excludeTestsMatching("*MugshotGeneratedPreviewTest")
        test.filter.isFailOnNoMatchingTests = false
    }
}
