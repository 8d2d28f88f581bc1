/*
 * Single callback taking an alert type, a file Uri and its MIME type.
 */
package com.dorrino.college.model;

import android.net.Uri;

public interface NotesDownlodDialogue {
    void alertCallBack(int alertType, Uri fileUri, String mimeType);
}
