package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.tasks.testing.Test

internal object ExcludeMugshotPreviewTestsAction : Action<Test> {
    override fun execute(it: Test) {
        it.filter.excludeTestsMatching("*MugshotGeneratedPreviewTest")
        // Without this, a test task left with only preview tests would fail after exclusion.
        it.filter.isFailOnNoMatchingTests = false
    }
}
