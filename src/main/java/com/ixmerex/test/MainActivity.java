/*
 * Acts as the portrait-only launch screen that prepares bundled images and then opens TestList.
 * onCreate wires a retry button to update() and calls update() once. update() waits briefly,
 * checks the network, copies seven raw images on the first successful run and records that in
 * shared preferences. It then calls Util.setRandom, starts TestList and closes itself. The loading
 * flag stops overlapping runs while a delayed attempt is pending.
 */
package com.ixmerex.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity {

    private AVLoadingIndicatorView progressBar;

    private Button retry;

    /**
     * Set by update() and cleared on every exit from the posted runnable, so repeated retry taps
     * during an attempt are ignored.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            progressBar = (AVLoadingIndicatorView) findViewById(R.id.pb);

            retry = (Button) findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    update();
                }
            });

            update();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Shows the spinner and hides retry, then runs the real work on this thread's Handler after
     * 500 ms.
     */
    private void update() {
        if (!loading) {
            loading = true;

            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        // When offline, the method resets the views and the flag before returning,
                        // because the early return skips the cleanup at the end.
                        if (!Network.isOnline(getApplicationContext())) {
                            retry.setText(R.string.errorNetwork);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            return;
                        }

                        SharedPreferences sp = getSharedPreferences("com.ixmerex.test", Context.MODE_PRIVATE);
                        // The "in" key defaults to "0", so a new install takes this branch until
                        // every copy has succeeded.
                        if (sp.getString("in", "0").equals("0")) {
                            boolean saResult = true;
                            JSONArray array = new JSONArray("[\"1268\",\"3742\",\"6743\",\"4118\",\"4748\",\"5054\",\"5621\"]");
                            for (int i = 0; i < array.length(); i++) {
                                // For code "1268", this copies raw resource "tc_1268" to
                                // "/data/test/1268/im-1.jpg" with prefix "tc". A "0" result marks
                                // the batch as failed.
                                if (Util.saveImageFromRaw(getApplicationContext(), "tc", array.getString(i), "/data/test/" + array.getString(i) + "/im-1.jpg", getResources().getIdentifier("tc_" + array.getString(i), "raw", getPackageName())).equals("0")) {
                                    saResult = false;
                                }
                            }
                            // The flag is written only when all seven copies succeed, so a single
                            // failure causes the whole batch to be copied again on the next
                            // launch.
                            if (saResult) {
                                getSharedPreferences("com.ixmerex.test", Context.MODE_PRIVATE).edit().putString("in", "1").commit();
                            }
                        }

                        Util.setRandom();

                        Intent intent = new Intent(getApplicationContext(), TestList.class);
                        startActivity(intent);
                        // finish() removes this screen from the back stack, so Back from TestList
                        // does not return here.
                        finish();

                    } catch (Exception e) {
                        // An exception shows the generic retry text, and the progress and flag
                        // reset below still run.
                        retry.setText(R.string.retry);
                        retry.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, 500L);
        }
    }
}
