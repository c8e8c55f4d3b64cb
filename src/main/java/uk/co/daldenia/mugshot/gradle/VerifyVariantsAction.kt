/*
 * Puts the aggregate verify task in the verification group and describes it as covering every
 * variant.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task

internal object VerifyVariantsAction : Action<Task> {
    override fun execute(task: Task) {
        task.group = "verification"
        task.description = "Run screenshot tests for all variants"
    }
}
