// Stand-in for AndroidPdfViewer's error listener (the library is not served by any registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
