/*
 * One batch of chapters with its id. It starts pending, with room for 100 chapters, and saveAll
 * skips pending batches.
 */
package com.evsaro.novel.features;

import java.util.ArrayList;
import java.util.List;

final class DownloadBatch
{
	public boolean pending;
	public int id;
	public List chapters;
	final DownloadQueue queue;

	public DownloadBatch(DownloadQueue queue, int id)
	{
		this.queue = queue;
		this.pending = true;
		this.id = id;
		this.chapters = new ArrayList(100);
	}
}
