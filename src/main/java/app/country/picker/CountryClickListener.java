/*
 * Callback the adapter calls with the Country of a clicked row.
 */
package app.country.picker;

public interface CountryClickListener {
    void onCountryClick(Country country);
}
