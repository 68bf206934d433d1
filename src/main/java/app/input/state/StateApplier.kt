/*
 * Single-method contract for pushing stored state onto an InputFieldLayout.
 */
package app.input.state

interface StateApplier {
  fun applyTo(target: InputFieldLayout?)
}
