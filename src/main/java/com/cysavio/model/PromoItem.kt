/*
 * Holds a nullable list of Message entries and a status flag.
 */
package com.cysavio.model

data class PromoItem(var message: List<Message>?, var status: Boolean) {

}
