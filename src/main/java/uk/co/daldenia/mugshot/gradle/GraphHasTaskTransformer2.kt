package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer
import org.gradle.api.execution.TaskExecutionGraph

/**
 * Same check as GraphHasTaskTransformer1: true only if the graph schedules the task.
 */
internal class GraphHasTaskTransformer2(private val graph: TaskExecutionGraph) : Transformer<Boolean, MugshotPlugin.MugshotTask> {
    override fun transform(it: MugshotPlugin.MugshotTask) = graph.hasTask(it)
}
