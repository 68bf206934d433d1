/*
 * Feeds a list of Country objects into a RecyclerView, inflating one row layout per entry. Binding
 * a row sets the name, optionally followed by the dial code, applies the text color, resolves and
 * shows the flag, and sends row clicks to the CountryClickListener given at construction. The list
 * is kept by reference, so changes to it show only after the adapter is notified.
 */
package app.country.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    private CountryClickListener listener;
    private List<Country> countries;
    private Context context;
    private int textColor;
    private boolean showDialCode;

    public CountryAdapter(Context context, List<Country> countries, CountryClickListener listener, int textColor,
                          boolean showDialCode) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
        this.textColor = textColor;
        this.showDialCode = showDialCode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Country country = countries.get(position);
        // With showDialCode, name "France" and dial code "+33" become "France (+33)".
        holder.nameView.setText(showDialCode ? country.getName() + " (" + country.getDialCode() + ")" : country.getName());
        // A textColor of 0 is treated as unset and falls back to black.
        holder.nameView.setTextColor(textColor==0?Color.BLACK:textColor);
        // The flag is resolved at bind time and the found id is stored in the Country, so later
        // binds reuse it.
        country.resolveFlag(context);
        if(country.getFlagResId()!=-1){
            holder.flagView.setImageResource(country.getFlagResId());
        } else {
            // Clearing the image stops a recycled row from keeping the previous country's flag.
            holder.flagView.setImageDrawable(null);
        }
        // A new listener is set on every bind, so it always captures this row's country rather
        // than one from an earlier use of the row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCountryClick(country);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView flagView;
        private TextView nameView;
        private LinearLayout container;

        ViewHolder(View itemView) {
            super(itemView);
            this.flagView = itemView.findViewById(R.id.country_flag);
            this.nameView = itemView.findViewById(R.id.country_name);
            this.container = itemView.findViewById(R.id.country_container);
        }
    }
}
