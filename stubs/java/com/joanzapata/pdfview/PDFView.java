/*
 * Stand-in for the PDF viewer widget, which no registry serves and which is a renderer: a plain
 * View that draws one page of a PDF from the assets through Android's PdfRenderer where the
 * platform supports it, and stays blank where it does not. No zoom, paging or minimap.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

	private Bitmap page;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName);
	}

	public class Configurator {
		private final String assetName;
		private int defaultPage = 1;

		Configurator(String assetName) {
			this.assetName = assetName;
		}

		/** Page numbers start at 1. */
		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator showMinimap(boolean showMinimap) {
			return this;
		}

		public void load() {
			try {
				page = render(copyAsset(assetName), defaultPage - 1);
			} catch (IOException e) {
				page = null;
			} catch (RuntimeException e) {
				page = null;
			} catch (LinkageError e) {
				// the platform has no PDF renderer here
				page = null;
			}
			invalidate();
		}
	}

	private File copyAsset(String assetName) throws IOException {
		File file = new File(getContext().getCacheDir(), assetName);
		InputStream in = getContext().getAssets().open(assetName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	private static Bitmap render(File file, int index) throws IOException {
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		PdfRenderer renderer = new PdfRenderer(fd);
		try {
			int count = renderer.getPageCount();
			if (count == 0) {
				return null;
			}
			PdfRenderer.Page pdfPage = renderer.openPage(Math.max(0, Math.min(index, count - 1)));
			Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth() * 2, pdfPage.getHeight() * 2, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			pdfPage.close();
			return bitmap;
		} finally {
			renderer.close();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (page != null && getWidth() > 0) {
			int height = page.getHeight() * getWidth() / page.getWidth();
			canvas.drawBitmap(page, null, new Rect(0, 0, getWidth(), height), null);
		}
	}
}
