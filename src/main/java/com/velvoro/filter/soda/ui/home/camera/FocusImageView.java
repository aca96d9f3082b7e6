package com.velvoro.filter.soda.ui.home.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.velvoro.filter.camera_common.camera1.focus.FocusListener;
import com.velvoro.filter.soda.R;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A Custom {@link android.widget.ImageView ImageView} that shows an
 * animated focus ring on the screen.
 */
public class FocusImageView extends AppCompatImageView
        implements Animation.AnimationListener, FocusListener {
    /**
     * False from the start of the scale animation until it ends. A fade requested in that time is
     * queued so it does not cut the scale short.
     */
    private boolean idle = true;
    private GradientDrawable ring;
    private Context context;
    private Animation fadeAnimation, scaleAnimation;
    /**
     * Holds fades deferred while the scale runs. Only one entry is polled each time a scale ends.
     */
    private Queue<Animation> animationQueue;

    public FocusImageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Initialize needed members for animating.
     */
    private void initView() {
        animationQueue = new ArrayDeque<>();
        loadRing();
        // The ring stays invisible until the first onFocusStart.
        hide();
        initAnimations();
    }

    /* Hide the View */
    private void hide() {
        setVisibility(INVISIBLE);
    }

    /* Load Drawable from XML file */
    private void loadRing() {
        // The cast below needs focus_pointer to inflate to a GradientDrawable. Any other drawable
        // type throws ClassCastException.
        setBackground(context.getResources().getDrawable(R.drawable.focus_pointer, context.getTheme()));
        // setStroke on this reference recolours the view's own background.
        ring = (GradientDrawable) getBackground();
    }

    /* Initialize Animations */
    private void initAnimations() {
        // Shrinks from 2x to normal size about the view's centre, so a 100px ring starts drawn at
        // 200px.
        scaleAnimation = new ScaleAnimation(2, 1.0f, 2, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(this);

        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
        // The ring holds for 1000 ms, then fades over 300 ms. fillAfter keeps it transparent until
        // the next animation.
        fadeAnimation.setStartOffset(1000);
        fadeAnimation.setDuration(300);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(this);
    }

    /* Start ScaleAnimation if it is not already running */
    private void startScaleAnimation() {
        if (scaleAnimation == null) return;

        // A second onFocusStart during a running scale does not restart it, but the stroke colour
        // still changes.
        if (!scaleAnimation.hasStarted() || scaleAnimation.hasEnded()) {
            startAnimation(scaleAnimation);
            idle = false;
        }
    }

    /* Start FadeAnimation or Enqueue it */
    private void playOrQueueFade() {
        if (idle) {
            startFadeAnimation();
        } else {
            animationQueue.add(fadeAnimation);
        }
    }

    /* Just play FadeAnimation */
    private void startFadeAnimation() {
        if (fadeAnimation == null) return;
        startAnimation(fadeAnimation);
    }

    /* Run given animation if it is not null */
    private void runAnimation(Animation animation) {
        if (animation == null) return;
        startAnimation(animation);
    }

    /**
     * Shows the focus ring in white and starts the scale animation.
     */
    @Override
    public void onFocusStart() {
        // Posted so it runs on the view's UI thread, whichever thread reports focus.
        post(()->{
            ring.setStroke(3, Color.WHITE);
            setVisibility(VISIBLE);
            startScaleAnimation();
        });
    }

    @Override
    public void onFocusEnd() {
        post(()->playOrQueueFade());
    }

    /**
     * Position the object's center at the x y coordinates provided
     *
     * @param x Center x coordinate
     * @param y Center y coordinate
     */
    @Override
    public void setPosition(int x, int y) {
        post(()->{
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
            // Centres the view on the point, for example x=500 with width 100 gives margin 450.
            // Before layout the width is 0, so the corner lands on the point.
            params.leftMargin = x - getWidth() / 2;
            params.topMargin = y - getHeight() / 2;
            setLayoutParams(params);
        });
    }

    /**
     * Triggered after a successful auto focus process; the fade runs after
     * completion of any concurrent animation({@link #onFocusStart})
     */
    @Override
    public void onFocusSuccess() {
        post(()-> {
            ring.setStroke(3, Color.GREEN);
            playOrQueueFade();
        });
    }

    /**
     * Triggered after a faulty auto focus process; the fade runs after
     * completion of any concurrent animation({@link #onFocusStart})
     */
    @Override
    public void onFocusFailed() {
        post(()-> {
            ring.setStroke(3, Color.RED);
            playOrQueueFade();
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Ending a scale always leads to a fade: a queued one if present, otherwise a new one. The
        // ring therefore fades even without a focus result.
        if (animation instanceof ScaleAnimation) {
            idle = true;

            if (animationQueue.isEmpty()) {
                startFadeAnimation();
            } else {
                runAnimation(animationQueue.poll());
            }
        }

        if (animation instanceof AlphaAnimation) {
            // Hides the view once the fade finishes.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
