// Stand-in for AndroidPdfViewer's PDFView (not served; a PDF renderer): load(), called on the main
// thread, reads the document on a thread of its own, checks that it is a PDF, counts its pages and
// reports load or error on the main thread. It draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    /**
     * Pages are counted by matching page-object markers in the raw bytes, where the library asks
     * Pdfium for the page count of the parsed document; the lookahead keeps /Pages nodes from
     * matching.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public void load() {
            new Thread(this::read).start();
        }

        private void read() {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                stream.close();
                String text = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) {
                    throw new IOException("not a PDF document");
                }
                int pages = 0;
                Matcher matcher = PAGE.matcher(text);
                while (matcher.find()) {
                    pages++;
                }
                final int count = pages;
                main.post(() -> {
                    pageCount = count;
                    if (onLoad != null) {
                        onLoad.loadComplete(count);
                    }
                });
            } catch (final IOException e) {
                main.post(() -> {
                    if (onError != null) {
                        onError.onError(e);
                    }
                });
            }
        }
    }
}
