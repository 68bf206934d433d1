/*
 * Enumerates five field kinds, from CARD_NUMBER through to INFO.
 */
package app.validation

enum class FieldType {
    CARD_NUMBER, CARD_EXPIRATION_DATE, CARD_HOLDER_NAME, CVC, INFO
}
