package com.ixtevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtevan.services.ModelZaw;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Read-only list of a patient's tooth notes: each row shows the tooth, the note and its date on
 * the note's colour. Colours and dates are stored as the notes screens store them: the decimal
 * string of the ARGB int, and "yyyy-MM-dd HH:mm:ss".
 */
public class NotesListAdapter extends BaseAdapter {
    private Context context;
    private List<ModelZaw> mListNotes;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public NotesListAdapter(Context context, List<ModelZaw> mListNotes) {
        this.context = context;
        this.mListNotes = mListNotes;
    }

    @Override
    public int getCount() {
        return mListNotes.size();
    }

    @Override
    public Object getItem(int position) {
        return mListNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_notes_list, parent, false);
            holder = new ViewHolder();
            holder.mTextViewToothNo = (TextView) convertView.findViewById(R.id.row_notes_list_tooth);
            holder.mTextViewNotes = (TextView) convertView.findViewById(R.id.row_notes_list_notes);
            holder.mTextViewDate = (TextView) convertView.findViewById(R.id.row_notes_list_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ModelZaw mModelZaw = mListNotes.get(position);
        holder.mTextViewToothNo.setText("Tooth : " + mModelZaw.getZawNo());
        holder.mTextViewNotes.setText(mModelZaw.getPatientNotes());
        try {
            holder.mTextViewDate.setText("Last check : " + sdf.format(mSimpleDateFormat.parse(mModelZaw.getPatientDate())));
        } catch (ParseException e) {
            holder.mTextViewDate.setText("Last check : " + mModelZaw.getPatientDate());
        }
        try {
            // Drawn opaque whatever the stored alpha, as in the notes list.
            convertView.setBackgroundColor(0xFF000000 | Integer.parseInt(mModelZaw.getPatinetNotesColor()));
        } catch (NumberFormatException e) {
            convertView.setBackgroundColor(0xFFFFFFFF);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView mTextViewToothNo, mTextViewNotes, mTextViewDate;
    }
}
