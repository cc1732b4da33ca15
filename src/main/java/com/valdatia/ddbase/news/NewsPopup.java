/*
 * Shows a news text in a title-less dialog sized to the screen. Its single button stays disabled
 * during a short countdown, then turns into OK and closes the dialog.
 */
package com.valdatia.ddbase.news;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.ddbase.R;

public class NewsPopup extends Dialog {


    public NewsPopup(final Context context, String text) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.newsdialog, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Landscape uses 90% of the height and 80% of the width, portrait 50% and 90%. On a
        // 1920×1080 landscape screen the window is 972 px high and 1536 px wide.
        if (metrics.widthPixels > metrics.heightPixels) {
            getWindow().getAttributes().height = (int) (metrics.heightPixels * 0.9f);
            getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.8f);
        } else {
            getWindow().getAttributes().height = (int) (metrics.heightPixels * 0.5f);
            getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.9f);
        }
        ((TextView) view.findViewById(R.id.message)).setText(text);
        Typo.setTextSize(view.findViewById(R.id.message), 0.053f);

        final Button button = (Button) view.findViewById(R.id.button);
        // The countdown starts at 3. The handler below shows 2 and then 1 at one-second steps and
        // then enables OK, so the button becomes usable after about three seconds.
        button.setText("3");
        Typo.setTextSize(button, 0.064f);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
                Sound.click();
            }
        });
        button.setEnabled(false);
        // The handler is bound to the looper of the thread running the constructor, so the dialog
        // must be built on a thread with a looper, such as the UI thread. Each message's what
        // value is the number to show next.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what > 0) {
                    button.setText("" + msg.what);
                    sendEmptyMessageDelayed(msg.what - 1, 1000);
                } else {
                    button.setText(R.string.ok);
                    button.setEnabled(true);

                }
            }
        }.sendEmptyMessageDelayed(2, 1000);
    }

    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets a strong dim behind the dialog just before showing, and this also reapplies the
        // size attributes changed in the constructor.
        lp.dimAmount = 0.9f;
        getWindow().setAttributes(lp);
        super.show();
    }
}
