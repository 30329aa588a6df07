/*
 * Main screen activity that takes a video from the camera, an intent extra or a shared path, runs
 * a CopyVideoTask into the opened-movie file and then starts FrameChooser with the copy's
 * metadata. loadVideoWithAd resets the copy state, may show a fullscreen ad and starts the task
 * through copyTaskManager. openFrameChooser and showOpenError both clear that state again. The
 * static copyTask outlives a recreated activity: onDestroy stores the task detached from the
 * manager and onCreate attaches it to a new manager, while copyResult travels through the saved
 * instance state. The screen also builds the upper buttons and the options row, sized from layout
 * weights and screen metrics, and re-checks pro, unlock and gallery visibility on start, unlock
 * and media updates.
 */
package com.mobile.bizo.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.mobile.bizo.ads.AdManager;
import com.mobile.bizo.ads.AdsWindowActivity;
import com.mobile.bizo.adbutton.AppAdButtonData;
import com.mobile.bizo.moreapps.MoreAppsActivity;
import com.mobile.bizo.reversesound.R;
import com.mobile.bizo.widget.RelativePadding;
import com.mobile.bizo.widget.TextFitButton;
import com.mobile.bizo.widget.TextFitTextView;
import com.mobile.bizo.widget.TextSizeSynchronizer;

import java.io.File;
import java.util.Locale;

public class VideoEditor extends BaseMusicActivity {
    /**
     * Static so a running copy is not lost when the activity is recreated; onDestroy puts the
     * detached task back here and onCreate hands it to the new TaskManager, where it is null on a
     * first start.
     */
    protected static com.mobile.bizo.key.ListenableTask copyTask;
    protected final Object lock = new Object();
    /**
     * Saved under "copyResultSave" in onSaveInstanceState; when it is non-null after recreation,
     * onCreate opens FrameChooser with it straight away.
     */
    protected CopyVideoTask.CopyVideoResult copyResult;
    protected boolean copyInProgress;
    protected boolean pendingFlag;
    /**
     * Set after FrameChooser is launched and cleared when its result (request 1236) comes back;
     * onStop reads it to keep the music going during that hand-off.
     */
    public boolean frameChooserOpened;
    /**
     * True only when showFullscreenAd reported that an ad started during the current load.
     */
    protected boolean adShowing;
    protected ImageView moreAppsIcon;
    protected TextFitTextView moreAppsLabel;
    protected AppAdButtonData appAdButtonData;
    private ViewGroup mainLayout;
    private View adBackground;
    private AdManager adManager;
    private LinearLayout adContainer;

    // Options elements
    private LinearLayout optionsContainer;
    private View galleryButton;
    private View appAdRoot;
    private View appAdButton;
    private View muteButton;
    private View proButton;

    // Upper elements
    private ViewGroup upperContainer;
    private ViewGroup rateButton;
    private ViewGroup aboutButton;
    private ViewGroup fbButton;
    private ViewGroup instagramButton;
    private TextView proInfoText;

    // Util elements
    private LayoutInflater inflater;
    private com.mobile.bizo.key.TaskManager copyTaskManager;
    private SharedVideoLocator videoPathProvider;
    /**
     * Set once the intent's pro purchase or video autoload has been acted on, so neither fires a
     * second time in this activity instance.
     */
    private boolean autoloadHandled;
    /**
     * Whether onCreate received a saved state; shouldAutoloadProBuy refuses to start a purchase on
     * a recreated activity.
     */
    private boolean restored;

    protected String getMimeType() {
        return "video/*";
    }

    @Override
    protected final void applyMainBackground() {
        ((VideoLibraryApp) getApplication()).setCachedBackground(mainLayout, R.drawable.main_background);
    }

    @Override
    protected final void onAdDismissed(boolean success) {
        super.onAdDismissed(success);
        runOnUiThread(new AdDismissedRunnable(this));
    }

    @Override
    protected void onUnlockFinished() {
        super.onUnlockFinished();
        updateProButton();
        updateProInfo();
    }

    /**
     * A change in pro visibility rebuilds the whole options row: removeAllViews drops the gallery,
     * app-ad and pro views, refreshOptions creates them again, and gallery visibility is then
     * re-applied to the new gallery button. If the visibility is unchanged, nothing is rebuilt.
     */
    protected final void updateProButton() {
        if (proButton != null) {
            int hasPro = isUpgradeAvailable() ? View.VISIBLE : View.GONE;
            if (proButton.getVisibility() != hasPro) {
                proButton.setVisibility(hasPro);
                if (optionsContainer != null) {
                    optionsContainer.removeAllViews();
                    refreshOptions();
                    updateGalleryVisibility();
                }
            }
        }
    }

    protected final void updateProInfo() {
        if (proInfoText != null) {
            // INVISIBLE rather than GONE, so the text keeps its layout space when it is not the
            // full version.
            proInfoText.setVisibility(UsageManager.isFullVersion(this) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        getLogger().log("VideoEditor onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        File temporaryFile = android.support.c.a.AppFolders.getOpenedMovieFile(this);
        // Request 1235 comes from launchCamera and 1234 is handled the same way: the previous
        // opened-movie file is deleted, and only a successful result with data loads the returned
        // Uri.
        if (requestCode == 1234 || requestCode == 1235) {
            temporaryFile.delete();
            if (resultCode == RESULT_OK && data != null) {
                loadVideo(data.getData());
            }
        } else if (requestCode == 1236) {
            // The copy is kept while FrameChooser reports reversing in progress; otherwise it is
            // deleted once the chooser returns.
            if (!FrameChooser.isReversing()) {
                temporaryFile.delete();
            }

            // Clearing both means a later recreation neither re-attaches the finished task nor
            // reopens FrameChooser from a saved result.
            copyTask = null;
            copyResult = null;

            frameChooserOpened = false;

            int proVersionReminder = 2;
            int processedCount = UsageManager.getProcessedMoviesCount(this);

            // With a reminder period of 2, processed counts 1, 3, 5 give a remainder of 1 and 2, 4
            // do not. The dialog also needs an available upgrade and isProVersionReminderDue to
            // return false, and it is recorded right after being shown.
            if (isUpgradeAvailable() && processedCount % proVersionReminder == 1 && !UsageManager.isProVersionReminderDue(this)) {
                showUpgradeToFullVersionDialog(getProVersionSku(), getProVersionSecondarySku());
                UsageManager.recordProVersionReminder(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void loadVideo(Uri uri) {
        loadVideoWithAd(uri, true);
    }

    /**
     * The ad background is shown only when the ad manager says an ad really started. The new task
     * replaces the static copyTask and writes into the same opened-movie file that
     * onActivityResult deletes.
     */
    protected final void loadVideoWithAd(Uri uri, boolean showAd) {
        copyResult = null;
        copyInProgress = false;
        adShowing = false;
        if (showAd) {
            adShowing = adManager.showFullscreenAd(new AdCallback(this));
        }
        if (adShowing && adBackground != null) {
            adBackground.setVisibility(View.VISIBLE);
        }
        File outputFile = android.support.c.a.AppFolders.getOpenedMovieFile(this);
        copyTask = new CopyVideoTask(this, getString(R.string.loading), uri, outputFile);
        copyTaskManager.execute(copyTask);
    }

    /**
     * The parameter shadows the field, so clearing this.copyResult does not affect the extras read
     * below; the parameter must be non-null. CLEAR_TOP reuses an existing FrameChooser in the task
     * stack, and frameChooserOpened is set only after the launch call.
     */
    protected final void openFrameChooser(String outputPath, CopyVideoTask.CopyVideoResult copyResult) {
        this.copyResult = null;
        copyInProgress = false;
        if (adBackground != null) {
            adBackground.setVisibility(View.INVISIBLE);
        }
        VideoLibraryApp application = (VideoLibraryApp) getApplication();
        Intent intent = new Intent(application.getApplicationContext(), FrameChooser.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source_video_filepath", outputPath);
        intent.putExtra("org_source_video_filepath", copyResult.orgPath);
        intent.putExtra("video_duration_ms", copyResult.durationMs);
        intent.putExtra("video_width", copyResult.resolutionX);
        intent.putExtra("video_height", copyResult.resolutionY);
        intent.putExtra("video_rotation", copyResult.rotation);
        launchActivityForResult(intent, 1236, true);
        frameChooserOpened = true;
    }

    protected final void showOpenError() {
        copyResult = null;
        copyInProgress = false;
        if (adBackground != null) {
            adBackground.setVisibility(View.INVISIBLE);
        }
        String message = getString(R.string.movie_opening_error);
        // Without storage write permission, the permission explanation is appended and shown in a
        // snackbar; otherwise a plain long toast is shown.
        if (!isWriteExternalPermissionGranted()) {
            String permissionMessage = getString(R.string.permission_storage_needed);
            showWriteExternalPermissionNeededSnackbar(message + " " + permissionMessage);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Runnable hideDecorViewRunnable = new DecorViewRunnable(this);
            // The same runnable is posted four times, at 500, 1500, 2500 and 4000 ms after focus
            // returns, so it runs repeatedly during the first four seconds rather than once.
            getWindow().getDecorView().postDelayed(hideDecorViewRunnable, 500);
            getWindow().getDecorView().postDelayed(hideDecorViewRunnable, 1500);
            getWindow().getDecorView().postDelayed(hideDecorViewRunnable, 2500);
            getWindow().getDecorView().postDelayed(hideDecorViewRunnable, 4000);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Both source labels share one TextSizeSynchronizer so they end up the same text size. The
        // dialog is 90% of screen width in portrait and 60% in landscape, with height 0.6 of that
        // width; for example, 1080 px in portrait gives 972 by 583 px.
        if (id == 739323) {
            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.video_source_dialog, null);

            final ViewGroup cameraRoot = (ViewGroup) layout.findViewById(R.id.video_source_camera_layout);
            cameraRoot.setOnClickListener(new CameraClickListener(this));

            TextFitTextView cameraName = (TextFitTextView) layout.findViewById(R.id.video_source_camera_text);
            cameraName.setMaxLines(1);

            final ViewGroup galleryRoot = (ViewGroup) layout.findViewById(R.id.video_source_gallery_layout);
            galleryRoot.setOnClickListener(new GalleryClickListener(this));

            TextFitTextView galleryName = (TextFitTextView) layout.findViewById(R.id.video_source_gallery_text);
            galleryName.setMaxLines(1);

            TextSizeSynchronizer sync = new TextSizeSynchronizer();
            sync.addViews(cameraName, galleryName);

            float widthFactor = isPortrait() ? 0.9f : 0.6f;
            int dialogWidth = (int) (widthFactor * getResources().getDisplayMetrics().widthPixels);
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(dialogWidth, (int) (dialogWidth * 0.6f)));

            return dialog;
        } else if (id == 739324) {
            return createMessageDialog(739324, getString(R.string.resolution_dialog_title), getString(R.string.resolution_dialog_message) + " " + getString(R.string.resolution_info), new ResolutionDialogListener(this), false);
        } else if (id == 781293) {
            // OK has no listener, so it only dismisses the dialog.
            return new AlertDialog.Builder(this).setTitle(R.string.unlock_confirmation_dialog_title).setMessage(R.string.unlock_confirmation).setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id, args);
    }

    protected final boolean runWithStoragePermission() {
        Runnable callback = new StoragePermissionRunnable(this);
        // The same runnable is passed as both callbacks of requestWriteExternalPermissionOrRun.
        return requestWriteExternalPermissionOrRun(callback, callback);
    }

    protected final void showVideoSourceChoice() {
        // The resolution info dialog is shown first when shouldShowInfoDialog asks for it;
        // otherwise the camera starts directly.
        if (shouldShowInfoDialog(739324)) {
            showDialog(739324);
        } else {
            launchCamera();
        }
    }

    public boolean launchCamera() {
        Intent intent = createCameraIntent();
        // Checking resolveActivity first avoids starting an intent that no installed app handles;
        // in that case the user gets a toast and the method returns false.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 1235);
            return true;
        } else {
            return showCameraNotFound();
        }
    }

    protected Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    protected boolean showCameraNotFound() {
        Toast.makeText(this, R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putSerializable requires CopyVideoResult to be Serializable; a null result is stored as
        // null and treated on restore as nothing to reopen.
        outState.putSerializable("copyResultSave", copyResult);
    }

    /**
     * The layout and mainLayout are set, and restored is recorded, before super.onCreate runs.
     * Later steps depend on this order: views are looked up before sizing, copyTaskManager exists
     * before attach, and the restored result or autoload is handled before onCreateFinished.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main);
        mainLayout = (ViewGroup) findViewById(R.id.main_mainLayout);

        restored = savedInstanceState != null;

        super.onCreate(savedInstanceState);
        getLogger().log(getClass().getSimpleName() + " onCreate, autoloadProBuy=" + getIntent().getBooleanExtra("autoloadProBuyIfNecessary", false) + ", autoloadVideoUri=" + getIntent().getParcelableExtra("autoloadVideoUri"));

        // This screen does not start music by itself and begins unmuted.
        autoStartMusic = false;
        setMuted(false);

        if (isBillingEnabled()) {
            initBilling();
        }

        videoPathProvider = new SharedVideoLocator(this, new DataLoadedCallback(this, savedInstanceState));

        MoreAppsActivity.downloadMoreAppsAsync(getApplication(), null);
        AdsWindowActivity.downloadAdsAsync(getApplication(), null);
        ((VideoLibraryApp) getApplication()).getNativeAdsManager().downloadDataAsync(null);

        adBackground = findViewById(R.id.main_ad_bg);
        adManager = VideoLibraryApp.createAdManager(this, ((VideoLibraryApp) getApplication()).getAdUnitId());

        StartClickListener startListener = new StartClickListener(this);
        findViewById(R.id.main_startContainer).setOnClickListener(startListener);
        findViewById(R.id.main_logo).setOnClickListener(startListener);

        inflater = LayoutInflater.from(this);
        optionsContainer = (LinearLayout) findViewById(R.id.main_options_container);

        VideoLibraryApp setup = (VideoLibraryApp) getApplication();
        upperContainer = (ViewGroup) findViewById(R.id.main_upper_container);
        TextSizeSynchronizer sync = new TextSizeSynchronizer();

        rateButton = createUpperButton(R.id.main_rateRoot, R.drawable.main_upper_rate_selector, R.string.main_rate, sync);
        rateButton.setOnClickListener(new RateClickListener(this));

        VideoLibraryApp.isUnlockEnabled();
        rateButton.setVisibility(View.VISIBLE);

        aboutButton = createUpperButton(R.id.main_aboutRoot, R.drawable.main_upper_about_selector, R.string.main_about, sync);
        aboutButton.setOnClickListener(new AboutClickListener(this));

        VideoLibraryApp.getOptionalSku();

        fbButton = createUpperButton(R.id.main_fbRoot, R.drawable.main_upper_fb_selector, R.string.main_fb, sync);
        fbButton.setOnClickListener(new FbClickListener(this, null));
        fbButton.setVisibility(View.GONE);

        VideoLibraryApp.getSecondarySku();

        instagramButton = createUpperButton(R.id.main_instagramRoot, R.drawable.main_upper_instagram_selector, R.string.main_instagram, sync);
        instagramButton.setOnClickListener(new InstagramClickListener(this, null));
        instagramButton.setVisibility(View.GONE);

        // Size of upper buttons - resize upper container and this will resize buttons inside
        View upperRoot = (View) upperContainer.getParent();
        // The upper area's height is its weight share of the screen height; for example, weight 1
        // of sum 10 on a 1920 px screen gives 192 px. On a 1080 px wide screen the button width is
        // 2.5 × 192 / 1080 × 1000 ≈ 444, so the container weight becomes min(889, 920) = 889.
        int rootHeight = (int) ((((LinearLayout.LayoutParams) upperRoot.getLayoutParams()).weight / ((LinearLayout) upperRoot.getParent()).getWeightSum()) * (float) getResources().getDisplayMetrics().heightPixels);
        float bigUpperButtonFactor = 2.5f;
        float buttonWidth = bigUpperButtonFactor * (float) rootHeight / (float) getResources().getDisplayMetrics().widthPixels * 1000.0f;

        LinearLayout.LayoutParams upperLayout = (LinearLayout.LayoutParams) upperContainer.getLayoutParams();
        upperLayout.weight = Math.min(buttonWidth * 2.0f, 920.0f);
        upperContainer.setLayoutParams(upperLayout);

        // Options
        refreshOptions();

        // More apps and label
        moreAppsLabel = (TextFitTextView) findViewById(R.id.main_moreAppsLabel);
        moreAppsLabel.setMaxLines(2);
        moreAppsLabel.setText(getString(R.string.menu_more).toUpperCase(Locale.getDefault()));

        MoreAppsClickListener moreAppsListener = new MoreAppsClickListener(this);
        moreAppsLabel.setOnClickListener(moreAppsListener);

        moreAppsIcon = (ImageView) findViewById(R.id.main_moreApps);
        moreAppsIcon.setOnClickListener(moreAppsListener);
        moreAppsIcon.getViewTreeObserver().addOnGlobalLayoutListener(new MoreAppsLayoutListener(this));

        // Add animation
        float moveFactor = isPortrait() ? 0.03f : 0.05f;
        // Moves the icon up by 3% of screen height in portrait or 5% in landscape (57.6 px on a
        // 1920 px screen), 750 ms each way, once out and once back, after a 2 s delay.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -moveFactor * (float) getResources().getDisplayMetrics().heightPixels);
        anim.setInterpolator(this, android.R.anim.decelerate_interpolator);
        anim.setDuration(750);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setStartOffset(2000);
        anim.setAnimationListener(new MoreAppsAnimationListener(this, anim));
        moreAppsIcon.startAnimation(anim);

        // Ads
        proInfoText = (TextView) findViewById(R.id.main_proInfo);
        updateProInfo();

        adContainer = (LinearLayout) findViewById(R.id.main_ad_container);
        initBanner(((VideoLibraryApp) getApplication()).getBannerId(), AdSize.SMART_BANNER, adContainer);

        if (savedInstanceState == null) {
            // The GDPR dialog is considered only on a fresh start, not after recreation.
            showGDPRDialogIfNecessary();
        }
        copyTaskManager = new com.mobile.bizo.key.TaskManager(this, new BillingCallback(this));
        // Reconnects any copy still running from the previous instance of this activity; on a
        // first start copyTask is null.
        copyTaskManager.attach(copyTask);

        // After recreation a saved copy result reopens FrameChooser. On a fresh start a video
        // autoload happens only when no pro purchase was started from the intent.
        if (savedInstanceState != null) {
            copyResult = (CopyVideoTask.CopyVideoResult) savedInstanceState.getSerializable("copyResultSave");
            if (copyResult != null) {
                openFrameChooser(copyResult.videoFile.getAbsolutePath(), copyResult);
            }
        } else if (!shouldAutoloadProBuy()) {
            autoloadVideoIfNeeded();
        }

        onCreateFinished();

        File recordedMovie = null;
        // Deletes a leftover recordedMovie.mp4 when the recording folder is available.
        File recordedMovieDir = android.support.c.a.AppFolders.getRecordingDir(this);
        if (recordedMovieDir != null) {
            recordedMovie = new File(recordedMovieDir, "recordedMovie.mp4");
        }
        if (recordedMovie != null) {
            recordedMovie.delete();
        }
    }

    @Override
    protected void onBillingSetupFinished(boolean enabled) {
        super.onBillingSetupFinished(enabled);
        runOnUiThread(new BillingSetupRunnable(this));
    }

    protected final boolean shouldAutoloadProBuy() {
        boolean autoloadProBuyEnabled = getIntent().getBooleanExtra("autoloadProBuyIfNecessary", false);
        // Fires at most once: only on a fresh start, with the intent extra true and billing
        // supported. Setting autoloadHandled also stops autoloadVideoIfNeeded for this instance.
        if (!autoloadHandled && !restored && autoloadProBuyEnabled && billingSupported) {
            purchaseItem(getProVersionSku());
            autoloadHandled = true;
            return true;
        }
        return false;
    }

    protected final void autoloadVideoIfNeeded() {
        // Blocked while GDPR is required but not yet accepted; onGDPRAccepted calls this again
        // once consent arrives.
        if (autoloadHandled || (isGDPRRequired(this) && !isGDPRAccepted(this))) {
            return;
        }
        Uri videoUri = getIntent().getParcelableExtra("autoloadVideoUri");
        // The extra is removed after reading so the same Uri is not loaded again; without it, the
        // SharedVideoLocator path is used as a file Uri.
        getIntent().removeExtra("autoloadVideoUri");
        if (videoUri == null) {
            String videoPath = videoPathProvider.getVideoPath();
            if (videoPath != null) {
                videoUri = Uri.fromFile(new File(videoPath));
            }
        }
        if (videoUri != null) {
            // Marked handled before the permission request, so a second call cannot queue another
            // load while it is pending.
            autoloadHandled = true;
            requestWriteExternalPermissionOrRun(new AutoloadRunnable(this, videoUri), null);
        }
    }

    @Override
    protected void onGDPRAccepted() {
        super.onGDPRAccepted();
        autoloadVideoIfNeeded();
    }

    @Override
    public final void onMediaUpdated() {
        super.onMediaUpdated();
        updateGalleryVisibility();
    }

    protected void openGallery() {
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        launchActivity(intent, true);
    }

    /**
     * Every upper label is registered with the shared synchronizer so all of them end up the same
     * size, and each label is upper-cased in the default locale.
     */
    private ViewGroup createUpperButton(int id, int iconRes, int textRes, TextSizeSynchronizer sync) {
        ViewGroup root = (ViewGroup) findViewById(id);

        ImageView icon = (ImageView) root.findViewById(R.id.main_upper_button_icon);
        TextFitTextView text = (TextFitTextView) root.findViewById(R.id.main_upper_button_text);

        icon.setImageResource(iconRes);
        sync.addViews(text);
        text.setText(getString(textRes).toUpperCase(Locale.getDefault()));

        return root;
    }

    @SuppressWarnings("deprecation")
    protected void refreshOptions() {
        // Views are appended to optionsContainer in call order: the large gallery option, then the
        // app-ad option, then pro if an upgrade is available.
        setupGalleryButton();

        VideoLibraryApp setup = (VideoLibraryApp) getApplication();
        VideoLibraryApp.isUnlockEnabled();

        setupAppAdButton();
        setupAppAdData();

        if (isUpgradeAvailable()) {
            proButton = createOption(R.drawable.main_pro_selector, R.string.main_pro);
            proButton.setOnClickListener(new ProClickListener(this));
            updateProButton();
        }
    }

    private View createOption(int buttonRes, int textRes) {
        return createOptionView(buttonRes, getString(textRes), false);
    }

    /**
     * The option's weight is derived from the options row height: 0.92 × rowHeight / screenWidth ×
     * 1000, capped at 225, and multiplied by 1.2 for large options. For example, a 300 px row on a
     * 1080 px screen gives 255.6, capped to 225, or 270 when large. Non-large options get top and
     * bottom margins of (300 − 300 / 1.2) / 2 = 25 px, so they stand shorter than large ones.
     */
    private View createOptionView(int buttonRes, String text, boolean large) {
        View root = inflater.inflate(R.layout.main_option, optionsContainer, false);
        root.setBackgroundResource(R.drawable.main_option_left);

        TextView button = (TextView) root.findViewById(R.id.main_option_button);
        button.setBackgroundResource(buttonRes);
        button.setText(text != null ? text.toUpperCase(Locale.getDefault()) : null);

        int rootHeight = (int) ((((LinearLayout.LayoutParams) optionsContainer.getLayoutParams()).weight / ((LinearLayout) optionsContainer.getParent()).getWeightSum()) * (float) getResources().getDisplayMetrics().heightPixels);
        float advertHeightFactor = 1.2f;
        float buttonWidth = 0.92f * (float) rootHeight / (float) getResources().getDisplayMetrics().widthPixels * 1000.0f;
        int width = (int) ((large ? advertHeightFactor : 1.0f) * Math.min(buttonWidth, 225.0f));

        optionsContainer.addView(root, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, width));

        if (!large) {
            int padding = (int) (rootHeight - rootHeight / advertHeightFactor) / 2;
            LinearLayout.LayoutParams buttonLayout = (LinearLayout.LayoutParams) root.getLayoutParams();
            buttonLayout.topMargin = padding;
            buttonLayout.bottomMargin = padding;
            root.setLayoutParams(buttonLayout);
        }

        return root;
    }

    protected final void setupGalleryButton() {
        galleryButton = createOptionView(R.drawable.main_option_gallery_selector, getString(R.string.main_option_gallery), true);
        galleryButton.setOnClickListener(new GalleryOptionClickListener(this));
    }

    private void updateGalleryVisibility() {
        if (galleryButton != null) {
            // The gallery option is hidden only when GalleryActivity reports no videos and
            // ThumbnailTask's listing is also empty.
            boolean showGallery = !(GalleryActivity.hasNoVideos(this) && ThumbnailTask.listVideoFiles(this).isEmpty());
            galleryButton.setVisibility(showGallery ? View.VISIBLE : View.GONE);
        }
    }

    protected final void setupMuteButton() {
        View option = createOption(R.drawable.main_mute_selector, R.string.main_mute);
        // muteButton holds the inner button, which updateMuteButton restyles, while the click
        // listener sits on the whole option.
        muteButton = option.findViewById(R.id.main_option_button);
        option.setOnClickListener(new MuteClickListener(this));

        setMuted(false);
        updateMuteButton(false);
    }

    protected final void setupAppAdButton() {
        appAdRoot = createOptionView(R.drawable.main_app_ad_selector, null, false);
        appAdButton = appAdRoot.findViewById(R.id.main_option_button);
    }

    @SuppressWarnings("deprecation")
    private void setupAppAdData() {
        // Returns early until setupAppAdButton has run; onStart calls this on every start, so a
        // different random ad may appear each time.
        if (appAdButton == null) {
            return;
        }

        appAdButtonData = ((VideoLibraryApp) getApplication()).getRandomAppAdButtonData();

        if (appAdButton instanceof TextFitButton) {
            TextFitButton button = (TextFitButton) appAdButton;

            RectF rect = new RectF(0.03f, 0.02f, 0.03f, 0.31f);
            Bitmap iconBitmap = appAdButtonData.getBitmap(this);
            // The previous bitmap is released before the new one is set, so repeated onStart calls
            // do not leave older bitmaps attached.
            button.releaseBitmap(true);
            button.setBitmap(iconBitmap, rect, Matrix.ScaleToFit.CENTER);

            button.setRelPadding(new RelativePadding(0.03f, 0.7f, 0.03f, 0.03f));
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setGravity(Gravity.CENTER);

            String text = appAdButtonData.getText(this);
            button.setText(text != null ? text.toUpperCase(Locale.getDefault()) : text);
            button.setMaxSize(50);

            // Clicks go to the whole option root when it exists and fall back to the button itself
            // otherwise.
            View root = appAdRoot != null ? appAdRoot : appAdButton;
            root.setOnClickListener(new AppAdClickListener(this));
        }
    }

    protected final void updateMuteButton(boolean muted) {
        int buttonRes = muted ? R.drawable.main_unmute_selector : R.drawable.main_mute_selector;
        // Requires setupMuteButton to have run first; otherwise muteButton is null.
        muteButton.setBackgroundResource(buttonRes);
        if (muteButton instanceof TextView) {
            TextView text = (TextView) muteButton;
            int textRes = muted ? R.string.main_mute : R.string.main_unmute;
            text.setText(textRes);
        }
    }

    protected final void showUnlockDialog() {
        showUpgradeToFullVersionWithUnlockDialog(getProVersionSku(), getProVersionSecondarySku(), true, null, ((VideoLibraryApp) getApplication()).getRemoteConfig());
    }

    protected final void openAbout() {
        openAboutActivity(false);
    }

    protected final void openAboutActivity(boolean showOnlyMoreApps) {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra("showOnlyMoreApps", showOnlyMoreApps);
        launchActivity(intent, true);
    }

    @SuppressWarnings("deprecation")
    final void showRateDialog(boolean isLowRate) {
        // The rate listener is attached only for the normal prompt; the low-rate variant clears
        // it.
        if (!isLowRate) {
            setOnRateListener(new RateListener(this));
        } else {
            setOnRateListener(null);
        }
        showRateDialog(getString(R.string.rate_message), getString(R.string.rate_low), 3, 2000, getString(R.string.rate_hide_button), getString(R.string.rate_rate_button), !isLowRate);
    }

    @Override
    protected void onStart() {
        // Ad data, pro state and gallery visibility are all refreshed before super.onStart on
        // every start, which covers changes made while another screen was in front.
        setupAppAdData();

        updateProButton();
        updateProInfo();

        updateOnStart();
        updateGalleryVisibility();

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (frameChooserOpened) {
            // Leaving for FrameChooser keeps the music playing instead of letting the base class
            // stop it.
            keepMusicPlaying = true;
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        if (adManager != null) {
            adManager.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.onPause();
        }

        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted to show the rate dialog when the hide flag is not set and more than
        // 15 minutes (900 s) have passed since the first run; otherwise the normal back handling
        // runs.
        if (!isHideFlagSet() && getSecondsSinceFirstAppRun() > 15 * 60) {
            VideoLibraryApp setup = (VideoLibraryApp) getApplication();
            VideoLibraryApp.isUnlockEnabled();
            showRateDialog(false);
            return;
        }

        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.onDestroy();
        }

        if (isFinishing()) {
            android.support.c.a.AppFolders.onMainScreenFinished();
        }

        // Releases the bitmap set by setupAppAdData.
        if (appAdButton instanceof TextFitButton) {
            ((TextFitButton) appAdButton).releaseBitmap(true);
        }

        if (copyTaskManager != null) {
            // The task is detached and kept in the static field before the manager is released, so
            // the next onCreate can attach it again.
            copyTask = (com.mobile.bizo.key.ListenableTask) copyTaskManager.detach();
            copyTaskManager.release();
        }
        if (videoPathProvider != null) {
            videoPathProvider.unbindAll();
        }

        super.onDestroy();
    }
}
