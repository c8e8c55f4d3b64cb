package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer
import org.gradle.api.execution.TaskExecutionGraph

/** Returns true if the execution graph contains the given task. */
internal class GraphHasTaskTransformer(private val graph: TaskExecutionGraph) : Transformer<Boolean, MugshotPlugin.MugshotTask> {
    /**
     * True only when this build's execution plan includes the given task.
     */
    override fun transform(task: MugshotPlugin.MugshotTask) = graph.hasTask(task)
}
