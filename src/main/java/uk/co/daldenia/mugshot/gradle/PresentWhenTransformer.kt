/*
 * Ignores the Boolean it receives and always returns the presentWhen provider it was built with.
 */
package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Transformer
import org.gradle.api.provider.Provider

internal class PresentWhenTransformer(private val presentWhen: Provider<*>) : Transformer<Provider<*>, Boolean> {
    override fun transform(enabled: Boolean) = presentWhen
}
