/*
 * Makes the configured task depend on the given verify task, so verification runs before it.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class DependsOnVerifyAction(private val verifyTaskProvider: TaskProvider<MugshotPlugin.MugshotTask>) : Action<Task> {
    override fun execute(task: Task) {
        task.dependsOn(verifyTaskProvider)
    }
}
