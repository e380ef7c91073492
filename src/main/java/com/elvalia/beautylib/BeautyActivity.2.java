package com.elvalia.beautylib;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.activity.CropActivity;

import sprites.AnimateSprite;
import sprites.SpriteModifier;

public class BeautyActivity extends AppCompatActivity {

    public static String imagePath;

    public enum BeautyMode {NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH }

    int brushSize = 1;
    int mode = 3;

    View bottomPanel;
    View autoManualContainer;
    View fragmentContainer;
    Animation effectAnimation;
    Animation animation;
    ViewGroup effectContainer;
    LinearLayout brushLayout, toolbarLayout;
    TextView editLabel,customEditLabel;


    TextView autoModeLabel, manualModeLabel;
    ImageView undoButton;

    BlushTask colorPicker;
    ImageView beforeView, afterView, blushStyle3, blushStyle4;
    BeautyView colorAdapter;
    View brushView;
    SeekBar blurSeekBar,autoSeekBar,intensitySeekBar,intensitySeekBar2;
    ViewFlipper viewFlipper;
    ViewGroup mainLayout;
    BeautyCanvasView beautyView;  /// canvas
    View maskView;
    int[] faceRect;
    int[] faceLandmarks;
    Bitmap sourceBitmap;
    RecyclerView effectList;
    BeautyMode currentMode = BeautyMode.NONE;
    Context context = this;
    Switch mouthSwitch;
    TextView effectBitmap;
    ProgressDialog beautyProgressDialog, acneProgressDialog, progressDialog, beautifyDialog,loadingDialog;
    private FirebaseAnalytics analytics;
    private com.google.android.gms.ads.i_2 ad;
    BeautyActivity.ProcessTask processTask;

    private ImageView applyButton;
    private ImageView applyAutoButton;
    private ImageView acneButton;
    private ImageView cancelButton;
    private ImageView bottomToolIcon;
    private ImageView cancelColorButton;
    private ImageView acneButton2;
    private ImageView baseButton;
    private ImageView blushButton;
    private ImageView brightenButton;
    private ImageView enlargeButton;
    private ImageView browButton;
    private ImageView chinButton;
    private ImageView cancelIcon;
    private TextView labelText2;
    private ImageView beforeIcon;
    private ImageView afterIcon;
    private ImageView compareIcon;

    boolean acneRunning = false;
    boolean autoApplying = false;
    boolean faceDetecting = true;   // face tracking
    boolean mouthOpen = true;
    boolean compareRunning = false;
    int intensity = 0;
    int imageSize = 0;

    TextView actionLabel;
    View effectFragmentContainer;
    EffectFragment effectFragment;
    View cursorView;
    TextView labelText;
    int selectedFilterIndex;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds content, and the flags
        // are set before super.onCreate so the first layout already uses them.
        requestWindowFeature(1);
        getWindow().addFlags(1024);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beauty);

        analytics = FirebaseAnalytics.getInstance(this);

        initAds();


        WindowManager manager = getWindowManager();
        this.beautyProgressDialog = new ProgressDialog(this);
        this.beautyProgressDialog.setMessage(getString(R.string.detectFace));
        // Every progress dialog is non-cancelable, so the user can't dismiss it while a task is
        // still running.
        this.beautyProgressDialog.setCancelable(false);
        this.acneProgressDialog = new ProgressDialog(this);
        this.acneProgressDialog.setMessage(getString(R.string.pleaseWait));
        this.acneProgressDialog.setCancelable(false);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.detectAcne));
        this.progressDialog.setCancelable(false);
        this.beautifyDialog = new ProgressDialog(this);
        this.beautifyDialog.setMessage(getString(R.string.beautifyFace));
        this.beautifyDialog.setCancelable(false);
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage(getString(R.string.smoothingFace));
        this.loadingDialog.setCancelable(false);

        this.sourceBitmap = CropActivity.croppedBitmap;

        // Without a cropped bitmap there is nothing to edit. Returning here skips every view
        // lookup below, so fields such as viewFlipper stay null after finish().
        if (sourceBitmap == null){
            Toast toast = Toast.makeText(context, R.string.save_image_lib_loading_error_message, 0);
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();
            return;
        }
        // The canvas view is created before the restore block because restored touch state and
        // whitening are written straight into it.
        this.beautyView = new BeautyCanvasView(this);
        if (savedInstanceState != null) {
            this.faceLandmarks = savedInstanceState.getIntArray("faceLandmarks");
            this.faceRect = savedInstanceState.getIntArray("faceRect");
            this.faceDetecting = savedInstanceState.getBoolean("isFaceDetecting");
            this.acneRunning = savedInstanceState.getBoolean("isAcneDetecting");
            this.compareRunning = savedInstanceState.getBoolean("isSmoothDetecting");
            this.autoApplying = savedInstanceState.getBoolean("isBeautyDetecting");
            this.selectedFilterIndex = savedInstanceState.getInt("selectedFilterIndex");
            // Bundle keys are read exactly as spelled and don't match the field names. A key
            // renamed here but not where state is saved silently restores false, 0 or null.
            this.beautyView.touchState.closed = savedInstanceState.getBoolean("isDrawedLeft");
            this.beautyView.touchState.finished = savedInstanceState.getBoolean("isDrawedRgiht");
            this.beautyView.touchState.pendingCount = savedInstanceState.getInt("savedFilterIndex");
            this.beautyView.isWhitening = savedInstanceState.getBoolean("isFirstTime");
            // The true argument tells face tracking that landmarks and rect may already come from
            // the saved state.
            initFaceTracking(this.beautyView, true);
        } else {
            initFaceTracking(this.beautyView, false);
        }

        // Screen width goes into imageSize and screen height into intensity. The older Display
        // getters are used only below API 13.
        if (Build.VERSION.SDK_INT >= 13) {        //  cihaz boyutunu al
            Point size = new Point();
            manager.getDefaultDisplay().getSize(size);
            this.imageSize = size.x;
            this.intensity = size.y;
        } else {
            Display display = manager.getDefaultDisplay();
            this.imageSize = display.getWidth();
            this.intensity = display.getHeight();
        }

        mouthSwitch = (Switch)findViewById(R.id.beauty_action_switch_mouth);
        mouthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches update the label and the mouth flag, then rerun detection with the
                // new mouth state.
                if (mouthSwitch.isChecked()) {
                    effectBitmap.setText(R.string.mouth_open);
                    mouthOpen = true;
                    // Detection is started again only when none is running. If the smooth stroke
                    // isn't built yet, it is built first so the task has it to work with.
                    if (!faceDetecting) {
                        if (!beautyView.blurReady) {
                            beautyView.buildSmoothStroke();
                        }
                        new FaceDetectTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    return;
                }
                effectBitmap.setText(R.string.mouth_closed);
                mouthOpen = false;
                if (!faceDetecting) {
                    if (!beautyView.blurReady) {
                        beautyView.buildSmoothStroke();
                    }
                    new FaceDetectTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });

        chinButton = (ImageView) findViewById(R.id.beauty_button_eyecolor);
        cancelIcon = (ImageView) findViewById(R.id.beauty_button_lips);
        compareIcon = (ImageView) findViewById(R.id.beauty_button_teeth);
        blushButton = (ImageView) findViewById(R.id.beauty_button_blush);
        baseButton = (ImageView) findViewById(R.id.beauty_button_base);
        beforeIcon = (ImageView) findViewById(R.id.beauty_button_skin);
        acneButton2 = (ImageView) findViewById(R.id.beauty_button_acne);
        afterIcon = (ImageView) findViewById(R.id.beauty_button_slim);
        browButton = (ImageView) findViewById(R.id.beauty_button_eye_bag);
        enlargeButton = (ImageView) findViewById(R.id.beauty_button_enlarge);
        brightenButton = (ImageView) findViewById(R.id.beauty_button_brighten);
        labelText2 = (TextView) findViewById(R.id.beauty_button_save_reset);
        acneButton = (ImageView) findViewById(R.id.beauty_action_apply_color);
        applyAutoButton = (ImageView) findViewById(R.id.beauty_action_apply_auto);
        applyButton = (ImageView) findViewById(R.id.beauty_action_apply);
        cancelColorButton = (ImageView) findViewById(R.id.beauty_action_cancel_color);
        bottomToolIcon = (ImageView) findViewById(R.id.beauty_action_cancel_auto);
        cancelButton = (ImageView) findViewById(R.id.beauty_action_cancel);
        effectBitmap = (TextView) findViewById(R.id.beauty_action_switch_text);
        bottomPanel = findViewById(R.id.beauty_custom_container);
        autoManualContainer = findViewById(R.id.beauty_auto_manual_container);
        fragmentContainer = findViewById(R.id.beauty_seekbar_container);
        effectAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bottom_down);
        animation = AnimationUtils.loadAnimation(this.context, R.anim.bottom_up);
        effectContainer = (ViewGroup) findViewById(R.id.beauty_main_container);
        effectContainer.setClickable(true);
        this.brushLayout = (LinearLayout) findViewById(R.id.beauty_color_toggle_button_container);
        this.toolbarLayout = (LinearLayout) findViewById(R.id.beauty_blush_style_container);
        findViewById(R.id.beauty_auto_filter_container).setClickable(true);
        findViewById(R.id.beauty_color_container).setClickable(true);
        editLabel = (TextView) findViewById(R.id.beauty_edit_label);
        this.customEditLabel = (TextView) findViewById(R.id.beauty_custom_edit_label);
        brushView = findViewById(R.id.straighten_footer);
        autoModeLabel = (TextView) findViewById(R.id.beauty_panel_auto);
        manualModeLabel = (TextView) findViewById(R.id.beauty_panel_manual);
        undoButton = (ImageView) findViewById(R.id.beauty_undo);
        actionLabel = (TextView) findViewById(R.id.beauty_action_label);
        beforeView = (ImageView) findViewById(R.id.blush_style_1);
        afterView = (ImageView) findViewById(R.id.blush_style_2);
        blushStyle3 = (ImageView) findViewById(R.id.blush_style_3);
        blushStyle4 = (ImageView) findViewById(R.id.blush_style_4);
        intensitySeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        blurSeekBar =  (SeekBar) findViewById(R.id.beauty_custom_seekbar);
        autoSeekBar = (SeekBar) findViewById(R.id.beauty_auto_seekbar);
        intensitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        autoSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        // All four seek bars share one listener and run from 0 to 25.
        autoSeekBar.setMax(25);
        intensitySeekBar.setMax(25);
        blurSeekBar.setMax(25);
        this.intensitySeekBar2 = (SeekBar) findViewById(R.id.beauty_color_seekbar);
        this.intensitySeekBar2.setOnSeekBarChangeListener(this.seekBarListener);
        this.intensitySeekBar2.setMax(25);
        mainLayout = (ViewGroup) findViewById(R.id.beauty_main_layout);
        // The canvas fills the width with wrapped height and sits between the header and the
        // toolbar. It must be added before the flipper is brought to the front, or it would cover
        // the panels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(2, R.id.beauty_toolbar);
        params.addRule(3, R.id.beauty_header);
        mainLayout.addView(beautyView, params);
        maskView = findViewById(R.id.beauty_toolbar);
        effectFragmentContainer = findViewById(R.id.beauty_effect_fragment_container);
        effectFragmentContainer.setClickable(true);
        showEffectFragment();
        viewFlipper = (ViewFlipper) findViewById(R.id.beauty_view_flipper);
        // Child 4 is the closed state that switchPanel(4) and onBackPressed treat as the root.
        viewFlipper.setDisplayedChild(4);
        viewFlipper.bringToFront();
        // This runs before the two lists receive colorPicker and colorAdapter. An adapter that is
        // still null here leaves its list empty.
        setupColorPalette();
        RecyclerView colorList = (RecyclerView) findViewById(R.id.beauty_filter_recycler_view);
        effectList = (RecyclerView) findViewById(R.id.beauty_color_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        // Both lists scroll horizontally.
        linearLayoutManager.setOrientation(0);
        colorList.setLayoutManager(linearLayoutManager);
        colorList.setAdapter(this.colorPicker);
        colorList.setItemAnimator(new DefaultItemAnimator());
        // A fresh layout manager is needed because RecyclerView rejects a manager that is already
        // attached to another list.
        linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(0);
        effectList.setLayoutManager(linearLayoutManager);
        effectList.setAdapter(this.colorAdapter);
        effectList.setItemAnimator(new DefaultItemAnimator());
        labelText = (TextView) findViewById(R.id.beauty_button_landmark_edit);
        labelText.bringToFront();
        labelText.setVisibility(View.INVISIBLE);
        findViewById(R.id.beauty_button_save_reset).bringToFront();
        View compareButton = findViewById(R.id.beauty_button_compare);
        compareButton.bringToFront();
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            // While the compare button is held down, the canvas shows the auto preview.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    beautyView.autoEnabled = true;
                    beautyView.invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                    beautyView.autoEnabled = false;

                    // Releasing the compare button turns the auto preview off again. The preview
                    // is rebuilt only when the effect fragment holds a non-default effect.
                    if (!effectFragment.getEffectState().isDefault()) {
                        beautyView.resetPreview();
                    }

                    beautyView.invalidate();
                }
                // Returning true consumes ACTION_DOWN, which is what lets this listener receive
                // the matching ACTION_UP.
                return true;
            }
        });
    }

    private void playIntroAnimation() {
        MediaPlayer.create(this.context, R.raw.anim_sound).start();

        // This emits 50 sprites onto the beauty canvas, together with the intro sound.
        new AnimateSprite(this, 50, R.drawable.beauty_ic_manual_anim, 1000L).setSpeedRange(-0.1f, 0.1f, -0.1f, 0.02f).setAcceleration(0.000003f, 90).setRotationRange(0, 360).setRotation(360.0f).setFadeOut(200L)
                .addModifier(new SpriteModifier(0.0f, 1.5f, 0L, 1500L)).emit(this.beautyView, 50);
    }


    @Override
    public void onBackPressed() {
        // A visible cursor view is dismissed before any panel handling happens.
        if (this.cursorView != null && this.cursorView.getVisibility() == View.VISIBLE) {
            this.cursorView.setVisibility(View.GONE);
        } else if (this.viewFlipper.getDisplayedChild() == 2) {
            // Panel 2 hosts the effect fragment. Its own back handling runs first, and the panel
            // closes only if the fragment didn't consume the press.
            if (!this.effectFragment.handleBackPressed()) {
                switchPanel(4);
            }
        } else if (this.viewFlipper.getDisplayedChild() != 4) {
            // In AUTO mode the auto cancel button is clicked instead of the manual one, so the
            // matching changes are rolled back before the panel closes.
            if (this.currentMode.equals(BeautyMode.AUTO)) {
                myClickHandler(findViewById(R.id.beauty_action_cancel_auto));
            } else {
                myClickHandler(findViewById(R.id.beauty_action_cancel));
            }
            switchPanel(4);
        } else {
            // Panel 4 is the root state with the flipper hidden, so back at this point offers to
            // save.
            showSaveDialog();
        }
    }


    void switchPanel(int panelIndex) {
        // The null check covers calls made while onCreate has not assigned the flipper, including
        // the early finish() path.
        if (this.viewFlipper != null) {
            int currentPanel = this.viewFlipper.getDisplayedChild();
            // Exactly one branch matches any given index. The early returns come after the
            // animations have already started, so reopening the current panel still replays them.
            if (panelIndex == 1) {
                this.viewFlipper.setDisplayedChild(1);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.animation);
                this.maskView.startAnimation(this.effectAnimation);
                if (currentPanel == 1) {
                    return;
                }
            }
            if (panelIndex == 2) {
                this.viewFlipper.setDisplayedChild(2);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.animation);
                this.maskView.startAnimation(this.effectAnimation);
                if (currentPanel == 2) {
                    return;
                }
            }
            if (panelIndex == 0) {
                // The landmark edit label is shown only with panel 0. Panels 4 and 5 hide it, and
                // panels 1 to 3 leave it unchanged.
                labelText.setVisibility(View.VISIBLE);
                this.viewFlipper.setDisplayedChild(0);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.animation);
                this.maskView.startAnimation(this.effectAnimation);
                if (currentPanel == 0) {
                    return;
                }
            }
            if (panelIndex == 3) {
                this.viewFlipper.setDisplayedChild(3);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.animation);
                this.maskView.startAnimation(this.effectAnimation);
            }
            if (panelIndex == 5) {
                labelText.setVisibility(View.INVISIBLE);
                this.viewFlipper.setDisplayedChild(5);
                this.viewFlipper.setVisibility(View.VISIBLE);
                this.viewFlipper.startAnimation(this.animation);
                this.maskView.startAnimation(this.effectAnimation);
            }
            // Panel 4 closes the flipper. It slides down only if it is visible, and the toolbar
            // (maskView) always slides back up.
            if (panelIndex == 4) {
                labelText.setVisibility(View.INVISIBLE);
                this.viewFlipper.setDisplayedChild(4);
                if (this.viewFlipper.getVisibility() == View.VISIBLE) {
                    this.viewFlipper.startAnimation(this.effectAnimation);
                    this.viewFlipper.setVisibility(View.GONE);
                }
                this.maskView.startAnimation(this.animation);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
