/*
 * Pairs channel type values with string resource labels by index in two parallel static arrays, so
 * entry i of one belongs with entry i of the other.
 */
package com.taltalia.eye.device.view.dialog;

import com.ramona0.eye.R;
import com.timmy.tdialog.list.TListDialog;

/**
 * 对话框，通道类型选择对话框
 */
@Deprecated
public class VideoTypeSelectDialog extends TListDialog {

    private static int[] channelTypeValues = {
            255,
            1,
            2,
            4
    };

    private static int[] channelTypeLabels = {
            R.string.str_all,
            R.string.channel_type1,
            R.string.channel_type2,
            R.string.channel_type3
    };
}
