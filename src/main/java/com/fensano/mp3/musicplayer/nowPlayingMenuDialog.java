/*
 * Shows a title-less menu dialog with two rows, save list and clean list. A tap on either row
 * closes the dialog first and then passes a fixed key string to the callback given at
 * construction. The row listeners are attached only in onCreate, so taps take effect once the
 * dialog has been shown.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class nowPlayingMenuDialog extends Dialog implements
        View.OnClickListener {

    public LinearLayout saveListLayout;
    public LinearLayout cleanListLayout;


    private callbackListner callback;



    /**
     * Receives the tapped option as "savelist" or "cleanlist". With a null callback, the rows only
     * close the dialog.
     */
    public interface callbackListner {
        public void onSelect(String type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_save_list:
                dismiss();
                if (callback == null) return;
                callback.onSelect("savelist");
                break;


            case R.id.ly_clean_list:
                dismiss();
                if (callback == null) return;
                callback.onSelect("cleanlist");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_now_playing_menu_dialog);

        saveListLayout = findViewById(R.id.ly_save_list);
        saveListLayout.setOnClickListener(this);
        cleanListLayout = findViewById(R.id.ly_clean_list);
        cleanListLayout.setOnClickListener(this);
    }

    public nowPlayingMenuDialog(Activity activity, callbackListner callback) {
        super(activity);
        this.callback = callback;
    }
}
