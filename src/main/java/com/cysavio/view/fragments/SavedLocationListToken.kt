/*
 * Gives Gson the full generic type for parsing a list of saved locations.
 */
package com.cysavio.view.fragments

import com.google.gson.reflect.TypeToken
import com.cysavio.model.SavedLocationItem

class SavedLocationListToken : TypeToken<ArrayList<SavedLocationItem>>()
