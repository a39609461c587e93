/*
 * Splash screen that shows a full-screen stretched image built in code, then opens MainActivity
 * after three seconds and finishes itself. The delay is a message carrying bundle key "ID" = 1
 * posted to the handler, which acts only on that id and ignores any other. onDestroy clears
 * pending messages, so leaving the splash early does not launch MainActivity afterwards.
 */
package com.tellenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WelcomeStartActivity extends Activity {
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            int id = b.getInt("ID");
            switch (id) {
                case 1:
                    Intent intent = new Intent(WelcomeStartActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    WelcomeStartActivity.this.finish();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout lin = new LinearLayout(this);

        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(parms);
        imageView.setImageResource(R.mipmap.bg_welcome);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        lin.addView(imageView);
        lin.setLayoutParams(parms);
        setContentView(lin);

        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("ID", 1);
        message.setData(bundle);
        handler.sendMessageDelayed(message, 3000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, including the delayed launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
