/*
 * Callbacks for a multi-item upload: one item done at a position, all done with the list, or
 * interrupted.
 */
package com.dalnoren.jasonnetlibs.net;

import java.util.ArrayList;

public interface IAttachmentUploadListener {
    void onSingleSuccess(int position, UploadAttachmentUtils.ImageAdapterMode mode);

    void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> list);

    void onInterrupt();
}
