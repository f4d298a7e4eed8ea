/*
 * Builds a scrolling three-column grid of layout icons from asset folders and reports which layout
 * file was tapped. setItemsWithAssetsFolders reads each item's folder, parses every file in it as
 * a DipticClassicLayout, renders its icon and adds a clickable ImageView. setPath must be called
 * first because its value prefixes every folder. The icons are kept so that clearCache can empty
 * the grid and recycle their bitmaps; after that call the grid holds no views.
 */
package com.zentenia.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling grid of layout icons. Each item's tag names a folder of layout files under
 * sd/&lt;path&gt;/ in the assets; a tap on an icon reports "&lt;path&gt;/&lt;tag&gt;/&lt;file&gt;".
 */
public class GridPagerPanel extends ScrollView {

    public interface OnGridItemClickListener {
        void onClick(String btnName, View btn, boolean res);
    }

    private static final int COLUMNS = 3;

    private String path;
    private OnGridItemClickListener onGridItemClickListener;
    private final GridLayout grid;
    private final List<Bitmap> icons = new ArrayList<Bitmap>();

    public GridPagerPanel(Context context) {
        super(context);
        grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * Adds an icon of size x size for every layout file in each item's folder; a file that does
     * not parse is left out.
     */
    public void setItemsWithAssetsFolders(List<View> items, int size) {
        for (View item : items) {
            // String concatenation turns the tag into text. The folder is relative to sd/, which
            // is added only when reading assets, so the name reported on a tap has no sd/ prefix.
            String folder = path + "/" + item.getTag();
            String[] files;
            try {
                files = getContext().getAssets().list("sd/" + folder);
            } catch (IOException e) {
                Log.e("GridPagerPanel", "Cannot list " + folder, e);
                // A folder that cannot be listed is skipped as a whole; an empty folder adds
                // nothing.
                continue;
            }
            for (String file : files) {
                final String name = folder + "/" + file;
                DipticClassicLayout layout;
                try {
                    layout = new DipticClassicLayout("sd/" + name, getContext().getAssets());
                } catch (IOException | JSONException e) {
                    Log.e("GridPagerPanel", "Skipping layout " + name, e);
                    continue;
                }
                Bitmap icon = new ClassicLayoutIcon(getContext(), layout).drawBitmap(size, size);
                icons.add(icon);

                ImageView button = new ImageView(getContext());
                button.setImageBitmap(icon);
                button.setAdjustViewBounds(true);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it may be set after the icons are
                        // built; without one, a tap does nothing.
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onClick(name, v, true);
                        }
                    }
                });
                // A weight of 1 on the column together with a zero width makes the three columns
                // share the row width equally, instead of sizing to the icons.
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                lp.width = 0;
                grid.addView(button, lp);
            }
        }
    }

    public void clearCache() {
        grid.removeAllViews();
        for (Bitmap icon : icons) {
            icon.recycle();
        }
        icons.clear();
    }
}
