package com.ixledor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.branch.referral.Branch;

import net.talveren.unitywebview.CUnityPlayerActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import standin.BranchServer;

/**
 * Starts the game's activity as Android's launcher does, with Branch answered by its stand-in,
 * and keeps what the plugin logs. Branch is shut down after each test, so the next app starts
 * a session of its own.
 */
public class Game extends ExternalResource {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream standardError;

    @Override
    protected void before() {
        standardError = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                standardError.write(b);
            }
        }, true));
        Branch.getInstance().setBranchRemoteInterface(new BranchServer());
    }

    @Override
    protected void after() {
        System.setErr(standardError);
        try {
            Method shutDown = Branch.class.getDeclaredMethod("shutDown");
            shutDown.setAccessible(true);
            shutDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public ActivityController<CUnityPlayerActivity> start(Intent intent) {
        return Robolectric.buildActivity(CUnityPlayerActivity.class, intent).setup();
    }

    /** Runs the main looper until the log holds text, or five seconds have passed. */
    public String awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !log.toString().contains(text); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return log.toString();
    }
}
