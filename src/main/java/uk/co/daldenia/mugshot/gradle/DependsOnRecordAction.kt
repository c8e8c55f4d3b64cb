/*
 * Makes the configured task depend on the given record task, so recording runs before it.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class DependsOnRecordAction(private val recordTaskProvider: TaskProvider<MugshotPlugin.MugshotTask>) : Action<Task> {
    override fun execute(task: Task) {
        task.dependsOn(recordTaskProvider)
    }
}
