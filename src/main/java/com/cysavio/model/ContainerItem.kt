/*
 * Holds one container's details; only the destination may be null.
 */
package com.cysavio.model

data class ContainerItem(
    var containerNumber: String,
    var containerDestination: LocationItem?,
    var containerWeightTonnes: String,
    var containerSizeFeet: String,
    var consignee: String
)
