/*
 * Shows the items of one map layer as rows of title, subtitle and optional preview image. onCreate
 * reads the layer from the intent, sets the screen title from it and starts an InitGT
 * "loadTextListing" task. That task's result array is turned item by item into TextViewItems and
 * handed to ItemAdapter. Each bound row starts its own "getAdImg" task for its image URL, and the
 * URL stored as the ImageView's tag decides whether a late bitmap still belongs to that row.
 */
package com.mirotia.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.TextViewItem;

import java.util.ArrayList;

/**
 * Lists as text the items of the map layer it is handed in SHARED_INTENT_OBJ_IDENTIFIER: one row
 * per item with its title, subtitle and preview image.
 */
public class TextListing extends ActionBarActivityExt {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AndroidItems.getTextListingLayout());
        super.initItems(this, new Messenger(new IncomingHandler()));

        final RecyclerView rv = (RecyclerView) findViewById(AndroidItems.getTextListingRecyclerView());
        rv.setLayoutManager(new LinearLayoutManager(this));

        MapLayerLoad layer = (MapLayerLoad) getIntent().getSerializableExtra(Globals.SHARED_INTENT_OBJ_IDENTIFIER);
        // Without a layer the screen keeps its default title and the list gets no adapter, so it
        // stays empty.
        if (layer == null) {
            return;
        }
        ((TextView) findViewById(AndroidItems.getTextListingActivityTitle())).setText(layer.getMenuTitle());

        new InitGT(this) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                ArrayList<TextViewItem> items = new ArrayList<TextViewItem>();
                // A null result gives an adapter over an empty list; each non-null element must
                // implement TextViewItemInterface or the cast throws.
                if (result != null) {
                    for (Object o : (Object[]) result) {
                        items.add(((TextViewItem.TextViewItemInterface) o).makeTextViewItem());
                    }
                }
                rv.setAdapter(new ItemAdapter(items));
            }
        }.execute("loadTextListing", layer);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Row> {
        private final ArrayList<TextViewItem> items;

        ItemAdapter(ArrayList<TextViewItem> items) {
            this.items = items;
        }

        class Row extends RecyclerView.ViewHolder {
            final TextView title, subtitle;
            final ImageView preview;

            Row(View v) {
                super(v);
                title = (TextView) v.findViewById(AndroidItems.getTextListingTitle());
                subtitle = (TextView) v.findViewById(AndroidItems.getTextListingSubtitle());
                preview = (ImageView) v.findViewById(AndroidItems.getTextListingPreviewImage());
            }
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new Row(LayoutInflater.from(parent.getContext()).inflate(AndroidItems.getTextListingTitleWithSubtitleLayout(), parent, false));
        }

        @Override
        public void onBindViewHolder(final Row row, int position) {
            TextViewItem item = items.get(position);
            row.title.setText(item.getTitle());
            row.subtitle.setText(item.getSubtitle());
            // A recycled row may still show the previous item's image, so it is cleared and hidden
            // until this item's bitmap arrives; with no URL it stays hidden.
            row.preview.setImageDrawable(null);
            row.preview.setVisibility(View.GONE);
            final String url = item.getImageUrl();
            // The tag is set even for an empty or null URL, so an older request still pending for
            // this row fails the check below and cannot paint a stale image.
            row.preview.setTag(url);
            if (url != null && !url.equals("")) {
                // the image arrives later; a recycled row keeps it only while it shows this item
                new InitGT(TextListing.this) {
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Example: a row bound to URL A is recycled for URL B before A's bitmap
                        // arrives; the tag now holds B, so A's result is dropped.
                        if (result instanceof Bitmap && url.equals(row.preview.getTag())) {
                            row.preview.setImageBitmap((Bitmap) result);
                            row.preview.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute("getAdImg", url);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
