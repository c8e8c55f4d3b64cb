package uk.co.daldenia.mugshot.gradle

import org.gradle.api.Action
import org.gradle.api.artifacts.transform.TransformParameters
import org.gradle.api.artifacts.transform.TransformSpec
import org.gradle.api.artifacts.type.ArtifactTypeDefinition

/**
 * Declares the layoutlib resources transform, which expands a `jar` artifact into a `directory`.
 */
internal object LayoutlibResourcesTransformSpec : Action<TransformSpec<TransformParameters.None>> {
    override fun execute(transform: TransformSpec<TransformParameters.None>) {
        // Only artifacts typed jar are inputs; consumers must request the directory type to
        // trigger this transform.
        transform.from.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "jar")
        transform.to.attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "directory")
    }
}
