package com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrafen.R;

/**
 * Shows a fixed array of strings in item_user rows. The first row gets a font loaded from assets.
 */
public class UsersAdapter extends ArrayAdapter<String> {
Context mcontext;
    public UsersAdapter(Context context, String[] users) {
        super(context, R.layout.item_user, users);
        mcontext=context;
    }
    private static class ViewHolder {
        TextView item;
        Typeface typeface;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_user, parent, false);
            viewHolder.item = convertView.findViewById(R.id.itemname);
            viewHolder.typeface = viewHolder.item.getTypeface();
            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            // A reused view carries the ViewHolder stored in its tag when it was first inflated,
            // so findViewById is not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // The first entry gets its own font; the others keep the font the row was inflated with
        if (position==0){
            viewHolder.item.setTypeface(Typeface.createFromAsset(mcontext.getAssets(), "fonts/AEH.ttf"));
        } else {
            viewHolder.item.setTypeface(viewHolder.typeface);
        }
        viewHolder.item.setText(getItem(position));

        // Return the completed view to render on screen
        return result;
    }
}
