/*
 * Reads the namespace from the Android common extension and passes it to the plugin as the KSP
 * preview namespace argument. When the extension or its namespace is missing, it only logs a
 * warning and sets no argument, so the build continues.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.dsl.CommonExtension
import org.gradle.api.Action
import org.gradle.api.Project

internal class NamespaceResolveAction(
    private val project: Project,
    private val mugshotPlugin: MugshotPlugin,
) : Action<Project> {

    override fun execute(target: Project) {
        val namespace = project.extensions.findByType(CommonExtension::class.java)?.namespace
        if (namespace == null) {
            project.logger.warn(
                "Mugshot could not resolve this module's namespace, so @Mugshot previews will not " +
                    "be generated. Set android.namespace, or add the KSP argument " +
                    "'uk.co.daldenia.mugshot.preview.namespace' by hand.",
            )
        } else {
            mugshotPlugin.setKspPreviewNamespaceArg(project, namespace)
        }
    }
}
