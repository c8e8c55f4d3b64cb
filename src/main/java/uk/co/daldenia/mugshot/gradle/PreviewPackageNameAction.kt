/*
 * Sets a GeneratePreviewTestTask's package name from the variant's namespace provider, so the
 * value is resolved lazily.
 */
package uk.co.daldenia.mugshot.gradle

import com.android.build.api.variant.Variant
import org.gradle.api.Action

internal class PreviewPackageNameAction(private val variant: Variant) : Action<GeneratePreviewTestTask> {
    override fun execute(task: GeneratePreviewTestTask) {
        task.packageName.set(variant.namespace)
    }
}
