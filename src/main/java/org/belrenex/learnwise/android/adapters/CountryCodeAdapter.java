/*
 * Lists country codes as clickable rows and reports the chosen entry to a selection listener.
 * setCountryCodes replaces the list and redraws every row; until it is called the count is 0 and
 * nothing binds. Each bound row gets its own click listener, which captures that row's entry.
 */
package org.belrenex.learnwise.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.belrenex.learnwise.android.ecell.CountryCodeFragment;
import org.belrenex.learnwise.android.models.CountryCodeListModel;
import org.belrenex_foundation.learnwise.android.R;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeViewHolder> {

    /**
     * May be null, in which case row clicks are ignored.
     */
    private CountryCodeFragment.CountryCodeSelectListener listener;
    private List<CountryCodeListModel.CountryCode> countryCodes;

    public CountryCodeAdapter(CountryCodeFragment.CountryCodeSelectListener listener) {
        this.listener = listener;
    }
    public void setCountryCodes(List<CountryCodeListModel.CountryCode> countryCodes){
        this.countryCodes = countryCodes;
        notifyDataSetChanged();
    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CountryCodeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_country_code, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder countryCodeViewHolder, int i) {
        CountryCodeListModel.CountryCode countryCode = countryCodes.get(i);
        // A null entry clears the row's text and click listener.
        if (countryCode != null) {
            // The row text is the name followed by the code in parentheses; for example, name
            // "Chile" and code "56" give "Chile-(56)".
            countryCodeViewHolder.countryCodeText.setText(countryCode.getCountryName() + "-(" + countryCode.getCountryCode() + ")");
            setItemClickListener(countryCodeViewHolder.itemView, countryCode);
        } else {
            countryCodeViewHolder.countryCodeText.setText("");
            countryCodeViewHolder.itemView.setOnClickListener(null);
        }
    }

    /**
     * The listener reports the entry captured at bind time rather than looking it up by position
     * when clicked. It does nothing while the list or the listener is null.
     */
    private void setItemClickListener(View view, final CountryCodeListModel.CountryCode country) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countryCodes != null && listener != null) {
                    listener.onCountrySelected(country);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setCountryCodes has run, so the RecyclerView never calls
        // onBindViewHolder on a null list.
        return countryCodes == null ? 0 : countryCodes.size();
    }
}
