/*
 * Makes the configured task depend on the given clean-and-record task, so both run before it.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class DependsOnCleanRecordAction(private val cleanRecordTaskProvider: TaskProvider<Task>) : Action<Task> {
    override fun execute(task: Task) {
        task.dependsOn(cleanRecordTaskProvider)
    }
}
