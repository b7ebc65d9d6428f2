// Stand-in for AndroidPdfViewer's load listener (the library is not served by any registry).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
