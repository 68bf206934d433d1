/*
 * Lists four picker modes; reordering them changes each constant's ordinal.
 */
package app.picker

enum class PickerMode {
    CALENDAR, SPINNER, INPUT, DEFAULT
}
