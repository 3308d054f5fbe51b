/*
 * Full-screen splash screen. A finger lift, or a message from SplashHandler, moves on to the
 * function selection screen. The handler is sent message 1 on every resume, and pending message 2
 * is dropped on pause, so nothing queued under 2 fires while the screen is hidden.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import jp.co.fenrovex.bsd.android.aepp.common.FullscreenHelper;

public class SplashActivity extends Activity {

    /**
     * メッセージ処理用ハンドラ
     */
    Handler handler;

    /**
     * ユーザーの画面タッチによる待ち受け処理
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 機能選択画面へ遷移
                leaveSplash();

                break;
        }

        // The event is still passed on after the transition, so default touch handling runs too.
        return super.onTouchEvent(event);
    }

    /**
     * 機能選択画面を開く
     */
    final void leaveSplash() {
        Intent intent = new Intent(this, SelectActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FullscreenHelper.enterFullscreen(this);
        setContentView(R.layout.splash);
        final ImageView view = (ImageView) this.findViewById(R.id.img_splash);
        view.setImageResource(R.drawable.splash);
        view.setOnTouchListener(new SplashTouchListener(this));

        // Created in onCreate, before onResume, which uses it.
        handler = new SplashHandler(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeMessages(2);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.sendEmptyMessage(1);
    }
}
