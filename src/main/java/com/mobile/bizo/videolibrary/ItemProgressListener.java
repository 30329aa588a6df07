/*
 * Adds each step, current minus prev, divided by total to this index's entry in
 * reverseProgressByThread, starting from 0 when none is stored. For example, total 10 with steps
 * (2,0) then (5,2) stores 0.2, then 0.5.
 */
package com.mobile.bizo.videolibrary;

final class ItemProgressListener implements FFmpegProgressListener {
	private EditorTask task;
	private int index;
	private float total;

	ItemProgressListener(EditorTask task, int index, float total) {
		this.task = task;
		this.index = index;
		this.total = total;
	}

	@Override
	public final void onProgress(float current, float prev) {
		float progress = current - prev;
		Float stored = (Float)this.task.reverseProgressByThread.get(this.index);
		float previous = stored != null ? stored : 0.0F;
		this.task.reverseProgressByThread.put(this.index, previous + progress / this.total);
		this.task.reportProgress();
	}
}
