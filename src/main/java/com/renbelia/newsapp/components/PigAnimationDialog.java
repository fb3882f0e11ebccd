/*
 * Shows a loading dialog whose layout holds a message text and an image that pulses. A constructor
 * stores the message, onCreate inflates the layout, binds both views, writes the stored message
 * and starts the pulse, and setText later replaces the text in the bound view. The message field
 * carries text from construction to onCreate, so a message given before the dialog is shown still
 * appears.
 */
package com.renbelia.newsapp.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelia.newsapp.R;
import com.renbelia.newsapp.utils.SyAnimationManager;

public class PigAnimationDialog extends AlertDialog {

    /**
     * Bound in onCreate and null until then, so setText needs onCreate to have run first.
     */
    private TextView tips_loading_msg;

    private String message = null;
    public ImageView pig_img;

    public PigAnimationDialog(final Context context) {
        super(context, THEME_HOLO_LIGHT);
        // Falls back to the string resource msg_load_ing; unlike the other two constructors this
        // one leaves cancelability at the dialog default.
        message = getContext().getResources().getString(R.string.msg_load_ing);
    }
    public PigAnimationDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.message = strMessage;
        // Back presses and outside taps cannot close the dialog, so code that shows it has to
        // dismiss it.
        setCancelable(false);
    }

    public PigAnimationDialog(final Context context, String strMessage) {
        super(context, THEME_HOLO_LIGHT);
        this.message = strMessage;
        setCancelable(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pig_animation_dialog);
        tips_loading_msg = (TextView) findViewById(R.id.pig_price_text);
        tips_loading_msg.setText(message);
        // Public so callers can reach the image, but it holds a view only once onCreate has run.
        pig_img = (ImageView) findViewById(R.id.pig_img);
        playHeartbeatAnimation(pig_img);

    }

    public void setText(String text) {
        message = text;
        tips_loading_msg.setText(message);
    }

    /**
     * Resolves the resource id to a string and delegates, so the same onCreate precondition
     * applies.
     */
    public void setText(int id) {
        setText(getContext().getResources().getString(id));
    }



    /**
     * Builds five identical pulse pairs: one step grows the view from 1.0 to 1.2 while alpha fades
     * from 1.0 to 0.3, and the next shrinks it back to 1.0 while alpha returns to 1.0.
     */
    private void playHeartbeatAnimation(View target) {
        /**zoom in, zoom out*/
        SyAnimationManager.startAnimations(target, false,
                newAnimation(1.0f, 1.2f, 1.0f, 0.3f),
                newAnimation(1.2f, 1.0f, 0.3f, 1.0f),
                newAnimation(1.0f, 1.2f, 1.0f, 0.3f),
                newAnimation(1.2f, 1.0f, 0.3f, 1.0f),
                newAnimation(1.0f, 1.2f, 1.0f, 0.3f),
                newAnimation(1.2f, 1.0f, 0.3f, 1.0f),
                newAnimation(1.0f, 1.2f, 1.0f, 0.3f),
                newAnimation(1.2f, 1.0f, 0.3f, 1.0f),
                newAnimation(1.0f, 1.2f, 1.0f, 0.3f),
                newAnimation(1.2f, 1.0f, 0.3f, 1.0f)
        );
    }

    /**
     * Merges a scale and a fade into one 150 ms step; AnimationSet(true) makes both children share
     * the set's accelerate interpolator, so they speed up together.
     */
    private AnimationSet newAnimation(float fromScale, float toScale, float fromAlpha, float toAlpha){
        AnimationSet animSet = new AnimationSet(true);
        // A pivot of 0.5 of the view's own width and height scales around its centre, so the image
        // grows in place instead of toward its top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        animSet.addAnimation(alphaAnimation);

        animSet.setDuration(150);
        animSet.setInterpolator(new AccelerateInterpolator());
        // Keeps the end values once the step finishes; after a grow step the image stays at scale
        // 1.2 and alpha 0.3 instead of snapping back to 1.0 and 1.0.
        animSet.setFillAfter(true);
        return animSet;
    }
}
