package app.vgs.collect.view

/**
 * A field whose text comes from an activity result; the listener receives the value under its name.
 */
interface DependentFieldView {
    val dependencyListener: (String) -> Unit
}
