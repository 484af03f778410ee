/*
 * Feeds a list view with survey rows mixed with section-header rows, and dims the surveys that lie
 * beyond a progress mark. Each header is stored as a null entry in surveyList. Its position goes
 * into sectHeadersCont and its title into sectionNamesMap, keyed by that position. Headers added
 * with the fakeItem flag are also recorded in fakeItemsHolder and drawn with the survey-row
 * layout. Every position therefore depends on the order of addItem and addSectionHeaderItem calls.
 * setProgress only stores the value, so the change shows on the next notifyDataSetChanged or
 * rebind.
 */
package hu.torlarix.register.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.model.SurveyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class SurveyProgressListAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, which is 0 to 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_FAKE_ITEM = 2;

    /**
     * Positions of header rows drawn with the survey-row layout; each is also in sectHeadersCont,
     * so getItemViewType checks this list first.
     */
    List<Integer> fakeItemsHolder = new ArrayList<>();
    List<Survey> surveyList = new ArrayList<>();
    TreeSet<Integer> sectHeadersCont = new TreeSet<>();
    /**
     * Header titles keyed by list position, read back in getView for both separator rows and fake
     * rows.
     */
    HashMap<Integer, String> sectionNamesMap = new HashMap<>();

    /**
     * Zero-based survey index up to which rows are shown as reached; header rows are not counted
     * in it.
     */
    private int progress;
    Context ctx;

    public SurveyProgressListAdapter(Context ctx) {
        this.ctx = ctx;

    }

    public static class ViewHolder {
        public TextView nameTv;
        public ImageView iv;
        public TextView separatorNameTv;
        public View separator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int rowType = getItemViewType(position);
        View view = convertView;

        // A holder is built only for a fresh view. Because each view type is recycled separately,
        // a reused convertView's holder already has the fields that rowType needs.
        if (convertView == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey, parent, false);

            switch (rowType) {
                case TYPE_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey, parent, false);
                    holder.nameTv = view.findViewById(R.id.survey_name_tv);
                    holder.iv = view.findViewById(R.id.survey_iv);
                    holder.separator = view.findViewById(R.id.list_item_separator);
                    break;
                case TYPE_SEPARATOR:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey_separator, parent, false);
                    holder.separatorNameTv = view.findViewById(R.id.section_header_tv);
                    break;
                case TYPE_FAKE_ITEM:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey, parent, false);
                    holder.nameTv = view.findViewById(R.id.survey_name_tv);
                    holder.iv = view.findViewById(R.id.survey_iv);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This is null for header rows, so only the TYPE_ITEM branch may dereference it.
        Survey s = surveyList.get(position);

        switch (rowType) {
            case TYPE_ITEM:
                if (s.isRequired()) {

                    String txt = s.getLabel(ctx);

                    // For a required survey labelled "Age" (length 3), characters 0–3 are grey and
                    // 3–5 are red, which covers the appended " *".
                    Spannable WordtoSpan = new SpannableString(txt + " *");
                    WordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.grayText)), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), txt.length(), txt.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameTv.setText(WordtoSpan);
                } else {
                    holder.nameTv.setText(s.getLabel(ctx));
                }
                // Adding the negative header offset turns the list position into a survey index.
                // With [header, A, B, header, C], C at position 4 gets offset -2, so its index is
                // 2 and it shows fully only when progress is at least 2.
                if (position + getOffsetByHeaders(position) <= progress) {
                    holder.nameTv.setAlpha(1);
                    holder.iv.setVisibility(View.VISIBLE);
                } else {
                    holder.nameTv.setAlpha(0.2f);
                    holder.iv.setVisibility(View.GONE);
                }
                // Only title and plain-text entries show the divider view.
                if (s.getSurveyType().equals(SurveyType.PLAINTITLE) || s.getSurveyType().equals(SurveyType.PLAINTEXT)) {
                    holder.separator.setVisibility(View.VISIBLE);
                } else {
                    holder.separator.setVisibility(View.GONE);
                }
                break;
            case TYPE_SEPARATOR:
                holder.separatorNameTv.setText(sectionNamesMap.get(position));
                break;
            case TYPE_FAKE_ITEM:
                holder.nameTv.setText(sectionNamesMap.get(position));
                holder.nameTv.setAlpha(1);
                holder.iv.setVisibility(View.VISIBLE);
                break;
        }


        return view;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void addItem(final Survey item) {
        surveyList.add(item);
        notifyDataSetChanged();
    }

    /**
     * A header takes a real slot holding null, so getCount and every later position include it.
     */
    private void buildHeader(String title) {
        surveyList.add(null);
        sectHeadersCont.add(surveyList.size() - 1);
        sectionNamesMap.put(surveyList.size() - 1, title);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String title) {
        this.buildHeader(title);
    }

    public void addSectionHeaderItem(final String title, boolean fakeItem) {
        this.buildHeader(title);
        // Must run after buildHeader, because it records the index of the slot just appended.
        fakeItemsHolder.add(surveyList.size() - 1);
    }

    @Override
    public int getCount() {
        return surveyList.size();
    }

    @Override
    public Survey getItem(int i) {
        return surveyList.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before sectHeadersCont because fake headers are in both collections.
        if (fakeItemsHolder.contains(position)) {
            return TYPE_FAKE_ITEM;
        }
        return sectHeadersCont.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Returns minus the number of null (header) entries before position. It walks the list each
     * time, so the cost grows with position.
     */
    public int getOffsetByHeaders(int position) {
        int offset = 0;
        for (int i = 0; i < position; i++) {
            if (surveyList.get(i) == null) {
                offset--;
            }
        }
        return offset;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
