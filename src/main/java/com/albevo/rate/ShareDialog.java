/*
 * Shows a share prompt with a title, text, icon, and cancel and share buttons, all taken from
 * Options. onCreate builds the views and registers this dialog as the click listener of both
 * buttons. onClick dismisses the dialog on either button, and on share it first sends a plain-text
 * ACTION_SEND intent carrying a Play Store link built from the app's package name.
 */
package com.albevo.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class ShareDialog extends AppCompatDialog implements View.OnClickListener {

    public Context context;

    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;

    public TextView cancelView;
    public Button confirmButton;

    /**
     * Read only in onCreate, so changes made after the dialog is created are not shown.
     */
    public Options options;

    public ShareDialog(Context context, Options options) {
        super(context);
        this.context = context;
        this.options = options;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons end by dismissing; the share button dismisses even if no app could take the
        // intent.
        if (id == R.id.share_dialog_cancel) {
            dismiss();
        } else if (id == R.id.share_dialog_confirm) {
            gotoShareApp(context);
            dismiss();
        }
    }

    private void gotoShareApp(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The link is the Play Store details address followed by the application package name.
        String shareContent = "http://play.google.com/store/apps/details?id="
                + context.getApplicationContext().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        // Needed because the context may not be an Activity, and starting an activity from another
        // kind of context without a new task fails.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles ACTION_SEND the exception is swallowed and the share silently does
        // nothing.
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            // no app available to share with
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.dialog_share);
        titleView = findViewById(R.id.share_dialog_title);
        contentView = findViewById(R.id.share_dialog_content);
        iconView = findViewById(R.id.share_dialog_icon);
        cancelView = findViewById(R.id.share_dialog_cancel);
        confirmButton = findViewById(R.id.share_dialog_confirm);

        titleView.setText(options.title);
        contentView.setText(options.content);
        // cancelText and shareText default to string resources set in Options.
        cancelView.setText(options.cancelText);
        confirmButton.setText(options.shareText);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
        // titleColor and contentColor are color resource ids; 0 falls back to
        // ratting_dialog_black.
        titleView.setTextColor(options.titleColor != 0 ? ContextCompat.getColor(context, options.titleColor)
                : ContextCompat.getColor(context, R.color.ratting_dialog_black));
        contentView.setTextColor(options.contentColor != 0 ? ContextCompat.getColor(context, options.contentColor)
                : ContextCompat.getColor(context, R.color.ratting_dialog_black));

        Drawable appIcon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // iconOverride wins when set; otherwise the application's icon is shown.
        iconView.setImageDrawable(options.iconOverride != null ? options.iconOverride : appIcon);
    }

    public static class Options {

        public final Context context;

        public String title;
        public int titleColor;
        public String content;
        public int contentColor;
        public Drawable iconOverride;
        public String cancelText;
        public String shareText;

        /**
         * Fills every text field from string resources; titleColor, contentColor and iconOverride
         * start at 0 and null, which select the defaults in onCreate.
         */
        public Options(Context context) {
            this.context = context;
            title = context.getString(R.string.share_dialog_title);
            content = context.getString(R.string.share_dialog_content);
            cancelText = context.getString(R.string.share_dialog_cancel_btn);
            shareText = context.getString(R.string.share_dialog_share_btn);
        }
    }
}
