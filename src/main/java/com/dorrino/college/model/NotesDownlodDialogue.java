package com.dorrino.college.model;

import android.net.Uri;

public interface NotesDownlodDialogue {
    void alertCallBack(int id, Uri fileOne, String fileName);
}
