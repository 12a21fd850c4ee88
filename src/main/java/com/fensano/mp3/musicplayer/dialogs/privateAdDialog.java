/*
 * Shows one banner ad in a dialog without a title. The banner displays the bitmap passed in, if
 * there is one. Tapping the banner closes the dialog and opens the ad item's link with an
 * ACTION_VIEW intent, while the close icon only dismisses. The listener is stored, but
 * callbackListner declares no methods.
 */
package com.fensano.mp3.musicplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fensano.mp3.musicplayer.R;
import com.fensano.mp3.musicplayer.model.privateAdItem;

public class privateAdDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public ImageView closeView;
    public ImageView bannerView;
    private privateAdItem adItem = null;
    private callbackListner listener = null;
    private Bitmap bitmap = null;


    public interface callbackListner {
    }

    public privateAdDialog(Activity context, privateAdItem item, Bitmap bitmap, callbackListner listener) {
        super(context);
        this.activity = context;
        this.listener = listener;
        this.adItem = item;
        this.bitmap = bitmap;
    }

    /**
     * Parses the link into a Uri and starts a view intent for it. Any exception, such as no
     * activity being able to handle the Uri, is swallowed, so a failed tap has no visible effect.
     */
    private void openAdLink()
    {
        String url = adItem.getLink();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_banner:
                // Dismisses before launching, so the dialog is already closed when the link's
                // screen opens.
                dismiss();
                openAdLink();
                break;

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
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privatead_dialog);
        bannerView = findViewById(R.id.img_banner);
        closeView = findViewById(R.id.img_close);
        // A null bitmap leaves whatever image the layout gives the banner view.
        if(bitmap!=null) bannerView.setImageBitmap(bitmap);
        bannerView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }
}
