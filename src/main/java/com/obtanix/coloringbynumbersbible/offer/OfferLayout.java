/*
 * Floating offer button that slides in, counts down, and slides away, driven by two
 * CountDownTimers. The show timer waits before bringing the offer in; then showOffer builds a
 * fresh life timer that drains the progress wheel, and when that expires the button slides out and
 * the show timer is rescheduled. The host's event methods restart the show timer only while a
 * rewarded ad is ready and no offer is on screen.
 */
package com.obtanix.coloringbynumbersbible.offer;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braveren.coloringlib.MovingView;
import com.braveren.coloringlib.badge.BadgeView;
import com.braveren.coloringlib.palette.PaletteItemView;
import com.braveren.coloringlib.progresswheel.ProgressView;
import com.obtanix.coloringbynumbersbible.R;

public class OfferLayout extends RelativeLayout implements View.OnTouchListener{

    private static final String LOG = "offer_logic_log";

    private OfferListener offerListener;

    private ImageView iconOffer;
    private PaletteItemView backPaletteView;
    private ProgressView progressWheelOffer;
    private RelativeLayout rootLayout;
    private BadgeView badgeViewOffer;
    private BadgeView badgeViewAds;

    private int badgeValue = 2;
    private int offerMainColor = Color.BLUE;

    private MovingView movingView;
    private Animation animScale;

    private long offerLifeDuration = 8000;   // время отображения Offer на экране
    private CountDownTimer offerLifeTimer;
    private long offerShowDuration1 = 20000;   // время интревала показов нового Offer'а (для многих событий)
    private long offerShowDuration2 = 5000;   // время интревала показов нового Offer'а (для события 'выбор цвета')
    private CountDownTimer offerShowTimer;
    /**
     * Gates every start of the show timer; until the host calls setRewardedAdReady(true), no offer
     * is scheduled.
     */
    private boolean rewardedAdReady = false;
    /**
     * True from the life timer's first tick until hideOffer; while it is true, show-timer restarts
     * are ignored, so a visible offer is not scheduled again.
     */
    private boolean offerLifeTimerWork = false;


    public OfferLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    public OfferLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }


    /**
     * Wires touch handling and visuals and creates both timers without starting either; timing
     * begins only when the host calls an event method.
     */
    private void inflateLayout(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.btn_offer_layout, null, false);
        this.addView(view);

        rootLayout = view.findViewById(R.id.rootLayout);
        iconOffer = view.findViewById(R.id.iconOffer);
        backPaletteView = view.findViewById(R.id.backPaletteView);
        progressWheelOffer = view.findViewById(R.id.progressWheelOffer);
        badgeViewOffer = view.findViewById(R.id.badgeViewOffer);
        badgeViewAds = view.findViewById(R.id.badgeViewAds);

        rootLayout.setOnTouchListener(this);
        initAnimation(context);
        setBadgeAdsValue("AD");
        setBadgeValue("+" + badgeValue);
        setOfferMainColor(offerMainColor);
        initOfferShowTimer(offerShowDuration1);
        initOfferLifeTimer();
        initMovingView();
        Log.i(LOG, "offer init");
    }

    public void setOfferListener(OfferListener offerListener){
        this.offerListener = offerListener;
    }

    private void initAnimation(Context context){
        animScale = AnimationUtils.loadAnimation(context, R.anim.tap_palette);
    }

    public void setBadgeValue(String value){
        badgeViewOffer.setBadgeValue(value);
    }

    public void setBadgeAdsValue(String value){
        badgeViewAds.setBadgeValue(value);
    }

    /**
     * The offer badge always gets the hintPopupTxtColor resource color; only the palette circle
     * and the progress wheel follow mainColor.
     */
    public void setOfferMainColor(int mainColor){
        badgeViewOffer.setBadgeBackground(getResources().getColor(R.color.hintPopupTxtColor));
        backPaletteView.setForwardCircleColor(mainColor);
        progressWheelOffer.setProgressColor(mainColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Acts on ACTION_DOWN only: it reports the badge value to the listener and cancels the
        // countdown, so onFinish cannot run and reschedule the offer. The next offer then waits
        // for another host event.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if (offerListener != null) offerListener.onOfferClick(badgeValue);
            v.startAnimation(animScale);
            offerLifeTimer.cancel();
            hideOffer();
            return true;
        }
        return false;
    }

    private void initMovingView(){
        movingView = new MovingView(this);
        movingView.setDuration(500);
    }

    private void initOfferShowTimer(long duration){
        // CountDownTimer fixes its duration at construction, which is why startOfferShowTimer
        // rebuilds this timer for each new duration; only onFinish does work.
        offerShowTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                Log.i(LOG, "startOfferShowTimer onFinish");
                showOffer();
            }
        };
    }

    private void initOfferLifeTimer(){
        // The wheel counts in 10 ms units: 8000 ms gives a maximum of 800, and with 4000 ms left
        // onTick sets 400, half full.
        progressWheelOffer.setMaxValue((int) (offerLifeDuration/10));
        progressWheelOffer.setProgress((int) (offerLifeDuration/10));

        offerLifeTimer = new CountDownTimer(offerLifeDuration, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                offerLifeTimerWork = true;
                progressWheelOffer.setProgress((int) (millisUntilFinished/10));
            }
            @Override
            public void onFinish() {
                // hideOffer has already cleared offerLifeTimerWork, so the gate lets the 20 s
                // reschedule through if an ad is still ready.
                hideOffer();
                startOfferShowTimer(offerShowDuration1);
            }
        };
    }



    private void showOffer(){
        if(offerListener != null) offerListener.onOfferShow("Offer_hint");
        // Rebuilding the timer refills the wheel, and the touch listener that hideOffer removed is
        // attached again.
        initOfferLifeTimer();
        rootLayout.setOnTouchListener(this);
        movingView.show();
        movingView.moveRight();
        startOfferLifeTimer();
    }

    private void hideOffer(){
        if(offerListener != null) offerListener.onOfferHide("Offer_hint");
        offerLifeTimerWork = false;
        // Detaching the listener keeps taps on the hidden button from reaching onOfferClick.
        rootLayout.setOnTouchListener(null);
        movingView.moveLeft();
    }

    private void startOfferLifeTimer(){
        if(offerLifeTimer != null) {
            Log.i(LOG, "startOfferLifeTimer");
            offerLifeTimer.cancel();
            offerLifeTimer.start();
        }
    }

    private void startOfferShowTimer(long duration){
        // Replacing the pending timer means each event pushes the offer back: a palette choice 3 s
        // into a 20 s wait makes the offer appear 5 s after that choice.
        if(offerShowTimer != null && !offerLifeTimerWork && rewardedAdReady) {
            Log.i(LOG, "startOfferShowTimer - "+duration);
            offerShowTimer.cancel();
            initOfferShowTimer(duration);
            offerShowTimer.start();
        }
    }

    public void setRewardedAdReady(boolean rewardedAdReady) {
        this.rewardedAdReady = rewardedAdReady;
        Log.i(LOG, "setRewardedAdReady - "+rewardedAdReady);
    }

    public void choosePaletteItem(){
        Log.i(LOG, "choosePaletteItem");
        startOfferShowTimer(offerShowDuration2);
    }

    public void coloredZoneOfPicture(){
        Log.i(LOG, "coloredZoneOfPicture");
        startOfferShowTimer(offerShowDuration1);
    }

    public void startShowTimerAfterRewarded(){
        Log.i(LOG, "startShowTimerAfterRewarded");
        startOfferShowTimer(offerShowDuration1);
    }

    public int getBadgeValue(){
        return badgeValue;
    }

    /**
     * Stops any pending appearance and, if an offer is on screen, stops its countdown and slides
     * it out without rescheduling.
     */
    public void offerCancel(){
        Log.i(LOG, "offerShowTimer icon_cancel");
        offerShowTimer.cancel();
        if(offerLifeTimerWork){
            Log.i(LOG, "offerLifeTimer icon_cancel");
            offerLifeTimer.cancel();
            hideOffer();
        }
    }
}
