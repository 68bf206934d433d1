/*
 * Builds a country list from every region libphonenumber supports and lets the user pick one from
 * a searchable dialog. The Builder collects the options. The private constructor copies them and
 * passes the full list to setCountries, which stores a sorted copy in the countries field.
 * getCountryByISO and getCountryFromSIM search that field. showDialog copies the field into a list
 * of its own, which the search box filters, and passes the tapped country to the listener.
 */
package app.country.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Country list with a pick dialog. Every region libphonenumber knows is a country, with its dial
 * code ("+254"), its name in the device language and its currency; setCountries narrows the list.
 * Flags are resolved only when a context was given.
 */
public class CountryPicker {
    /**
     * These are the values setCountries reads. SORT_BY_NONE, or any value not listed here, keeps
     * the order of the given list.
     */
    public static final int SORT_BY_NONE = 0;
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_ISO = 2;
    public static final int SORT_BY_DIAL_CODE = 3;

    private final Context context;
    private final CountryAction listener;
    private final int sortBy;
    private final boolean canSearch;
    private final boolean showDialCode;
    /**
     * setCountries replaces this field. An open dialog keeps its own shown list but filters
     * against this field on every keystroke, so a later setCountries changes what its search
     * finds.
     */
    private List<Country> countries;

    private CountryPicker(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.sortBy = builder.sortBy;
        this.canSearch = builder.canSearch;
        this.showDialCode = builder.showDialCode;
        setCountries(allCountries());
    }

    private List<Country> allCountries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<Country> all = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            String currency = null;
            try {
                // getInstance returns null for a region without a currency and throws
                // IllegalArgumentException for a country code it does not know. Both cases leave
                // currency null, and the country is still added.
                Currency regionCurrency = Currency.getInstance(new Locale("", region));
                if (regionCurrency != null) {
                    currency = regionCurrency.getCurrencyCode();
                }
            } catch (IllegalArgumentException e) {
                // No ISO currency for this region
            }
            // The name follows the device's default locale. Example: for region GB,
            // getCountryCodeForRegion returns 44, so the dial code is "+44".
            all.add(new Country(region, new Locale("", region).getDisplayCountry(),
                    "+" + phoneNumberUtil.getCountryCodeForRegion(region), -1, currency));
        }
        return all;
    }

    /**
     * Replaces the list that the dialog shows and getCountryByISO searches, sorted as the builder
     * asked.
     */
    public void setCountries(List<Country> countries) {
        // Copies the list but not the Country objects, so sorting never reorders the caller's
        // list.
        this.countries = new ArrayList<>(countries);
        Comparator<Country> comparator = null;
        if (sortBy == SORT_BY_NAME) {
            comparator = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        } else if (sortBy == SORT_BY_ISO) {
            comparator = (a, b) -> a.getCode().compareToIgnoreCase(b.getCode());
        } else if (sortBy == SORT_BY_DIAL_CODE) {
            // Dial codes compare as strings, not numbers. Example: "+1" < "+254" < "+44", because
            // '1' < '2' < '4'.
            comparator = (a, b) -> a.getDialCode().compareTo(b.getDialCode());
        }
        if (comparator != null) {
            // Collections.sort is stable, so countries that compare equal keep their order from
            // the given list.
            Collections.sort(this.countries, comparator);
        }
    }

    /**
     * The country whose ISO code matches in any case, or null when the list has none.
     */
    public Country getCountryByISO(String countryIsoCode) {
        for (Country country : countries) {
            // The first match wins. Example: "ke" matches code "KE". A null argument matches
            // nothing, because equalsIgnoreCase returns false for null.
            if (country.getCode().equalsIgnoreCase(countryIsoCode)) {
                if (context != null) {
                    // Only the matched country's flag is resolved, at lookup time.
                    country.resolveFlag(context);
                }
                return country;
            }
        }
        return null;
    }

    /**
     * The country of the SIM card, or null without a context, a SIM or a known SIM country.
     */
    public Country getCountryFromSIM() {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso gives a lower-case code such as "ke". getCountryByISO accepts it
        // because it ignores case.
        if (telephonyManager == null
                || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                || TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
            return null;
        }
        return getCountryByISO(telephonyManager.getSimCountryIso());
    }

    /**
     * Shows the list in a dialog; a tap closes it and reports the country to the listener.
     */
    public void showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, Themes.pickerTheme);
        View view = activity.getLayoutInflater().inflate(Layouts.pickerLayout, null);
        // shown is a separate list, so filtering can clear and refill it without touching
        // countries. The adapter and the TextWatcher hold this same list object.
        final List<Country> shown = new ArrayList<>(countries);
        final CountryAdapter adapter = new CountryAdapter(activity, shown, new CountryClickListener() {
            @Override
            public void onCountryClick(Country country) {
                // The dialog is dismissed before the listener is told. With no listener, a tap
                // only closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCountrySelected(country);
                }
            }
        }, 0, showDialCode);
        RecyclerView list = view.findViewById(R.id.country_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        EditText search = view.findViewById(R.id.country_search);
        if (canSearch) {
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: typing " Ken" gives the query "ken", which matches "Kenya" by name,
                    // and typing "25" matches dial codes such as "+254". An empty query keeps
                    // every country.
                    String query = s.toString().trim().toLowerCase(Locale.getDefault());
                    shown.clear();
                    for (Country country : countries) {
                        if (country.getName().toLowerCase(Locale.getDefault()).contains(query)
                                || country.getDialCode().contains(query)) {
                            shown.add(country);
                        }
                    }
                    // The whole list is redrawn because shown was rebuilt in place.
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Without search, shown stays the full list for the life of the dialog.
            search.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        dialog.show();
    }

    public void show(Activity activity) {
        showDialog(activity);
    }

    /**
     * Both spellings of each option are kept: with/setContext, listener/setListener and
     * theme/setStyle.
     */
    public static class Builder {
        private Context context;
        private CountryAction listener;
        /**
         * Unset, the list keeps the iteration order of getSupportedRegions.
         */
        private int sortBy = SORT_BY_NONE;
        /**
         * Both default to false, so the search box is hidden unless canSearch(true) is called.
         */
        private boolean canSearch;
        private boolean showDialCode;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder setContext(Context context) {
            return with(context);
        }

        public Builder listener(CountryAction listener) {
            this.listener = listener;
            return this;
        }

        public Builder setListener(CountryAction listener) {
            return listener(listener);
        }

        public Builder sortBy(int sortBy) {
            this.sortBy = sortBy;
            return this;
        }

        /**
         * Every theme shows the same picker dialog.
         */
        public Builder theme(int theme) {
            return this;
        }

        public Builder setStyle(int style) {
            return theme(style);
        }

        public Builder canSearch(boolean canSearch) {
            this.canSearch = canSearch;
            return this;
        }

        public Builder setShowDialCode(boolean showDialCode) {
            this.showDialCode = showDialCode;
            return this;
        }

        /**
         * Each build() rebuilds the full list from libphonenumber, so setCountries on one picker
         * leaves every other picker unchanged.
         */
        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
