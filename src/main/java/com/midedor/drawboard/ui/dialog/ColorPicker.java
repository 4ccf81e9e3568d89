package com.midedor.drawboard.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class ColorPicker {

    private static final int SHADES = 4;

    /**
     * Returns a GridView with one row per hue, from bright to dark. Its adapter items are the
     * Integer color values; none is opaque white, which the fill screen reads as no pick.
     */
    public static View getColorPicker(Context context){
        List<Integer> colors = new ArrayList<Integer>();
        for (int hue = 0; hue < 360; hue += 30) {
            for (int shade = SHADES; shade > 0; shade--) {
                colors.add(Color.HSVToColor(new float[]{hue, 1f, shade / (float) SHADES}));
            }
        }
        final int cellHeight = Math.round(40 * context.getResources().getDisplayMetrics().density);

        GridView gridView = new GridView(context);
        gridView.setNumColumns(SHADES);
        gridView.setAdapter(new ArrayAdapter<Integer>(context, 0, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView : new View(getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                cell.setBackgroundColor(getItem(position));
                return cell;
            }
        });
        return gridView;
    }
}
