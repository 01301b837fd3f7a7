/*
 * Shows a rating dialog with a star bar, a review text field and submit and cancel buttons, and
 * exposes the entered values. The Dialog object is built in the constructor, but its layout and
 * views are bound only in show. Because of that, getReviewText and getRatingValue need show to
 * have run first. Button presses go to the RUCallbacks passed in, and the caller reads the values
 * and calls cancel.
 */
package com.lorvivik.mkvideoplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lorvivik.mkvideoplayer.R;

public class RateUsDialog {

    private Context context;
    private Dialog dialog;
    private RUCallbacks callbacks;
    private RatingBar reviewRB;
    private EditText reviewET;

    public RateUsDialog(Context context, RUCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        dialog = new Dialog(this.context);
    }

    public void show() {

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back button can also dismiss the dialog, and that path calls neither callback.
        dialog.setCancelable(true);
        if(dialog.getWindow()!=null) dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_white_bg);
        dialog.setContentView(R.layout.rate_us_dialog);

        reviewRB = dialog.findViewById(R.id.wrd_review_rb);
        reviewET = dialog.findViewById(R.id.wrd_review_et);

        // buttons only notify the callbacks; closing is left to the caller
        Button submitBtn = dialog.findViewById(R.id.wrd_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onSubmitClick();
            }
        });

        Button cancelBtn = dialog.findViewById(R.id.wrd_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onCancelClick();
            }
        });

        dialog.show();
    }

    public String getReviewText() {
        return reviewET.getText().toString();
    }

    public Float getRatingValue() {
        // getRating returns a primitive float, which is boxed into a Float here.
        return reviewRB.getRating();
    }

    public void cancel() {
        dialog.cancel();
    }

    public interface RUCallbacks {
        void onSubmitClick();

        void onCancelClick();
    }

}
