package com.cmcm.ad.adhandlelogic.impls;

/**
 * 下载提示Activity，从Service中开启时使用
 */
public class AdDownloadTipActivityInService extends AdDialogActivity {

}
