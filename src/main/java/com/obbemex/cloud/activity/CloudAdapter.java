/*
 * Renders each cloud item of the settings list as a checkable row: the item's icon sits to the
 * left of the text, and the text is the item's name, followed by its status in square brackets
 * when that status is non-empty.
 */
package com.obbemex.cloud.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.obbemex.cloud.CloudModel;
import com.obbemex.passwordwallet.R;

import java.util.List;

public class CloudAdapter extends ArrayAdapter<CloudModel.CloudItem> {

    /**
     * Created once from the constructor's context and reused for every row built in getView.
     */
    private LayoutInflater inflater;

    public CloudAdapter(Context context, int textViewResourceId,
            List<CloudModel.CloudItem> items) {
        super(context, textViewResourceId, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.cloud_single_choice_item, null);
        CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);

        CloudModel.CloudItem item = getItem(position);
        tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        // Example: name Dropbox with status linked gives Dropbox[linked]; an empty status shows
        // only the name.
        if (item.getStatus().length()>0) {
            tv.setText(item.getName() + "[" + item.getStatus() + "]");
        }else{
            tv.setText(item.getName());
        }
        return v;
    }
}
