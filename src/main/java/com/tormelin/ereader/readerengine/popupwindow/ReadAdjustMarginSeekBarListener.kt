/*
 * Turns user drags on the reading-settings seek bars into layout values stored in the pop view's
 * settings. Each change is routed by the bar's view id. Margin bars store the raw progress and
 * refresh the pop view's preview. Spacing bars scale the progress and write the result into a text
 * label. Both groups then call the pop view's optional seekBarListener, and the end of a drag is
 * passed to the analytics helper.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.widget.SeekBar
import android.widget.TextView
import com.tormelin.app.ereader.R as EreaderR
import com.tormelin.ereader3.pt.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ReadAdjustMarginSeekBarListener(private val popView: ReadAdjustMarginPopView) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Changes made from code arrive with fromUser false and are skipped, so they neither
        // overwrite settings nor fire listener callbacks.
        if (!fromUser) return  //过滤程序引起的变化
        when (seekBar.id) {
            R.id.bodyMarginTopSeekBar -> {
                // Margins keep the progress unchanged, so the stored value is bounded by the bar's
                // own range.
                popView.settings.topMargin = progress
                popView.refreshPreview()
                popView.seekBarListener?.onMarginChanged()
            }

            R.id.bodyMarginBottomSeekBar -> {
                popView.settings.bottomMargin = progress
                popView.refreshPreview()
                popView.seekBarListener?.onMarginChanged()
            }

            R.id.bodyMarginLeftSeekBar -> {
                popView.settings.leftMargin = progress
                popView.refreshPreview()
                popView.seekBarListener?.onMarginChanged()
            }

            R.id.bodyMarginRightSeekBar -> {
                popView.settings.rightMargin = progress
                popView.refreshPreview()
                popView.seekBarListener?.onMarginChanged()
            }

            R.id.lineSpacingSeekBar -> {
                // Each step adds 0.1 from a base of 0.5, so progress 0 gives 0.5 and progress 15
                // gives 2.0, shown as "2.0".
                popView.settings.lineSpacing = 0.5f + progress / 10f
                val textView = popView.findViewById<TextView>(EreaderR.id.lineSpacingValueView)
                textView.text = String.format(
                    "%.1f",
                    popView.settings.lineSpacing
                )
                // Spacing bars update only their label and skip refreshPreview.
                popView.seekBarListener?.onSpacingChanged()
            }

            R.id.paragraphSpacingSeekBar -> {
                // The base here is 1.0, so progress 5 gives 1.5.
                popView.settings.paragraphSpacing = 1f + progress / 10f
                val textView = popView.findViewById<TextView>(EreaderR.id.paragraphSpacingValueView)
                textView.text = String.format(
                    "%.1f",
                    popView.settings.paragraphSpacing
                )
                popView.seekBarListener?.onSpacingChanged()
            }

            R.id.textLetterSpacingSeekBar -> {
                // Each step is 0.01 and progress 50 is the zero point: progress 0 gives -0.50 and
                // progress 75 gives 0.25, shown with two decimals.
                popView.settings.textLetterSpacing = progress / 100f - 0.5f
                val textView = popView.findViewById<TextView>(EreaderR.id.textLetterSpacingValueView)
                textView.text = String.format(
                    "%.2f",
                    popView.settings.textLetterSpacing
                )
                popView.seekBarListener?.onSpacingChanged()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    @SensorsDataInstrumented
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The event is recorded only when a drag ends, so one drag gives one tracking event
        // however many steps it passed.
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }
}
