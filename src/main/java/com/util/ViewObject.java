/*
 * Groups references to the three views of one upload row, so code tracking that upload can later
 * update its progress, percentage and status; each field stays null until its setter is called.
 */
package com.util;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

/** The views of one upload row: its progress bar, percentage text and status text. */
public class ViewObject implements Serializable {
    private ProgressBar progressBar;
    private TextView textView;
    private TextView status;

    public ViewObject() {
    }

    public ProgressBar getProgressBar() { return progressBar; }
    public void setProgressBar(ProgressBar progressBar) { this.progressBar = progressBar; }
    public TextView getTextView() { return textView; }
    public void setTextView(TextView textView) { this.textView = textView; }
    public TextView getstatus() { return status; }
    public void setStatus(TextView status) { this.status = status; }
}
