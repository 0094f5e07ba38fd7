/*
 * Application subclass whose onCreate configures and starts the push library, requests a token
 * with PmsTokenListener as the callback, logs the app's signing key hash and runs Initializer. It
 * keeps a static instance and the splash state: four readiness flags, a splashHiding guard and the
 * splash view. fadeOutSplash plays a fade-out once all of that state allows it. Its
 * SplashAnimationListener then hands off to SplashHideTask, which removes the splash and opens
 * MainActivity.
 */
package m.lottegfr.kway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.badge.BadgeManager;

import app.zalreren.ZalreRenManager;

import errors.SdkException;
import errors.ServiceException;

import apms.NotificationOptions;
import apms.PushConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.events.FinishOnClickListener;
import app.events.PmsTokenListener;

import receiver.ClickReceiver;

import config.AppSecrets;
import app.config.DeviceUtil;

import android.app.Application;

import app.util.AppLogger;

import init.Initializer;

public class MainApplication extends Application {
    /**
     * Set to the framework-created application in onCreate; volatile so other threads read the
     * assigned reference.
     */
    public static volatile MainApplication instance;


    public static String uuid = "";
    public final int timeoutMillis = 2000;

    public  MainApplication applicationRef;

    // 스플래쉬 - appInit 준비 확인
    public boolean configReady = false;
    public boolean pushReady = false;
    public boolean tokenReady = false;

    //스플래쉬 - 같은 이벤트 실행 방지 ... -> Flag
    public boolean splashHiding = false;
    /**
     * Checked by fadeOutSplash together with pushReady, configReady and tokenReady.
     */
    public boolean pushConfigured = false;
    //인스턴스 얻기
    public static MainApplication getInstance(){
        // Before onCreate has run, this builds a separate object with new, not the instance
        // Android creates.
        if(instance==null) {
            instance = new MainApplication();
        }
        return instance;
    }

    public ViewGroup splashView;

    @Override
    public final void onCreate(){
        super.onCreate();

        applicationRef = this;
        instance = this;
        //push 기본설정
        BadgeManager.Config config = new BadgeManager.Config();
        config.senderId = "YOUR_SENDER_ID";
        config.serverUrl = "https://api.pushpia.com:444/";
        config.appKey = "YOUR_APP_KEY";
        String secretKey = AppSecrets.value;
        config.logEnabled = false;
        config.autoStart = true;
        PushConfig.Builder pushBuilder = new PushConfig.Builder();
        pushBuilder.action = "click";
        pushBuilder.receiverClass = ClickReceiver.class;
        config.pushConfig = new PushConfig(pushBuilder);
        NotificationOptions.Builder optionsBuilder = new NotificationOptions.Builder();
        optionsBuilder.soundEnabled = true;
        optionsBuilder.lightsEnabled = true;
        optionsBuilder.vibrateEnabled = true;
        optionsBuilder.badgeEnabled = true;
        config.notificationOptions = new NotificationOptions(optionsBuilder);

        // Runs after every config field is assigned, including pushConfig and notificationOptions
        // built from their builders.
        config.initialize(getApplicationContext());
        // Starts the token request with a null first argument; PmsTokenListener logs the stored
        // registration_id once the result code is "000".
        new ZalreRenManager(applicationRef).requestZalreRen(null,new PmsTokenListener(this));
        //KeyHash 값 얻는 부분
        Context context = applicationRef;
        Object[] logArgs = new Object[1];
        String keyHash = "";
        try {
            // GET_SIGNATURES is needed for signatures to be filled. Each
            // signature overwrites keyHash, so only the last one reaches logArgs.
            for (Signature signature : context.getPackageManager().getPackageInfo(DeviceUtil.getPackageName(context), PackageManager.GET_SIGNATURES).signatures) {
                // "SHA" gives SHA-1; Base64.DEFAULT adds a trailing newline, so a 20-byte digest
                // becomes 28 characters plus newline.
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                keyHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
                AppLogger.logMessage(context, "KeyHash : " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If getPackageInfo or the digest lookup fails before any signature is hashed, keyHash is
        // still "" and that is what gets logged here.
        logArgs[0] = keyHash;
        AppLogger.logDebugMessage(context,"m.lottegfr.kway", logArgs);

        // Exceptions from Initializer are printed and swallowed, so onCreate still completes.
        try {
            Initializer.initialize(getApplicationContext());
        } catch (ServiceException | SdkException e) {
            e.printStackTrace();
        }
    }
    public MainApplication(){}

    public static void showDialog(Context context, String title, String message) {
        // With a null context no dialog is shown; the single button uses FinishOnClickListener,
        // which dismisses the dialog.
        if(context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("확인", new FinishOnClickListener(context))
                    .create()
                    .show();
        }
    }

    public final void fadeOutSplash(Context context) {
        // Every condition must hold: the four readiness flags true, no fade already started, and
        // splashView present and VISIBLE; otherwise the call does nothing.
        if (pushReady &&
                configReady &&
                tokenReady &&
                !splashHiding &&
                pushConfigured &&
                splashView != null &&
                (splashView.getVisibility() == View.VISIBLE)) {
            // Set before the animation starts, so any later call fails the !splashHiding check and
            // does not restart the fade.
            splashHiding = true;
            try {

                // If loading or starting the animation throws, the exception is printed and
                // splashHiding stays true, so later calls do not retry.
                Animation fadeOut = AnimationUtils.loadAnimation(splashView.getContext(), R.anim.fade_out_alpha);
                fadeOut.setAnimationListener(new SplashAnimationListener(this, context));
                splashView.startAnimation(fadeOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
