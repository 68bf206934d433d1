/*
 * Holds one country's code, name, dial code, flag drawable id and currency. A flag id of -1 marks
 * the flag as not yet looked up, and resolveFlag fills it in lazily from the app's drawables.
 * setCode derives a display name from the code whenever no name is set yet.
 */
package app.country.picker;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class Country {
    private String code;
    private String name;
    private String dialCode;
    private int flagResId;
    private String currency;

    Country() {
    }

    Country(String code, String name, String dialCode, int flagResId, String currency) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flagResId = flagResId;
        this.currency = currency;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getName() {
        return name;
    }

    public void resolveFlag(Context context) {
        if(this.flagResId == -1){
            //load select country flag programatically
            try {
                // Builds a name such as flag_us from code "US". Locale.ENGLISH keeps the
                // lowercasing the same whatever the device locale is, for example avoiding a
                // Turkish dotless i.
                this.flagResId = context.getResources().getIdentifier("flag_"
                        + this.code.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
            } catch (Exception e){
                e.printStackTrace();
                // Putting -1 back keeps a failed lookup, such as one on a null code, marked
                // unresolved so the next call tries again.
                this.flagResId = -1;
            }
        }
    }

    public void setCode(String code) {
        this.code = code;
        if(TextUtils.isEmpty(this.name)){
            // A locale with an empty language and only a region, such as "DE", gives that region's
            // name in the default locale, for example "Germany".
            Locale locale = new Locale("",code);
            this.name = locale.getDisplayName();
        }
    }
}
