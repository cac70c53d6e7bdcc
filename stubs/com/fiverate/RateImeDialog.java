package com.fiverate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Stand-in for the five-star rating dialog library (not served): stars, a feedback field, Submit
 * and Close. Five stars go to the store, after asking when the rate alert is on; fewer stars send
 * the feedback, if any was typed.
 */
public class RateImeDialog extends Dialog {

    public interface OnRateListener {
        void onFiveStarNoStore();

        void onLowStarNoFeedback();

        void onFiveStarToStore();

        void onLowStarFeedback(int stars, String feedback);

        void onClose();
    }

    private boolean rateAlertEnabled = true;

    private RateImeDialog(Context context, final OnRateListener listener) {
        super(context);
        final RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        final EditText feedback = new EditText(context);
        feedback.setHint("Feedback");
        Button submit = new Button(context);
        submit.setText("Submit");
        submit.setOnClickListener(v -> {
            int count = (int) stars.getRating();
            String text = feedback.getText().toString().trim();
            if (count == 5 && rateAlertEnabled) {
                new AlertDialog.Builder(getContext()).setMessage("Rate us in the store?")
                        .setPositiveButton("Rate", (d, which) -> listener.onFiveStarToStore())
                        .setNegativeButton("Later", (d, which) -> listener.onFiveStarNoStore()).show();
            } else if (count == 5) {
                listener.onFiveStarToStore();
            } else if (count > 0 && text.isEmpty()) {
                listener.onLowStarNoFeedback();
            } else if (count > 0) {
                listener.onLowStarFeedback(count, text);
            }
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> listener.onClose());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(stars, new LinearLayout.LayoutParams(-2, -2));
        layout.addView(feedback);
        layout.addView(submit);
        layout.addView(close);
        setContentView(layout);
    }

    public static RateImeDialog create(Context context, OnRateListener listener) {
        return new RateImeDialog(context, listener);
    }

    /** Whether five stars first ask before going to the store. */
    public void setRateAlertEnabled(boolean enabled) {
        rateAlertEnabled = enabled;
    }
}
