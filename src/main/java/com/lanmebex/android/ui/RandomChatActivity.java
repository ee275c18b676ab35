/*
 * Runs a shake-to-match screen. A shake above the threshold, or a tap on the prompt text, slides
 * two door images apart and fetches one random whisper from the server. It then closes the doors
 * and shrinks the animal image onto the progress bar's spot, after which tapping the animal or the
 * text opens a chat with that whisper's sender. Sensor callbacks and clicks do not start
 * animations themselves: they post message 10 to the main-thread handler, and a successful server
 * reply posts message 20 two seconds later. The isAnimating flag is set on message 10 and cleared
 * only when the animal's move ends or the request fails, so extra shakes during a round do
 * nothing.
 */
package com.lanmebex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.android.R;
import com.lanmebex.android.api.SecretService;
import com.lanmebex.android.model.Whisper;
import com.lanmebex.android.provider.SlyDatabaseHelper;
import com.lanmebex.android.ui.chat.ChatActivity;
import com.lanmebex.android.utils.Consts;
import com.lanmebex.android.utils.ErrorHandlerUtil;
import com.lanmebex.android.utils.UmengTrackUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RandomChatActivity extends AbstractSecretActivity implements Consts.UIChatConst, Consts.UtilsConst, Consts.UmengEventConst {
    private static final String TAG = "RandomChatActivity";

    /**
     * The whisper from the last successful random request. gotoChat reads it, and its click
     * listeners are only installed after message 20, which only a successful request posts, so it
     * is set by then.
     */
    private Whisper mWhisper;
    private SensorManager sensorManager;
    private Vibrator vibrator;

    private ImageView leftDoor, rightDoor, light, animal, closeIcon;
    private ProgressBar pgBar;
    private TextView text;

    /**
     * Offset in pixels from the animal's centre to the progress bar's centre. moveAnimal computes
     * it and writes it back as a real translation when the move ends, because the view animation
     * alone leaves the view's properties unchanged.
     */
    private int distanceX;
    private int distanceY;

    /**
     * Final scale of the animal image: 0.4 of its size on both axes, pivoting on its centre.
     */
    private final float scaleNum = 0.4f;
    /**
     * Cleared by the first accepted message 10, so every later round first resets the animal
     * through initState.
     */
    private boolean isFirst = true;
    private boolean isAnimating = false; //控制动画不被打断

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_randomchat);
        getActionBar().hide();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        leftDoor = (ImageView) findViewById(R.id.random_left_door);
        rightDoor = (ImageView) findViewById(R.id.random_right_door);
        light = (ImageView) findViewById(R.id.random_light);
        animal = (ImageView) findViewById(R.id.random_animal);
        closeIcon = (ImageView) findViewById(R.id.random_close);

        pgBar = (ProgressBar) findViewById(R.id.random_pg);
        text = (TextView) findViewById(R.id.random_text);

        light.setVisibility(View.GONE);
        pgBar.setVisibility(View.GONE);
        text.setText(mContext.getString(R.string.random_chat_activity_text_text));

        // A tap on the prompt text starts the first round the same way a shake does. The end of
        // the animal move replaces this listener with gotoChat, and initState then removes it, so
        // later rounds start only from a shake.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomChatActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening starts on every resume and ends in onStop, so shakes are counted while the
        // screen is in front or still visible behind another window.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Puts the animal back into its hidden, full-size, unmoved state before a new round.
     * moveAnimal measures the animal's on-screen position, which includes translation, so without
     * zeroing it the next distance would be computed from the previous end point. It also drops
     * both chat listeners so the previous whisper can't be opened during the new round.
     */
    private void initState() {
        animal.setVisibility(View.INVISIBLE);
        animal.setScaleX(1);
        animal.setScaleY(1);
        animal.setTranslationX(0);
        animal.setTranslationY(0);

        text.setOnClickListener(null);
        animal.setOnClickListener(null);
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            final float x = values[0];
            final float y = values[1];
            final float z = values[2];

            // Values are in m/s² with gravity included, so a device at rest reads about 9.8 on one
            // axis, and any single axis beyond 19 counts as a shake. Each reading over the limit
            // posts its own message 10; the isAnimating check in the handler turns a burst of them
            // into one round.
            int medumValue = 19;//摇晃判定阈值
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 开启舞台灯和门
     */
    private void openDoor() {
        // Both doors move by the left door's width: the left one from 0 to -width and the right
        // one from 0 to +width. For example, a 360 px door ends at -360 and +360.
        float distance = leftDoor.getWidth();
        float fromXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = 0;
        float toXDelta = 0;

        TranslateAnimation leftTranslateAnimation = new TranslateAnimation(
                fromXDelta, fromXDelta - distance, fromYDelta, toYDelta);
        leftTranslateAnimation.setDuration(1000);
        leftTranslateAnimation.setFillAfter(true);
        leftTranslateAnimation.setFillEnabled(true);
        leftTranslateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        // Only the left door's end callback continues the sequence. Both slides last 1000 ms and
        // start together, so the right one finishes at about the same moment.
        leftTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the fill-after offset, which would snap the door back to
                // its start, so the door is also set GONE.
                leftDoor.clearAnimation();
                leftDoor.setVisibility(View.GONE);
                light.setVisibility(View.VISIBLE);
                pgBar.setVisibility(View.VISIBLE);
                text.setText(mContext.getString(R.string.random_chat_activity_text_wait));
                // The request starts only once the doors are open, so the wait text, light and
                // progress bar are already showing during the network call.
                requestChatInfo();
            }
        });

        leftDoor.startAnimation(leftTranslateAnimation);

        Animation rightTranslateAnimation = new TranslateAnimation(
                toXDelta, toXDelta + distance, toYDelta, fromYDelta);
        rightTranslateAnimation.setDuration(1000);
        rightTranslateAnimation.setFillAfter(true);
        rightTranslateAnimation.setFillEnabled(true);
        rightTranslateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        rightTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightDoor.clearAnimation();
                rightDoor.setVisibility(View.GONE);
            }
        });

        rightDoor.startAnimation(rightTranslateAnimation);
    }

    /**
     * 关闭舞台灯和门
     */
    private void closeDoor() {
        // This is the reverse of openDoor: each door travels from its open offset back to 0 over
        // 1000 ms, after a 200 ms start offset, on an accelerating curve.
        float distance = leftDoor.getWidth();
        float fromXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = 0;
        float toXDelta = 0;

        //延迟开启动画
        TranslateAnimation leftTranslateAnimation = new TranslateAnimation(
                fromXDelta - distance, fromXDelta, fromYDelta, toYDelta);
        leftTranslateAnimation.setDuration(1000);
        leftTranslateAnimation.setFillAfter(true);
        leftTranslateAnimation.setFillEnabled(true);
        leftTranslateAnimation.setStartOffset(200);
        leftTranslateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
        leftTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // openDoor left the door GONE, so it is made visible only as its slide begins,
                // after the start offset.
                leftDoor.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftDoor.clearAnimation();
            }
        });

        leftDoor.startAnimation(leftTranslateAnimation);

        Animation rightTranslateAnimation = new TranslateAnimation(
                toXDelta + distance, toXDelta, toYDelta, fromYDelta);
        rightTranslateAnimation.setDuration(1000);
        rightTranslateAnimation.setFillAfter(true);
        rightTranslateAnimation.setFillEnabled(true);
        rightTranslateAnimation.setStartOffset(200);
        rightTranslateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
        rightTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                rightDoor.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightDoor.clearAnimation();
            }
        });

        rightDoor.startAnimation(rightTranslateAnimation);
    }

    /**
     * Shrinks the animal about its centre to 0.4 and then moves it so its centre sits on the
     * progress bar's centre, each step taking 1000 ms. The move is chained from the scale's end
     * callback instead of running at the same time. When the move ends, this turns on the chat
     * links and clears isAnimating.
     */
    private void moveAnimal() {
        animal.setVisibility(View.VISIBLE);
        animal.bringToFront();

        //Progress Bar坐标
        int[] pgBarPoints = new int[2];
        pgBar.getLocationOnScreen(pgBarPoints);
        // Centre points in screen pixels: the top-left corner plus half the view's size.
        pgBarPoints[0] = pgBarPoints[0] + pgBar.getWidth() / 2;
        pgBarPoints[1] = pgBarPoints[1] + pgBar.getHeight() / 2;

        //Animal坐标
        int[] animalPoints = new int[2];
        animal.getLocationOnScreen(animalPoints);
        animalPoints[0] = animalPoints[0] + animal.getWidth() / 2;
        animalPoints[1] = animalPoints[1] + animal.getHeight() / 2;

        //缩放位移
        distanceX = pgBarPoints[0] - animalPoints[0];
        distanceY = pgBarPoints[1] - animalPoints[1];
        // Example: a bar centre of (540, 900) and an animal centre of (540, 1300) give distanceX 0
        // and distanceY -400, an upward move of 400 px. Scaling about the centre leaves the centre
        // where it was, so the same distance still holds after the shrink.
        final TranslateAnimation animalTranslateAnimation = new TranslateAnimation(0,
                distanceX, 0, distanceY);
        animalTranslateAnimation.setDuration(1000);
        animalTranslateAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        animalTranslateAnimation.setFillAfter(true);
        animalTranslateAnimation.setFillEnabled(true);

        //缩放并移动
        final ScaleAnimation animalScaleAnimation = new ScaleAnimation(1.0f, scaleNum, 1.0f, scaleNum,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animalScaleAnimation.setDuration(1000);
        animalScaleAnimation.setFillAfter(true);
        animalScaleAnimation.setFillEnabled(true);
        animalScaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
        animalScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scale is written to the view before clearAnimation so the image stays at 0.4
                // once the filled animation is removed; the move then runs on the already shrunk
                // view.
                animal.setScaleX(scaleNum);
                animal.setScaleY(scaleNum);
                animal.clearAnimation();
                animal.startAnimation(animalTranslateAnimation);

            }
        });

        animalTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The position is handed over the same way: the translation properties keep the
                // animal on the bar after the animation is cleared, and initState zeroes them next
                // round.
                animal.setTranslationX(distanceX);
                animal.setTranslationY(distanceY);
                animal.clearAnimation();
                text.setText(mContext.getString(R.string.random_chat_activity_text_chat));
                // This ends the round, so a new shake can start another one with its own door
                // opening and request.
                isAnimating = false;
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtil.get(mContext).trackMetric("umeng_on_random_whisper_start_chat");
                        gotoChat();
                    }
                });

                animal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtil.get(mContext).trackMetric("umeng_on_random_whisper_start_chat");
                        gotoChat();
                    }
                });
            }
        });

        animal.startAnimation(animalScaleAnimation);
    }

    /**
     * 进入聊天
     */
    private void gotoChat() {
        // Passes the matched whisper's sender id and name, colour, avatar URL and whisper id to
        // the chat screen. chat_type is fixed at 2 for chats opened from here.
        Intent intent = new Intent(this, ChatActivity.class);
        Bundle chatb = new Bundle();
        chatb.putString("sender_id", mWhisper.senderAliasId);
        chatb.putString("sender_name", mWhisper.senderName);
        chatb.putString("chat_random_color", mWhisper.backgroundColor);
        chatb.putString("chat_random_url", mWhisper.senderAvatarUrl);
        chatb.putString("chat_id", mWhisper.whisperId);
        chatb.putInt("chat_type", 2);
        intent.putExtras(chatb);
        startActivity(intent);
    }

    /**
     * 随机获取一条互动
     */
    private void requestChatInfo() {
        // On success the reply is kept and message 20 is posted 2000 ms later, so the wait state
        // shows for at least two seconds. On failure only isAnimating is cleared, so the user can
        // shake again while the doors stay open and the progress bar stays visible.
        mClient.randomWhiper(new retrofit.Callback<SecretService.SingleWhisperResponse>() {

            @Override
            public void success(SecretService.SingleWhisperResponse singleWhisperResponse, Response response) {
                mWhisper = singleWhisperResponse.whisper;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 20;
                        handler.sendMessage(msg);
                    }
                }, 2000);
            }

            @Override
            public void failure(RetrofitError error) {
                isAnimating = false;
                ErrorHandlerUtil.handleError(mContext, error.getResponse());
            }
        });
    }

    /**
     * Created as a field, this handler binds to the looper of the thread that builds the activity.
     * Sensor, click and network paths all come through it, so their view changes run on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (!isAnimating) {
                        // Vibrates for 200 ms as feedback for each accepted trigger.
                        vibrator.vibrate(200);
                        isAnimating = true;
                        if (!isFirst) {
                            initState();
                        } else {
                            isFirst = false;
                        }

                        UmengTrackUtil.get(mContext).trackMetric("umeng_on_random_whisper_shaked");
                        openDoor();
                    }
                    break;
                case 20:
                    //延迟执行，保证动画执行完成
                    closeDoor();
                    moveAnimal();
                    text.setText("");
                    // INVISIBLE rather than GONE keeps the bar's space in the layout, so the spot
                    // moveAnimal just measured does not shift while the animal travels there.
                    pgBar.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: it marks the whisper whose id the returned intent carries as
        // read in the local database. data is read without a null check, so an OK result must come
        // with extras holding whisperId.
        switch (resultCode) {
            case RESULT_OK:
                String whisperId = data.getExtras().getString("whisperId");
                SlyDatabaseHelper.getDatabaseHelper(mContext).setWhisperRead(whisperId);
                break;
        }
    }
}
