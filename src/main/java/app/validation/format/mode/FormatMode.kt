/*
 * Declares two format modes, STRICT and FLEXIBLE, with no logic attached.
 */
package app.validation.format.mode

enum class FormatMode {
    STRICT, FLEXIBLE
}
