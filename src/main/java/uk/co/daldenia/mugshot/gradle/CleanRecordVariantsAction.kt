/*
 * Puts the aggregate clean-record task in the verification group and describes it as covering
 * every variant.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task

internal object CleanRecordVariantsAction : Action<Task> {
    override fun execute(task: Task) {
        task.group = "verification"
        task.description = "Clean and record golden images for all variants"
    }
}
