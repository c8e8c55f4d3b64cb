/*
 * Makes each task it configures depend on the resource-preparing task, so that task runs first.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class DependsOnResourcesAction(private val writeResourcesTask: TaskProvider<PrepareResourcesTask>) :
    Action<Task> {
    override fun execute(task: Task) {
        task.dependsOn(writeResourcesTask)
    }
}
