/*
 * Shows a logo splash screen and then opens the home activity. Two image views take turns: a logo
 * fades in on one, and after the fade-in ends a Handler waits 1000 ms and runs run(). run() fades
 * out the current view and fades the next logo in on the other view. When a fade ends with the
 * index past the last logo, the home activity opens. A tap skips all of this by detaching the
 * animator listeners, clearing pending callbacks and opening home at once.
 */
package jp.co.altenor.bu01a.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.lib.widget.ImageView;

public class TitleActivity extends BaseActivity
    implements Animator.AnimatorListener, Runnable, View.OnClickListener
{
    /**
     * ドロウアブル
     */
    private Drawable[] _drawableArray;

    /**
     * アニメーターセット、フェードイン
     */
    private AnimatorSet _fadeInAnimator;

    /**
     * アニメーターセット、フェードアウト
     */
    private AnimatorSet _fadeOutAnimator;

    /**
     * イメージビュー
     */
    private ImageView _imageView0;

    /**
     * イメージビュー
     */
    private ImageView _imageView1;

    /**
     * ハンドラー<br />
     * ロゴ切り替えタイマーで使用<br />
     */
    private Handler _handler;

    /**
     * イメージインデックス
     */
    private int _imageIndex;

    //====================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        // With this one-logo array the sequence goes: logo 0 fades in, a 1000 ms wait, fade-out
        // with the index moving to 1, then home opens. Adding drawables lengthens the sequence by
        // one fade-in and wait per logo.
        _drawableArray = new Drawable[1];
        _drawableArray[0] = ContextCompat.getDrawable(this, R.drawable.logo_oclabo);

        _fadeInAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this, R.animator.anim_logo_fadein);
        // This activity listens to both animators, so onAnimationEnd sees the end of every fade-in
        // and every fade-out.
        _fadeInAnimator.addListener(this);
        _fadeOutAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this, R.animator.anim_logo_fadeout);
        _fadeOutAnimator.addListener(this);

        _imageView0 = (ImageView)findViewById(R.id.image0);
        _imageView1 = (ImageView)findViewById(R.id.image1);

        // タップでＨｏｍｅへ
        findViewById(R.id.intf).setOnClickListener(this);

        _handler = new Handler();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (_drawableArray != null) {
            startAnimation();
        }
    }

    @Override
    protected void onStop()
    {
        // ハンドラーの予定をクリア（onStartで再開）
        _handler.removeCallbacksAndMessages(null);

        super.onStop();
    }

    /**
     * ホームアクティビティー出現
     */
    private void presentHomeActivity()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * アニメーション開始
     */
    private void startAnimation()
    {
        // Every onStart restarts from the first logo on image view 0. Pending timer callbacks were
        // already removed in onStop.
        _imageIndex = 0;

        _imageView0.setImageDrawable(_drawableArray[0]);

        _fadeInAnimator.setTarget(_imageView0);
        _fadeInAnimator.start();
    }

    /**
     * ロゴアニメーション終了
     * @param animation アニメーション
     */
    @Override
    public void onAnimationEnd(Animator animation)
    {
        // The index goes past the end only after run() increments it during the last fade-out.
        // That fade-out's end therefore opens home, and a fade-in that ends with logos still
        // remaining schedules the next switch instead.
        if (_imageIndex >= _drawableArray.length) {

            // ホーム・アクティビティへ
            presentHomeActivity();
            return;
        }

        // フェードイン終了
        if (animation == _fadeInAnimator) {

            // タイマー開始
            _handler.postDelayed(this, 1000);
        }
    }

    /**
     * 操作
     * @param v タップビュー
     */
    @Override
    public void onClick(View v)
    {
        // リスナークリア
        _fadeInAnimator.removeAllListeners();
        // Removing the listeners stops a fade still in progress from reaching onAnimationEnd and
        // opening the home activity a second time.
        _fadeOutAnimator.removeAllListeners();

        // ハンドラーの予定をクリア
        _handler.removeCallbacksAndMessages(null);

        // ホームアクティビティ出現
        presentHomeActivity();
    }

    //====================================================

    /**
     * タイマー、ロゴの切り替え
     */
    @Override
    public void run()
    {
        ImageView hiddenImageView;
        ImageView showImageView;

        // An even index means the current logo is on image view 0, so view 0 fades out and the
        // next logo goes to view 1. An odd index does the reverse.
        if ((_imageIndex & 0x01) == 0) {
            hiddenImageView = _imageView0;
            showImageView = _imageView1;
        } else {
            hiddenImageView = _imageView1;
            showImageView = _imageView0;
        }

        // 表示中のイメージのフェードアウト開始
        _fadeOutAnimator.setTarget(hiddenImageView);
        _fadeOutAnimator.start();

        // 次のイメージ切り替え
        _imageIndex++;
        // After the last logo no fade-in starts. The end of the fade-out just started then opens
        // home through onAnimationEnd.
        if (_imageIndex < _drawableArray.length) {
            showImageView.setImageDrawable(_drawableArray[_imageIndex]);

            // フェードイン開始
            _fadeInAnimator.setTarget(showImageView);
            _fadeInAnimator.start();
        }
    }

    //====================================================
    /**
     * AnimatorListener用、使わないけど
     * @param animation AnimatorListener
     */
    @Override
    public void onAnimationStart(Animator animation) {}
    /**
     * This is one of the AnimatorListener callbacks that this screen does not need, so it is left
     * empty.
     */
    @Override
    public void onAnimationCancel(Animator animation) {}
    @Override
    public void onAnimationRepeat(Animator animation) {}
}
