/*
 * Gives Gson the generic type ArrayList<SavedLocationItem> for list deserialization.
 */
package com.cysavio.view.fragments

import com.google.gson.reflect.TypeToken
import com.cysavio.model.SavedLocationItem
import java.util.ArrayList

internal class SavedLocationListTypeToken : TypeToken<ArrayList<SavedLocationItem>>()
