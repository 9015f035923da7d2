package com.cmcm.ad.adhandlelogic.impls;

/**
 * 下载提示Activity，从界面中开启时使用
 */
public class AdDownloadTipActivityInUi extends AdDialogActivity {

}
