package com.am.amconfigsparser;

import android.content.Context;

import com.am.amutils.AssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the first entry of build_params in the asset am_builds.txt.
 */
public class BuildsParser {
    private static BuildsParser instance;

    private final String innerId;
    private final String buildType;

    private BuildsParser(Context context) throws JSONException {
        JSONObject buildParams = new JSONObject(AssetsUtils.getAllFileData(context, "am_builds.txt"))
                .getJSONArray("build_params").getJSONObject(0);
        innerId = buildParams.optString("innerID", null);
        buildType = buildParams.optString("build_type", null);
    }

    public static synchronized BuildsParser getInstance(Context context) throws JSONException {
        if (instance == null) {
            instance = new BuildsParser(context);
        }
        return instance;
    }

    public String getInnerId() {
        return innerId;
    }

    public String getBuildType() {
        return buildType;
    }
}
