package com.dorrino.college.common;

import com.dorrino.college.model.County;

/**
 * One-method callback handing a County and a view id to its implementer.
 */
public interface SearchTownCallback {
    void townsCallBack(County item, int viewId);
}
