/*
 * Shows the gesture grid in an Activity and relays the grid's events to one static listener. A
 * caller first stores the listener with setTouchMatrixEventListener and then starts the activity.
 * onCreate hands that listener to the TouchMatrix and tells it that the panel is about to show.
 * While the panel is alive, getInstance returns it, so other code can change its texts, its back
 * button and its error mark. Each text is rendered as HTML whose links go to the listener's
 * onLinkClick. Cancelling through the back button or the back key reports a user cancel and then
 * finishes the panel.
 */
package com.drarevio;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drarevio.ui.TouchMatrix;

/**
 * The gesture-password panel that the page opens with gsk.showPwdPanel.
 */
public class TouchMatrixActivity extends Activity {
    private static final String TAG = TouchMatrixActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no panel is alive; being
     * static, only one panel at a time is reachable.
     */
    private static TouchMatrixActivity instance;
    /**
     * Static, so it can be stored before the activity exists. onCreate, cancel and link clicks all
     * call it without a null check, so it must be set before the activity starts.
     */
    private static TouchMatrix.TouchMatrixEventListener touchMatrixEventListener;

    private View backButton;
    private TextView titleView;
    private TextView tipView;
    private TextView messageView;
    private TextView footerView;
    private TouchMatrix touchMatrix;

    public static TouchMatrixActivity getInstance() {
        return instance;
    }

    public static void setTouchMatrixEventListener(TouchMatrix.TouchMatrixEventListener listener) {
        touchMatrixEventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.youyun_touch_matrix);
        backButton = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.txt_title);
        tipView = findViewById(R.id.txt_tip);
        messageView = findViewById(R.id.txt_message);
        footerView = findViewById(R.id.txt_footer);
        touchMatrix = findViewById(R.id.touch_matrix);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        touchMatrix.setTouchMatrixEventListener(touchMatrixEventListener);
        touchMatrixEventListener.onTouchMatrixWillShown();
    }

    @Override
    protected void onDestroy() {
        // Clears only when this is still the registered panel: if a newer panel was created before
        // this one is destroyed, clearing unconditionally would drop the live one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the back button hidden, the back key does nothing at all: super is not called, so
        // the panel stays open.
        if (backButton.getVisibility() == View.VISIBLE) {
            cancel();
        }
    }

    private void cancel() {
        Log.d(TAG, "cancel");
        touchMatrixEventListener.onTouchFinished(TouchMatrix.TouchMatrixEventListener.ACTION_USER_CANCEL, "");
        finish();
    }

    public void showBackButton(boolean show) {
        backButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String text) {
        showHtml(titleView, text);
    }

    public void setTip(String text) {
        showHtml(tipView, text);
    }

    public void setMessage(String text) {
        showHtml(messageView, text);
    }

    public void setFooter(String text) {
        showHtml(footerView, text);
    }

    public void showError(String title, String text) {
        showHtml(tipView, title);
        showHtml(messageView, text);
        touchMatrix.showPasswordErrorMark();
    }

    private void showHtml(TextView view, String html) {
        // Html.fromHtml returns a Spanned; copying it into a SpannableString makes the spans
        // editable, so each URLSpan can be swapped in place.
        Spannable text = new SpannableString(Html.fromHtml(html));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            // The replacement keeps the link's URL and range, but a click goes to the listener's
            // onLinkClick instead of URLSpan's default, which opens the URL through a VIEW intent.
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    touchMatrixEventListener.onLinkClick(getURL());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod the TextView delivers no clicks to the link spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
