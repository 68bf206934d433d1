/*
 * Enumerates two reallocation description kinds, NOTIFICATION and RESCHEDULE.
 */
package com.cysavio.model

enum class ReallocationModelDescription {
    NOTIFICATION, RESCHEDULE
}
