/*
 * Runs when an Android plugin is applied and requires the project's Android components extension
 * to be the library, application, dynamic feature or Kotlin Multiplatform kind. Any other kind
 * stops the build with an error naming its class and pluginName. A supported extension is passed
 * to setupMugshot.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.AndroidComponentsExtension
import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.android.build.api.variant.DynamicFeatureAndroidComponentsExtension
import com.android.build.api.variant.KotlinMultiplatformAndroidComponentsExtension
import com.android.build.api.variant.LibraryAndroidComponentsExtension
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

internal class AndroidComponentsCheckAction(
    private val project: Project,
    private val pluginName: String,
    private val mugshotPlugin: MugshotPlugin,
) : Action<Plugin<*>> {

    override fun execute(target: Plugin<*>) {
        // getByType throws if no Android components extension is registered yet.
        val androidComponents = project.extensions.getByType(AndroidComponentsExtension::class.java)
        if (androidComponents !is LibraryAndroidComponentsExtension &&
            androidComponents !is ApplicationAndroidComponentsExtension &&
            androidComponents !is DynamicFeatureAndroidComponentsExtension &&
            androidComponents !is KotlinMultiplatformAndroidComponentsExtension
        ) {
            error(
                "${androidComponents.javaClass.name} from $pluginName is not supported in Mugshot",
            )
        }
        mugshotPlugin.setupMugshot(project, androidComponents)
    }
}
