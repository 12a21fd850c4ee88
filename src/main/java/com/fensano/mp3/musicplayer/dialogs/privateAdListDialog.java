/*
 * Shows a vertical list of ad items in a dialog without a title, with a close icon that dismisses
 * it. Each row's icon is loaded by Picasso from the item's image URL, with a default cover as a
 * placeholder. Tapping a row opens that item's link through openUrl. The list given to the
 * constructor is kept and handed to the inner privateAdAdapter in onCreate, so the dialog and the
 * adapter share one list object.
 */
package com.fensano.mp3.musicplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.model.privateAdItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class privateAdListDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public ImageView closeView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<privateAdItem> ads;
    /**
     * Starts an ACTION_VIEW intent for the URL. Any exception, such as no app handling the Uri, is
     * swallowed, so the tap just does nothing.
     */
    private void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }

    /**
     * A non-static inner class, so rows can use the dialog's activity for Picasso and call the
     * dialog's openUrl.
     */
    public class privateAdAdapter extends RecyclerView.Adapter<privateAdAdapter.MyViewHolder> {

        private ArrayList<privateAdItem> ads;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public MyViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.img_app_icon);
            }
        }

        public privateAdAdapter(ArrayList<privateAdItem> list) {
            ads = list;
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the shared list, so its size at layout time sets
            // how many ads appear.
            return ads.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The icon loads from getImageUrl() while the click below opens getLink().
            Picasso.with(activity).load(ads.get(position).getImageUrl()).placeholder(R.drawable.default_cover1).into(holder.icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when the row was bound, and the link is read
                    // from the list at tap time.
                    openUrl(ads.get(position).getLink());
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_private_ad_item, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    public interface callbackListner {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privatead_list_dialog);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new privateAdAdapter(ads));
        closeView = findViewById(R.id.img_close);
        closeView.setOnClickListener(this);
    }

    public privateAdListDialog(Activity activity, ArrayList<privateAdItem> ads) {
        super(activity);
        this.activity = activity;
        this.ads = ads;
    }
}
