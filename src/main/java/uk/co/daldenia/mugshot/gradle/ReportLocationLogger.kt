package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.logging.LogLevel
import org.gradle.api.tasks.testing.Test

/**
 * Logs the location of the HTML report so that it can be easily found and viewed locally.
 */
internal class ReportLocationLogger(private val htmlReportLocation: DirectoryProperty, private val test: Test) : Action<Task> {
  override fun execute(task: Task) {
    // Built at execution time; the file is not checked to exist, and toUri gives a file: URI.
    val mugshotIndex = htmlReportLocation.get().asFile.toPath().resolve("index.html")
    test.logger.log(LogLevel.LIFECYCLE, "See the Mugshot report at: ${mugshotIndex.toUri()}")
  }
}
