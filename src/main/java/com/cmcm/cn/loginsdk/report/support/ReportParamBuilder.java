/*
 * Builds the common parameter string attached to reports from several parts: device identifiers
 * from DeviceInfo, API level, build brand, model and serial, ROM name and version from
 * RomDetector, and the current time. These are mixed with fields fixed at constant values.
 * getConfig exposes one shared InfocConfig2.InfocConfigNames instance that supplies fixed file
 * names, a library path and prefixes.
 */
package com.cmcm.cn.loginsdk.report.support;

import android.content.Context;
import android.os.Build;

import com.cmcm.cn.loginsdk.infoc.InfocConfig2;

public final class ReportParamBuilder {
	private static int appId = 10008;

	public static String buildParams(final Context context) {
		StringBuilder builder = new StringBuilder();

		String uuid = DeviceInfo.getUuid(context);
		// Keys are appended in a fixed order starting with uuid, so only uuid has no leading '&'.
		builder.append("uuid=" + uuid);

		int ver = 0;
		try {
			ver = 1;
			builder.append("&ver=" + ver);
		} catch (Throwable e) {
			ver = 0;
			builder.append("&ver=" + ver);
		}

		int mcc = DeviceInfo.getMcc(context);
		builder.append("&mcc=" + mcc);

		int mnc = DeviceInfo.getMnc(context);
		builder.append("&mnc=" + mnc);

		String xaid = DeviceInfo.getAndroidId(context);
		builder.append("&xaid=" + xaid);

		int apiLevel = AndroidVersion.getSdkVersion();
		builder.append("&capi=" + apiLevel);

		String brand2 = Build.BRAND;
		builder.append("&brand2=" + brand2);

		String model2 = Build.MODEL;
		builder.append("&model2=" + model2);

		// Build.SERIAL exists from API 9 (GINGERBREAD); on older devices serial2 is sent empty.
		String serial2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "";
		builder.append("&serial2=" + serial2);

		// cn2, cn, prodid, root2 and cl are constants, not read from the device; cl is always
		// zh_CN.
		builder.append("&cn2=" + 0);

		int cn = 200561;
		builder.append("&cn=" + cn);

		int prodid = 1;
	    builder.append("&prodid=" + prodid);

		int isRoot2 = 0;
		builder.append("&root2=" + isRoot2);

		String language = "zh_CN";
		builder.append("&cl=" + language);

		// rom and rom version
		RomDetector.Rom romInfo = RomDetector.detect();

		String rom = romInfo.name;
		// A null ROM name or version still writes its key with an empty value, so the set of keys
		// stays the same.
		if (rom == null) {
			builder.append("&rom=");
		} else {
			builder.append("&rom=");
			builder.append(rom);
		}

		String romVersion = romInfo.version;
		if (romVersion == null) {
			builder.append("&rom_ver=");
		} else {
			builder.append("&rom_ver=");
			builder.append(romVersion);
		}

		int hostVersion = 0;
		builder.append("&host_ver=" + hostVersion);

		int pluginversion = 0;
		builder.append("&plugin_vers=" + pluginversion);

		int chanelid = 0;
		builder.append("&built_chnelid=" + chanelid);

		// uptime is Unix seconds at build time; host_ver, plugin_vers, built_chnelid, utc and iid
		// are all sent as 0.
		long uptime = System.currentTimeMillis() / 1000;
		builder.append("&uptime=" + uptime);

		int utc = 0;
		builder.append("&utc=" + utc);

		int iid = 0;
		builder.append("&iid=" + iid);

		return builder.toString();
	}

	public static InfocConfig2.InfocConfigNames getConfig() {
		return configNames;
	}

	/**
	 * The fmt and ctrl names also serve as their backup names, so primary and backup resolve to
	 * the same files.
	 */
	private static InfocConfig2.InfocConfigNames configNames = new InfocConfig2.InfocConfigNames() {
		
		@Override
		public String getFmtFileName() {
			return "kfmt_login.dat";
		}

		@Override
		public String getCtrlFileName() {
			return "kctrl_login.dat";
		}

		@Override
		public String getBackupFmtFileName() {
			return "kfmt_login.dat";
		}

		@Override
		public String getBackupCtrlFileName() {
			return "kctrl_login.dat";
		}

		@Override
		public String getLibraryPath() {
			return "/lib/" + "lib" + "cmcm_support" + "_login.so";
		}

		@Override
		public String getFilePrefix() {
			return "support_";
		}

		@Override
		public String getConfigName() {
			return "support_cfg";
		}

		@Override
		public String getConfigVersion() {
			return "1";
		}

		@Override
		public String getHostPrefix() {
			return "host_";
		}
	};
}
