/*
 * Backs a two-level ExpandableListView: each group is a country and its children are that
 * country's languages. getLanguages reads the children and returns an empty list when a country
 * has none. This keeps the counts, the child lookup and the views free of null checks. Tapping a
 * child stores that language object, redraws the list so the highlight moves, and then calls the
 * listener. Group and child ids are positions, and hasStableIds returns false.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.listeners.LanguageSelectListener;
import org.belrenex.learnwise.android.models.newmodels.Countries;
import org.belrenex.learnwise.android.models.newmodels.LanguageList;
import org.belrenex_foundation.learnwise.android.R;

/**
 * Expandable list of countries, each opening onto its languages. Tapping a language marks it and
 * tells the listener.
 */
public class LanguageAdapter extends BaseExpandableListAdapter {

    private List<Countries.CountryData> countries = new ArrayList<>();
    private Context context;
    private LanguageSelectListener listener;
    /**
     * The language last tapped, shown highlighted. Null until one is tapped.
     */
    private LanguageList.LanguageDataModel selectedLanguage;

    public LanguageAdapter(Context context, LanguageSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws. The stored selection is kept, but it highlights nothing
     * unless the same object appears in the new list.
     */
    public void setCountries(List<Countries.CountryData> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    /**
     * A missing language list or missing data list gives a fresh empty list, so the country shows
     * no children. For example, a country without languages has a child count of 0.
     */
    private List<LanguageList.LanguageDataModel> getLanguages(int groupPosition) {
        LanguageList languages = countries.get(groupPosition).getLanguages();
        if (languages == null || languages.getLanguageDataList() == null) {
            return new ArrayList<>();
        }
        return languages.getLanguageDataList();
    }

    @Override
    public int getGroupCount() {
        return countries.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getLanguages(groupPosition).size();
    }

    @Override
    public Countries.CountryData getGroup(int groupPosition) {
        return countries.get(groupPosition);
    }

    @Override
    public LanguageList.LanguageDataModel getChild(int groupPosition, int childPosition) {
        // Goes through the same helper, so a child position has to be below getChildrenCount for
        // that group.
        return getLanguages(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, which fits the adapter's report of unstable ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled group row is supplied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language_country, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_country_name)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language_name, parent, false);
        }
        final LanguageList.LanguageDataModel language = getChild(groupPosition, childPosition);
        TextView languageName = convertView.findViewById(R.id.tv_language_name);
        languageName.setText(language.getLanguage());
        languageName.setBackgroundColor(ContextCompat.getColor(context,
                language == selectedLanguage ? R.color.language_selected_bg : android.R.color.transparent));
        // Rebound on every call, because a recycled row may now show a different language.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedLanguage = language;
                // The highlight is redrawn before the listener hears of the choice, so the list
                // already shows it when the listener runs.
                notifyDataSetChanged();
                listener.onLanguageSelected(language);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns true for every child.
        return true;
    }
}
