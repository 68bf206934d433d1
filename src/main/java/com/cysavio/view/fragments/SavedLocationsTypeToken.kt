/*
 * Gson type token holding the generic type of a saved-location list, for deserializing it.
 */
package com.cysavio.view.fragments

import com.google.gson.reflect.TypeToken
import com.cysavio.model.SavedLocationItem

import java.util.ArrayList

class SavedLocationsTypeToken : TypeToken<ArrayList<SavedLocationItem>>()
