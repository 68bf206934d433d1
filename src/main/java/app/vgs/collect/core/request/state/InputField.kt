package app.vgs.collect.core.request.state

/**
 * A bound field as it is at one moment: its name in the request, the typed text, and whether that
 * text may be sent.
 */
class InputField(val fieldName: String, val value: String, val isValid: Boolean)
