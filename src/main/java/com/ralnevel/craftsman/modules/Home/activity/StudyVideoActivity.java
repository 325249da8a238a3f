/*
 * Plays a course's chapter videos, saves study progress and runs periodic face-photo checks during
 * playback. After initListener wires the player, getList fetches the chapter list. Its response
 * picks the first unfinished chapter and fills vid, chapterId, seekToPosition and msg, so a tap on
 * rl_play can start it; an EventBus event can switch chapters instead. The first prepare after
 * each list load starts two second-by-second countdowns: one saves progress, the other asks
 * whether a photo is needed and may open a camera popup. Finishing an unfinished chapter opens a
 * second popup for retaking rejected pictures. All base requests share one listener and are told
 * apart by request codes 0 to 4.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.modules.Home.adapter.MyHomeStudyListadapter;
import com.ralnevel.craftsman.modules.Home.adapter.MyNewActivityAdapter;
import com.ralnevel.craftsman.modules.NoDoubleItemClickListener;
import com.ralnevel.craftsman.modules.bean.Home.ClassBean;
import com.ralnevel.craftsman.modules.bean.Home.HomeStudyBean;
import com.ralnevel.craftsman.modules.receiver.PolyvScreenUtils;
import com.ralnevel.craftsman.modules.receiver.TabUIEvent;
import com.ralnevel.tools.BaseActivity;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.net.netparam.NetParams;
import com.ralnevel.tools.net.request.UploadRequest;
import com.ralnevel.tools.net.request.interfa.BaseRequestListener;
import com.ralnevel.tools.net.request.interfa.JsonRequestListener;
import com.ralnevel.tools.net.request.interfa.LoadListener;
import com.ralnevel.tools.toolbox.FilesManager;
import com.ralnevel.tools.toolbox.Tools;
import com.ralnevel.tools.toolbox.system.DeviceAttribute;
import com.ralnevel.tools.widgets.ActionBarManager;
import com.ralnevel.tools.widgets.CameraHelper;
import com.ralnevel.tools.widgets.ImageUtils;
import com.ralnevel.tools.widgets.MaskSurfaceView;
import com.ralnevel.tools.widgets.OnCaptureCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Receives its own control clicks through onClick, and receives captured photo paths from
 * CameraHelper through onCapture.
 */
public class StudyVideoActivity extends BaseActivity implements View.OnClickListener, OnCaptureCallback {
    /**
     * Flipped by each tap on rl_bg; tells whether the control bars are showing.
     */
    private boolean isControlShown;
    /**
     * Set by initFullScreenWH and cleared by initSmallScreenWH; only while it is true does a tap
     * on rl_bg also toggle ll_pic_back.
     */
    private boolean isFullScreen;
    /**
     * Single-photo capture popup built by initPop; while it shows, touches to the activity and the
     * back key are dropped.
     */
    private PopupWindow popupWindow;
    private RelativeLayout button_login,button_login1;
    private MaskSurfaceView surface_view;
    /**
     * Path of the last captured photo, set by onCapture; ll_sure uploads it and ll_diss deletes
     * it.
     */
    private String filepath;
    private LinearLayout ll_pai_next,ll_pic_port,ll_pic_back;
    private ImageView iv_photo,iv_play,iv_bg,iv_land;
    private ListView xListView;
    private static final int FULLSCREEN_RATIO =0;
    private static final int FULLSCREEN_LANDSCAPE =1;
    private static final int FULLSCREEN_PORTRAIT = 2;
    private int fullScreenStrategy = FULLSCREEN_RATIO;
    /**
     * Holds the number of passed pictures plus one, counted from a start of 1.
     */
    private int passNum=1;
    private MyHomeStudyListadapter myHomeStudyListadapter;
    private Gson gson;
    /**
     * Read from the intent extras and passed into every request's parameters.
     */
    private String baseSignUpId,packageId;
    /**
     * Chapter groups, each with its own chapter list; index and checkPos point into it, and each
     * list response replaces it whole.
     */
    private List<ClassBean> homeStudyBean = new ArrayList<>();
    private LoginResultBean loginResultBean;
    /**
     * Seconds left until the next photo check; update_thread lowers it by one per run.
     */
    private long leftTime=0;
    /**
     * Seconds left until the next progress save; update_thread_time lowers it by one per run.
     */
    private long saveProcessTime=0;
    /**
     * Current chapter; chapterId goes into every progress, photo and upload request.
     */
    private String chapterId,vid;
    /**
     * True while in full screen; decides which icon iv_land shows and which way the next tap
     * switches.
     */
    private boolean isCheck;
    private Picasso picasso;
    private int width,height;
    /**
     * Saved progress of the current chapter as text, in seconds.
     */
    private String seekToPosition;
    private RelativeLayout rl_bg,rl_play,rl_zhuyi,rl_title,rl_back;
    private UploadRequest uploadRequest;
    /**
     * Current position in ms, refreshed by every showProgress tick.
     */
    private int process;
    /**
     * Video duration in ms, refreshed by every showProgress tick; getSaveProcess sends it in whole
     * seconds.
     */
    private int totalProcess;

    /**
     * Group and chapter indexes of the playing chapter in homeStudyBean; the completion and seek
     * listeners read that chapter's isOverStatus.
     */
    private int index,checkPos;
    private static final int SHOW_PROGRESS=13;
    private TextView tv_curtime, tv_tottime,tv_nun;
    /**
     * Set to "StudyVideo" by the list response or to the event text by onEventMainThread; a tap on
     * rl_play does nothing while it is empty.
     */
    private String msg;
    private SeekBar sb_play;
    private PolyvVideoView polyv_video_view;
    private MyNewActivityAdapter myNewActivityAdapter;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 5;
    private String staffPic;
    /**
     * True only when every entry of studyList has passed; the confirm button sends its request
     * only then.
     */
    private boolean isSure;
    /**
     * Picture-list popup built by initPopList; while it shows, a granted camera permission leads
     * to a retake rather than a capture.
     */
    private PopupWindow popupWindow_1;
    private RecyclerView rv_activity;
    private File imageFile;
    /**
     * Index in studyList of the picture being retaken; the code 3 upload response updates that
     * entry.
     */
    private int checkPosition;
    /**
     * Set by the list response and cleared by the next onPrepared, so only that first prepare
     * saves progress and starts both countdowns.
     */
    private boolean isChapter;
    /**
     * studyList index kept by initChong, so that a later permission grant and onActivityResult can
     * reuse it.
     */
    private int type;
    @Override
    public void initView() {
        setContentView(R.layout.activity_study_video);
    }

    /**
     * Binds the player, control and layout views that the listeners and handlers below use.
     */
    @Override
    public void initData() {
        ActionBarManager.init(this, "视频学习", true, null, null);
        polyv_video_view = bindId(R.id.polyv_video_view);
        iv_play = bindId(R.id.iv_play);
        rl_bg = bindId(R.id.rl_bg);
        ll_pic_port = bindId(R.id.ll_pic_port);
        tv_curtime = bindId(R.id.tv_curtime);
        tv_tottime = bindId(R.id.tv_tottime);
        sb_play = bindId(R.id.sb_play);
        xListView = bindId(R.id.xListView);
        rl_play = bindId(R.id.rl_play);
        iv_bg = bindId(R.id.iv_bg);
        iv_land = bindId(R.id.iv_land);
        rl_zhuyi = bindId(R.id.rl_zhuyi);
        rl_title = bindId(R.id.rl_title);
        rl_back = bindId(R.id.rl_back);
        ll_pic_back = bindId(R.id.ll_pic_back);


    }
    /**
     * Pauses playback and marks iv_play as paused, so the video resumes only when the user taps
     * play again.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (polyv_video_view.isPlaying()) {
            iv_play.setSelected(true);
            polyv_video_view.pause();
        }
    }
    @Override
    public void initListener() {

        // Registered here and unregistered in onDestroy; needed for onEventMainThread to receive
        // chapter switches.
        EventBus.getDefault().register(this);
        // getPhotoTime from this object is the interval in minutes for both countdowns; an empty
        // value keeps them from being started.
        loginResultBean = (LoginResultBean) FilesManager.readObject(mContext, "loginResult");
        baseSignUpId = getIntent().getStringExtra("baseSignUpId");
        packageId = getIntent().getStringExtra("packageId");
        gson = new Gson();
        picasso = Picasso.with(mContext);
        width = DeviceAttribute.getScreenWidth(mContext);
        uploadRequest = UploadRequest.getInstance(mContext);


        // With autoplay off, playback starts only from rl_play, iv_play, onPrepared or an event.
        polyv_video_view.setAutoPlay(false);
        polyv_video_view.setAutoContinue(false);
        iv_play.setOnClickListener(this);
        rl_bg.setOnClickListener(this);
        rl_play.setOnClickListener(this);
        iv_land.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        // Starts the progress loop: each showProgress call reposts SHOW_PROGRESS to itself, until
        // onDestroy removes it.
        showProgress();
        sb_play.setOnSeekBarChangeListener(seekBarChangeListener);
        videoWidth = polyv_video_view.getVideoWidth();
        videoHeight = polyv_video_view.getVideoHeight();


        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed after the first layout, so height keeps the first, portrait value.
                // Later fullscreen layouts would report MATCH_PARENT sizes instead;
                // initSmallScreenWH restores this value.
                rl_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Used later by initSmallScreenWH to restore the portrait height of rl_bg.
                height = rl_bg.getHeight();//获取高度
            }
        });

        polyv_video_view.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // seekToPosition is the saved progress in seconds as text, for example "12.5" seeks
                // to 12500 ms. It must be set before prepare, because Double.valueOf rejects null
                // and non-numeric text.
                polyv_video_view.seekTo((int) (Double.valueOf(seekToPosition) * 1000));
                // Runs on every prepare, so each loaded video starts playing right after it seeks
                // to the saved position.
                polyv_video_view.start();
                // For example, a photoTime of "5" sets both counters to 300, and each runnable
                // first runs after 1 ms and then once a second.
                if(isChapter) {
                    isChapter = false;
                    getSaveProcess();

                    if (!TextUtils.isEmpty(loginResultBean.getPhotoTime())) {
                        leftTime = Long.parseLong(loginResultBean.getPhotoTime()) * 60;
                        saveProcessTime = Long.parseLong(loginResultBean.getPhotoTime()) * 60;
                        handlerTime.postDelayed(update_thread_time, 1);
                        handlerPhoto.postDelayed(update_thread, 1);
                    }
                }

            }
        });

        polyv_video_view.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Only for a chapter that was not yet finished: stops progress saving and requests
                // the picture list (code 2), whose response opens the retake popup. In landscape
                // it returns to portrait first.
                if(!homeStudyBean.get(index).getChapterList().get(checkPos).isOverStatus()) {
                    saveProcessTime = 0;
                    handlerTime.removeCallbacks(update_thread_time);

                    if (PolyvScreenUtils.isPortrait(mContext)) {
                        netRequest.startBaseRequest("https://api.course.example/v1/course/v1/getPic?" + NetParams.isNeedPhoto(baseSignUpId, chapterId), 1, "", 2, listener);
                    } else {
                        isCheck = false;
                        iv_land.setBackgroundResource(R.drawable.polyv_btn_fullscreen);
                        changeToSmallScreen();
                        netRequest.startBaseRequest("https://api.course.example/v1/course/v1/getPic?" + NetParams.isNeedPhoto(baseSignUpId, chapterId), 1, "", 2, listener);
                    }
                }
                    // Runs on every completion, finished chapter or not, so no photo check fires
                    // after the video ends.
                    leftTime=0;
                    handlerPhoto.removeCallbacks(update_thread);
                }
        });
        getList();

    }

    /**
     * Refreshes the time labels and the seek bar, then schedules the next tick, landing about on
     * the next whole second.
     */
    private void showProgress() {
        int position = getPosition();
        // Duration rounded down to whole seconds, for example 125678 ms becomes 125000.
        int duration = polyv_video_view.getDuration() / 1000 * 1000;
        int bufferPercentage = polyv_video_view.getBufferPercentage();
        totalProcess=polyv_video_view.getDuration();
        tv_curtime.setText(Tools.generateTime(position, false));
        tv_tottime.setText(Tools.generateTime(polyv_video_view.getDuration(), false));
        process=position;
        if (duration > 0) {
            // Widened to long so that max times position cannot overflow int. With max 1000,
            // position 62500 and duration 125000 this gives 500.
            long pos = 1L * sb_play.getMax() * position / duration;
            sb_play.setProgress((int) pos);
        } else {
            sb_play.setProgress(0);
        }
        sb_play.setSecondaryProgress(sb_play.getMax() * bufferPercentage / 100);
        // Delay of 1000 minus the millisecond part; for example position 62300 waits 700 ms.
        handler.sendMessageDelayed(handler.obtainMessage(SHOW_PROGRESS), 1000 - position % 1000);
    }

    /**
     * Drives the showProgress loop on the main thread; SHOW_PROGRESS is its only message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_PROGRESS:
                    showProgress();
                    break;
            }
        }
    };

    /**
     * Removes all pending work on the three handlers, so no countdown, request or progress tick
     * runs after destroy. Also unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        polyv_video_view.pause();
        leftTime=0;
        saveProcessTime=0;
        handlerPhoto.removeCallbacks(update_thread);
        handlerTime.removeCallbacks(update_thread_time);
        handler.removeMessages(SHOW_PROGRESS);
        EventBus.getDefault().unregister(this);
    }

    private int videoWidth;
    private int videoHeight;
    /**
     * Seeking takes effect only for a chapter whose isOverStatus is true; for other chapters
     * dragging the bar does not change the playing position.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.isSelected()) {
                seekBar.setSelected(false);
            }
             if(seekBar.getId() == R.id.sb_play){
                 if(homeStudyBean.get(index).getChapterList().get(checkPos).isOverStatus()) {
                     if (polyv_video_view != null) {
                         // For example duration 125000, progress 400 and max 1000 give 50000 ms;
                         // the long cast keeps the product from overflowing.
                         int position = (int) ((long) polyv_video_view.getDuration() * seekBar.getProgress() / seekBar
                                 .getMax());
                         // After completion, it seeks and restarts only when the chosen position,
                         // cut to a multiple of max, lies before the duration cut the same way.
                         if (!polyv_video_view.isCompletedState()) {
                             polyv_video_view.seekTo(position);
                         } else {
                             //如果完成状态，且选择位置未完成则重新开始播放
                             if (polyv_video_view.isCompletedState()
                                     && position / seekBar.getMax() * seekBar.getMax() < polyv_video_view.getDuration()
                                     / seekBar.getMax() * seekBar.getMax()) {
                                 polyv_video_view.seekTo(position);
                                 polyv_video_view.start();
                             }
                         }
                     }
                 }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Calls from showProgress's setProgress arrive with fromUser false and are ignored
            // here.
            if (!fromUser) {
                return;
            }
            if(seekBar.getId() == R.id.sb_play){
                if(homeStudyBean.get(index).getChapterList().get(checkPos).isOverStatus()) {
                    status_dragging = true;
                    if (polyv_video_view != null) {
                        int position = (int) ((long) polyv_video_view.getDuration() * progress / seekBar.getMax());
                        // Only previews the time while dragging; the seek itself happens in
                        // onStopTrackingTouch.
                        tv_curtime.setText(Tools.generateTime(position, false));
                    }
                }
            }

        }
    };


    private boolean status_dragging;
    /**
     * Each view id is tested in its own if, so one click runs only its own branch.
     */
    @Override
    public void onClick(View v) {
        // A selected iv_play means paused.
        if(v.getId()==R.id.iv_play){
            if(polyv_video_view.isPlaying()){
                iv_play.setSelected(true);
                polyv_video_view.pause();
            }else{
                iv_play.setSelected(false);
                polyv_video_view.start();
            }
        }

        // ll_pic_back is toggled only in fullscreen.
        if (v.getId() == R.id.rl_bg) {
            if (!isControlShown) {
                if (isFullScreen) {
                    ll_pic_back.setVisibility(View.VISIBLE);
                }
                ll_pic_port.setVisibility(View.VISIBLE);
                isControlShown = true;
            } else {
                if (isFullScreen) {
                    ll_pic_back.setVisibility(View.GONE);
                }
                ll_pic_port.setVisibility(View.GONE);
                isControlShown = false;
            }
        }
        // Only the list response sets msg to "StudyVideo", so only that path loads the chosen vid
        // here. After an event, getPlay has already set the vid.
        if(v.getId()==R.id.rl_play){
            if(!TextUtils.isEmpty(msg)) {
                if ("StudyVideo".equals(msg)) {
                    polyv_video_view.setVid(vid);
                }
                polyv_video_view.start();
                rl_play.setVisibility(View.GONE);

            }
        }
        // Switches between full screen and small screen, with isCheck tracking which one is
        // active.
        if(v.getId()==R.id.iv_land){
            if(isCheck){
                isCheck=false;
                iv_land.setBackgroundResource(R.drawable.polyv_btn_fullscreen);
                changeToSmallScreen();
            }else{
                isCheck=true;
                iv_land.setBackgroundResource(R.drawable.polyv_btn_exitfulls);
                changeToFullScreen();
            }
        }
        // Always returns to portrait, whatever the current state.
        if(v.getId()==R.id.rl_back){
            isCheck=false;
            iv_land.setBackgroundResource(R.drawable.polyv_btn_fullscreen);
            changeToSmallScreen();
        }
    }

    /**
     * Builds and shows the photo-capture popup centered over ll_person_message, and dims the
     * window to 0.5 until the popup is dismissed.
     */
    private void initPop() {

        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_upgrade, null);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button_login = contentView.findViewById(R.id.button_login);
        surface_view = contentView.findViewById(R.id.surface_view);
        iv_photo = contentView.findViewById(R.id.iv_photo);
        ll_pai_next = contentView.findViewById(R.id.ll_pai_next);
        LinearLayout ll_diss = contentView.findViewById(R.id.ll_diss);
        LinearLayout ll_sure = contentView.findViewById(R.id.ll_sure);

        // Sets a fixed 900 by 1600 mask on the camera preview.
        surface_view.setMaskSize(900, 1600);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops quick repeat taps, so a second picture is not requested while one is being
                // taken.
                if (NoDoubleItemClickListener.isFastDoubleClick()) {
                    return;
                }
                // Without camera permission it asks for it, and onRequestPermissionsResult takes
                // the picture after a grant. With permission, the result arrives in onCapture.
                if (ContextCompat.checkSelfPermission(mContext,
                        android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(StudyVideoActivity.this,
                            new String[]{android.Manifest.permission.CAMERA},
                            REQUEST_CODE_ASK_PERMISSIONS);

                } else {
                    CameraHelper.getInstance().takePicture(StudyVideoActivity.this);
                }

            }
        });
        // Retake: deletes the last file, then returns the popup to live preview.
        ll_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteFile();
                surface_view.setVisibility(View.VISIBLE);
                iv_photo.setVisibility(View.GONE);
                button_login.setVisibility(View.VISIBLE);
                ll_pai_next.setVisibility(View.GONE);
                CameraHelper.getInstance().startPreview();
            }
        });
        // Uploads the captured file with code 2; uploadListener then closes the popup and resumes
        // playback.
        ll_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                uploadPic(filepath);
            }
        });

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置程序运行的时候窗口变化
        backgroundAlpha(0.5f);

        popupWindow.setAnimationStyle(R.style.PopupAnimaFade);
        popupWindow.showAtLocation(findViewById(R.id.ll_person_message), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Returning false drops touches meant for the activity while either popup shows. The popups
     * have their own windows, so they still receive touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        if (popupWindow_1 != null && popupWindow_1.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back does nothing while either popup shows, so a photo step cannot be skipped with the back
     * key.
     */
    @Override
    public void onBackPressed() {

        if (popupWindow != null && popupWindow.isShowing()) {

        }else if(popupWindow_1 != null && popupWindow_1.isShowing()){

        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Both camera paths share REQUEST_CODE_ASK_PERMISSIONS. Whether the list popup is showing
     * decides if a grant retakes picture type or takes a capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (popupWindow_1 != null && popupWindow_1.isShowing()) {
                    initChong(type);
                } else {
                    CameraHelper.getInstance().takePicture(StudyVideoActivity.this);
                }
            } else {
                showShortToast("没有开启拍照权限");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Returns the playing position in ms. After a normal completion, or when the position passes
     * the duration, it returns the duration rounded to whole seconds; for example 125678 gives
     * 125000.
     */
    private int getPosition() {

        int position = 0;
        if (polyv_video_view != null) {
            // 播放器成功prepare之后可以调用此方法，获取当前播放的位置；
            position = polyv_video_view.getCurrentPosition();
            int duration = polyv_video_view.getDuration() / 1000 * 1000;
            //如果完成播放则返回总时长
            if (!polyv_video_view.isExceptionCompleted()
                    && (polyv_video_view.isCompletedState() || position > duration)) {
                position = duration;
            }
        }
        return position;
    }


    /**
     * Request code 0; it is the only code whose onStart shows the loading dialog.
     */
    private void getList() {
        netRequest.startBaseRequest("https://api.course.example/v1/course/v1/chapterList?" + NetParams.chapterList(baseSignUpId, packageId), 1, "", 0, listener);

    }

    /**
     * Switches the capture popup from preview to review: it hides the camera and the shutter
     * button and shows the photo decoded from filepath.
     */
    @Override
    public void onCapture(boolean isSuccess, String filepath) {
        this.filepath = filepath;
        iv_photo.setVisibility(View.VISIBLE);
        surface_view.setVisibility(View.GONE);
        button_login.setVisibility(View.GONE);
        ll_pai_next.setVisibility(View.VISIBLE);
        Bitmap bmp = BitmapFactory.decodeFile(filepath);
        iv_photo.setImageBitmap(bmp);

    }

    /**
     * Sends request code 2 with an empty picId and the flag "0"; getPicUpload sends a real picId
     * and "1".
     */
    private void uploadPic(String formFiles) {
        uploadRequest.startUpload("https://api.course.example/v1/course/v1/uploadPic", 2, NetParams.uploadPic(baseSignUpId,chapterId,"","0"), NetParams.updateUserPicFile(formFiles), uploadListener);

    }

    /**
     * Does nothing when no photo has been taken yet, that is when filepath is null or empty.
     */
    private void deleteFile() {
        if (filepath == null || filepath.equals("")) {
            return;
        } else {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    /**
     * Sends position and duration in whole seconds, for example 62300 ms as 62. Request code 4,
     * whose errors are not shown to the user.
     */
    private void getSaveProcess() {
        netRequest.startBaseRequest("https://api.course.example/v1/course/v1/saveProcess?" + NetParams.saveProcess(baseSignUpId,chapterId,String.valueOf(process/1000),String.valueOf(totalProcess/1000)), 1, "", 4, listener);

    }

    /**
     * Request code 1; if the answer's isNeed is "true", playback pauses and the capture popup
     * opens.
     */
    private void getPhoto() {
        Log.i("getPhoto","8888");
        netRequest.startBaseRequest("https://api.course.example/v1/course/v1/isNeedPhoto?" + NetParams.isNeedPhoto(baseSignUpId,chapterId), 1, "", 1, listener);
    }

    /**
     * Handles every base request by its code: 0 is the chapter list, 1 the photo check, 2 the
     * picture list, 3 the confirm step and 4 the progress save.
     */
    private BaseRequestListener listener = new JsonRequestListener() {
        @Override
        public void onStart(int requestCode) {
            if (requestCode == 0) {
                showDialog();
            }
        }

        @Override
        public void onError(int requestCode, int errorCode, String message) {
            disMissDialog();
            if (requestCode == 4) {

            } else {
                showShortToast(message);
            }
        }

        @Override
        public void onSuccess(int requestCode, String message, JSONObject jsonObject) {
            disMissDialog();
            // The loop finds the first chapter, by group and then by chapter order, whose
            // isOverStatus is false, marks it, and returns. If every chapter is finished, vid,
            // chapterId and msg keep their earlier values.
            if (requestCode == 0) {
                isChapter=true;
                String picUrl = jsonObject.optString("picUrl");
                Glide.with(mContext).load(picUrl)
                        .error(R.drawable.ic_launcher)
                        .centerCrop()
                        .into(iv_bg);
                homeStudyBean = gson.fromJson(jsonObject.optJSONArray("chapter").toString(),
                        new TypeToken<List<ClassBean>>() {
                        }.getType());
                myHomeStudyListadapter = new MyHomeStudyListadapter(mContext,homeStudyBean);
                xListView.setAdapter(myHomeStudyListadapter);
                for (int i=0;i<homeStudyBean.size();i++){
                    for (int j=0;j<homeStudyBean.get(i).getChapterList().size();j++) {
                        if(!homeStudyBean.get(i).getChapterList().get(j).isOverStatus()) {
                            vid = homeStudyBean.get(i).getChapterList().get(j).getVideoVid();
                            index=i;
                            checkPos=j;
                            chapterId=homeStudyBean.get(i).getChapterList().get(j).getChapterId();
                            homeStudyBean.get(i).getChapterList().get(j).setIscheck(true);
                            seekToPosition=homeStudyBean.get(i).getChapterList().get(j).getProcess();
                            msg="StudyVideo";
                            return;
                        }
                    }
                }

            }
            // isNeed is compared as the text "true"; any other answer lets playback go on.
            if (requestCode == 1) {
                if(jsonObject.optString("isNeed").equals("true")) {
                    if (PolyvScreenUtils.isPortrait(mContext)) {
                        initPop();
                    } else {
                        isCheck = false;
                        iv_land.setBackgroundResource(R.drawable.polyv_btn_fullscreen);
                        changeToSmallScreen();
                        initPop();
                    }
                    iv_play.setSelected(true);
                    polyv_video_view.pause();
                }
            }
            // staffPic and the resultList entries feed the retake popup built by initPopList.
            if (requestCode == 2) {
                staffPic = jsonObject.optString("staffPic");
                studyList = gson.fromJson(jsonObject.optJSONArray("resultList").toString(),
                        new TypeToken<List<HomeStudyBean>>() {
                        }.getType());
                initPopList();

            }
            // A confirm that succeeds closes the list popup and reloads the chapters. That sets
            // isChapter again, so the next prepare restarts both countdowns.
            if (requestCode == 3) {
                popupWindow_1.dismiss();
                getList();
            }
        }
    };


    /**
     * Handles both uploads: code 2 is the single capture and code 3 is a retake in the list popup.
     */
    private LoadListener uploadListener = new LoadListener() {

        @Override
        public void onStart(int requestCode) {

            showDialog();
        }

        @Override
        public void onError(int requestCode, int errorCode, String message) {

            disMissDialog();
            showShortToast(message);
        }

        @Override
        public void onLoading(long totalSize, long currentSize) {
            Log.e("count,current", "count=" + totalSize + ",current=" + currentSize);
        }

        @Override
        public void onSuccess(int requestCode , String requestString, String response) {
            disMissDialog();
            // Whatever the server code, it closes the capture popup, resumes playback and restarts
            // the photo countdown. The code only chooses which toast is shown.
            if (requestCode == 2) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code != 200) {
                        showShortToast(jsonObject.optString("msg"));
                    }else{
                        showShortToast("上传成功");
                    }
                    popupWindow.dismiss();
                    iv_play.setSelected(false);
                    polyv_video_view.start();
                    if (!TextUtils.isEmpty(loginResultBean.getPhotoTime())) {
                        leftTime= Long.parseLong(loginResultBean.getPhotoTime()) * 60;
                        handlerPhoto.postDelayed(update_thread, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // num counts failed tries for this picture. A failure raises it, and once it passes 2,
            // that is on the third failure, the entry counts as passed and is sent to manual
            // review.
            if (requestCode == 3) {
                try {
                    Log.i("onSuccess",response+"8888");
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject jsonObject1=jsonObject.optJSONObject("data");
                        if(!jsonObject1.optBoolean("result")){
                            studyList.get(checkPosition).setNum(studyList.get(checkPosition).getNum()+1);
                        }
                        if(studyList.get(checkPosition).getNum()>2){
                            studyList.get(checkPosition).setIsPass(true);
                            studyList.get(checkPosition).setTitlename("人工审核");
                        }else {
                            studyList.get(checkPosition).setIsPass(jsonObject1.optBoolean("result"));
                        }

                        // The new picId replaces the old one, so the next retake of this entry
                        // uploads against it.
                        studyList.get(checkPosition).setPicId(jsonObject1.optString("picId"));
                        studyList.get(checkPosition).setPicUrl(jsonObject1.optString("picUrl"));
                        myNewActivityAdapter.setData(studyList);
                        // Recomputes isSure and the button background the same way initPopList
                        // does, now with the updated entry.
                        button_login1.setBackgroundResource(R.drawable.shape_login24_bg);
                        isSure = true;
                        for(int i= 0; i<studyList.size(); i++){
                            if(!studyList.get(i).isIsPass()){
                                isSure = false;
                                button_login1.setBackgroundResource(R.drawable.shape_loginccccc_bg);
                                break;
                            }
                        }
                        // passNum starts at 1, so the label prints passNum - 1. For example 2 of 3
                        // passed gives "(2/3)".
                        passNum=1;
                        for (int i = 0; i < studyList.size(); i++) {
                            if (studyList.get(i).isIsPass()) {
                                passNum++;
                            }
                        }
                        tv_nun.setText("已验证通过图片("+(passNum-1)+"/"+studyList.size()+")");

                    }else {
                        showShortToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Message 1 stops the photo countdown; update_thread sends it when its count reaches zero.
     */
    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                leftTime=0;
                handlerPhoto.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);

        }

    };
    Handler handlerPhoto=new Handler();
    /**
     * Each run lowers leftTime and reposts after 1 s. Starting from 300, the run that reaches 0,
     * about 299 s later, calls getPhoto once and stops.
     */
    Runnable update_thread=new Runnable() {
        @Override
        public void run() {
            leftTime--;

            if(leftTime>0) {

                // Breakdown is only logged. For example 3725 gives 1 h, 2 min and 5 s.
                long day = leftTime / (24 * 3600);
                long hour = leftTime / 3600;
                long oneHour = day * 24;//天化成小时
                long minutes = leftTime / 60;//总分钟数
                long minute = minutes - oneHour * 60 - (hour - oneHour) * 60;//去掉整小时后的分
                long oneS = oneHour * 60 * 60 + (hour - oneHour) * 60 * 60 + minute * 60;
                long second = leftTime - oneS;
                Log.i("wwwwwwww", minute + "---" + second);
                handlerPhoto.postDelayed(this, 1000);
            }else{
                getPhoto();
                Message msg = new Message();
                msg.what = 1;
                handlerStop.sendMessage(msg);
            }
        }
    };


    Handler handlerTime=new Handler();
    /**
     * Counts down like update_thread. At zero it saves progress and, when photoTime is set,
     * restarts itself, so progress is saved every photoTime minutes until completion or destroy.
     */
    Runnable update_thread_time =new Runnable() {
        @Override
        public void run() {
            saveProcessTime--;
            if(saveProcessTime>0) {

                handlerTime.postDelayed(this, 1000);
            }else{
                getSaveProcess();
                if (!TextUtils.isEmpty(loginResultBean.getPhotoTime())) {
                    saveProcessTime= Long.parseLong(loginResultBean.getPhotoTime()) * 60;
                    handlerTime.postDelayed(update_thread_time, 1);
                }
            }
        }
    };

    /**
     * The adapter reports the tapped picture index; it is kept for the upload response and passed
     * on to start a retake.
     */
    private MyNewActivityAdapter.CheckListener checkListener = new MyNewActivityAdapter.CheckListener() {
        @Override
        public void onListChanged(int checkPosition) {
            StudyVideoActivity.this.checkPosition = checkPosition;
            initChong(checkPosition);
        }
    };


    /**
     * Handles only events whose msg is "StudyVideoActivity": position is the group and
     * staffAnswers the chapter within it.
     */
    @Subscribe
    public void onEventMainThread(TabUIEvent event) {
        if ("StudyVideoActivity".equals(event.getMsg())) {
            msg = event.getMsg();
            int group = event.getPosition();
            int checkPos = event.getStaffAnswers();
            Log.i("onEventMainThread", group + "-----" + checkPos);
            getPlay(group, checkPos);
        }
    }
    /**
     * Switches straight to the chosen chapter: loads its vid, seeks to its saved seconds, starts
     * it, and moves the check mark so only this chapter carries it. isChapter is not changed here.
     */
    private void getPlay(int group, int checkPos) {

        index=group;
        this.checkPos=checkPos;
        polyv_video_view.setVid(homeStudyBean.get(group).getChapterList().get(checkPos).getVideoVid());
        chapterId=homeStudyBean.get(group).getChapterList().get(checkPos).getChapterId();
        seekToPosition=homeStudyBean.get(group).getChapterList().get(checkPos).getProcess();
        polyv_video_view.seekTo((int) (Double.valueOf(seekToPosition) * 1000));
        polyv_video_view.start();
        rl_play.setVisibility(View.GONE);

        for(int i=0;i<homeStudyBean.size();i++){
            for(int j=0;j<homeStudyBean.get(i).getChapterList().size();j++) {
               homeStudyBean.get(i).getChapterList().get(j).setIscheck(false);
            }
        }
        homeStudyBean.get(group).getChapterList().get(checkPos).setIscheck(true);
        myHomeStudyListadapter.notifyDataSetChanged();


    }

    /**
     * Pictures from the code 2 response; code 3 uploads update its entries in place.
     */
    private List<HomeStudyBean> studyList = new ArrayList<>();
    /**
     * Builds the retake popup with the staff photo and a horizontal list of pictures, and dims the
     * window until it is dismissed.
     */
    private void initPopList(){

        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_upgrade_list, null);
        popupWindow_1 = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button_login1 = contentView.findViewById(R.id.button_login);
        rv_activity = contentView.findViewById(R.id.rv_activity);
        ImageView iv_img = contentView.findViewById(R.id.iv_img);
         tv_nun = contentView.findViewById(R.id.tv_nun);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, OrientationHelper.HORIZONTAL, false);
        rv_activity.setLayoutManager(manager);
        Glide.with(mContext).load(staffPic)
                .error(R.drawable.ic_launcher)
                .centerCrop()
                .into(iv_img);
        button_login1.setBackgroundResource(R.drawable.shape_login24_bg);
        isSure = true;
        for(int i= 0; i<studyList.size(); i++){
            if(!studyList.get(i).isIsPass()){
                isSure = false;
                button_login1.setBackgroundResource(R.drawable.shape_loginccccc_bg);
                break;
            }
        }
        passNum=1;
        // Also sets every num back to 0, so each popup starts the failure count fresh.
        for (int i = 0; i < studyList.size(); i++) {
            studyList.get(i).setNum(0);
            if (studyList.get(i).isIsPass()) {
                passNum++;
            }
        }

        tv_nun.setText("已验证通过图片("+(passNum-1)+"/"+studyList.size()+")");

            myNewActivityAdapter = new MyNewActivityAdapter(mContext, studyList);
        rv_activity.setAdapter(myNewActivityAdapter);
        myNewActivityAdapter.setDataChangedListener(checkListener);

        // Sends the confirm request (code 3) only when every picture has passed.
        button_login1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSure) {
                    netRequest.startBaseRequest("https://api.course.example/v1/course/v1/confirmPhoto?" + NetParams.isNeedPhoto(baseSignUpId,chapterId), 1, "", 3, listener);
                }
            }
        });
        popupWindow_1.setFocusable(false);
        popupWindow_1.setOutsideTouchable(false);
        popupWindow_1.setBackgroundDrawable(new BitmapDrawable());

        //设置程序运行的时候窗口变化
        backgroundAlpha(0.5f);

        popupWindow_1.setAnimationStyle(R.style.PopupAnimaFade);
        popupWindow_1.showAtLocation(findViewById(R.id.ll_person_message), Gravity.CENTER, 0, 0);
        popupWindow_1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Keeps the index in type, so a later permission grant can retry. With permission granted, it
     * opens the camera on a new timestamp-named file.
     */
    private void initChong(int checkPosition) {
        type=checkPosition;
        if (ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            imageFile = ImageUtils.createFile(mContext, "/img", System.currentTimeMillis() + ".jpg");
            ImageUtils.selectPicFromCamera(mContext, imageFile, "img");
        }

    }

    /**
     * Ignores results that are not OK. Code 2 crops the file just taken, code 4 crops the returned
     * Uri, and code 3 uploads the crop. goCrop's return value replaces imageFile, so code 3 sends
     * that file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                imageFile = ImageUtils.goCrop(this, "/img", System.currentTimeMillis() + ".jpg", Uri.fromFile(imageFile));
            } else if (requestCode == 4) {
                if (data == null) {
                    return;
                }
                imageFile = ImageUtils.goCrop(this, "/img", System.currentTimeMillis() + ".jpg", data.getData());

            } else if (requestCode == 3) {
                if (data == null) {
                    return;
                } else {
                    Log.i("onActivityResult", Uri.fromFile(imageFile).getPath() + "");
                    getPicUpload(studyList.get(type).getPicId());

                }
            }
        }
    }

    /**
     * Sends request code 3 with the entry's picId and the flag "1", uploading the file at
     * imageFile's path.
     */
    private void getPicUpload(String picId) {
        uploadRequest.startUpload("https://api.course.example/v1/course/v1/uploadPic", 3, NetParams.uploadPic(baseSignUpId,chapterId,picId,"1"), NetParams.updateUserPicFile(Uri.fromFile(imageFile).getPath()), uploadListener);
    }

    /**
     * 全屏
     */
    public void changeToFullScreen() {
        changeToFullLandscape();
    }

    /**
     * 全屏横屏
     */
    public void changeToFullLandscape() {
        // Forces landscape and hides the status and navigation bars before changing the layout.
        PolyvScreenUtils.setLandscape(this);
        PolyvScreenUtils.hideStatusBar(this);
        PolyvScreenUtils.hideNavigationBar(this);
        initFullScreenWH();
    }

    /**
     * Makes rl_bg fill the screen, hides the chapter list, notice and title, and shows
     * ll_pic_back.
     */
    private void initFullScreenWH(){
        isFullScreen = true;
        ViewGroup.LayoutParams lp = rl_bg.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        xListView.setVisibility(View.GONE);
        rl_zhuyi.setVisibility(View.GONE);
        rl_title.setVisibility(View.GONE);
        ll_pic_back.setVisibility(View.VISIBLE);
        polyv_video_view.setAspectRatio(0);
    }
    /**
     * 缩小到竖屏
     */
    public void changeToSmallScreen() {
        PolyvScreenUtils.setPortrait(this);
        initSmallScreenWH();
    }

    /**
     * Gives rl_bg back the height saved at first layout, shows the list and header views again,
     * and hides ll_pic_back.
     */
    private void initSmallScreenWH(){
        isFullScreen = false;
        ViewGroup.LayoutParams lp = rl_bg.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height;

        xListView.setVisibility(View.VISIBLE);
        rl_zhuyi.setVisibility(View.VISIBLE);
        rl_title.setVisibility(View.VISIBLE);
        polyv_video_view.setVisibility(View.VISIBLE);
        ll_pic_back.setVisibility(View.GONE);
    }

}
