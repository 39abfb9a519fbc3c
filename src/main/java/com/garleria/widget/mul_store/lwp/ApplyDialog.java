/*
 * Shows a dialog that offers four choices: set the desktop, set the lock screen, set both, or
 * cancel. Each action button first closes the dialog and then calls the matching
 * ApplyDialogListener method, but only if one was registered through setListener. The source value
 * given to the constructor picks a "Home" or "Download" clickType tag. The views and click
 * handlers are bound in onCreate, so they exist only once the dialog has been shown.
 */
package com.garleria.widget.mul_store.lwp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.widget.mul_store.activity.ApplySuccessActivityForAd;

import java.util.HashMap;

public class ApplyDialog extends Dialog {

    private TextView desktopText, lockerText, cancelText, desktopLockerText;
    /**
     * May stay null: every click checks it before calling, so a dialog without a listener just
     * closes.
     */
    private ApplyDialogListener listener;
    private Context context;
    /**
     * A value of 1 tags the click as "Home"; any other value tags it as "Download".
     */
    private int source;
    

    public ApplyDialog(@NonNull Context context, int source) {
        super(context);
        this.context = context;
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apply_dialog);
        desktopText = (TextView) findViewById(R.id.set_desktop_tv);
        lockerText = (TextView) findViewById(R.id.set_locker_tv);
        cancelText = (TextView) findViewById(R.id.set_cancel_tv);
        desktopLockerText = (TextView) findViewById(R.id.set_desktop_locker_tv);

        desktopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so whatever the listener opens is
                // not covered by the dialog.
                if (isShowing()) {
                    dismiss();
                }
                HashMap<String, String> map = new HashMap<>(); //添加用户来源
                if(source == 1)
                    map.put("clickType", "Home");
                else
                    map.put("clickType", "Download");
                //回调上级设置桌面
                if(listener != null){
                    listener.onSetDesktop();
                }


            }
        });

        lockerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                HashMap<String, String> map = new HashMap<>();
                if(source == 1)  //从Home页进入
                    map.put("clickType", "Home");
                else //from Download List
                    map.put("clickType", "Download");


                if(listener != null){
                    listener.onSetLocker();
                }
                // The success screen is started even when no listener is set. It uses the context
                // passed to the constructor, and fromType 3 marks this lock-screen path; the
                // fragments use 1 and 2.
                Intent intent = new Intent(context, ApplySuccessActivityForAd.class);
                intent.putExtra("fromType", 3);
                context.startActivity(intent);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        desktopLockerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    dismiss();
                }
                HashMap<String, String> map = new HashMap<>();
                if(source == 1)
                    map.put("clickType", "Home");
                else
                    map.put("clickType", "Download");
                if(listener != null){
                    listener.onSetDesktopLocker();
                }

            }
        });
    }

    /**
     * The field is read when a button is clicked, so the listener can be set before or after
     * show().
     */
    public void setListener(ApplyDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The caller does the actual applying through these methods; the dialog only routes button
     * taps to them.
     */
    public interface ApplyDialogListener{
        void onSetDesktop();
        void onSetLocker();
        void onSetDesktopLocker();
    }
}
