package jp.co.fenrovex.bsd.android.aepp.common;

/**
 * このクラスには、
 * 一定間隔でイベントを発生させるタイマーの機能が用意されています。
 * 
 */
public class IntervalTimer {
	/** 指定なしの場合のデフォルトの間隔 */
	private final long defaultInterval = 4000;
	
	/** 開始時間 */
	private long startTime = 0;
	
	/** 間隔 */
	private long interval = defaultInterval;
	
	/**
	 * デフォルトの間隔で動作するタイマーを構築します。
	 */
	public IntervalTimer() {
		// The clock starts at construction, so checkElapsed stays false for the first full
		// interval.
		startTime = System.currentTimeMillis();
		interval = defaultInterval;
	}
	
	/**
	 * 指定された間隔で動作するタイマーを構築します。
	 * 
	 * @param intervalTime 間隔（ミリ秒）
	 */
	public IntervalTimer(int intervalTime) {
		startTime = System.currentTimeMillis();
		interval = intervalTime;
	}
	
	/**
	 * クラス生成後に間隔を変更する場合にコールします。
	 * 
	 * @param setInterval 間隔（ミリ秒）
	 */
	public void setInterval(long setInterval) {
		this.interval = setInterval;
	}
	
	/**
	 * タイマーがイベント発生時間が過ぎたことをチェックします。
	 * <p>
	 * 過ぎていたらtrue（加えて内部開始時間を現在時刻に更新）
	 * 過ぎてなかったらfalse
	 * 
	 * @return イベント発生時間が過ぎてたら true
	 */
	public boolean checkElapsed() {
		final long nowTime = System.currentTimeMillis();
		
		// Strictly greater: with a 4000 ms interval, a check exactly 4000 ms later still gives
		// false.
		if (nowTime > (startTime + interval)) {
			// Restarts from now, not from startTime + interval, so a late check delays every later
			// event.
			startTime = nowTime;
			return true;
		} else {
			return false;
		}
	}
}
