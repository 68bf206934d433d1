/*
 * Declares three checksum choices, LUHN, ANY and NONE, with no logic.
 */
package app.validation.rules.checksum

enum class ChecksumAlgorithm {
    LUHN, ANY, NONE
}
