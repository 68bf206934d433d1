/*
 * Holds one order state; equality compares all four properties.
 */
package com.cysavio.model

data class OrderStateItem(var name: String, var state: String, var status: Int, var currentState:String)
