/*
 * Shows the privacy and service terms screen, which cannot be left with back until the accept
 * button has been pressed. Accepting saves the flag that LwpStoreActivity checks in onCreate and
 * closes the screen. The two text links open InfoActivity: the service terms as plain text (type
 * 1) and the policy as a web page (type 2).
 */
package com.garleria.lwp.commonlib.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garleria.dreamutils.LwpPrefs;
import com.garleria.dreamutils.base.BaseActivity;
import com.garleria.lwp.commonlib.R;

public class PrivacyActivity extends BaseActivity {
  /**
   * Starts false, so onBackPressed ignores back until accept sets it. After accept, finish closes
   * the screen anyway.
   */
  private boolean accepted = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy);
    initListeners();
  }

  void initListeners() {
    findViewById(R.id.tv_service_content).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        InfoActivity.start(1, getResources().getString(R.string.service_lines_content));
      }
    });
    findViewById(R.id.tv_policy).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        InfoActivity.start(2, "https://policy.example/privacy/");
      }
    });
    findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        accepted = true;
        // Saving the flag before finish means the next LwpStoreActivity onCreate no longer opens
        // this screen.
        LwpPrefs.setAcceptPrivacy(PrivacyActivity.this, true);
        finish();
      }
    });
  }

  @Override public void onBackPressed() {
    // When back is not accepted, super is skipped, so the press does nothing.
    if (accepted) super.onBackPressed();
  }
}
