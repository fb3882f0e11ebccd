/*
 * Plays a red-envelope opening sequence in a non-cancelable dialog. onCreate binds the views and,
 * when a RedEnvelope was given, fills in the sender name, avatars and amount. It then schedules
 * two steps on the main thread: at 600 ms the open button spins once about its Y axis, and at 1000
 * ms the button is hidden while the upper panel slides up and the lower panel slides down, both
 * fading out. Callers show the dialog through showDialog to get the window animation. The open
 * button's click goes to the optional listener from the second constructor or from
 * setOnClickListener.
 */
package com.renbelia.newsapp.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renbelia.newsapp.R;
import com.renbelia.newsapp.data.RedEnvelope;
import com.renbelia.newsapp.ui.InviteActivity;
import com.renbelia.newsapp.utils.DensityUtil;

import java.util.List;

public class DialogRedEnvelope extends Dialog implements View.OnClickListener {

    private RedEnvelope redEnvelope;
    private ImageView openButton;
    private Context context;
    private View upPanel;
    private View bottomPanel;
    private ImageView avatar;
    private TextView userName;
    private TextView sendName;
    private TextView coinNum;
    private ImageView sendAvatar;
    private View.OnClickListener onClickListener;
    private int imageResource;

    /**
     * Only this constructor sets redEnvelope; onCreate fills the sender and amount from its pkg and
     * rec when it is set.
     */
    public DialogRedEnvelope(Context context, RedEnvelope redEnvelope) {
        super(context, R.style.picture_dialog);
        this.context = context;
        this.redEnvelope = redEnvelope;
    }

    /**
     * Leaves redEnvelope null, so onCreate keeps the layout's own names, avatars and amount.
     */
    public DialogRedEnvelope(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.picture_dialog);
        this.onClickListener = onClickListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With cancelable set to false the back key does not close the dialog; only the dismiss
        // and red_record views do.
        setCancelable(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_red_envelope);
        avatar = (ImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        coinNum = (TextView) findViewById(R.id.coin_num);
        sendAvatar = (ImageView) findViewById(R.id.send_avatar);
        sendName = (TextView) findViewById(R.id.send_name);
        if (redEnvelope != null) {
            // The sender's picture fills both avatar views, and pkg.name appears in the header
            // with a fixed suffix and alone as the sender name.
            Picasso.with(context).load(redEnvelope.pkg.pic).fit().centerCrop().into(avatar);
            Picasso.with(context).load(redEnvelope.pkg.pic).fit().centerCrop().into(sendAvatar);
            userName.setText(redEnvelope.pkg.name + "的红包");
            sendName.setText(redEnvelope.pkg.name);
            coinNum.setText(redEnvelope.rec.price);
        }
        upPanel = findViewById(R.id.up_panel);
        bottomPanel = findViewById(R.id.bottom_panel);
        openButton = (ImageView) findViewById(R.id.open_button);
        findViewById(R.id.dismiss).setOnClickListener(this);
        findViewById(R.id.red_record).setOnClickListener(this);
        openButton.setOnClickListener(this);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                openAnim();
            }
        }, 600);
        // Fires 400 ms into the 1000 ms spin that started at 600 ms, so the button is removed
        // mid-rotation as the panels part.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                openButton.setVisibility(View.GONE);
                upPanelAnim(upPanel);
                bottomPanelAnim(bottomPanel);
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.red_record:
                // Opens the income details page named by a string resource, then closes the
                // dialog.
                InviteActivity.show(context, context.getString(R.string.income_details_url));
                dismiss();
                break;
            case R.id.dismiss:
                dismiss();
                break;
            case R.id.open_button:
                // Stays null when the RedEnvelope constructor was used and no listener was set;
                // the click is then ignored.
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    // No keyboard shortcuts are offered by this dialog.
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

    public void showDialog() {
        // The animation style is set on the window before show() so that it applies to the
        // dialog's appearance.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        show();
    }

    private void openAnim() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(openButton, "rotationY", new float[]{0, 360});
        anim.setDuration(1000);
        anim.start();
    }

    private void upPanelAnim(View view) {
        // Over 700 ms the five alpha keyframes fade the view from fully opaque to invisible while
        // it moves 240 dp up, converted to pixels for the screen density.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1F, 0.8F, 0.5F, 0.3F, 0F});
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "translationY", new float[]{0, DensityUtil.dip2px(context, -240)});
        AnimatorSet set = new AnimatorSet();
        set.play(anim).with(translationAnim);
        set.setDuration(700);
        set.start();
    }

    private void bottomPanelAnim(View view) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1F, 0.8F, 0.5F, 0.3F, 0F});
        // Mirrors upPanelAnim but moves the lower panel 120 dp down, half the upper distance, over
        // the same 700 ms.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "translationY", new float[]{0, DensityUtil.dip2px(context, 120)});
        AnimatorSet set = new AnimatorSet();
        set.play(anim).with(translationAnim);
        set.setDuration(700);
        set.start();
    }
}
