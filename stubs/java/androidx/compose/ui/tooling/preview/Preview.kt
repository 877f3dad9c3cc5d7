// Stand-in for Compose's @Preview (androidx.compose.ui:ui-tooling-preview), which no registry here
// serves: the bare annotation, which marks a composable for the IDE's preview pane and does
// nothing when the app runs.
package androidx.compose.ui.tooling.preview

/**
 * Takes no arguments, unlike Compose's Preview.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class Preview
