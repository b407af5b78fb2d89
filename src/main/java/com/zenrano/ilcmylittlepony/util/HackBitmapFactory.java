package com.zenrano.ilcmylittlepony.util;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/* Keeps track of the Bitmaps it allocates and fools the VM so that the underlying
 * allocations are not counted against the managed heap.
 */
public class HackBitmapFactory {

	private static final boolean useHack = true;

	private static final VMRuntimeHack runtime = new VMRuntimeHack();

	private static Set<Bitmap> allocatedBitmaps = new HashSet<Bitmap>();
	private static Set<Bitmap> hackedBitmaps = new HashSet<Bitmap>();

	/**
	 * Allocate a new Bitmap with specified dimensions. Like {@code Bitmap.createBitmap(int, int, Config)}, but the allocation is not tracked by the VM.
	 * @param dx
	 * @param dy
	 * @param config
	 * @return
	 */
	public static Bitmap alloc(int dx, int dy, Bitmap.Config config) {
		Bitmap bmp = Bitmap.createBitmap(dx,dy,config);

		if (!useHack)
			return bmp;

		// Bytes credited here, e.g. 100x50 ARGB_8888 gives 400 row bytes times 50 = 20000.
		runtime.trackFree(bmp.getRowBytes() * bmp.getHeight()); // this allocation will not be tracked thanks to this call

		hackedBitmaps.add(bmp);
		allocatedBitmaps.add(bmp);

		return bmp;
	}

	/**
	 * Allocate and return a mutable copy of the provided Bitmap.
	 */
	public static Bitmap copy(Bitmap src, Bitmap.Config config)
	{
		Bitmap bmp = src.copy(config, true);

		if (!useHack)
			return bmp;

		runtime.trackFree(bmp.getRowBytes()*bmp.getHeight());

		hackedBitmaps.add(bmp);
		allocatedBitmaps.add(bmp);

		return bmp;
	}

	/**
	 * Recycles this Bitmap and gives its memory back to the VM accounting.
	 * <p><strong>It is user responsibility to make sure that the Bitmap is not in use anymore at that point.</strong>
	 */
	public static void free(Bitmap bmp) {
		// The size is read before recycling, when it is still defined.
		int bytes = bmp.getRowBytes()*bmp.getHeight();
		bmp.recycle();

		if (!useHack)
			return;

		// Only bitmaps credited in alloc or copy are charged back, keeping the two calls paired.
		if (hackedBitmaps.contains(bmp)) {
			runtime.trackAlloc(bytes);
			hackedBitmaps.remove(bmp);
		}

		allocatedBitmaps.remove(bmp);
	}

	/**
	 * This method is to recycle all the bitmaps
	 */
	public static void freeAll() {
		// free removes from allocatedBitmaps, so the loop runs over a copy.
		LinkedList<Bitmap> listBitmaps = new LinkedList<Bitmap>(allocatedBitmaps); // Avoid java.util.ConcurrentModificationException
		for (Bitmap bmp : listBitmaps) {
			HackBitmapFactory.free(bmp);
		}
	}
}
