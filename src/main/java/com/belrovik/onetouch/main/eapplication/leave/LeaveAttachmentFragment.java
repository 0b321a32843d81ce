/*
 * Reuses the travel attachment screen for leave applications. newInstance hands it the attachment
 * list and the status listener and attaches an empty argument bundle. The overrides mark it as a
 * detail page in the leave-application section.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrovik.onetouch.common.model.internal.Attachment;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.eapplication.etravel.TravelAttachmentFragment;

import java.util.List;

public class LeaveAttachmentFragment extends TravelAttachmentFragment {

    private int MAX_UPLOAD=1;

    public static Fragment newInstance(final List<Attachment> list, OnStatusChangeListener listener)
    {
        LeaveAttachmentFragment fragment = new LeaveAttachmentFragment();
        fragment.setOnStatusChangeListener(listener);
        fragment.setList(list);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_LEAVE_APPLICATION;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
