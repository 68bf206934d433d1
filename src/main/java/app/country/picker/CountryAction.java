/*
 * Callback interface with one method that is handed the selected Country.
 */
package app.country.picker;

public interface CountryAction {
    void onCountrySelected(Country country);
}
